package cn.talreren.dependency;

import java.util.Map;

/**
 * 
 * <p>
 * Title: DefaultDependency.java
 * </p>
 * 
 * <p>
 * Description: Default Dependency implementation
 * </p>
 * 
 */
public class DefaultDependency implements Dependency {

	protected Artifact artifact;
	/**
	 * Stays null until setExclusions is called; callers must check before iterating.
	 */
	protected Map<String, Exclusion> exclusions;
	protected String scope;
	protected boolean isOptional;
	protected int managebit;

	/**
	 * Starts with an empty artifact so the delegating setters below never see a null artifact
	 * until setArtifact(null) is called.
	 */
	public DefaultDependency() {
		artifact = new DefaultArtifact();
	}

	@Override
	public String toString() {
		// Null scope prints as "null"; the groupId and classifier are not part of this text.
		return artifact.getArtifactId() + "." + artifact.getVersion() + ":" + scope + ":" + isOptional;
	}

	@Override
	public String getVersion() {
		return artifact.getVersion();
	}

	@Override
	public String getGroupId() {
		return artifact.getGroupId();
	}

	@Override
	public String getArtifactId() {
		return artifact.getArtifactId();
	}

	/**
	 * @param resolve
	 *            the resolve to set
	 */
	@Override
	public void setResolved(boolean resolve) {
		artifact.setResolved(resolve);
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	@Override
	public void setGroupId(String groupId) {
		artifact.setGroupId(groupId);
	}

	/**
	 * @param artifactId
	 *            the artifactId to set
	 */
	@Override
	public void setArtifactId(String artifactId) {
		artifact.setArtifactId(artifactId);
	}

	/**
	 * @param version
	 *            the version to set
	 */
	@Override
	public void setVersion(String version) {
		artifact.setVersion(version);
	}

	/**
	 * @return the artifact
	 */
	@Override
	public Artifact getArtifact() {
		return artifact;
	}

	/**
	 * @param artifact
	 *            the artifact to set
	 */
	@Override
	public void setArtifact(Artifact artifact) {
		// Replaces the delegate, so all coordinate getters and setters act on the new artifact
		// from then on.
		this.artifact = artifact;
	}

	/**
	 * @return the exclusions
	 */
	@Override
	public Map<String, Exclusion> getExclusions() {
		return exclusions;
	}

	/**
	 * @param exclusions
	 *            the exclusions to set
	 */
	@Override
	public void setExclusions(Map<String, Exclusion> exclusions) {
		this.exclusions = exclusions;
	}

	/**
	 * @return the scope
	 */
	@Override
	public String getScope() {
		return scope;
	}

	/**
	 * @param scope
	 *            the scope to set
	 */
	@Override
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * @return the optional
	 */
	@Override
	public boolean isOptional() {
		return isOptional;
	}

	/**
	 * @param isOptional
	 *            the optional to set
	 */
	@Override
	public void setOptional(boolean isOptional) {
		this.isOptional = isOptional;
	}

	/**
	 * @param optional
	 *            the optional to set
	 */
	@Override
	public void setOptional(String optional) {
		// Only the exact lowercase "true" sets optional; "TRUE" or "yes" give false, and a null
		// argument throws NullPointerException.
		isOptional = (optional.compareTo("true") == 0);
	}

	/**
	 * @return the classifier
	 */
	@Override
	public String getClassifier() {
		return artifact.getClassifier();
	}

	/**
	 * @param classifier
	 *            the classifier to set
	 */
	@Override
	public void setClassifier(String classifier) {
		artifact.setClassifier(classifier);
	}

	/**
	 * @return the managebit
	 */
	@Override
	public int getManagebit() {
		return managebit;
	}

	/**
	 * @param managebit the managebit to set
	 */
	@Override
	public void setManagebit(int managebit) {
		this.managebit = managebit;
	}

}
