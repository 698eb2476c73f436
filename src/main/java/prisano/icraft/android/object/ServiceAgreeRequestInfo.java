/*
 * term and location are primitive booleans, so a consent that was never set is posted as false,
 * not omitted, next to the deviceId key.
 */
package prisano.icraft.android.object;

/**
 * The device's consents to the terms and to the use of its location, sent to api/agree.
 */
public class ServiceAgreeRequestInfo {
	private String deviceId;
	private boolean term;
	private boolean location;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setTerm(boolean term) {
		this.term = term;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}
}
