/*
 * Drives CharacteristicActivity under Robolectric against the local web hosts server that the
 * Hosts rule starts for the class. The first test opens "leo" and waits for the legend page. It
 * then switches topics with the toggle buttons, checking that only the tapped one stays checked
 * and that an answer for an earlier tap never replaces a later topic. It ends by checking that
 * back finishes the screen. The second test checks the error text for an unknown sign on the first
 * load and on later taps.
 */
package org.vv.constellation.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CharacteristicActivityTest {

    @ClassRule
    public static final Hosts HOSTS = new Hosts();

    private static CharacteristicActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CharacteristicActivity.class)
                .putExtra("name", name).putExtra("image", android.R.drawable.star_big_on);
        return Robolectric.buildActivity(CharacteristicActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheLegendOnOpenAndTheClickedTopic() throws Exception {
        CharacteristicActivity activity = open("leo");
        Poll.until(() -> activity.tvDescription.getText().toString().startsWith("狮子座·传说"));

        activity.tbFemale.performClick();
        Poll.until(() -> activity.tvDescription.getText().toString().startsWith("狮子座·女性"));
        assertTrue(activity.tbFemale.isChecked());
        assertFalse(activity.tbLegend.isChecked() || activity.tbSource.isChecked() || activity.tbMale.isChecked()
                || activity.tbLove.isChecked());

        // the male page is handled after love has been tapped, while love's page is still on its way
        activity.tbMale.performClick();
        // Waits up to 200 × 25 ms = 5 s for male's answer to be queued as message 0x1000. The main
        // looper is not idled here, so that message stays unhandled.
        for (int i = 0; i < 200 && !activity.handler.hasMessages(0x1000); i++) {
            Thread.sleep(25);
        }
        // Opening a connection and sending only the request line keeps the server busy with this
        // client, so the request for love's page cannot be answered yet.
        try (Socket slowClient = new Socket("127.0.0.1", 80)) {
            // the stand-in answers one request at a time, so a half-sent request holds love's page back
            slowClient.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
            // The pause gives the server time to start reading the partial request before love is
            // tapped.
            Thread.sleep(100);
            activity.tbLove.performClick();
            // Idling runs the queued male message after love has been tapped, and the description
            // must not switch to the male page.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.tvDescription.getText().toString().startsWith("狮子座·男性"));
        }
        // Leaving the try block closes the socket and frees the server, so love's page now
        // arrives.
        Poll.until(() -> activity.tvDescription.getText().toString().startsWith("狮子座·爱情"));

        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the screen with the slide-right transition.
        assertEquals(R.anim.view_move_right_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void showsTheErrorTextForAnUnknownSign() throws Exception {
        CharacteristicActivity activity = open("ophiuchus");
        BooleanSupplier error = () -> activity.tvDescription.getText().toString()
                .equals("Error Response:HTTP/1.1 404 Not Found");
        // For a 404, the description shows "Error Response:" followed by the status line.
        Poll.until(error);
        // each error answer gives its connection back, so later taps are answered too
        for (CompoundButton topic : new CompoundButton[] {activity.tbSource, activity.tbMale}) {
            // Clearing the text first means each wait proves a new error answer arrived for this
            // tap, not the previous one.
            activity.tvDescription.setText("");
            topic.performClick();
            Poll.until(error);
        }
    }
}
