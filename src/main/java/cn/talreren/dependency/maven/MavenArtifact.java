/*
 * Adds pom structure to DefaultArtifact's coordinates and properties. MavenXpp3Reader fills the
 * dependency map and list side by side, and fills the managed map and the profiles from their own
 * pom sections. Every getter returns the live collection, so callers add to the artifact through
 * it. getBaseVersion derives a version from the inherited version field, with no other state
 * involved.
 */
package cn.talreren.dependency.maven;

import cn.talreren.dependency.DefaultArtifact;
import cn.talreren.dependency.maven.manager.ArtifactDependencyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An artifact as read from its pom: parent, dependencies keyed by rawId and in pom order, managed
 * and provided dependencies, profiles and distribution management. Every collection starts empty.
 */
public class MavenArtifact extends DefaultArtifact {

  /**
   * A deployed snapshot build such as "1.0-20240101.120000-1".
   */
  private static final Pattern SNAPSHOT_TIMESTAMP = Pattern.compile( "^(.*)-\\d{8}\\.\\d{6}-\\d+$" );

  /**
   * As built by MavenXpp3Reader, this holds only the parent's groupId, artifactId and version; its
   * own collections stay empty.
   */
  private MavenArtifact parent;

  /**
   * Holds the same objects as dependencyList, keyed by rawId; a pom that repeats a groupId and
   * artifactId keeps only the later entry here, while the list keeps both.
   */
  private Map<String, MavenDependency> dependencyMap = new HashMap<String, MavenDependency>();

  private List<MavenDependency> dependencyList = new ArrayList<MavenDependency>();

  /**
   * Filled from dependencyManagement under rawId; no ordered list is kept for these.
   */
  private Map<String, MavenDependency> managedDependencyMap = new HashMap<String, MavenDependency>();

  /**
   * Has no setter, so its contents change only through the map returned by the getter.
   */
  private Map<String, MavenDependency> providedDependencyMap = new HashMap<String, MavenDependency>();

  private ArtifactDependencyManager artifactDependencyManager = new ArtifactDependencyManager();

  /**
   * Stays null unless the pom has a distributionManagement element.
   */
  private DistributionManagement distributionManagement;

  private List<MavenProfile> profiles = new ArrayList<MavenProfile>();

  /**
   * The version with a snapshot timestamp turned back into "SNAPSHOT": "1.0-20240101.120000-1"
   * gives "1.0-SNAPSHOT"; any other version is returned as it is.
   */
  public String getBaseVersion() {
    // A null version is returned as null instead of being passed to the matcher.
    if ( version == null ) {
      return null;
    }
    Matcher matcher = SNAPSHOT_TIMESTAMP.matcher( version );
    // The timestamp must be exactly 8 digits, a dot, 6 digits, a dash and a build number:
    // "2.1-20231105.093000-12" gives group "2.1" and so "2.1-SNAPSHOT", while "2.1-SNAPSHOT" does
    // not match and is returned unchanged.
    return matcher.matches() ? matcher.group( 1 ) + "-SNAPSHOT" : version;
  }

  public MavenArtifact getParent() {
    return parent;
  }

  public void setParent( MavenArtifact parent ) {
    this.parent = parent;
  }

  public Map<String, MavenDependency> getDependencyMap() {
    return dependencyMap;
  }

  public void setDependencyMap( Map<String, MavenDependency> dependencyMap ) {
    this.dependencyMap = dependencyMap;
  }

  public List<MavenDependency> getDependencyList() {
    return dependencyList;
  }

  public void setDependencyList( List<MavenDependency> dependencyList ) {
    this.dependencyList = dependencyList;
  }

  public Map<String, MavenDependency> getManagedDependencyMap() {
    return managedDependencyMap;
  }

  public void setManagedDependencyMap( Map<String, MavenDependency> managedDependencyMap ) {
    this.managedDependencyMap = managedDependencyMap;
  }

  public Map<String, MavenDependency> getProvidedDependencyMap() {
    return providedDependencyMap;
  }

  public ArtifactDependencyManager getArtifactDependencyManager() {
    return artifactDependencyManager;
  }

  public void setArtifactDependencyManager( ArtifactDependencyManager artifactDependencyManager ) {
    this.artifactDependencyManager = artifactDependencyManager;
  }

  public DistributionManagement getDistributionManagement() {
    return distributionManagement;
  }

  public void setDistributionManagement( DistributionManagement distributionManagement ) {
    this.distributionManagement = distributionManagement;
  }

  /**
   * Has no setter; MavenXpp3Reader appends profiles in pom order through this list.
   */
  public List<MavenProfile> getProfiles() {
    return profiles;
  }

}
