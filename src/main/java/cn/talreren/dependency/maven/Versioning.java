/*
 * Holds the two lists that MetadataXpp3Reader appends to in document order; both start empty and
 * have no setters.
 */
package cn.talreren.dependency.maven;

import java.util.ArrayList;
import java.util.List;

/**
 * The versioning section of a maven-metadata.xml file.
 */
public class Versioning {

  private List<String> versions = new ArrayList<String>();

  private List<SnapshotVersion> snapshotVersions = new ArrayList<SnapshotVersion>();

  public List<String> getVersions() {
    return versions;
  }

  public List<SnapshotVersion> getSnapshotVersions() {
    return snapshotVersions;
  }

}
