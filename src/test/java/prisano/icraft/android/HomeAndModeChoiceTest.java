/*
 * Walks the home and mode-choice screens through button clicks and checks the intents they start.
 * Each mode button must store its mode both in Vars.ControlPannel and in the default preferences,
 * set the KEY_SHOW_MODE flag, open the capture screen and finish. Back must finish without
 * starting anything.
 */
package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prisano.icraft.android.api.Vars;

@RunWith(RobolectricTestRunner.class)
public class HomeAndModeChoiceTest {

    @Test
    public void homeButtonOpensTheModeChoice() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCertificate).performClick();
        assertEquals(ModeSelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachModeIsKeptAndOpensTheCaptureScreen() {
        // buttons and modes pair by index: the barcode button selects SAMPLE_BARCODE_AND_TAGGENT
        // and the hologram button selects SAMPLE_TAGGENT_ONLY.
        int[] buttons = {R.id.btnChoiceBarcode, R.id.btnChoiceHologram};
        String[] modes = {Vars.ControlPannel.SAMPLE_BARCODE_AND_TAGGENT, Vars.ControlPannel.SAMPLE_TAGGENT_ONLY};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh screen is built each round, since every click finishes the screen it was
            // made on.
            ModeSelectActivity choice = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
            choice.findViewById(buttons[i]).performClick();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(choice);
            assertEquals(modes[i], Vars.ControlPannel.getSampleMode());
            // The preference key is spelled out here, so changing the key in the screen breaks
            // this check.
            assertEquals(modes[i], prefs.getString("preferences_tag_mode", null));
            assertTrue(prefs.getBoolean(ModeSelectActivity.KEY_SHOW_MODE, false));
            assertEquals(CaptureActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
            assertTrue(choice.isFinishing());
        }
    }

    @Test
    public void backClosesTheModeChoice() {
        ModeSelectActivity choice = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
        choice.findViewById(R.id.btnModeBack).performClick();
        assertTrue(choice.isFinishing());
        assertNull(shadowOf(choice).getNextStartedActivity());
    }
}
