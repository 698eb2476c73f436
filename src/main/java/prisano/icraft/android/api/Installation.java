/*
 * Gives each installation a stable id. The first call writes a random UUID as UTF-8 text to a file
 * in the app's files directory, and every call returns that file's contents. The method is
 * synchronized, so two first calls can't both write different ids.
 */
package prisano.icraft.android.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per installation: made on the first call, kept in the app's files and read back on
 * every later call.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				writeInstallationFile(installation);
			}
			return readInstallationFile(installation);
		} catch (IOException e) {
			// An I/O failure surfaces as an unchecked exception, so callers never receive a null
			// id.
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes, "UTF-8");
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		out.close();
	}
}
