package cn.talreren.dependency.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talreren.dependency.lifecycle.LifecycleState;

import org.junit.Test;

/**
 * With no config folder set: the bundled default config, read from the built jar.
 */
public class BundledDefaultConfigIT {

	@Test
	public void managerFromBundledDefaultStartsFromTheJar() throws Exception {
		String location = DependencyManagerFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// The class must come from the packaged jar, so this passes only when run after packaging,
		// not against the compiled classes folder.
		assertTrue(location, location.endsWith(".jar"));
		DependencyManager manager = DependencyManagerFactory.getDependencyManager();
		manager.start();
		assertEquals(LifecycleState.STARTED, manager.getState());
		manager.stop();
	}
}
