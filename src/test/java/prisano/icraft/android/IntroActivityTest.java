/*
 * Runs IntroActivity end to end with Robolectric against the server URLs in Vars. The tests cover
 * the splash count, the agreement, resource download and unpacking under brandsafer, the resource
 * lists, the test-mode server choice, and the ways the intro closes without going on.
 * Screens.closesOpening is expected to give MainActivity's class name when the intro goes on to
 * home, and null when it closes without opening a screen. Vars.DEV_DEBUG_MODE and the static
 * result lists persist between launches.
 */
package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prisano.icraft.android.Screens.brandsafer;
import static prisano.icraft.android.Screens.closesOpening;
import static prisano.icraft.android.Screens.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prisano.icraft.android.api.Func;
import prisano.icraft.android.api.ServiceClient;
import prisano.icraft.android.api.Vars;
import prisano.icraft.android.object.AuthRequestInfo;
import prisano.icraft.android.object.HolotagResResultInfo;
import prisano.icraft.android.object.ImageResResultInfo;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * DEV_DEBUG_MODE is a static that outlives the test, so it is reset after each one; only the
     * tests that set it expect the server-choice dialog.
     */
    @After
    public void productionServer() {
        Vars.DEV_DEBUG_MODE = false;
    }

    /**
     * The app code travels as the appCode extra, the same key the host app uses, and setup() runs
     * create, start and resume.
     */
    static IntroActivity launch(String appCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("appCode", appCode);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    @Test
    public void splashCountsWhileTheProgressImageTurns() {
        IntroActivity intro = launch("DEMO01");
        TextView number = intro.findViewById(R.id.tvSplashNumber);
        assertNotNull(intro.findViewById(R.id.imgSplashProgressbar).getAnimation());
        // waitFor polls until the condition holds, so the count must climb past 10 while the
        // progress image has its animation set.
        waitFor("the count", () -> Integer.parseInt(number.getText().toString()) > 10);
    }

    @Test
    public void launchAgreesFetchesUnpacksAndOpensHome() throws Exception {
        assertEquals(MainActivity.class.getName(), closesOpening(launch("DEMO01")));
        // A successful first launch leaves the D001 resources unpacked into logo and text folders,
        // records version 3 in version.txt and deletes the downloaded zip.
        assertTrue(brandsafer("D001/logo/brand_logo.png").isFile());
        assertTrue(brandsafer("D001/text/brand_name.txt").isFile());
        assertTrue(brandsafer("D001/text/genuine_notice.txt").isFile());
        assertEquals("3", Files.readAllLines(brandsafer("D001/version.txt").toPath()).get(0));
        assertFalse(brandsafer("D001/D001_logo.zip").exists());
    }

    @Test
    public void resourceListsHoldWhatTheLastAnswersListed() {
        closesOpening(launch("DEMO01"));
        // Both result lists are static and reflect the latest launch, so a relaunch replaces what
        // they hold.
        List<ImageResResultInfo> images = IntroActivity.getImageResResultList();
        assertEquals(2, images.size());
        ImageResResultInfo text = images.get(1);
        assertEquals("D001", text.getDomainCode());
        assertEquals(Vars.MEDIA_TYPE_TEXT, text.getImageType());
        assertEquals("res/DEMO01/D001/D001_text.zip", text.getImageUrl());
        assertEquals("3", text.getImageVersion());
        assertTrue(text.getImageSize() > 0);
        List<HolotagResResultInfo> tags = IntroActivity.getHolotagResResultList();
        assertEquals(2, tags.size());
        assertEquals("HT-D001-02", tags.get(1).getHolotagCode());
        assertEquals(2, tags.get(1).getHolotagType());

        // The device has agreed now and holds version 3: the next launch goes straight on and gets no images
        assertEquals(MainActivity.class.getName(), closesOpening(launch("DEMO01")));
        assertTrue(IntroActivity.getImageResResultList().isEmpty());
    }

    @Test
    public void testModeListsThreeServersAndRunsAgainstTheChosenOne() {
        Vars.DEV_DEBUG_MODE = true;
        IntroActivity intro = launch("DEMO01");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(dialog).getItems().length);
        // Item 1 of the three is the test PC server, and choosing it must store
        // CONNECT_MODE_TEST_PC before the intro carries on.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Vars.CONNECT_MODE_TEST_PC, Func.getPreference_ServerMode(intro));
        assertEquals(MainActivity.class.getName(), closesOpening(intro));
        assertTrue(brandsafer("D001/logo/brand_logo.png").isFile());
    }

    @Test
    public void noAnswerShowsServerErrorAndCloses() {
        Vars.DEV_DEBUG_MODE = true;
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");  // the test PC can't be reached
        try {
            IntroActivity intro = launch("DEMO01");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // With no answer from the test PC, the intro closes without opening a screen and
            // toasts "Server Error".
            assertNull(closesOpening(intro));
            assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        } finally {
            // The previous proxy port is put back so that later tests reach their servers again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void withoutNetworkToastsAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means there is no connection, so the intro must finish during
        // setup and show the network-unavailable toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntroActivity intro = launch("DEMO01");
        assertTrue(intro.isFinishing());
        assertEquals(app.getString(R.string.network_not_enable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAppsCloseWithoutResources() {
        assertNull(closesOpening(launch("NOPE")));      // result code 2000
        assertNull(closesOpening(launch("BLOCK3")));    // authResult 3000
        // brandsafer("") is the folder itself, so a refused app must not have created it at all.
        assertFalse(brandsafer("").exists());
    }

    @Test
    public void firstServerTimeoutGoesToTheAssistanceServer() {
        AuthRequestInfo info = new AuthRequestInfo();
        info.setAppCode("SLOW01");
        // For SLOW01 the main server is expected not to answer within ServiceClient's 5-second
        // limit, which gives the timeout marker rather than null. With the flag set, getServerUrl
        // sends every path to ASSISTANCE_URL.
        assertEquals("icraft_brandsafer_server_timeout", new ServiceClient().sendAuthInfo(Vars.BASE_URL + "api/auth", info));
        assertEquals(Vars.ASSISTANCE_URL + "api/auth", Func.getServerUrl(Vars.CONNECT_MODE_IDC_BASE, true, "api/auth"));

        IntroActivity intro = launch("SLOW01");
        assertEquals(MainActivity.class.getName(), closesOpening(intro));
        // The launch still reaches home, and the stored timeout flag shows that the intro switched
        // to the assistance server.
        assertTrue(Func.getTimeoutFlag(intro));
    }
}
