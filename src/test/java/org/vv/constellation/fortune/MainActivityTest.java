/*
 * Checks that the launcher intent resolves to MainActivity and that each of its three entries
 * starts the right screen. Tapping row 6, 狮子座, sends "leo" and the star image to
 * CharacteristicActivity with the slide-left animation. The two buttons start PairActivity and
 * NewsActivity.
 */
package org.vv.constellation.fortune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheSignPairAndNewsScreens() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("org.vv.constellation.fortune");
        // Resolving through the package manager checks the manifest's launcher filter, not just
        // that the class exists.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        ListView lvSigns = activity.findViewById(R.id.lv_signs);
        assertEquals("狮子座", lvSigns.getItemAtPosition(6));
        // A null view still reaches the listener with position 6, which indexes the names array.
        lvSigns.performItemClick(null, 6, 6);
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // start.
        Intent sign = shadow.getNextStartedActivity();
        assertEquals(CharacteristicActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("leo", sign.getStringExtra("name"));
        assertEquals(android.R.drawable.star_big_on, sign.getIntExtra("image", 0));
        assertEquals(R.anim.view_move_left_show, shadow.getPendingTransitionEnterAnimationResourceId());

        activity.findViewById(R.id.btn_pair).performClick();
        assertEquals(PairActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_news).performClick();
        assertEquals(NewsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
