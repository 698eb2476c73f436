/*
 * The capture screen shows its layout and asks MasterActivity for the device location every time
 * it comes to the front.
 */
package prisano.icraft.android;

import android.os.Bundle;

/**
 * The capture screen; MasterActivity fills the device's location while it is in front.
 */
public class CaptureActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_activity_capture);
		_context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getLocations();
	}
}
