/*
 * Declares a range of versions with lower and upper bounds and a membership test.
 */
package cn.talreren.dependency;

public interface VersionRange {

	public abstract boolean containsVersion(Version version);

	public abstract VersionBound getLowerBound();

	public abstract VersionBound getUpperBound();

}
