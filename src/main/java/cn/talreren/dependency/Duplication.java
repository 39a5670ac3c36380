package cn.talreren.dependency;

/**
 * 
 * <p>
 * Title: Dependency Duplication
 * </p>
 * <p>
 * Description: Duplication interface. Duplication provides access to the
 * artifacts elements.
 * </p>
 * 
 */
public interface Duplication {

	public abstract String getRawId();

	public abstract String getGroupId();

	public abstract void setGroupId(String groupId);

	public abstract String getArtifactId();

	public abstract void setArtifactId(String artifactId);

}
