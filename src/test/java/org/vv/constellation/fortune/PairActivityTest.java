/*
 * Checks the match text that PairActivity shows for picked sign pairs, fetched from the local
 * pairing page.
 */
package org.vv.constellation.fortune;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairActivityTest {

    @ClassRule
    public static final Hosts HOSTS = new Hosts();

    @Test
    public void showsTheMatchOfEachPickedPair() throws Exception {
        ActivityController<PairActivity> controller = Robolectric.buildActivity(PairActivity.class).create();
        PairActivity activity = controller.get();
        // the first spinner's selection comes before the second one has made its own
        Poll.watch();
        // The first spinner's listener is called by hand while the activity is only created,
        // before either spinner has reported a selection. Poll.watch, set just before, records any
        // crash in the worker thread this call starts.
        activity.spn1.getOnItemSelectedListener().onItemSelected(activity.spn1, null, 2, 2);
        // The pause lets that request run before the remaining lifecycle steps.
        Thread.sleep(200);
        controller.start().postCreate(null).resume().visible();
        // The expected indices are 90 for 水瓶座 paired with itself, 80 for 白羊座 with 水瓶座, and 60 for
        // 白羊座 with 处女座.
        Poll.until(() -> activity.tvResult.getText().toString().startsWith("水瓶座与水瓶座：配对指数90"));

        activity.spn1.setSelection(2);
        Poll.until(() -> activity.tvResult.getText().toString().startsWith("白羊座与水瓶座：配对指数80"));
        activity.spn2.setSelection(7);
        Poll.until(() -> activity.tvResult.getText().toString()
                .matches("白羊座与处女座：配对指数60\\s+火象与土象性格差异较大，需要多些包容。\\s*"));
    }
}
