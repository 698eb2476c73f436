/*
 * Checks CaptureActivity's location handling through Robolectric's location manager shadow.
 * providers() switches the GPS and network providers on or off together before a screen is built,
 * so the location request made on resume sees them. With both off, the screen must offer the
 * location settings or close. With both on, it must copy fixes into MasterActivity's static my_lat
 * and my_lng and drop its listener on pause.
 */
package prisano.icraft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    static ShadowLocationManager providers(boolean enabled) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        return shadow;
    }

    @Test
    public void providersOffAskToOpenTheLocationSettings() {
        providers(false);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(capture.getString(R.string.gps_btn_setting), shadowOf(dialog).getTitle());
        assertEquals(capture.getString(R.string.text_noti_fail_gps), shadowOf(dialog).getMessage());
        // No fix is taken while the providers are off, so the latitude is expected to stay at -1.
        assertEquals(-1, MasterActivity.my_lat, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers button clicks through a main-looper message, so idling runs the
        // listener before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(capture).getNextStartedActivity().getAction());

        // A second screen is built because the first one has already gone to the settings; its
        // negative button must finish it.
        CaptureActivity closed = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void providersOnFillTheCoordinatesUntilThePause() {
        ShadowLocationManager locations = providers(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        // Both providers report the same last fix, so whichever one the screen reads gives the
        // same coordinates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class).setup();
        assertEquals(37.5665, MasterActivity.my_lat, 1e-9);
        assertEquals(126.978, MasterActivity.my_lng, 1e-9);
        // Exactly one update listener is expected, even though two providers are enabled.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(35.1796);
        moved.setLongitude(129.0756);
        locations.simulateLocation(moved);
        // The simulated fix reaches the listener through the main looper, so idle lets it update
        // the static coordinates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.1796, MasterActivity.my_lat, 1e-9);
        assertEquals(129.0756, MasterActivity.my_lng, 1e-9);
        capture.pause();
        // After pause, no update listener may remain registered with the location manager.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
