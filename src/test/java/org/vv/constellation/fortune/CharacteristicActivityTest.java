package org.vv.constellation.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

        activity.btnBack.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.view_move_right_show, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void showsTheErrorTextForAnUnknownSign() throws Exception {
        CharacteristicActivity activity = open("ophiuchus");
        Poll.until(() -> activity.tvDescription.getText().toString()
                .equals("Error Response:HTTP/1.1 404 Not Found"));
    }
}
