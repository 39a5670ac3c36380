package cn.talreren.dependency;

import java.util.Properties;

/**
 * 
 * <p>
 * Title: DependAttrs.java
 * </p>
 * 
 * <p>
 * Description: The Dependency Configruation context
 * </p>
 * 
 */
public class DependAttrs {

	/**
	 * Configrartion properties key placeholder
	 */
	public static final String CONFIG_PALCEHOLDER_PREFIX = "${";
	public static final String CONFIG_PALCEHOLDER_SUFFIX = "}";

	/**
	 * Common configruation keys in this frame work
	 */
	public static final String DEPENDENCY_MANAGER_TYPE = "dependency.manager.type";
	public static final String DEPENDENCY_MANAGER_ROOT = "dependency.manager.root";
	public static final String DEPENDENCY_DOWNLOAD_BUFFER = "depenedency.download.buffer";
	public static final String DEPENDENCY_MANAGER_LOCALMETA_ENABLED = "dependency.manager.localmeta.enabled";
	public static final String HTTP_VALIDATE_INACTIVITY_TIME = "http.validate.inactivity.time";
	public static final String HTTP_MAX_IDLETIME = "http.max.idletime";
	public static final String HTTP_SO_TIMEOUT = "http.so.timeout";
	public static final String HTTP_CONNECT_TIMEOUT = "http.connect.timeout";
	public static final String HTTP_MAXTOTAL = "http.max.total";
	public static final String POOL_CORESIZE = "pool.coresize";
	public static final String POOL_MAXPOOLSIZE = "pool.maxpoolsize";
	public static final String POOL_QUEUE_SIZE = "pool.queuesize";
	public static final String POOL_KEEPALIVETIME = "pool.keepalivetime";
	public static final String LATCH_WAITTIME = "latch.waitime";

	private Properties props;

	public DependAttrs() {
		props = new Properties();
	}

	/**
	 * Keeps the given Properties instance; later setAttr calls write into it.
	 */
	public DependAttrs(Properties props) {
		this.props = props;
	}

	/**
	 * True only when the whole value is wrapped, e.g. "${a.b}"; "x${a}" is not a placeholder.
	 */
	private boolean isPlaceHolder(String key) {
		if (key != null) {
			if (key.startsWith(CONFIG_PALCEHOLDER_PREFIX) && key.endsWith(CONFIG_PALCEHOLDER_SUFFIX)) {
				return true;
			}
			return false;
		}
		return false;
	}

	private String getPlaceHolderKey(String orgKey) {
		if (isPlaceHolder(orgKey)) {
			// Strips both markers: "${http.max.total}" becomes "http.max.total".
			String propKey = orgKey.substring(CONFIG_PALCEHOLDER_PREFIX.length());
			propKey = propKey.substring(0, propKey.length() - CONFIG_PALCEHOLDER_SUFFIX.length());
			return propKey;
		}
		return orgKey;
	}

	/**
	 * Get configuration value with orginal key; a "${name}" value is resolved
	 * from these properties, then from the system properties.
	 * 
	 * @param key
	 * @return configs
	 */
	public String getAttr(String key) {
		String value = props.getProperty(key);
		if (value != null) {

			// Only one level is resolved; a placeholder whose target is itself "${...}" is
			// returned as that literal text.
			if (isPlaceHolder(value)) {
				String placeHolderKey = getPlaceHolderKey(value);
				value = props.getProperty(placeHolderKey);

				if (value == null) {
					// May still be null when neither source has the key.
					return System.getProperty(placeHolderKey);
				}
				return value;
			}

			return value;

		}
		return value;
	}

	/**
	 * 
	 * Get configuration value with orginal key; a "${name}" value is resolved
	 * from these properties, then from the system properties, then falls back
	 * to the default value.
	 * 
	 * @param key
	 * @param defaultValue
	 */

	public String getAttr(String key, String defaultValue) {
		// The default goes through placeholder resolution too, so a "${...}" default is itself
		// looked up.
		String value = props.getProperty(key, defaultValue);
		if (value != null) {

			if (isPlaceHolder(value)) {
				String placeHolderKey = getPlaceHolderKey(value);
				value = props.getProperty(placeHolderKey);

				if (value == null) {
					value = System.getProperty(placeHolderKey);
					if (value == null) {
						// An unresolved placeholder yields the raw defaultValue, not the "${...}"
						// text.
						return defaultValue;
					}
					return value;
				}
				return value;
			}

			return value;
		}
		return value;
	}

	public void setAttr(String key, String value) {
		props.setProperty(key, value);
	}

	public Properties getProps() {
		return props;
	}

	public void setProps(Properties props) {
		this.props = props;
	}

}
