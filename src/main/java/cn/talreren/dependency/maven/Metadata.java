package cn.talreren.dependency.maven;

/**
 * A maven-metadata.xml file: artifact-level metadata lists the versions, version-level metadata
 * of a snapshot lists its builds.
 */
public class Metadata {

  /**
   * The root version element; null when it is absent.
   */
  private String version;

  private Versioning versioning = new Versioning();

  public String getVersion() {
    return version;
  }

  public void setVersion( String version ) {
    this.version = version;
  }

  public Versioning getVersioning() {
    return versioning;
  }

}
