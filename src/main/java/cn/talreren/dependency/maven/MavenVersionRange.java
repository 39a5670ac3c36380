/*
 * Parses one bracketed range into optional lower and upper VersionBound values, then tests
 * versions against whichever bounds are present. The constructor rejects malformed specs, and
 * containsVersion only reads the bounds the constructor set.
 */
package cn.talreren.dependency.maven;

import cn.talreren.dependency.Version;
import cn.talreren.dependency.VersionBound;
import cn.talreren.dependency.VersionRange;
import cn.talreren.dependency.exception.InvalidVersionSpecificationException;

/**
 * One restriction such as "[1.0,2.0)", "(,2.0]", "[1.5,)" or the exact "[1.0]"; a missing bound
 * is null and leaves that side open.
 */
public class MavenVersionRange implements VersionRange {

  private VersionBound lowerBound;

  private VersionBound upperBound;

  public MavenVersionRange( String spec ) throws InvalidVersionSpecificationException {
    // A null spec becomes "" and so fails the length check below.
    String process = spec == null ? "" : spec.trim();
    // The spec needs at least two characters, an opening "[" or "(" and a closing "]" or ")":
    // "1.0" and "[1.0" are rejected.
    if ( process.length() < 2 || "[(".indexOf( process.charAt( 0 ) ) < 0
        || "])".indexOf( process.charAt( process.length() - 1 ) ) < 0 ) {
      throw new InvalidVersionSpecificationException( "not a version range: " + spec );
    }
    boolean lowerInclusive = process.charAt( 0 ) == '[';
    boolean upperInclusive = process.charAt( process.length() - 1 ) == ']';
    process = process.substring( 1, process.length() - 1 );
    int index = process.indexOf( ',' );
    if ( index < 0 ) {
      // Without a comma only "[x]" is allowed; "(1.0)", "[1.0)" and "[ ]" are rejected.
      if ( !lowerInclusive || !upperInclusive || process.trim().isEmpty() ) {
        throw new InvalidVersionSpecificationException( "single version must be in [ ]: " + spec );
      }
      lowerBound = new VersionBound( new MavenVersion( process.trim() ), true );
      // Both sides share one inclusive bound, so containsVersion accepts only versions that
      // compare equal to it.
      upperBound = lowerBound;
      return;
    }
    String lower = process.substring( 0, index ).trim();
    String upper = process.substring( index + 1 ).trim();
    // In "[1,2,3]" the upper part is "2,3", which still holds a comma, so three bounds are
    // rejected.
    if ( upper.indexOf( ',' ) >= 0 ) {
      throw new InvalidVersionSpecificationException( "more than two bounds: " + spec );
    }
    // An empty side stays null and is unbounded: "[,]" leaves both sides null, and the range then
    // contains every version.
    if ( !lower.isEmpty() ) {
      lowerBound = new VersionBound( new MavenVersion( lower ), lowerInclusive );
    }
    if ( !upper.isEmpty() ) {
      upperBound = new VersionBound( new MavenVersion( upper ), upperInclusive );
    }
    // "[2.0,1.0]" is rejected. Equal bounds pass even when exclusive: "(1.0,1.0)" is accepted and
    // then contains nothing.
    if ( lowerBound != null && upperBound != null
        && lowerBound.getVersion().compareTo( upperBound.getVersion() ) > 0 ) {
      throw new InvalidVersionSpecificationException( "lower bound above upper bound: " + spec );
    }
  }

  @Override
  public boolean containsVersion( Version version ) {
    if ( lowerBound != null ) {
      int comparison = version.compareTo( lowerBound.getVersion() );
      // For "[1.0,2.0)", version 1.0 passes here because the lower bound is inclusive. Version 2.0
      // passes the lower check but fails the upper one, since it compares equal to an exclusive
      // bound.
      if ( comparison < 0 || ( comparison == 0 && !lowerBound.isInclusive() ) ) {
        return false;
      }
    }
    if ( upperBound != null ) {
      int comparison = version.compareTo( upperBound.getVersion() );
      if ( comparison > 0 || ( comparison == 0 && !upperBound.isInclusive() ) ) {
        return false;
      }
    }
    return true;
  }

  @Override
  public VersionBound getLowerBound() {
    return lowerBound;
  }

  @Override
  public VersionBound getUpperBound() {
    return upperBound;
  }

}
