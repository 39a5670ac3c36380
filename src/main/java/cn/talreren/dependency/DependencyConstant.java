package cn.talreren.dependency;

/**
 * 
 * <p>
 * Title: DependencyConstant.java
 * </p>
 * 
 * <p>
 * Description: Constants define this package
 * </p>
 * 
 */
public class DependencyConstant {

	/**
	 * Property key naming where the dependency manager reads its configuration.
	 */
	public static final String KEY_DEPENDENCY_MANAGER_CONFIG_URL = "dependency.manager.config.url";

}
