/*
 * Exercises the resource download and unpack rules directly. handleImgResResults is called on
 * IntroActivity and ServiceAgreementActivity with hand-made answers, Func.unzip gets a zip built
 * on the spot, and getServerUrl is checked for every mode. Files are checked under Robolectric's
 * external storage directory, which holds brandsafer.
 */
package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prisano.icraft.android.Screens.waitFor;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prisano.icraft.android.api.Func;
import prisano.icraft.android.api.Vars;

@RunWith(RobolectricTestRunner.class)
public class ResourcesAndServerTest {

    /** Both screens download what the answer lists; waits until their download tasks are done. */
    static void downloadInBothScreens(JSONObject answer) {
        // The activities are only constructed, not created, so handleImgResResults runs without
        // their lifecycle.
        Robolectric.buildActivity(IntroActivity.class).get().handleImgResResults(answer);
        Robolectric.buildActivity(ServiceAgreementActivity.class).get().handleImgResResults(answer);
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this marker turns true
        // only after every task queued on it earlier, the downloads included, has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the downloads", done::get);
    }

    @Test
    public void downloadsThatWouldLeaveBrandsaferAreRefused() throws Exception {
        // A domain code of ../outside would place the files beside brandsafer rather than inside
        // it, so neither screen may create external/outside.
        JSONObject answer = new JSONObject("{\"domains\":[{\"code\":\"../outside\",\"images\":[{\"type\":1,"
                + "\"resolution\":\"1_1\",\"version\":\"9\",\"url\":\"res/DEMO01/D001/D001_logo.zip\",\"size\":1}]}]}");
        downloadInBothScreens(answer);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "outside").exists());
    }

    @Test
    public void aFailedDownloadKeepsTheStoredVersion() throws Exception {
        File version = new File(Environment.getExternalStorageDirectory(), "brandsafer/D001/version.txt");
        version.getParentFile().mkdirs();
        // Version 2 is stored first. The answer then offers version 3 for domain D001 from a zip
        // path under D009, and the failed download must leave 2 in place.
        Files.write(version.toPath(), "2\n".getBytes());
        JSONObject answer = new JSONObject("{\"domains\":[{\"code\":\"D001\",\"images\":[{\"type\":1,"
                + "\"resolution\":\"1_1\",\"version\":\"3\",\"url\":\"res/DEMO01/D009/D009_logo.zip\",\"size\":1}]}]}");
        downloadInBothScreens(answer);
        assertEquals("2", Files.readAllLines(version.toPath()).get(0));
    }

    @Test
    public void unzipKeepsEveryEntryUnderTheTarget() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "x_logo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry stays inside and one climbs out: under brandsafer/X/logo, ../escaped.png
            // would land in brandsafer/X.
            for (String name : new String[] {"a/b.png", "../escaped.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        File target = new File(Environment.getExternalStorageDirectory(), "brandsafer/X/logo");
        Func.unzip(zip.getPath(), target.getPath());
        assertTrue(new File(target, "a/b.png").isFile());
        assertFalse(new File(target.getParentFile(), "escaped.png").exists());
    }

    @Test
    public void serverUrlFollowsTheModeUntilTheFirstServerTimesOut() {
        assertEquals(Vars.TEST_PC_BASE_URL + "api/agree", Func.getServerUrl(Vars.CONNECT_MODE_TEST_PC, false, "api/agree"));
        assertEquals(Vars.DEV_BASE_URL + "api/agree", Func.getServerUrl(Vars.CONNECT_MODE_DEV_BASE, false, "api/agree"));
        assertEquals(Vars.BASE_URL + "api/agree", Func.getServerUrl(Vars.CONNECT_MODE_IDC_BASE, false, "api/agree"));
        // The timeout flag overrides the mode, so dev base with the flag set still gets
        // ASSISTANCE_URL.
        assertEquals(Vars.ASSISTANCE_URL + "api/agree", Func.getServerUrl(Vars.CONNECT_MODE_DEV_BASE, true, "api/agree"));
    }
}
