/*
 * Drives ServiceAgreementActivity under Robolectric through its consent flow against the stub
 * service. A success downloads domain resources into the brandsafer folder and opens MainActivity.
 * The failure paths show a server-error toast, a localized refusal dialog, or a quit confirmation.
 * Every test goes through open, which sets the static IntroActivity.appCode before building the
 * screen, so the tests share that static value. Asynchronous steps are awaited with
 * Screens.waitFor.
 */
package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prisano.icraft.android.Screens.brandsafer;
import static prisano.icraft.android.Screens.closesOpening;
import static prisano.icraft.android.Screens.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import prisano.icraft.android.api.Func;
import prisano.icraft.android.api.Vars;

@RunWith(RobolectricTestRunner.class)
public class ServiceAgreementActivityTest {

    static ServiceAgreementActivity open(String appCode) {
        // This must be set before setup() runs the lifecycle. Because it is static, it stays set
        // for any later test in the same JVM.
        IntroActivity.appCode = appCode;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceAgreementActivity.class)
                .putExtra("term", "Terms of service text")
                .putExtra("location", "Location terms text")
                .putExtra("agreeDate", "2026-01-01");
        // setup() takes the activity through create, start, resume and visible, so its views and
        // texts are in place when this returns.
        return Robolectric.buildActivity(ServiceAgreementActivity.class, intent).setup().get();
    }

    static void agreeToBoth(ServiceAgreementActivity screen) {
        ((CheckBox) screen.findViewById(R.id.checkTerm)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkLocation)).setChecked(true);
        screen.findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void agreeingToBothFetchesResourcesAndOpensHome() {
        ServiceAgreementActivity screen = open("DEMO01");
        assertEquals("Terms of service text", ((TextView) screen.findViewById(R.id.tvSubTerm)).getText().toString());
        assertEquals("Location terms text", ((TextView) screen.findViewById(R.id.tvSubLocation)).getText().toString());
        agreeToBoth(screen);
        // This confirms the request has started before the test waits for the screen to close.
        waitFor("the spinner", () -> screen.findViewById(R.id.ll_progress).getVisibility() == View.VISIBLE);
        assertEquals(MainActivity.class.getName(), closesOpening(screen));
        // These files exist only if the downloaded zips for domain D001 were unpacked under
        // brandsafer.
        assertTrue(brandsafer("D001/logo/brand_logo.png").isFile());
        assertTrue(brandsafer("D001/text/brand_name.txt").isFile());
        assertTrue(brandsafer("D001/version.txt").isFile());
        // The stub builds each URL as res/<appCode>/<code>/<code>_<kind>.zip and lists logo before
        // text. With DEMO01 and domain D001, the first entry is therefore the logo zip.
        assertEquals("res/DEMO01/D001/D001_logo.zip", ServiceAgreementActivity.getImageResResultList().get(0).getImageUrl());
    }

    @Test
    public void noAnswerShowsServerErrorAndCloses() {
        Func.setPreference_ServerMode(RuntimeEnvironment.getApplication(), Vars.CONNECT_MODE_TEST_PC);
        // The old value is kept so the finally block can put it back for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");  // the test PC can't be reached
        try {
            ServiceAgreementActivity screen = open("DEMO01");
            agreeToBoth(screen);
            // Null means the screen closed without opening another one.
            assertNull(closesOpening(screen));
            assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void anUntickedBoxAsksToAgreeToAll() {
        ServiceAgreementActivity screen = open("DEMO01");
        ((CheckBox) screen.findViewById(R.id.checkTerm)).setChecked(true);
        screen.findViewById(R.id.buttonOk).performClick();
        // With only the terms box ticked, the screen asks to agree to all and stays open.
        assertEquals(screen.getString(R.string.text_ask_terms_all), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelAsksToQuitAndBackIsIgnored() {
        ServiceAgreementActivity screen = open("DEMO01");
        // A true return means the back key is consumed, so the screen does not finish.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.buttonCancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.text_ask_quit), shadowOf(dialog).getMessage());
        // Idling lets the negative button's dismissal run. The process must still be alive after
        // that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        screen.findViewById(R.id.buttonCancel).performClick();
        // The positive button asks to kill the app's own process. ShadowProcess records the kill
        // instead of ending the test JVM.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRefusalShowsTheServersMessageInTheDevicesLanguage() {
        // Each case pairs a locale qualifier with the expected refusal text, which ends in the
        // result code. French has no text of its own here, so the English text is expected.
        String[][] cases = {{"ko", "등록되지 않은 앱 코드입니다 (2000)"}, {"zh", "未注册的应用代码 (2000)"}, {"fr", "Unknown app code (2000)"}};
        for (String[] language : cases) {
            // The new qualifiers apply to activities built after this call, which is why the
            // screen is opened inside the loop.
            RuntimeEnvironment.setQualifiers(language[0]);
            ServiceAgreementActivity screen = open("NOPE");
            agreeToBoth(screen);
            // The wait ends only once a dialog with a message has appeared, which happens after
            // the server's refusal arrives.
            waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(language[1], shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            // The refusal path closes the screen with a result intent whose finish_flag is true.
            assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("finish_flag", false));
            // Without this reset, the next language's wait would see this dialog as the latest one
            // and pass at once.
            ShadowAlertDialog.reset();
        }
    }
}
