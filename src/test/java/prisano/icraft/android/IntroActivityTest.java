package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static prisano.icraft.android.Screens.brandsafer;
import static prisano.icraft.android.Screens.closesOpening;
import static prisano.icraft.android.Screens.waitFor;

import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prisano.icraft.android.api.Vars;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void productionServer() {
        Vars.DEV_DEBUG_MODE = false;
    }

    static IntroActivity launch(String appCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("appCode", appCode);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    @Test
    public void splashCountsWhileTheProgressImageTurns() {
        IntroActivity intro = launch("DEMO01");
        TextView number = intro.findViewById(R.id.tvSplashNumber);
        assertNotNull(intro.findViewById(R.id.imgSplashProgressbar).getAnimation());
        waitFor("the count", () -> Integer.parseInt(number.getText().toString()) > 10);
    }

    @Test
    public void launchAgreesFetchesUnpacksAndOpensHome() throws Exception {
        IntroActivity intro = launch("DEMO01");
        assertEquals(MainActivity.class.getName(), closesOpening(intro));
        assertTrue(brandsafer("D001/logo/brand_logo.png").isFile());
        assertTrue(brandsafer("D001/text/genuine_notice.txt").isFile());
        assertEquals("3", Files.readAllLines(brandsafer("D001/version.txt").toPath()).get(0));
    }
}
