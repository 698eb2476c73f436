package prisano.icraft.android.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The same calls as ServiceClient, over plain HTTP, for the test PC server mode.
 */
public class ServiceClient_HTTPDEV extends ServiceClient {

	@Override
	protected HttpURLConnection connect(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
