/*
 * Tests the manager the factory builds from a config folder. It checks the manager's type and
 * state, and that the factory returns the same instance while it runs but a new one after it
 * stops. It also checks the order of lifecycle events and the messages for bad settings. setUp
 * first checks that a plain file is refused as the config folder, then creates the fixture and a
 * root shared by both tests. Each test stops the fixture afterwards.
 */
package cn.talreren.dependency.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.talreren.dependency.RepoFixture;
import cn.talreren.dependency.exception.DependencyLifecycleException;
import cn.talreren.dependency.lifecycle.LifecycleState;
import cn.talreren.dependency.maven.manager.MavenDependencyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A manager from a config folder, the configuration mistakes, and its lifecycle.
 */
public class DependencyManagerFactoryTest {

	private static RepoFixture fixture;
	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		// createTempFile makes a real file, so the factory sees an existing path that is not a
		// directory.
		File notADirectory = File.createTempFile("lodep", ".properties");
		try {
			DependencyManagerFactory.setConfigFilePath(notADirectory.getPath());
			fail("a file was taken as the config folder");
		} catch (DependencyLifecycleException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("is not a directory"));
		}
		fixture = new RepoFixture();
		root = Files.createTempDirectory("lodep-root").toFile();
	}

	@After
	public void tearDown() throws Exception {
		fixture.stop();
	}

	@Test
	public void managerFromConfigFolderStartsAndStops() throws Exception {
		List<String> events = new ArrayList<>();
		DependencyManager manager = fixture.start(root);
		assertTrue(manager instanceof MavenDependencyManager);
		assertEquals(LifecycleState.STARTED, manager.getState());
		// While the manager is started, the factory hands back this same instance.
		assertSame(manager, DependencyManagerFactory.getDependencyManager());
		// The listener is added after start, so only the stop events are recorded at first.
		manager.addLifecycleListener(event -> events.add(event.getType()));
		manager.stop();
		assertEquals(Arrays.asList("before_stop", "after_stop"), events);

		// After stop the factory builds a new manager in state NEW instead of returning the
		// stopped one.
		DependencyManager fresh = DependencyManagerFactory.getDependencyManager();
		assertNotSame(manager, fresh);
		assertEquals(LifecycleState.NEW, fresh.getState());
		fresh.addLifecycleListener(event -> events.add(event.getType()));
		// Starting a NEW manager runs init first, which is why before_init and after_init come
		// ahead of the start events.
		fresh.start();
		fresh.stop();
		fresh.destroy();
		assertEquals(Arrays.asList("before_stop", "after_stop", "before_init", "after_init", "before_start",
				"after_start", "before_stop", "after_stop", "before_destroy", "after_destroy"), events);
	}

	@Test
	public void configurationMistakesAreRefused() throws Exception {
		// Each row is passed as extra settings to fixture.start: an unsupported manager type, and
		// a root whose placeholder names a missing key.
		String[][] mistakes = { { "dependency.manager.type=gradle" }, { "dependency.manager.root=${no.such.key}" } };
		// Messages are matched to the mistakes by index, and the second one shows that an
		// unresolved placeholder counts as null.
		String[] expected = { "gradle is not supported", "dependency.manager.root is null" };
		for (int i = 0; i < mistakes.length; i++) {
			try {
				fixture.start(root, mistakes[i]);
				fail("started with " + mistakes[i][0]);
			} catch (DependencyLifecycleException e) {
				assertEquals(expected[i], e.getMessage());
			}
		}
	}
}
