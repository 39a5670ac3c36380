package cn.talreren.dependency.maven;

/**
 * One deployed file of a snapshot build: its extension and timestamped version.
 */
public class SnapshotVersion {

  private String extension;

  /**
   * The timestamped version of this file, e.g. "1.0-20240101.120000-1", read from the value
   * element.
   */
  private String version;

  public String getExtension() {
    return extension;
  }

  public void setExtension( String extension ) {
    this.extension = extension;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion( String version ) {
    this.version = version;
  }

}
