/*
 * Maven dependency that adds scope, an optional flag and exclusions to an owned MavenArtifact. All
 * coordinate getters and setters delegate to that artifact, so replacing it changes the reported
 * groupId, artifactId, version and classifier at once.
 */
package cn.talreren.dependency.maven;

import cn.talreren.dependency.Artifact;
import cn.talreren.dependency.Dependency;
import cn.talreren.dependency.Exclusion;

import java.util.Map;

public class MavenDependency implements Dependency {

  private boolean isOptional;

  private String scope;

  /**
   * Created eagerly so coordinate setters work on a fresh dependency before any artifact is
   * assigned.
   */
  private MavenArtifact artifact = new MavenArtifact();

  private Map<String, Exclusion> exclusions;

  /**
   * @return the version
   */
  @Override
  public String getVersion() {
    return artifact.getVersion();
  }

  @Override
  public String toString() {
    // Example: artifactId foo, version 1.2, scope compile, not optional gives
    // foo.1.2:compile:false; groupId is left out.
    return artifact.getArtifactId() + "." + artifact.getVersion() + ":" + this.scope + ":" +
        this.isOptional;
  }

  /**
   * @return the groupId
   */
  @Override
  public String getGroupId() {
    return artifact.getGroupId();
  }

  /**
   * @return the artifactId
   */
  @Override
  public String getArtifactId() {
    return artifact.getArtifactId();
  }

  @Override
  public void setResolved( boolean resolve ) {
    artifact.setResolved( resolve );
  }

  /**
   * @param groupId the groupId to set
   */
  @Override
  public void setGroupId( String groupId ) {
    artifact.setGroupId( groupId );
  }

  /**
   * @param artifactId the artifactId to set
   */
  @Override
  public void setArtifactId( String artifactId ) {
    artifact.setArtifactId( artifactId );
  }

  @Override
  public void setVersion( String version ) {
    artifact.setVersion( version );
  }

  @Override
  public MavenArtifact getArtifact() {
    return artifact;
  }

  public void setArtifact( MavenArtifact artifact ) {
    this.artifact = artifact;
  }

  @Override
  public Map<String, Exclusion> getExclusions() {
    return exclusions;
  }

  @Override
  public void setExclusions( Map<String, Exclusion> exclusions ) {
    this.exclusions = exclusions;
  }

  @Override
  public String getScope() {
    return scope;
  }

  @Override
  public void setScope( String scope ) {
    this.scope = scope;
  }

  @Override
  public boolean isOptional() {
    return isOptional;
  }

  @Override
  public void setOptional( boolean isOptional ) {
    this.isOptional = isOptional;
  }

  @Override
  public void setOptional( String optional ) {
    // Case-sensitive: only the exact string true sets the flag, so TRUE gives false; a null
    // argument throws NullPointerException.
    this.isOptional = ( optional.compareTo( "true" ) == 0 );
  }

  /**
   * Managebit is not kept: this setter discards its value and getManagebit always returns 0.
   */
  @Override
  public void setManagebit( int managebit ) {
  }

  @Override
  public int getManagebit() {
    return 0;
  }

  @Override
  public String getClassifier() {

    return this.artifact.getClassifier();
  }

  @Override
  public void setClassifier( String classifier ) {
    this.artifact.setClassifier( classifier );
  }

  @Override
  public void setArtifact( Artifact artifact ) {
    // A MavenArtifact is kept as the same instance; any other Artifact is converted by copying
    // only groupId, artifactId and version into a new MavenArtifact.
    if ( artifact instanceof MavenArtifact ) {
      this.artifact = ( MavenArtifact ) artifact;
    } else {
      MavenArtifact mavenArtifact = new MavenArtifact();
      mavenArtifact.setGroupId( artifact.getGroupId() );
      mavenArtifact.setArtifactId( artifact.getArtifactId() );
      mavenArtifact.setVersion( artifact.getVersion() );
      this.artifact = mavenArtifact;
    }
  }

}
