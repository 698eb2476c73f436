package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prisano.icraft.android.Screens.waitFor;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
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

    @Test
    public void downloadsThatWouldLeaveBrandsaferAreRefused() throws Exception {
        JSONObject answer = new JSONObject("{\"domains\":[{\"code\":\"../outside\",\"images\":[{\"type\":1,"
                + "\"resolution\":\"1_1\",\"version\":\"9\",\"url\":\"res/DEMO01/D001/D001_logo.zip\",\"size\":1}]}]}");
        Robolectric.buildActivity(IntroActivity.class).get().handleImgResResults(answer);
        Robolectric.buildActivity(ServiceAgreementActivity.class).get().handleImgResResults(answer);
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the downloads", done::get);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "outside").exists());
    }

    @Test
    public void unzipKeepsEveryEntryUnderTheTarget() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "x_logo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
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
        assertEquals(Vars.ASSISTANCE_URL + "api/agree", Func.getServerUrl(Vars.CONNECT_MODE_DEV_BASE, true, "api/agree"));
    }
}
