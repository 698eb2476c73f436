/*
 * Posts request objects to the web service. Each send method hands its object to post, which turns
 * the object's own fields into JSON through toJSON, writes it to a connection from connect and
 * reads back the body. Subclasses change only connect, so the timeouts, headers and result rules
 * stay shared.
 */
package prisano.icraft.android.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import prisano.icraft.android.object.AuthRequestInfo;
import prisano.icraft.android.object.HolotagResRequestInfo;
import prisano.icraft.android.object.ImageResRequestInfo;
import prisano.icraft.android.object.ServiceAgreeRequestInfo;

/**
 * Calls the web service over HTTPS: each call posts the request's fields as JSON and returns the
 * answer's body, "icraft_brandsafer_server_timeout" when the server did not answer in time, or
 * null on any other failure.
 */
public class ServiceClient {
	private static final String TAG = ServiceClient.class.getSimpleName();
	private static final String SERVER_TIMEOUT = "icraft_brandsafer_server_timeout";
	private static final int TIMEOUT_MILLIS = 5000;

	public String sendAuthInfo(String url, AuthRequestInfo info) {
		return post(url, info);
	}

	public String sendAgreeInfo(String url, ServiceAgreeRequestInfo info) {
		return post(url, info);
	}

	public String sendImageResInfo(String url, ImageResRequestInfo info) {
		return post(url, info);
	}

	public String sendHolotagResInfo(String url, HolotagResRequestInfo info) {
		return post(url, info);
	}

	public static HttpsURLConnection openConnection(URL url) throws IOException {
		return (HttpsURLConnection) url.openConnection();
	}

	/** The connection of one call: HTTPS only here. */
	protected HttpURLConnection connect(URL url) throws IOException {
		return openConnection(url);
	}

	private String post(String url, Object info) {
		HttpURLConnection conn = null;
		try {
			conn = connect(new URL(url));
			// Connecting and reading are each capped at 5 seconds. Either limit raises
			// SocketTimeoutException, the only failure that yields the timeout marker instead of
			// null.
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(toJSON(info).toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				BFDLog.e(TAG, url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			BFDLog.e(TAG, url + " timed out");
			return SERVER_TIMEOUT;
		} catch (Exception e) {
			BFDLog.e(TAG, url + " failed: " + e);
			return null;
		} finally {
			// disconnect runs on every path, the early returns included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The request's own fields, by name. */
	private static JSONObject toJSON(Object info) throws Exception {
		JSONObject json = new JSONObject();
		// Only fields declared on the object's own class are read, not inherited ones. The key is
		// the field's name, so renaming a field renames the JSON key. A field that is still null
		// is absent, since org.json's put removes a key given null.
		for (Field field : info.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				json.put(field.getName(), field.get(info));
			}
		}
		return json;
	}
}
