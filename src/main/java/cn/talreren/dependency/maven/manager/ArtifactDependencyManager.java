/*
 * Per-node dependency bookkeeping for walking a dependency tree. A child manager is derived for
 * each dependency descended into: it gets depth plus one, copies of the parent's resolved and
 * managed maps and the merged exclusions, and is then unioned with the dependency's artifact's own
 * manager. The level map is not inherited, so each manager starts its own level empty. Callers
 * check isResolvedThisLevel before addToThisLevel to keep the first version seen at a level.
 */
package cn.talreren.dependency.maven.manager;

import cn.talreren.dependency.Exclusion;
import cn.talreren.dependency.maven.MavenDependency;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtifactDependencyManager {

  private static Logger                       logger                   = LoggerFactory.getLogger( ArtifactDependencyManager.class );

  /**
   * Root managers stay at 0; each derived child is one deeper than its parent.
   */
  private int                                 depth                    = 0;

  private Map<String, MavenDependency>        dependencyMap            = new HashMap<String, MavenDependency>();                                                                                                           //已经解析好的依赖

  private Map<String, MavenDependency>        managedDependencyMap     = new HashMap<String, MavenDependency>();

  /**
   * Dependencies seen at this level, keyed by raw id; never copied into children.
   */
  private Map<String, MavenDependency>        levelDependencyMap       = new HashMap<String, MavenDependency>();

  private Map<String, Exclusion>              exclusions               = new HashMap<String, Exclusion>();

  /**
   * Set by the one-argument constructor; deriveChildManager passes the manager that creates the
   * child.
   */
  private ArtifactDependencyManager           parentArtifactDependencyManager;

  public ArtifactDependencyManager() {
  }

  public ArtifactDependencyManager( ArtifactDependencyManager parentArtifactDependencyManager ) {
    this.parentArtifactDependencyManager = parentArtifactDependencyManager;
  }

  public boolean isResolvedThisLevel( MavenDependency dependency ) {
    String rawId = dependency.getArtifact().getRawId();
    // Logs slf4j-api artifacts at info level, matched by artifactId alone.
    if ( dependency.getArtifact().getArtifactId().compareTo( "slf4j-api" ) == 0 ) {
      logger.info( dependency.getArtifact().toString() );
    }
    // True when the raw id is already present; a differing version is only logged and the stored
    // entry is left in place.
    if ( this.levelDependencyMap.containsKey( rawId ) ) {
      String existedVersion = this.levelDependencyMap.get( rawId ).getVersion();
      if ( existedVersion.compareTo( dependency.getVersion() ) != 0 ) {
        logger.debug( "[dependency]{} overirded by version {}", dependency, existedVersion  );
      }

      return true;
    }
    return false;
  }

  public void addToThisLevel( MavenDependency dependency ) {
    String rawId = dependency.getArtifact().getRawId();
    // Overwrites any entry with the same raw id, so the prior isResolvedThisLevel check is what
    // keeps the first one.
    this.levelDependencyMap.put( rawId, dependency );
  }

  public ArtifactDependencyManager deriveChildManager( MavenDependency dependency ) {
    ArtifactDependencyManager childManager = new ArtifactDependencyManager( this );
    // Copies, so later changes to the child's maps do not reach the parent's maps.
    Map<String, MavenDependency> childDependencyMap = new HashMap<String, MavenDependency>( this.dependencyMap );
    Map<String, MavenDependency> childManagedDependencyMap = new HashMap<String, MavenDependency>( this.managedDependencyMap );

    Map<String, Exclusion> childExclusionMap = new HashMap<String, Exclusion>();
    Map<String, Exclusion> dependencyExclusionMap = dependency.getExclusions();
    if ( dependencyExclusionMap != null ) {
      childExclusionMap.putAll( dependencyExclusionMap );
    }

    if ( this.exclusions != null ) {
      // Parent exclusions go in after the dependency's own, so on a shared key the parent's entry
      // wins.
      childExclusionMap.putAll( this.exclusions );
    }

    childManager.setDepth( this.depth + 1 );
    childManager.setDependencyMap( childDependencyMap );
    childManager.setManagedDependencyMap( childManagedDependencyMap );
    childManager.setExclusions( childExclusionMap );
    // The artifact's own manager only fills gaps: entries already set on the child take precedence
    // in union.
    childManager = union( childManager, dependency.getArtifact().getArtifactDependencyManager() );

    return childManager;
  }

  public ArtifactDependencyManager union( ArtifactDependencyManager mainManager,
      ArtifactDependencyManager aidManager ) {

    // New maps are built from aidManager and then overlaid with mainManager, so on a key present
    // in both the main value wins; for example aid g:a to 1.0 and main g:a to 2.0 gives 2.0.
    // aidManager's own maps are not modified.
    Map<String, MavenDependency> dependencyMap = new HashMap<String, MavenDependency>( aidManager.getDependencyMap() );
    Map<String, MavenDependency> managedDependencyMap = new HashMap<String, MavenDependency>( aidManager.getManagedDependencyMap() );
    Map<String, Exclusion> exclusions = new HashMap<String, Exclusion>( aidManager.getExclusions() );
    dependencyMap.putAll( mainManager.getDependencyMap() );
    managedDependencyMap.putAll( mainManager.getManagedDependencyMap() );
    exclusions.putAll( mainManager.getExclusions() );
    mainManager.setDependencyMap( dependencyMap );
    mainManager.setManagedDependencyMap( managedDependencyMap );
    // mainManager is changed in place and returned, not copied.
    mainManager.setExclusions( exclusions );
    return mainManager;
  }

  public Map<String, Exclusion> getExclusions() {
    return exclusions;
  }

  public void setExclusions( Map<String, Exclusion> exclusions ) {
    this.exclusions = exclusions;
  }

  /**
   * @return the depth
   */
  public int getDepth() {
    return depth;
  }

  /**
   * @param depth the depth to set
   */
  public void setDepth( int depth ) {
    this.depth = depth;
  }

  /**
   * @return the dependencyMap
   */
  public Map<String, MavenDependency> getDependencyMap() {
    return dependencyMap;
  }

  /**
   * @param dependencyMap the dependencyMap to set
   */
  public void setDependencyMap( Map<String, MavenDependency> dependencyMap ) {
    this.dependencyMap = dependencyMap;
  }

  public Map<String, MavenDependency> getManagedDependencyMap() {
    return managedDependencyMap;
  }

  public void setManagedDependencyMap( Map<String, MavenDependency> managedDependencyMap ) {
    this.managedDependencyMap = managedDependencyMap;
  }

  public Map<String, MavenDependency> getLevelDependencyMap() {
    return levelDependencyMap;
  }

  public void setLevelDependencyMap( Map<String, MavenDependency> levelDependencyMap ) {
    this.levelDependencyMap = levelDependencyMap;
  }

  public ArtifactDependencyManager getParentArtifactDependencyManager() {
    return parentArtifactDependencyManager;
  }

  public void setParentArtifactDependencyManager( ArtifactDependencyManager parentArtifactDependencyManager ) {
    this.parentArtifactDependencyManager = parentArtifactDependencyManager;
  }

}
