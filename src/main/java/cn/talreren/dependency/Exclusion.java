package cn.talreren.dependency;

/**
 * 
 * <p>
 * Title: Exclusion.java
 * </p>
 * 
 * <p>
 * Description: Dependency exclusion for an transitive dependency.
 * </p>
 * 
 */
public interface Exclusion {

	public abstract String getRawId();

	public abstract String getGroupId();

	public abstract void setGroupId(String groupId);

	public abstract String getArtifactId();

	public abstract void setArtifactId(String artifactId);

	public abstract String getExtension();

	public abstract void setExtension(String extension);

}
