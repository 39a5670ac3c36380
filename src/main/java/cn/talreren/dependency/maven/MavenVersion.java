/*
 * Wraps a version string with Maven's ComparableVersion, parsed once in the constructor, so
 * versions compare by Maven ordering rather than by plain text.
 */
package cn.talreren.dependency.maven;

import cn.talreren.dependency.Version;

import org.apache.maven.artifact.versioning.ComparableVersion;

/**
 * A version ordered by Maven's rules, so "1.9" comes before "1.10" and "1.0-alpha" before "1.0".
 */
public class MavenVersion implements Version {

  private final String version;

  private final ComparableVersion comparableVersion;

  public MavenVersion( String version ) {
    this.version = version;
    this.comparableVersion = new ComparableVersion( version );
  }

  @Override
  public int compareTo( Version other ) {
    // The other side is parsed again from its toString on every call, so any Version
    // implementation compares by its string under Maven's rules.
    return comparableVersion.compareTo( new ComparableVersion( other.toString() ) );
  }

  @Override
  public String toString() {
    return version;
  }

}
