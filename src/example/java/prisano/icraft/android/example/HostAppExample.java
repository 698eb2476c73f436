/*
 * Drives the library the way a host app would: it starts IntroActivity with the appCode system
 * property (DEMO01 when unset), then follows each screen that the current screen starts when it
 * closes, building the next one with Robolectric from the started intent. The run ends on the
 * first screen that stays open for 15 seconds or starts nothing. It then lists every file under
 * brandsafer in external storage.
 */
package prisano.icraft.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prisano.icraft.android.IntroActivity;

/**
 * The host app's part, under Robolectric: start IntroActivity with an app code, open each screen
 * that the library starts, as Android would, and print where it ends and what it unpacked.
 * Run: mvn -q test -Dtest=HostAppExample -DappCode=DEMO01
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void startTheLibrary() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("appCode", System.getProperty("appCode", "DEMO01"));
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("opened " + screen.getLocalClassName());
            // Each screen gets up to 15 seconds; idling the main looper every 20 ms lets posted
            // work and callbacks run, so the screen has a chance to finish.
            long end = System.currentTimeMillis() + 15000;
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A screen that is still open ends the chain; a finished one hands on the intent it
            // started, which is null when it started none.
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        System.out.println(screen.isFinishing() ? "ended: " + screen.getLocalClassName() + " closed"
                : "ended on " + screen.getLocalClassName());
        Path root = new File(Environment.getExternalStorageDirectory(), "brandsafer").toPath();
        if (Files.exists(root)) {
            Files.walk(root).filter(Files::isRegularFile).forEach(f -> System.out.println("  brandsafer/" + root.relativize(f)));
        }
    }
}
