/*
 * Its two private fields become the JSON keys appCode and deviceId when ServiceClient posts it.
 */
package prisano.icraft.android.object;

/**
 * What api/holotagResource receives.
 */
public class HolotagResRequestInfo {
	private String appCode;
	private String deviceId;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
