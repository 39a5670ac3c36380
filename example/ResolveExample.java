import cn.talreren.dependency.DefaultArtifact;
import cn.talreren.dependency.manager.DependencyManager;
import cn.talreren.dependency.manager.DependencyManagerFactory;

import java.io.File;
import java.util.Arrays;

/**
 * Copies an artifact and every jar it needs into a folder, then lists the folder. Run with the
 * JDK's source launcher; see README.md.
 */
public class ResolveExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: ResolveExample <config folder> <groupId:artifactId:version> <target folder>");
			System.exit(2);
		}
		// The second argument needs at least three colon-separated parts; fewer throw
		// ArrayIndexOutOfBoundsException, and parts past the third are ignored.
		String[] gav = args[1].split(":");
		DefaultArtifact artifact = new DefaultArtifact();
		artifact.setGroupId(gav[0]);
		artifact.setArtifactId(gav[1]);
		artifact.setVersion(gav[2]);

		DependencyManagerFactory.setConfigFilePath(args[0]);
		DependencyManager manager = DependencyManagerFactory.getDependencyManager();
		manager.start();
		try {
			manager.resolveDependency(artifact, args[2]);
			String[] names = new File(args[2]).list();
			Arrays.sort(names);
			for (String name : names) {
				System.out.println(name);
			}
		} finally {
			// Runs even when resolving or listing throws, so a started manager is always stopped.
			manager.stop();
		}
	}
}
