package cn.talreren.dependency;

/**
 * 
 * <p>
 * Title: Repository.java
 * </p>
 * 
 * <p>
 * Description: Repository information for a dependency jar
 * </p>
 * 
 */
public interface Repository {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getUrl();

	public abstract void setUrl(String url);

}
