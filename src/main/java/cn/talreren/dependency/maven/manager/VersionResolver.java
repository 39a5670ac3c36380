/*
 * Turns an artifact's declared version into a concrete one. Ranges are resolved against version
 * metadata, or against an already provided dependency with the same raw id; SNAPSHOT versions are
 * mapped to the snapshot entry recorded for the pom; any other version is returned unchanged.
 * Metadata comes from the MavenDependencyManager passed in, and mismatches raise
 * LODependencyNotSupportException.
 */
package cn.talreren.dependency.maven.manager;

import cn.talreren.dependency.Dependency;
import cn.talreren.dependency.Version;
import cn.talreren.dependency.VersionConstraint;
import cn.talreren.dependency.VersionRange;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.exception.LODependencyNotSupportException;
import cn.talreren.dependency.maven.MavenArtifact;
import cn.talreren.dependency.maven.MavenDependency;
import cn.talreren.dependency.maven.MavenVersion;
import cn.talreren.dependency.maven.MavenVersionConstraint;
import cn.talreren.dependency.maven.MavenVersionRange;
import cn.talreren.dependency.maven.Metadata;
import cn.talreren.dependency.maven.SnapshotVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * VersionResolver
 * 
 *
 */
public class VersionResolver {
  /**
   * real version
   * @param artifact
   * @param providedDependencyMap
   * @return
   */
  public String resovleVersion( MavenArtifact artifact, MavenDependencyManager depManager,
      Map<String, MavenDependency> providedDependencyMap ) throws LODependencyException {

    String version = artifact.getVersion();
    // The range test runs first, so a bracketed version such as [1.0-SNAPSHOT] is handled as a
    // range, not as a snapshot.
    if ( isRangedVersion( version ) ) {
      return resolveRangeVersion( artifact, depManager, providedDependencyMap );
    }
    else {
      if ( version.endsWith( "SNAPSHOT" ) ) {
        return resolveSnapshotVersion( artifact, depManager, providedDependencyMap );
      }
      return version;
    }
  }

  /**
   * handle version like [1.0.1,)
   * @param artifact
   * @param providedDependencyMap
   * @return
   * @throws LODependencyNotSupportException
   */
  private String resolveRangeVersion( MavenArtifact artifact, MavenDependencyManager depManager,
      Map<String, MavenDependency> providedDependencyMap ) throws LODependencyException {

    // Metadata is fetched before the provided map is consulted, so it is requested even when a
    // provided dependency decides the result.
    String metadataString = depManager.getVersionMetadata( artifact );

    Metadata metadata = depManager.getMetadata( metadataString );

    String version = artifact.getVersion();
    VersionRange versionRange = new MavenVersionRange( version );
    VersionConstraint versionConstraint = new MavenVersionConstraint( versionRange );
    Dependency providedDependency = null;

    if ( providedDependencyMap != null ) {
      String rawId = artifact.getRawId();
      providedDependency = providedDependencyMap.get( rawId );
    }

    // With no provided dependency, metadata versions inside the range are collected, sorted
    // ascending by Version ordering, and the last, the highest, is taken.
    if ( providedDependency == null ) {
      List<Version> candidateVersions = new ArrayList<Version>();
      List<String> versionStrings = metadata.getVersioning().getVersions();

      for ( String tmpVersionString : versionStrings ) {
        Version tmpVersion = new MavenVersion( tmpVersionString );
        if ( versionConstraint.containsVersion( tmpVersion ) ) {
          candidateVersions.add( tmpVersion );
        }
      }

      // Example: if the range holds 1.0 and 1.5 out of listed 0.9, 1.0 and 1.5, the sorted
      // candidates are 1.0, 1.5 and 1.5 is returned; an empty candidate list throws.
      Collections.sort( candidateVersions );
      
      if ( candidateVersions.size() > 0 ) {
        Version resultVersion = candidateVersions.get( candidateVersions.size() - 1 );
        return resultVersion.toString();
      }
      else {
        throw new LODependencyNotSupportException( "cannot find satisfied version for " + version );
      }

    }
    else {
      // A provided dependency decides alone, skipping the metadata list: its version is returned
      // if the constraint contains it, otherwise the call throws.
      Version providedVersion = new MavenVersion( providedDependency.getVersion() );
      if ( versionConstraint.containsVersion( providedVersion ) ) {
        return providedVersion.toString();
      }
      else {
        throw new LODependencyNotSupportException( "providedVersion: " + providedVersion
            + " not satisfy " + version );
      }

    }

  }
  
