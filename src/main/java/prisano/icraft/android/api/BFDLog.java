/*
 * Thin wrappers that pass a tag and message straight to Android's debug and error log.
 */
package prisano.icraft.android.api;

import android.util.Log;

/**
 * The library's log, written to Android's log.
 */
public class BFDLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
