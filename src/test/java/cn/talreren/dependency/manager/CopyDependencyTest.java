/*
 * Tests that resolving an artifact into a folder copies its jar along with what it needs, and that
 * resolving a child against a host copies the child's dependencies minus what the host already
 * brings. One RepoFixture publishes the artifacts once for the whole class. Each test gets a fresh
 * temporary root and a manager started on it, and the fixture is stopped after each test. Expected
 * folder contents are compared with the file names that RepoFixture.list returns.
 */
package cn.talreren.dependency.manager;

import static cn.talreren.dependency.RepoFixture.artifact;
import static cn.talreren.dependency.RepoFixture.dep;
import static cn.talreren.dependency.RepoFixture.deps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.talreren.dependency.Duplication;
import cn.talreren.dependency.Exclusion;
import cn.talreren.dependency.RepoFixture;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.maven.MavenExclusion;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copying an artifact with its dependencies, and a child's dependencies less what a provided
 * artifact brings.
 */
public class CopyDependencyTest {

	private static RepoFixture fixture;
	private File root;
	private DependencyManager manager;

	@BeforeClass
	public static void publish() throws Exception {
		fixture = new RepoFixture();
		// Leaf artifacts with no dependencies of their own.
		for (String name : new String[] { "lib", "x", "y", "z", "w" }) {
			fixture.publish("t:" + name + ":1", "");
		}
		// tst is never published, and the expected copy leaves it out, so the test-scoped
		// dependency must be skipped.
		fixture.publish("t:app:1", deps(dep("t:lib:1", ""), dep("t:tst:1", "<scope>test</scope>")));
		// host brings x and y, while plugin brings x, y, z and w, so x and y are what the two
		// share.
		fixture.publish("t:host:1", deps(dep("t:x:1", ""), dep("t:y:1", "")));
		fixture.publish("t:plugin:1", deps(dep("t:x:1", ""), dep("t:y:1", ""), dep("t:z:1", ""), dep("t:w:1", "")));
	}

	@Before
	public void start() throws Exception {
		// A new root per test keeps one test's downloads and copies out of another test.
		root = Files.createTempDirectory("lodep-root").toFile();
		manager = fixture.start(root);
	}

	@After
	public void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void artifactIsCopiedWithWhatItNeeds() throws Exception {
		File target = new File(root, "copy/lib");
		manager.resolveDependency(artifact("t:app:1"), target.getPath());
		assertEquals(Arrays.asList("app-1.jar", "lib-1.jar"), RepoFixture.list(target));
		// The same copy works with a File target as well as a path string.
		File second = new File(root, "second");
		manager.resolveDependency(artifact("t:app:1"), second);
		assertEquals(Arrays.asList("app-1.jar", "lib-1.jar"), RepoFixture.list(second));
		try {
			// A target that is an existing file is refused, and the manager wraps that refusal as
			// the cause of an LODependencyException.
			manager.resolveDependency(artifact("t:app:1"), new File(target, "app-1.jar"));
			fail("copied into a file");
		} catch (LODependencyException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("only directory supported"));
		}
	}

	@Test
	public void childIsCopiedLessWhatTheProvidedArtifactBrings() throws Exception {
		File target = new File(root, "plugin");
		Exclusion exclusion = new MavenExclusion();
		exclusion.setGroupId("t");
		exclusion.setArtifactId("w");
		// The cast succeeds only because the fixture's artifact also implements Duplication.
		Duplication duplication = (Duplication) artifact("t:y:1");
		// Trace: host's x and y are normally left out, the exclusion drops w, and the duplication
		// of y puts y back, which leaves plugin, y and z.
		manager.resolveDependency(artifact("t:host:1"), artifact("t:plugin:1"), Collections.singletonList(exclusion),
				Collections.singletonList(duplication), target);
		assertEquals(Arrays.asList("plugin-1.jar", "y-1.jar", "z-1.jar"), RepoFixture.list(target));
		File plain = new File(root, "plain");
		// Without overrides only host's x and y are removed, so w stays.
		manager.resolveDependency(artifact("t:host:1"), artifact("t:plugin:1"), plain.getPath());
		assertEquals(Arrays.asList("plugin-1.jar", "w-1.jar", "z-1.jar"), RepoFixture.list(plain));
	}
}
