/*
 * Static helpers shared by the screens, with no state of their own. The server mode and timeout
 * flag live in the default shared preferences, and getServerUrl turns them into a full URL.
 * checkingNetwork stores the connection state in the static Vars.NETWORK_ENABLE for other code to
 * read. unzip unpacks downloaded zips into a target directory.
 */
package prisano.icraft.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers that the screens share: the server preferences and URLs, the network check, the
 * server error message and the unpacking of downloaded resources.
 */
public class Func {
	private static final String TAG = "Func";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setTimeoutFlag(Context context, boolean timeoutFlag) {
		// commit() writes synchronously, so a getTimeoutFlag call made right after sees the new
		// value.
		prefs(context).edit().putBoolean(Vars.SERVER_TIMEOUT_FLAG, timeoutFlag).commit();
	}

	public static boolean getTimeoutFlag(Context context) {
		return prefs(context).getBoolean(Vars.SERVER_TIMEOUT_FLAG, false);
	}

	public static void setPreference_ServerMode(Context context, int serverMode) {
		prefs(context).edit().putInt(Vars.PREFERENCE_SERVER_CONN_MODE, serverMode).commit();
	}

	public static int getPreference_ServerMode(Context context) {
		return prefs(context).getInt(Vars.PREFERENCE_SERVER_CONN_MODE, Vars.DEV_SERVER_MODE);
	}

	/**
	 * The base URL of the server mode, or of the assistance server once the first server timed
	 * out, followed by the relative api path.
	 */
	public static String getServerUrl(int serverMode, boolean timeoutFlag, String path) {
		String base;
		// The timeout flag wins over any mode: getServerUrl(CONNECT_MODE_DEV_BASE, true,
		// "api/agree") gives ASSISTANCE_URL + "api/agree". Any mode other than test PC and dev
		// base, CONNECT_MODE_IDC_BASE included, gets BASE_URL.
		if (timeoutFlag) {
			base = Vars.ASSISTANCE_URL;
		} else if (serverMode == Vars.CONNECT_MODE_TEST_PC) {
			base = Vars.TEST_PC_BASE_URL;
		} else if (serverMode == Vars.CONNECT_MODE_DEV_BASE) {
			base = Vars.DEV_BASE_URL;
		} else {
			base = Vars.BASE_URL;
		}
		return base + path;
	}

	public static void checkingNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null info) counts as disabled, and the static keeps this result until
		// the next check.
		Vars.NETWORK_ENABLE = info != null && info.isConnected();
	}

	public static void showServerErrorMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unpacks every entry of the zip under targetDir; an entry whose path would leave it is
	 * passed over.
	 */
	public static void unzip(String zipPath, String targetDir) {
		byte[] buffer = new byte[4096];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
			File dir = new File(targetDir);
			// The trailing separator keeps a sibling such as logo2 from passing the prefix test
			// for logo. An entry that resolves to targetDir itself fails the test as well.
			String base = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Canonical paths resolve "..": with targetDir brandsafer/X/logo, "../escaped.png"
				// becomes brandsafer/X/escaped.png, lacks the prefix and is skipped.
				if (!out.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip need not list parent directories as entries, so they are made before the
				// file is written.
				out.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(out)) {
					int n;
					while ((n = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, n);
					}
				}
			}
		} catch (IOException e) {
			// An IOException stops the unpacking, and entries written before it stay on disk.
			BFDLog.e(TAG, "unzip " + zipPath + " : " + e);
		}
	}
}
