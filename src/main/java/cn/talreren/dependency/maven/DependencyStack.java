/*
 * Stack of Maven dependencies seeded from an artifact's dependency map and searched by
 * coordinates, ignoring version.
 */
package cn.talreren.dependency.maven;

import java.util.Objects;
import java.util.Stack;

//依赖栈，用来处理依赖树
public class DependencyStack extends Stack<MavenDependency> {

  private static final long serialVersionUID = 1L;

  /**
   * Pushes in the map's iteration order, so the last value iterated ends up on top.
   */
  public DependencyStack( MavenArtifact artifact ) {
    for ( MavenDependency dependency : artifact.getDependencyMap().values() ) {
      this.push( dependency );
    }
  }

  /**
   * Returns the bottom-most entry matching groupId, artifactId and classifier (two null
   * classifiers match), or null.
   */
  public MavenDependency find( MavenDependency dependency ) {
    for ( int i = 0; i < this.size(); i++  ) {
      MavenDependency tmpDependency = this.elementAt( i );
      if ( tmpDependency.getArtifactId().compareTo( dependency.getArtifactId() ) == 0
          && tmpDependency.getGroupId().compareTo( dependency.getGroupId() ) == 0
          && Objects.equals( tmpDependency.getClassifier(), dependency.getClassifier() ) ) {
        return tmpDependency;
      }
    }
    return null;
  }

}
