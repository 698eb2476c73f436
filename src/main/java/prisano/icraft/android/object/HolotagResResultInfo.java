/*
 * Immutable record of one listed holotag: all four values are fixed by the constructor and only
 * read back through getters. holotagType is a plain int whose values are not checked here, and
 * holotagVersion is kept as text.
 */
package prisano.icraft.android.object;

/**
 * One holotag that api/holotagResource lists for a domain, as the host app reads it from
 * getHolotagResResultList().
 */
public class HolotagResResultInfo {
	private String domainCode;
	private String holotagCode;
	private int holotagType;
	private String holotagVersion;

	public HolotagResResultInfo(String domainCode, String holotagCode, int holotagType, String holotagVersion) {
		this.domainCode = domainCode;
		this.holotagCode = holotagCode;
		this.holotagType = holotagType;
		this.holotagVersion = holotagVersion;
	}

	public String getDomainCode() {
		return domainCode;
	}

	public String getHolotagCode() {
		return holotagCode;
	}

	public int getHolotagType() {
		return holotagType;
	}

	public String getHolotagVersion() {
		return holotagVersion;
	}
}
