package cn.talreren.dependency.maven.reader;

import cn.talreren.dependency.Exclusion;
import cn.talreren.dependency.maven.DistributionManagement;
import cn.talreren.dependency.maven.MavenArtifact;
import cn.talreren.dependency.maven.MavenDependency;
import cn.talreren.dependency.maven.MavenExclusion;
import cn.talreren.dependency.maven.MavenProfile;
import cn.talreren.dependency.maven.Relocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.plexus.util.ReaderFactory;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Reads a pom into a MavenArtifact: coordinates, parent, properties, dependencies,
 * dependencyManagement, profiles and the relocation of distributionManagement. Elements it does
 * not know are skipped.
 */
public class MavenXpp3Reader {

  /**
   * @param strict when true, a document whose root element is not "project" is rejected
   */
  public MavenArtifact read( InputStream is, boolean strict ) throws IOException, XmlPullParserException {
    // newXmlReader takes the character encoding from the XML declaration rather than the platform
    // default.
    Xpp3Dom project = Xpp3DomBuilder.build( ReaderFactory.newXmlReader( is ) );
    // Without strict, any root element is read as if it were a project.
    if ( strict && !"project".equals( project.getName() ) ) {
      throw new XmlPullParserException( "not a pom, root element is " + project.getName() );
    }
    MavenArtifact artifact = new MavenArtifact();
    readCoordinates( project, artifact );
    Xpp3Dom parentDom = project.getChild( "parent" );
    if ( parentDom != null ) {
      MavenArtifact parent = new MavenArtifact();
      // The parent gets only groupId, artifactId and version; its own pom is not read here.
      readCoordinates( parentDom, parent );
      artifact.setParent( parent );
    }
    Xpp3Dom properties = project.getChild( "properties" );
    if ( properties != null ) {
      for ( Xpp3Dom property : properties.getChildren() ) {
        // Stored under the element name, e.g. <java.version>17</java.version> as "java.version";
        // an empty element is stored as "".
        artifact.setProperty( property.getName(), text( property, null ) );
      }
    }
    // A repeated rawId overwrites the earlier map entry, but both entries stay in the list.
    readDependencies( project.getChild( "dependencies" ), artifact.getDependencyMap(), artifact.getDependencyList() );
    Xpp3Dom management = project.getChild( "dependencyManagement" );
    if ( management != null ) {
      // Managed dependencies keep no order, so no list is passed.
      readDependencies( management.getChild( "dependencies" ), artifact.getManagedDependencyMap(), null );
    }
    Xpp3Dom profiles = project.getChild( "profiles" );
    if ( profiles != null ) {
      for ( Xpp3Dom profileDom : profiles.getChildren( "profile" ) ) {
        MavenProfile profile = new MavenProfile();
        // Checked first so a missing id leaves the profile's id untouched instead of setting it to
        // null.
        if ( profileDom.getChild( "id" ) != null ) {
          profile.setId( text( profileDom, "id" ) );
        }
        readDependencies( profileDom.getChild( "dependencies" ), profile.getDependencyMap(), profile.getDependencyList() );
        artifact.getProfiles().add( profile );
      }
    }
    Xpp3Dom distribution = project.getChild( "distributionManagement" );
    if ( distribution != null ) {
      DistributionManagement distributionManagement = new DistributionManagement();
      Xpp3Dom relocationDom = distribution.getChild( "relocation" );
      if ( relocationDom != null ) {
        // A relocation names only what changes; the rest stays at this pom's own coordinates,
        // or its parent's where the pom inherits them.
        MavenArtifact own = artifact.getParent() == null ? artifact : artifact.getParent();
        Relocation relocation = new Relocation();
        relocation.setGroupId( text( relocationDom, "groupId", artifact.getGroupId(), own.getGroupId() ) );
        relocation.setArtifactId( text( relocationDom, "artifactId", artifact.getArtifactId(), own.getArtifactId() ) );
        // E.g. a relocation giving only <artifactId>b</artifactId> in the pom of g:a:1.0 yields
        // g:b:1.0.
        relocation.setVersion( text( relocationDom, "version", artifact.getVersion(), own.getVersion() ) );
        distributionManagement.setRelocation( relocation );
      }
      // Set even without a relocation, so an element present but empty still gives a non-null
      // DistributionManagement.
      artifact.setDistributionManagement( distributionManagement );
    }
    return artifact;
  }

  private void readCoordinates( Xpp3Dom dom, MavenArtifact artifact ) {
    // A missing element gives null, so a pom that inherits groupId or version from its parent has
    // null there.
    artifact.setGroupId( text( dom, "groupId" ) );
    artifact.setArtifactId( text( dom, "artifactId" ) );
    artifact.setVersion( text( dom, "version" ) );
  }

  /**
   * Adds each dependency to the map under its rawId and, when a list is given, to the list in pom
   * order. Exclusions stay null when the dependency declares none.
   */
  private void readDependencies( Xpp3Dom dependencies, Map<String, MavenDependency> dependencyMap,
      List<MavenDependency> dependencyList ) {
    if ( dependencies == null ) {
      return;
    }
    for ( Xpp3Dom dom : dependencies.getChildren( "dependency" ) ) {
      MavenDependency dependency = new MavenDependency();
      readCoordinates( dom, dependency.getArtifact() );
      dependency.setClassifier( text( dom, "classifier" ) );
      dependency.setScope( text( dom, "scope" ) );
      String optional = text( dom, "optional" );
      // Set only when present, so the dependency's own default stands otherwise.
      if ( optional != null ) {
        dependency.setOptional( optional );
      }
      Xpp3Dom exclusionsDom = dom.getChild( "exclusions" );
      if ( exclusionsDom != null ) {
        // Keyed by rawId, so of two exclusions with the same groupId and artifactId only the last
        // is kept.
        Map<String, Exclusion> exclusions = new HashMap<String, Exclusion>();
        for ( Xpp3Dom exclusionDom : exclusionsDom.getChildren( "exclusion" ) ) {
          MavenExclusion exclusion = new MavenExclusion();
          exclusion.setGroupId( text( exclusionDom, "groupId" ) );
          exclusion.setArtifactId( text( exclusionDom, "artifactId" ) );
          exclusions.put( exclusion.getRawId(), exclusion );
        }
        dependency.setExclusions( exclusions );
      }
      dependencyMap.put( dependency.getArtifact().getRawId(), dependency );
      if ( dependencyList != null ) {
        dependencyList.add( dependency );
      }
    }
  }

  /**
   * The trimmed text of the named child (of dom itself when name is null), or the first non-null
   * fallback when the child is missing. Empty text reads as "".
   */
  private String text( Xpp3Dom dom, String name, String... fallbacks ) {
    Xpp3Dom child = name == null ? dom : dom.getChild( name );
    if ( child != null ) {
      // An element present but empty gives "" rather than a fallback, so <version/> is not
      // replaced by the parent's version.
      return child.getValue() == null ? "" : child.getValue();
    }
    for ( String fallback : fallbacks ) {
      if ( fallback != null ) {
        return fallback;
      }
    }
    // With no child and no non-null fallback, the result is null.
    return null;
  }

}
