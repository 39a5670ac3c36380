/*
 * Declares the contract for one artifact: its group, artifact, version and classifier coordinates,
 * two identifier forms, a flag that marks it resolved, and a Properties bag that can be replaced
 * whole or read and written one key at a time, with a lookup variant taking a default.
 */
package cn.talreren.dependency;

import java.util.Properties;

public interface Artifact {

	public abstract String toString();

	public abstract String getRawId();

	public abstract String getId();

	public abstract String getGroupId();

	public abstract void setGroupId(String groupId);

	public abstract String getArtifactId();

	public abstract void setArtifactId(String artifactId);

	public abstract String getVersion();

	public abstract void setVersion(String version);

	public abstract Properties getProps();

	public abstract void setProps(Properties props);

	public abstract void setProperty(String key, String value);

	public abstract String getProperty(String key);

	public abstract String getProperty(String key, String defaultValue);

	public abstract boolean isResolved();

	public abstract void setResolved(boolean resolved);

	public abstract String getClassifier();

	public abstract void setClassifier(String classifier);

}
