/*
 * Immutable description of one downloadable image zip, filled only by its constructor. imageUrl is
 * a relative path, such as res/DEMO01/D001/D001_text.zip in the tests. imageVersion is text, and
 * imageType is compared by the tests with Vars.MEDIA_TYPE_TEXT. imageSize is an int, so it holds
 * at most Integer.MAX_VALUE.
 */
package prisano.icraft.android.object;

/**
 * One image resource (a zip) that api/imageResource lists for a domain.
 */
public class ImageResResultInfo {
	private String domainCode;
	private int imageType;
	private String imageResolution;
	private String imageVersion;
	private String imageUrl;
	private int imageSize;

	public ImageResResultInfo(String domainCode, int imageType, String imageResolution,
			String imageVersion, String imageUrl, int imageSize) {
		this.domainCode = domainCode;
		this.imageType = imageType;
		this.imageResolution = imageResolution;
		this.imageVersion = imageVersion;
		this.imageUrl = imageUrl;
		this.imageSize = imageSize;
	}

	public String getDomainCode() {
		return domainCode;
	}

	public int getImageType() {
		return imageType;
	}

	public String getImageResolution() {
		return imageResolution;
	}

	public String getImageVersion() {
		return imageVersion;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageSize() {
		return imageSize;
	}
}