  /**
   * handle version like 1.36-SNAPSHOT
   * @param artifact
   * @param providedDependencyMap
   * @return
   * @throws LODependencyNotSupportException
   */
  private String resolveSnapshotVersion ( MavenArtifact artifact, MavenDependencyManager depManager,
      Map<String, MavenDependency> providedDependencyMap ) throws LODependencyException {
    // The provided check only guards: an unequal provided version throws, but an equal one still
    // goes on to the snapshot metadata lookup.
    Dependency providedDependency = null;

    if ( providedDependencyMap != null ) {
      providedDependency = providedDependencyMap.get ( artifact.getRawId() );
    }
    
    if ( providedDependency != null ) {
      MavenVersion version = new MavenVersion( artifact.getVersion() );
      MavenVersion providedVersion = new MavenVersion( providedDependency.getVersion() );
      if ( version.compareTo( providedVersion ) != 0 ) {
        throw new LODependencyNotSupportException( "providedVersion: " + providedVersion
            + " not satisfy " + version );
      }
    }
    
    String metadataString = depManager.getSnapshotMetadata( artifact );
    
    Metadata metadata = depManager.getMetadata ( metadataString );
    List<SnapshotVersion> snapshotVersions = metadata.getVersioning().getSnapshotVersions();
    // The first entry with extension pom wins; with none, the metadata's top-level version is
    // returned.
    for ( SnapshotVersion snapshotVersion : snapshotVersions ) {
      String extension = snapshotVersion.getExtension();
      if ( extension.compareTo( "pom" ) == 0 ) {
        return snapshotVersion.getVersion();
      }
    }
    
    return metadata.getVersion();
  }

  /**
   * check whether the version is metned as a range
   * @param version
   * @return
   */
  public boolean isRangedVersion ( String version ) {
	    // Checks only the shape of the text: one of [ or ( must come first and one of ] or ) last,
	    // and bounds are parsed as versions only to compare them.
	    boolean lowerBoundInclusive; 
	    boolean upperBoundInclusive;
	    String process = version;
	    if ( process.startsWith( "[" ) ) {
	      lowerBoundInclusive = true;
	    }
	    else if ( process.startsWith( "(" ) ) {
	      lowerBoundInclusive = false;
	    }
	    else {
	      return false;
	    }
	    if ( process.endsWith( "]" ) ) {
	      upperBoundInclusive = true;
	    }
	    else if ( process.endsWith( ")" ) ) {
	      upperBoundInclusive = false;
	    }
	    else {
	      return false;
	    }
	    // Strips the two brackets: [1.0,2.0) becomes 1.0,2.0 with lowerBoundInclusive true and
	    // upperBoundInclusive false.
	    process = process.substring( 1, process.length() - 1 );

	    int index = process.indexOf( "," );
	    String lowerBound, upperBound;
	    // With no comma only the fully inclusive single form such as [1.0] counts; (1.0) and [1.0)
	    // return false.
	    if ( index < 0 ) {
	      if ( !lowerBoundInclusive || !upperBoundInclusive ) {
	    	  return false;
	      }
	    }
	    else {
	      String parsedLowerBound = process.substring( 0, index ).trim();
	      String parsedUpperBound = process.substring( index + 1 ).trim();
	      // A second comma means more than two bounds, so [1,2,3] is rejected.
	      if ( parsedUpperBound.contains( "," ) ) {
	    	  return false;
	      }
	      // An empty side is an open bound, so [1.0,) and (,2.0] both skip the order check and
	      // return true.
	      lowerBound = parsedLowerBound.length() > 0 ? parsedLowerBound : null;
	      upperBound = parsedUpperBound.length() > 0 ? parsedUpperBound : null;
	      // Bounds are compared as versions, so "[1.9,1.10]" is a range and "[10,9]" is reversed.
	      if ( upperBound != null && lowerBound != null && new MavenVersion( upperBound ).compareTo( new MavenVersion( lowerBound ) ) < 0 ) {
	    	  return false;
		  }
	    }
	    return true;


  }
}
