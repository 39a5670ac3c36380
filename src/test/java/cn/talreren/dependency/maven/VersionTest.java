/*
 * Tests how versions are chosen. Ranges resolve from maven-metadata.xml to the highest published
 * release inside them, and SNAPSHOTs resolve to the timestamped build their metadata names. Local
 * metadata mode reads files already under root before the network. MavenVersion ordering and
 * MavenVersionRange parsing are also checked. publish writes the metadata and poms once for the
 * class, and each test works on a fresh root and stops the fixture afterwards.
 */
package cn.talreren.dependency.maven;

import static cn.talreren.dependency.RepoFixture.artifact;
import static cn.talreren.dependency.RepoFixture.dep;
import static cn.talreren.dependency.RepoFixture.deps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.talreren.dependency.RepoFixture;
import cn.talreren.dependency.exception.InvalidVersionSpecificationException;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.manager.DependencyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Version ranges, SNAPSHOTs and local metadata mode, then the version rules.
 */
public class VersionTest {

	/**
	 * The build value that the snapshot metadata names, reused in the published file names.
	 */
	private static final String BUILD = "1.0-20240101.120000-1";
	private static RepoFixture fixture;
	private File root;

	private static String versions(String... versions) {
		return "<metadata><versioning><versions><version>" + String.join("</version><version>", versions)
				+ "</version></versions></versioning></metadata>";
	}

	/**
	 * With pomValue null only the jar entry is written, so the pom has no timestamped value, and
	 * s2 depends on this.
	 */
	private static String snapshotMetadata(String pomValue) {
		return "<metadata><version>1.0-SNAPSHOT</version><versioning><snapshotVersions><snapshotVersion><extension>jar</extension>"
				+ "<value>" + BUILD + "</value></snapshotVersion>" + (pomValue == null ? "" : "<snapshotVersion><extension>pom"
				+ "</extension><value>" + pomValue + "</value></snapshotVersion>") + "</snapshotVersions></versioning></metadata>";
	}

	@BeforeClass
	public static void publish() throws Exception {
		fixture = new RepoFixture();
		// The metadata lists four versions, but only 1.5 and 2.0 are published.
		RepoFixture.write(fixture.repo, "t/r/maven-metadata.xml", versions("1.0", "1.5", "2.0", "2.1-SNAPSHOT"));
		fixture.publish("t:r:1.5", "");
		fixture.publish("t:r:2.0", "");
		// 1.10 must sort above 1.9 as numbers, not as text.
		RepoFixture.write(fixture.repo, "t/q/maven-metadata.xml", versions("1.9", "1.10"));
		fixture.publish("t:q:1.10", "");
		// [1.0,2.0) leaves 1.5 as the highest version inside, and [1.9,1.10] gives 1.10.
		fixture.publish("t:ranges:1", deps(dep("t:r:[1.0,2.0)", ""), dep("t:q:[1.9,1.10]", "")));
		// The expected 2.0 shows that 2.1-SNAPSHOT is passed over even though it is listed inside
		// [1.5,).
		fixture.publish("t:open:1", deps(dep("t:r:[1.5,)", "")));
		// No listed version reaches 3.0.
		fixture.publish("t:unsatisfied:1", deps(dep("t:r:[3.0,)", "")));

		RepoFixture.write(fixture.repo, "t/s/1.0-SNAPSHOT/maven-metadata.xml", snapshotMetadata(BUILD));
		fixture.publish("t:s:1.0-SNAPSHOT:" + BUILD, "");
		RepoFixture.write(fixture.repo, "t/s2/1.0-SNAPSHOT/maven-metadata.xml", snapshotMetadata(null));
		// s2's metadata has no pom entry, so its files keep the plain SNAPSHOT name, as the
		// expected copy shows.
		fixture.publish("t:s2:1.0-SNAPSHOT", "");
		fixture.publish("t:snapshots:1", deps(dep("t:s:1.0-SNAPSHOT", ""), dep("t:s2:1.0-SNAPSHOT", "")));
		fixture.publish("t:lk:1", "");
	}

	@Before
	public void newRoot() throws Exception {
		root = Files.createTempDirectory("lodep-root").toFile();
	}

	@After
	public void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void rangesResolveToTheHighestReleaseInside() throws Exception {
		DependencyManager manager = fixture.start(root);
		assertEquals(Arrays.asList("t:q:1.10", "t:r:1.5"), RepoFixture.gavs(manager.getAllDependenies(artifact("t:ranges:1"))));
		assertEquals(Arrays.asList("t:r:2.0"), RepoFixture.gavs(manager.getAllDependenies(artifact("t:open:1"))));
		try {
			manager.getAllDependenies(artifact("t:unsatisfied:1"));
			fail("a range nothing satisfies was resolved");
		} catch (LODependencyException e) {
			Throwable cause = e;
			// Walks to the innermost cause, which carries the range message.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("cannot find satisfied version for [3.0,)", cause.getMessage());
		}
	}

