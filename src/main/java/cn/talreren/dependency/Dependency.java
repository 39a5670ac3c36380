package cn.talreren.dependency;

import java.util.Map;

/**
 * 
 * <p>
 * Title: Dependency.java
 * </p>
 * 
 * <p>
 * Description: Dependency interface
 * </p>
 * 
 */
public interface Dependency {

	/**
	 * Scope names as accepted by setScope; the setter itself does not check against them.
	 */
	public static final String SCOPE_TEST = "test";

	public static final String SCOPE_PROVIDED = "provided";

	public static final String SCOPE_COMPILE = "compile";

	public static final String SCOPE_RUNTIME = "runtime";

	public static final String SCOPE_SYSTEM = "system";

	@Override
	public abstract String toString();

	/**
	 * These coordinate accessors mirror the ones on the held Artifact.
	 */
	public abstract String getVersion();

	public abstract String getGroupId();

	public abstract String getArtifactId();

	/**
	 * @param resolve
	 *            the resolve to set
	 */
	public abstract void setResolved(boolean resolve);

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public abstract void setGroupId(String groupId);

	/**
	 * @param artifactId
	 *            the artifactId to set
	 */
	public abstract void setArtifactId(String artifactId);

	/**
	 * @param version
	 *            the version to set
	 */
	public abstract void setVersion(String version);

	/**
	 * @return the artifact
	 */
	public abstract Artifact getArtifact();

	/**
	 * @param artifact
	 *            the artifact to set
	 */
	public abstract void setArtifact(Artifact artifact);

	/**
	 * @return the exclusions
	 */
	public abstract Map<String, Exclusion> getExclusions();

	/**
	 * @param exclusions
	 *            the exclusions to set
	 */
	public abstract void setExclusions(Map<String, Exclusion> exclusions);

	/**
	 * @return the scope
	 */
	public abstract String getScope();

	/**
	 * @param scope
	 *            the scope to set
	 */
	public abstract void setScope(String scope);

	/**
	 * @return the optional
	 */
	public abstract boolean isOptional();

	/**
	 * @param isOptional
	 *            the optional to set
	 */
	public abstract void setOptional(boolean isOptional);

	/**
	 * @param optional
	 *            the optional to set
	 */
	public abstract void setOptional(String optional);

	/**
	 * @return the classifier
	 */
	public abstract String getClassifier();

	/**
	 * @param classifier
	 *            the classifier to set
	 */
	public abstract void setClassifier(String classifier);

	/**
	 * @return the managebit
	 */
	public abstract int getManagebit();

	/**
	 * @param managebit
	 *            the managebit to set
	 */
	public abstract void setManagebit(int managebit);

}
