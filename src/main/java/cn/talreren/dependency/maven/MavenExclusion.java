package cn.talreren.dependency.maven;

import cn.talreren.dependency.Exclusion;

/**
 * An exclusion as a pom declares it; "*" stands for any groupId or artifactId.
 */
public class MavenExclusion implements Exclusion {

  private String groupId;

  private String artifactId;

  /**
   * MavenXpp3Reader never sets this, so exclusions read from a pom have a null extension.
   */
  private String extension;

  /**
   * groupId and artifactId joined by a dot, the form of an artifact's rawId.
   */
  @Override
  public String getRawId() {
    // A "*" stays literal in the result, e.g. "org.foo.*".
    return groupId + "." + artifactId;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public void setGroupId( String groupId ) {
    this.groupId = groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public void setArtifactId( String artifactId ) {
    this.artifactId = artifactId;
  }

  @Override
  public String getExtension() {
    return extension;
  }

  @Override
  public void setExtension( String extension ) {
    this.extension = extension;
  }

}
