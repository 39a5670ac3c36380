/*
 * Replaces whole-string ${name} placeholders with values from a Properties table; a placeholder
 * embedded inside other text is left as is.
 */
package cn.talreren.dependency.maven.manager;

import cn.talreren.dependency.Dependency;

import java.util.Properties;

public class PlaceholderResolver {

  public static final String CONFIG_PALCEHOLDER_PREFIX = "${";

  public static final String CONFIG_PALCEHOLDER_SUFFIX = "}";

  public String resolvePlaceholder( final String key, Properties props ) {
    if ( key != null ) {
        if ( key.startsWith( CONFIG_PALCEHOLDER_PREFIX ) && key.endsWith( CONFIG_PALCEHOLDER_SUFFIX ) ) {
            // Example: ${project.version} loses the two-character prefix, then the one-character
            // suffix, leaving project.version as the lookup key.
            String propKey = key.substring( CONFIG_PALCEHOLDER_PREFIX.length() );
            propKey = propKey.substring( 0, propKey.length() - CONFIG_PALCEHOLDER_SUFFIX.length() );
            String value = props.getProperty( propKey );
            // An unknown property returns the original placeholder unchanged.
            if ( value == null ) value = key;
            return value;
        }
    }

    return key;
}

  public void resolveVersion( Dependency dependency, Properties props ) {
    String version = dependency.getVersion();
    if ( version != null ) {
      if ( version.startsWith( CONFIG_PALCEHOLDER_PREFIX ) && version.endsWith( CONFIG_PALCEHOLDER_SUFFIX ) ) {
        String propKey = version.substring( CONFIG_PALCEHOLDER_PREFIX.length() );
        propKey = propKey.substring( 0, propKey.length() - CONFIG_PALCEHOLDER_SUFFIX.length() );
        // Unlike resolvePlaceholder, a missing property sets the version to null.
        version = props.getProperty( propKey );
        dependency.setVersion( version );
      }
    }
  }
}