	@Test
	public void snapshotsResolveToTheirTimestampedBuild() throws Exception {
		File target = new File(root, "lib");
		fixture.start(root).resolveDependency(artifact("t:snapshots:1"), target.getPath());
		// s's pom and its jar checksum are stored under the timestamped name.
		assertTrue(new File(root, "t/s/1.0-SNAPSHOT/s-" + BUILD + ".pom").isFile());
		assertTrue(new File(root, "t/s/1.0-SNAPSHOT/s-" + BUILD + ".jar.sha1").isFile());
		assertEquals(Arrays.asList("s-" + BUILD + ".jar", "s2-1.0-SNAPSHOT.jar", "snapshots-1.jar"),
				RepoFixture.list(target));
	}

	@Test
	public void localMetadataModeUsesTheRootBeforeTheNetwork() throws Exception {
		// Everything loc needs is written straight into root rather than the served repository,
		// except lk's jar.
		RepoFixture.write(root, "t/loc/1/loc-1.pom", RepoFixture.pom("t:loc:1",
				deps(dep("t:ls:1.0-SNAPSHOT", ""), dep("t:lr:[1.0,2.0)", ""), dep("t:lk:1", ""))));
		// The local metadata for ls names 1.0-SNAPSHOT itself for the pom.
		RepoFixture.write(root, "t/ls/1.0-SNAPSHOT/maven-metadata-local.xml", snapshotMetadata("1.0-SNAPSHOT"));
		RepoFixture.write(root, "t/ls/1.0-SNAPSHOT/ls-1.0-SNAPSHOT.pom", RepoFixture.pom("t:ls:1.0-SNAPSHOT", ""));
		RepoFixture.write(root, "t/ls/1.0-SNAPSHOT/ls-1.0-SNAPSHOT.jar", "local jar");
		// Local version list, from which [1.0,2.0) picks 1.5.
		RepoFixture.write(root, "t/lr/maven-metadata-local.xml", versions("1.0", "1.5"));
		RepoFixture.write(root, "t/lr/1.5/lr-1.5.pom", RepoFixture.pom("t:lr:1.5", ""));
		RepoFixture.write(root, "t/lr/1.5/lr-1.5.jar", "local jar");
		RepoFixture.write(root, "t/lk/1/lk-1.pom", RepoFixture.pom("t:lk:1", ""));
		// This extra setting turns on local metadata mode.
		DependencyManager manager = fixture.start(root, "dependency.manager.localmeta.enabled=true");
		assertEquals(Arrays.asList("t:lk:1", "t:lr:1.5", "t:ls:1.0-SNAPSHOT"), RepoFixture.gavs(manager.getAllDependenies(artifact("t:loc:1"))));
		// lk's jar was absent from root, so it had to be fetched from the repository.
		assertTrue(new File(root, "t/lk/1/lk-1.jar").isFile());
	}

	@Test
	public void versionsOrderAndRangesHoldByMavenRules() throws Exception {
		// Numeric parts compare as numbers, so 9 is less than 10.
		assertTrue(new MavenVersion("1.9").compareTo(new MavenVersion("1.10")) < 0);
		// A qualifier such as alpha sorts before the plain release.
		assertTrue(new MavenVersion("1.0-alpha").compareTo(new MavenVersion("1.0")) < 0);
		// Each row holds a range, a version inside it and a version outside it; for example
		// (1.0,2.0] holds 2.0 but not 1.0, and [1.0] holds only 1.0.
		String[][] cases = { { "[1.0,2.0)", "1.0", "2.0" }, { "(1.0,2.0]", "2.0", "1.0" }, { "(,2.0]", "0.1", "2.0.1" },
				{ "[1.5,)", "99", "1.4" }, { "[1.0]", "1.0", "1.0.1" } };
		for (String[] c : cases) {
			MavenVersionRange range = new MavenVersionRange(c[0]);
			assertTrue(c[0] + " holds " + c[1], range.containsVersion(new MavenVersion(c[1])));
			assertFalse(c[0] + " lacks " + c[2], range.containsVersion(new MavenVersion(c[2])));
		}
		// A bare version, a single exclusive bound, reversed bounds, three bounds and an unclosed
		// bracket must each be rejected.
		for (String malformed : new String[] { "1.0", "(1.0)", "[2.0,1.0]", "[1.0,2.0,3.0]", "[1.0" }) {
			try {
				new MavenVersionRange(malformed);
				fail(malformed + " was taken for a range");
			} catch (InvalidVersionSpecificationException expected) {
			}
		}
	}
}
