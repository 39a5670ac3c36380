/*
 * Builds a Metadata from an Xpp3Dom tree in one pass. It reads the top-level version, then the
 * versioning/versions list, then the versioning/snapshotVersions entries, each appended in
 * document order. Any missing element leaves a null field or an empty list rather than failing;
 * only strict mode rejects a document.
 */
package cn.talreren.dependency.maven.reader;

import cn.talreren.dependency.maven.Metadata;
import cn.talreren.dependency.maven.SnapshotVersion;

import java.io.IOException;
import java.io.Reader;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Reads a maven-metadata.xml file: its version, the versions it lists and the snapshot builds.
 */
public class MetadataXpp3Reader {

  /**
   * @param strict when true, a document whose root element is not "metadata" is rejected
   */
  public Metadata read( Reader reader, boolean strict ) throws IOException, XmlPullParserException {
    // The caller's reader is consumed by the builder but not closed here.
    Xpp3Dom root = Xpp3DomBuilder.build( reader );
    if ( strict && !"metadata".equals( root.getName() ) ) {
      throw new XmlPullParserException( "not a metadata file, root element is " + root.getName() );
    }
    Metadata metadata = new Metadata();
    // With no version element, the version stays null; artifact-level files list their versions
    // below instead.
    metadata.setVersion( value( root.getChild( "version" ) ) );
    Xpp3Dom versioning = root.getChild( "versioning" );
    if ( versioning != null ) {
      Xpp3Dom versions = versioning.getChild( "versions" );
      if ( versions != null ) {
        for ( Xpp3Dom version : versions.getChildren( "version" ) ) {
          // Each version's text is added as getValue returns it, with no trimming or
          // de-duplication.
          metadata.getVersioning().getVersions().add( value( version ) );
        }
      }
      Xpp3Dom snapshotVersions = versioning.getChild( "snapshotVersions" );
      if ( snapshotVersions != null ) {
        for ( Xpp3Dom dom : snapshotVersions.getChildren( "snapshotVersion" ) ) {
          SnapshotVersion snapshotVersion = new SnapshotVersion();
          // A snapshotVersion lacking "extension" or "value" still gets added, with that field
          // null.
          snapshotVersion.setExtension( value( dom.getChild( "extension" ) ) );
          snapshotVersion.setVersion( value( dom.getChild( "value" ) ) );
          metadata.getVersioning().getSnapshotVersions().add( snapshotVersion );
        }
      }
    }
    return metadata;
  }

  /**
   * Unlike MavenXpp3Reader's text helper, a missing element gives null here rather than a fallback
   * or "".
   */
  private String value( Xpp3Dom dom ) {
    return dom == null ? null : dom.getValue();
  }

}
