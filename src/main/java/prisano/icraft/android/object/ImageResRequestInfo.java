/*
 * ServiceClient posts this object's private fields by reflection, so the JSON keys are appCode,
 * deviceId, resolution and version; a field left unset is omitted from the request.
 */
package prisano.icraft.android.object;

/**
 * What api/imageResource receives: the app, the device, its screen as "width_height" and the
 * version of the resources already on the device.
 */
public class ImageResRequestInfo {
	private String appCode;
	private String deviceId;
	private String resolution;
	private String version;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
