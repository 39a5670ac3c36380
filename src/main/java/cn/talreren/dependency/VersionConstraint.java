/*
 * Declares a constraint giving a range, a version and a membership test.
 */
package cn.talreren.dependency;

public interface VersionConstraint {

	public abstract VersionRange getRange();

	public abstract Version getVersion();

	public abstract boolean containsVersion(Version version);

}
