/*
 * Write-only request object: it has setters but no getters, and ServiceClient.toJSON reads the
 * private fields by reflection. The JSON keys are therefore the field names, such as osType rather
 * than the setter's OSType. Unset strings are left out, while deviceLanguageCode, an int, is
 * always sent, as 0 when unset.
 */
package prisano.icraft.android.object;

/**
 * The app and device facts that api/auth receives.
 */
public class AuthRequestInfo {
	private String appCode;
	private String appVersion;
	private String osType;
	private String osVersion;
	private String deviceModel;
	private String deviceId;
	private String deviceResolution;
	private String deviceLanguage;
	private int deviceLanguageCode;

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setOSType(String osType) {
		this.osType = osType;
	}

	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}

	public void setDeviceLanguage(String deviceLanguage) {
		this.deviceLanguage = deviceLanguage;
	}

	public void setDeviceLanguageCode(int deviceLanguageCode) {
		this.deviceLanguageCode = deviceLanguageCode;
	}
}
