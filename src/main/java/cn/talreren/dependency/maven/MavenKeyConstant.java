/*
 * Property key names for a project's version, groupId and artifactId.
 */
package cn.talreren.dependency.maven;

public class MavenKeyConstant {

  public final static String PROPS_PROJECT_VERSION   = "project.version";
  public final static String PROPS_PROJECT_GROUPID   = "project.groupId";
  public final static String PROPS_PROJECT_ARTIFACTID = "project.artifactId";


}
