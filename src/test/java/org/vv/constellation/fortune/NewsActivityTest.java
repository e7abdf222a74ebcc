/*
 * Exercises NewsActivity, a paged list of news fetched from the local web hosts server that the
 * Hosts rule starts. Helpers open the screen and wait for its first rows, turn a page by clicking
 * an arrow and waiting for a new adapter, and read the first item's id. The tests cover the
 * offline dialog and the first page's six rows with a cut intro and a downloaded picture. They
 * also cover paging between 1 and 10, with the arrows disabled and greyed at each end, and opening
 * an article from a row.
 */
package org.vv.constellation.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.vv.async.ImageAndText;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @ClassRule
    public static final Hosts HOSTS = new Hosts();

    private static NewsActivity openFirstPage() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The adapter comes from a worker thread's result and rows exist only after layout, so
        // both are polled.
        Poll.until(() -> activity.lvNews.getAdapter() != null && activity.lvNews.getChildCount() > 0);
        return activity;
    }

    /** clicks an arrow and waits for the page that it fetches */
    private static void turn(NewsActivity activity, ImageView arrow) throws Exception {
        ListAdapter before = activity.lvNews.getAdapter();
        arrow.performClick();
        // Each page load sets a new adapter, so a changed reference means the page arrived; if the
        // same instance stays, the wait runs the full 200 × 25 ms and fails.
        Poll.until(() -> activity.lvNews.getAdapter() != before);
    }

    private static String firstId(NewsActivity activity) {
        return ((ImageAndText) activity.lvNews.getAdapter().getItem(0)).getId();
    }

    @Test
    public void offlineShowsTheDialogAndFetchesNothing() {
        // A null active network makes the screen treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Offline, nothing is fetched: the list gets no adapter and no progress dialog is created.
        assertNull(activity.lvNews.getAdapter());
        assertNull(activity.progressDialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through a message, so the looper is idled before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Opening the settings leaves the news screen open.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Cancel callback finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstPageShowsSixArticlesWithCutIntroAndImage() throws Exception {
        // External storage is marked as mounted before the screen opens, and the picture assertion
        // at the end depends on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewsActivity activity = openFirstPage();
        // A page holds six articles, with ids starting at 101 on the first page.
        assertEquals(6, activity.lvNews.getAdapter().getCount());
        assertEquals("101", firstId(activity));
        TextView title = activity.lvNews.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("十二月星座运势", title.getText().toString());
        TextView intro = activity.lvNews.getChildAt(1).findViewById(R.id.tv_intro);
        // The second row's intro is cut and given a trailing "..." instead of being shown whole.
        assertEquals("白羊座本周行动力十足，工作上有新的机会出现，适合主动出击，但...", intro.getText().toString());
        ImageView image = activity.lvNews.getChildAt(0).findViewById(R.id.iv_image);
        // The picture is set from the adapter's background thread, so the test polls for it.
        Poll.until(() -> image.getDrawable() != null);
    }

    @Test
    public void arrowsTurnThePagesWithinOneToTen() throws Exception {
        NewsActivity activity = openFirstPage();
        turn(activity, activity.ivForward);
        assertEquals("2/10", activity.tvPageNO.getText().toString());
        // Page 2 starts six ids after page 1: 101 + 6 = 107.
        assertEquals("107", firstId(activity));
        assertTrue(activity.ivBackward.isEnabled());
        // Leaving page 1 enables the back arrow and changes its image from back_gary to back.
        assertEquals(R.drawable.back, shadowOf(activity.ivBackward.getDrawable()).getCreatedFromResId());

        turn(activity, activity.ivBackward);
        assertEquals("1/10", activity.tvPageNO.getText().toString());
        assertEquals("101", firstId(activity));
        assertFalse(activity.ivBackward.isEnabled());
        // Back on page 1, the back arrow is disabled and grey again.
        assertEquals(R.drawable.back_gary, shadowOf(activity.ivBackward.getDrawable()).getCreatedFromResId());

        // Nine forward turns go from page 1 to page 10.
        for (int page = 2; page <= 10; page++) {
            turn(activity, activity.ivForward);
        }
        assertEquals("10/10", activity.tvPageNO.getText().toString());
        // Page 10 lists no rows because the articles run out before it, yet it still loads and
        // shows 10/10.
        assertEquals(0, activity.lvNews.getAdapter().getCount());
        // At page 10 the forward arrow is disabled and grey, so paging cannot pass ten.
        assertFalse(activity.ivForward.isEnabled());
        assertEquals(R.drawable.forward_gary, shadowOf(activity.ivForward.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingARowOpensThatArticle() throws Exception {
        NewsActivity activity = openFirstPage();
        // The tapped row's item id is sent as the "id" extra: 103 for row 2, counting 101, 102,
        // 103 from row 0.
        activity.lvNews.performItemClick(activity.lvNews.getChildAt(2), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("103", started.getStringExtra("id"));
    }
}
