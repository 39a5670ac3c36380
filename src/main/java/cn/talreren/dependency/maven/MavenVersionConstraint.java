/*
 * Version constraint holding exactly one of a version range or a single version, chosen by
 * constructor; containsVersion checks a candidate against whichever one is set.
 */
package cn.talreren.dependency.maven;

import cn.talreren.dependency.Version;
import cn.talreren.dependency.VersionConstraint;
import cn.talreren.dependency.VersionRange;
import cn.talreren.dependency.exception.LODependencyIllegalArgumentException;

public class MavenVersionConstraint implements VersionConstraint {

  private VersionRange versionRange;

  private Version      version;

  /**
   * Rejects null with the checked LODependencyIllegalArgumentException, whereas the single-version
   * constructor throws an unchecked IllegalArgumentException.
   */
  public MavenVersionConstraint( VersionRange versionRange ) throws LODependencyIllegalArgumentException {
    if ( null == versionRange ) {
      throw new LODependencyIllegalArgumentException("version range missing");
    }
    this.versionRange = versionRange;
    this.version = null;
  }

  public MavenVersionConstraint( Version version ) {
    if ( null == version ) {
      throw new IllegalArgumentException( "version missing" );
    }
    this.version = version;
    this.versionRange = null;
  }

  @Override
  public VersionRange getRange() {
    return versionRange;
  }

  @Override
  public Version getVersion() {
    return version;
  }

  @Override
  public boolean containsVersion( Version version ) {
    String versionString = version.toString();
    // Any version whose text ends in SNAPSHOT is rejected before either check.
    if ( versionString.endsWith( "SNAPSHOT" ) ) {
      return false;
    }
    // A null range means the single-version constructor was used; equality is decided by
    // compareTo, not by string.
    if ( versionRange == null ) {
      /* single version */
      return this.version.compareTo( version ) == 0;

    }

    /* in range */
    return versionRange.containsVersion( version );

  }

}
