/*
 * Tests Maven-style resolution: fetching by coordinates or from a local pom, listing every
 * reachable dependency, checksum checks, falling back over ordered repositories, reporting
 * failures, the shared failure record in CountDownLatchResult, and the download lock. publish
 * builds one app pom whose parent chain, properties, dependency management, profiles, scopes,
 * exclusions, classifier and relocation each decide part of REACHABLE. Each test starts a manager
 * on a fresh temporary root and stops the fixture afterwards.
 */
package cn.talreren.dependency.maven;

import static cn.talreren.dependency.RepoFixture.artifact;
import static cn.talreren.dependency.RepoFixture.dep;
import static cn.talreren.dependency.RepoFixture.deps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.talreren.dependency.Artifact;
import cn.talreren.dependency.Dependency;
import cn.talreren.dependency.RepoFixture;
import cn.talreren.dependency.concurrent.CountDownLatchResult;
import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.manager.DependencyManager;
import cn.talreren.dependency.maven.manager.MavenDependencyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resolving by coordinates and from a pom file, and listing what is reachable,
 * against a repository served on 127.0.0.1.
 */
public class ResolveTest {

	private static RepoFixture fixture;
	/**
	 * Kept as text so resolveLocalPomFile can write the very same pom to disk.
	 */
	private static String appPom;
	private File root;

	/**
	 * Traced from publish: c stays 1.0 because app's own declaration beats b's 2.0, and m is 1.0
	 * from management over b's 2.0. old is replaced by t.new:old, p comes through h's default
	 * profile, and z comes through e. ts, pr, rt, sy, op, x, u:y, z2 and q are all absent.
	 */
	private static final List<String> REACHABLE = Arrays.asList("t.new:old:1", "t:b:1", "t:c:1.0", "t:d:1", "t:e:1",
			"t:f:1", "t:g:1", "t:h:1", "t:m:1.0", "t:p:1", "t:z:1");

	@BeforeClass
	public static void publish() throws Exception {
		fixture = new RepoFixture();
		// One test-scoped dependency is reused in several poms and must never be followed.
		String testScoped = dep("t:ts:1", "<scope>test</scope>");
		// grand defines b.version, and app's t:b:${b.version} reaches it only through parent and
		// then grand.
		fixture.publish("t:grand:1", "<properties><b.version>1</b.version></properties>");
		fixture.publish("t:parent:1", "<parent><groupId>t</groupId><artifactId>grand</artifactId><version>1</version></parent>");
		// d's version ${project.version} becomes app's own version, 1.
		appPom = RepoFixture.pom("t:app:1", "<parent><groupId>t</groupId><artifactId>parent</artifactId><version>1</version></parent>"
				+ "<dependencyManagement>" + deps(dep("t:m:1.0", "")) + "</dependencyManagement>"
				+ deps(dep("t:b:${b.version}", ""), dep("t:c:1.0", ""), dep("t:d:${project.version}", ""), dep("t:h:1", ""),
						testScoped, dep("t:pr:1", "<scope>provided</scope>"), dep("t:rt:1", "<scope>runtime</scope>"),
						dep("t:sy:1", "<scope>system</scope>"), dep("t:op:1", "<optional>true</optional>"),
						dep("t:e:1", "<exclusions><exclusion><groupId>t</groupId><artifactId>x</artifactId></exclusion>"
								+ "<exclusion><groupId>u</groupId><artifactId>*</artifactId></exclusion></exclusions>"),
						dep("t:f:1", "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"),
						dep("t:g:1", "<classifier>jdk8</classifier>"), dep("t:old:1", "")));
		// Only app's pom is written, and no app jar is expected under root.
		RepoFixture.write(fixture.repo, RepoFixture.path("t:app:1", "pom"), appPom);
		fixture.publish("t:b:1", deps(dep("t:c:2.0", ""), dep("t:m:2.0", ""), testScoped));
		fixture.publish("t:c:1.0", deps(testScoped));
		fixture.publish("t:d:1", "");
		fixture.publish("t:m:1.0", "");
		// p is reachable and q is not, so the profile with id default applies and the profile
		// named other does not.
		fixture.publish("t:h:1", "<profiles><profile><id>other</id>" + deps(dep("t:q:1", "")) + "</profile><profile><id>default</id>"
				+ deps(dep("t:p:1", "")) + "</profile></profiles>");
		fixture.publish("t:p:1", "");
		fixture.publish("t:e:1", deps(dep("t:x:1", ""), dep("u:y:1", ""), dep("t:z:1", "")));
		fixture.publish("t:z:1", "");
		fixture.publish("t:f:1", deps(dep("t:z2:1", "")));
		// g's jar is published under the jdk8 classifier, which is what jarsOf maps t:g:1 to.
		fixture.publish("t:g:1:1:jdk8", "");
		// old relocates to group t.new, so t.new:old:1 is resolved in its place.
		fixture.publish("t:old:1", "<distributionManagement><relocation><groupId>t.new</groupId></relocation></distributionManagement>");
		fixture.publish("t.new:old:1", "");
		// lonely depends on nojar, whose pom is written below but whose jar is never published.
		fixture.publish("t:lonely:1", deps(dep("t:nojar:1", "")));
		RepoFixture.write(fixture.repo, RepoFixture.path("t:nojar:1", "pom"), RepoFixture.pom("t:nojar:1", ""));
		fixture.publish("t:badsum:1", "");
		// This sha1 cannot match the pom, so the download must fail its checksum.
		Files.write(new File(fixture.repo, RepoFixture.path("t:badsum:1", "pom") + ".sha1").toPath(), "0123".getBytes());
	}

