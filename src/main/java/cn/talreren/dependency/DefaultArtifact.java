package cn.talreren.dependency;

import java.util.Properties;

/**
 * 
 * <p>
 * Title: DefaultArtifact.java
 * </p>
 * 
 * <p>
 * Description: Default Artifact implementation; it also serves as a Duplication, since it holds
 * every element a duplication gives access to.
 * </p>
 * 
 */
public class DefaultArtifact implements Artifact, Duplication {

	protected String groupId;
	protected String artifactId;
	protected String version;
	protected String classifier;
	/**
	 * Starts empty, so the property methods work without setProps; setProps must not be given
	 * null, since they use props directly.
	 */
	protected Properties props = new Properties();
	/**
	 * False until a caller marks the artifact resolved.
	 */
	protected boolean resolved;

	public DefaultArtifact() {
	}

	@Override
	public String toString() {
		// The classifier is appended only when set, e.g. "junit:junit:4.12" or "g:a:1.0:tests".
		return groupId + ":" + artifactId + ":" + version + (classifier == null ? "" : ":" + classifier);
	}

	/**
	 * groupId and artifactId joined by a dot, e.g. "junit.junit"; exclusion keys use the same
	 * form.
	 */
	@Override
	public String getRawId() {
		return groupId + "." + artifactId;
	}

	/**
	 * The rawId with the version appended, e.g. "junit.junit.4.12".
	 */
	@Override
	public String getId() {
		return getRawId() + "." + version;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getArtifactId() {
		return artifactId;
	}

	@Override
	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public Properties getProps() {
		return props;
	}

	@Override
	public void setProps(Properties props) {
		this.props = props;
	}

	@Override
	public void setProperty(String key, String value) {
		props.setProperty(key, value);
	}

	@Override
	public String getProperty(String key) {
		return props.getProperty(key);
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		// defaultValue is returned when the key is absent both here and in any defaults these
		// props were built with.
		return props.getProperty(key, defaultValue);
	}

	@Override
	public boolean isResolved() {
		return resolved;
	}

	@Override
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	@Override
	public String getClassifier() {
		return classifier;
	}

	@Override
	public void setClassifier(String classifier) {
		this.classifier = classifier;
	}

}
