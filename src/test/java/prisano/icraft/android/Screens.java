/*
 * Polls a condition while draining the Robolectric main looper, so that results posted back to the
 * main thread by background work run between checks. closesOpening builds on this to wait for a
 * screen to finish and report what it started, and brandsafer names the files that the screens
 * write under external storage.
 */
package prisano.icraft.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while the screens' tasks talk to the stub. */
final class Screens {

    static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 40 seconds of wall-clock time; fail throws an AssertionError, which ends
        // the loop.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Without idling, callbacks posted to the main thread never run, so a condition that
            // depends on them would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen closes and returns the class name of the screen it opened, or null. */
    static String closesOpening(Activity activity) {
        waitFor(activity.getLocalClassName() + " to close", activity::isFinishing);
        // A null here means the screen finished without starting another activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static File brandsafer(String path) {
        return new File(Environment.getExternalStorageDirectory(), "brandsafer/" + path);
    }
}
