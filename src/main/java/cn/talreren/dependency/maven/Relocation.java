/*
 * Holds the target coordinates that MavenXpp3Reader builds from a pom's relocation element. Any
 * element the relocation omits is filled from the pom's own coordinates or its parent's.
 */
package cn.talreren.dependency.maven;

/**
 * The coordinates an artifact has moved to.
 */
public class Relocation {

  private String groupId;

  private String artifactId;

  private String version;

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId( String groupId ) {
    this.groupId = groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public void setArtifactId( String artifactId ) {
    this.artifactId = artifactId;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion( String version ) {
    this.version = version;
  }

}