	@Before
	public void newRoot() throws Exception {
		root = Files.createTempDirectory("lodep-root").toFile();
	}

	@After
	public void stop() throws Exception {
		fixture.stop();
	}

	private List<String> jarsUnderRoot() throws Exception {
		// Paths are made relative to root and given forward slashes, so they compare equal to
		// RepoFixture.path on any platform.
		return Files.walk(root.toPath()).map(path -> root.toPath().relativize(path).toString().replace('\\', '/'))
				.filter(path -> path.endsWith(".jar")).sorted().collect(Collectors.toList());
	}

	private static List<String> jarsOf(List<String> gavs) {
		// g is stored under its classifier, so its coordinates are rewritten before the jar path
		// is built.
		return gavs.stream().map(gav -> RepoFixture.path(gav.equals("t:g:1") ? "t:g:1:1:jdk8" : gav, "jar")).sorted()
				.collect(Collectors.toList());
	}

	@Test
	public void resolveByCoordinatesDownloadsEveryReachableJar() throws Exception {
		DependencyManager manager = fixture.start(root);
		Artifact app = ((MavenDependencyManager) manager).resolve(artifact("t:app:1"));
		assertTrue(app.isResolved());
		assertEquals(jarsOf(REACHABLE), jarsUnderRoot());
		// The pom and the .sha1 next to the classifier jar are kept under root too.
		assertTrue(new File(root, RepoFixture.path("t:app:1", "pom")).isFile());
		assertTrue(new File(root, RepoFixture.path("t:g:1:1:jdk8", "jar") + ".sha1").isFile());
	}

	@Test
	public void resolveLocalPomFile() throws Exception {
		File pom = new File(root, "app.pom");
		Files.write(pom.toPath(), appPom.getBytes("UTF-8"));
		Artifact app = fixture.start(root).resolve(pom.getPath());
		// A pom read from a file gets an id joining group, artifact and version with dots, giving
		// t.app.1.
		assertEquals("t.app.1", app.getId());
		assertEquals(jarsOf(REACHABLE), jarsUnderRoot());
	}

	/**
	 * Parent chain, properties, management, default profile, scopes, optional, exclusions,
	 * relocation, nearest version and classifier all decide this set.
	 */
	@Test
	public void allDependenciesFollowTheResolutionRules() throws Exception {
		List<Dependency> dependencies = fixture.start(root).getAllDependenies(artifact("t:app:1"));
		assertEquals(REACHABLE, RepoFixture.gavs(dependencies));
		// The classifier carries through into the listed dependency.
		assertEquals("jdk8", dependencies.stream().filter(d -> d.getArtifactId().equals("g")).findFirst().get().getClassifier());
	}

