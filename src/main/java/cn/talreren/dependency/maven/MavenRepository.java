package cn.talreren.dependency.maven;

import cn.talreren.dependency.Repository;

/**
 * A remote Maven repository; its url ends in "/" so relative artifact paths can be appended.
 */
public class MavenRepository implements Repository {

  private String id;

  private String name;

  private String url;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId( String id ) {
    this.id = id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName( String name ) {
    this.name = name;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl( String url ) {
    // The url is stored as given, so the caller must supply the trailing "/".
    this.url = url;
  }

}
