package cn.talreren.dependency.maven;

public class MavenProfile extends MavenArtifact {

  public final static String DEFAULT_ID = "default";

  /**
   * Every profile starts with the id DEFAULT_ID.
   */
  private String id = DEFAULT_ID;

  @Override
  public String getId() {
    return this.id;
  }

  public void setId( String id ) {
    this.id = id;
  }

}