	@Test
	public void wrongChecksumFailsAndLeavesNoFile() throws Exception {
		try {
			fixture.start(root).getAllDependenies(artifact("t:badsum:1"));
			fail("a file with a wrong checksum was taken");
		} catch (LODependencyException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("is not equal to expect checksum 0123"));
		}
		// The pom that failed its checksum is not left under root.
		assertFalse(new File(root, RepoFixture.path("t:badsum:1", "pom")).exists());
	}

	@Test
	public void repositoriesAreTriedInOrderAndEachFailureIsNamed() throws Exception {
		// repo.0 points at a path that holds nothing, and repo.1 at the real repository, so c is
		// found only after the first one misses.
		DependencyManager manager = fixture.start(root, "repo.0.repo.url=" + fixture.url + "empty/", "repo.1.repo.url=" + fixture.url + "repo/");
		// c has only a test-scoped dependency, so its list is empty, yet its pom is still fetched.
		assertTrue(manager.getAllDependenies(artifact("t:c:1.0")).isEmpty());
		assertTrue(new File(root, RepoFixture.path("t:c:1.0", "pom")).isFile());
		try {
			manager.getAllDependenies(artifact("t:none:1"));
			fail("an artifact no repository holds was resolved");
		} catch (LODependencyException e) {
			// One message names both 404s, one for each URL tried.
			assertTrue(e.getMessage(), e.getMessage().contains(fixture.url + "empty/t/none/1/none-1.pom failed, resp code is 404"));
			assertTrue(e.getMessage(), e.getMessage().contains(fixture.url + "repo/t/none/1/none-1.pom failed, resp code is 404"));
		}
	}

	@Test
	public void aMissingJarAlwaysFails() throws Exception {
		DependencyManager manager = fixture.start(root);
		// Twenty runs, each of which must report the one missing jar as a failure.
		for (int i = 0; i < 20; i++) {
			try {
				manager.getAllDependenies(artifact("t:lonely:1"));
				fail("a jar missing from the repository was reported as success, run " + i);
			} catch (LODependencyException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("get dependencies failed with 1 exceptions"));
			}
		}
	}

	@Test
	public void concurrentFailuresAreAllRecorded() throws Exception {
		// Eight parties, so await returns once every thread has counted down.
		CountDownLatchResult latch = new CountDownLatchResult(8);
		List<Thread> threads = new ArrayList<>();
		for (int t = 0; t < 8; t++) {
			threads.add(new Thread(() -> {
				try {
					for (int i = 0; i < 20000; i++) {
						latch.addException(new LODependencyException("failed " + i));
					}
				} finally {
					latch.countDown();
				}
			}));
		}
		threads.forEach(Thread::start);
		latch.await();
		// 8 threads times 20000 additions gives 160000, and any addition lost under contention
		// would leave the size short.
		assertEquals(8 * 20000, latch.getExceptionList().size());
		// Any recorded exception puts the result in FAIL.
		assertEquals(CountDownLatchResult.State.FAIL, latch.getState());
	}

	/** Another downloader holds the lock on t:c:1.0's folder; a waiter that gives up leaves it. */
	@Test
	public void aWaiterLeavesALockItDidNotTake() throws Exception {
		DependencyManager manager = fixture.start(root);
		// The test creates this lock itself, so the manager never took it.
		File lock = new File(root, "t/c/1.0/lodep.lock");
		lock.getParentFile().mkdirs();
		assertTrue(lock.createNewFile());
		Thread waiter = new Thread(() -> {
			try {
				manager.getAllDependenies(artifact("t:c:1.0"));
			} catch (LODependencyException e) {
				// the interrupted wait fails
			}
		});
		waiter.start();
		// The loop waits until the worker is in a timed wait, taken here as its wait on the lock,
		// or until the worker has ended.
		while (waiter.isAlive() && waiter.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		// The interrupt ends that wait, and the thread's own catch absorbs the resulting failure.
		waiter.interrupt();
		waiter.join();
		// The lock survives and no pom was downloaded, because the waiter never held the lock.
		assertTrue(lock.exists());
		assertFalse(new File(root, RepoFixture.path("t:c:1.0", "pom")).exists());
	}
}
