package cn.talreren.dependency;

/**
 * One end of a version range: the bound version and whether the range includes it.
 */
public class VersionBound {

	private final Version version;
	private final boolean inclusive;

	/**
	 * Both fields are final, so a bound never changes once built.
	 */
	public VersionBound(Version version, boolean inclusive) {
		this.version = version;
		this.inclusive = inclusive;
	}

	public Version getVersion() {
		return version;
	}

	public boolean isInclusive() {
		return inclusive;
	}

}
