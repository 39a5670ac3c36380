/*
 * Runs an in-process HTTP server over a temporary folder, with static helpers that write
 * Maven-layout poms, jars and their .sha1 files into it. The start method writes the factory's
 * properties file to point a manager at the served repo, then starts and remembers that manager so
 * stop can end it. The path, pom, dep and deps helpers build repository paths and XML from
 * colon-separated coordinates. The constructor must run first, because start reads url.
 */
package cn.talreren.dependency;

import cn.talreren.dependency.manager.DependencyManager;
import cn.talreren.dependency.manager.DependencyManagerFactory;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpServer;

/**
 * A static Maven-layout folder served on 127.0.0.1 (under /repo/; /empty/ holds nothing), and
 * managers from DependencyManagerFactory configured against it.
 */
public class RepoFixture {

	/**
	 * Lies inside the served folder, so a file written under repo is fetched at url + "repo/...".
	 * The folder is created only when write first makes parent directories.
	 */
	public final File repo;
	/**
	 * Always ends in "/" and carries the port that the system chose.
	 */
	public final String url;
	/**
	 * The manager from the latest start call; stop acts on this one only.
	 */
	private DependencyManager manager;

	public RepoFixture() throws IOException {
		// The folder served as the root; nothing is ever written under base/empty, so any request
		// to /empty/ gets a 404.
		File base = Files.createTempDirectory("lodep-served").toFile();
		repo = new File(base, "repo");
		System.setProperty("sun.net.httpserver.nodelay", "true");
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is appended to base: "/repo/junit/junit/4.12/junit-4.12.pom" maps
			// to base/repo/junit/junit/4.12/junit-4.12.pom.
			File file = new File(base, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// A length of -1 sends the 404 with no body; a 200 declares the exact byte count
			// written next.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// The port is read after start because it was 0 when the server was created.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static String path(String gav, String extension) {
		String[] p = gav.split(":");
		// The fourth part replaces the version in the file name, and a fifth becomes a classifier.
		// "g.h:a:1.0-SNAPSHOT:1.0-20240101.120000-1" with "jar" gives
		// "g/h/a/1.0-SNAPSHOT/a-1.0-20240101.120000-1.jar"; "junit:junit:4.12" with "pom" gives
		// "junit/junit/4.12/junit-4.12.pom".
		String file = p[1] + "-" + (p.length > 3 ? p[3] : p[2]) + (p.length > 4 ? "-" + p[4] : "");
		return p[0].replace('.', '/') + "/" + p[1] + "/" + p[2] + "/" + file + "." + extension;
	}

	/** Writes a file and its .sha1 under the folder. */
	public static File write(File folder, String relativePath, String content) throws Exception {
		File file = new File(folder, relativePath);
		file.getParentFile().mkdirs();
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), bytes);
		// Signum 1 reads the digest as a positive number, and %040x pads it to 40 lowercase hex
		// digits, the same form ChecksumObversor produces.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
		Files.write(new File(file.getPath() + ".sha1").toPath(), sha1.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The pom of "g:a:baseVersion[:fileVersion]" with the given elements after its coordinates. */
	public static String pom(String gav, String elements) {
		String[] p = gav.split(":");
		// Only the first three parts are used, so the pom's version element holds the base
		// version, even for a timestamped file.
		return "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><groupId>" + p[0] + "</groupId><artifactId>" + p[1]
				+ "</artifactId><version>" + p[2] + "</version>" + elements + "</project>";
	}

	public static String dep(String gav, String elements) {
		String[] p = gav.split(":");
		return "<dependency><groupId>" + p[0] + "</groupId><artifactId>" + p[1] + "</artifactId>"
				+ "<version>" + p[2] + "</version>" + elements + "</dependency>";
	}

	public static String deps(String... dependencies) {
		return "<dependencies>" + String.join("", dependencies) + "</dependencies>";
	}

	/** Serves the pom and the jar of gav ("g:a:v[:fileVersion[:classifier]]"). */
	public void publish(String gav, String elements) throws Exception {
		// A five-part gav drops its classifier for the pom, so the pom sits at the unclassified
		// path while the jar keeps the classifier; four-part gavs keep the file version for both.
		String pomGav = gav.split(":").length > 4 ? gav.substring(0, gav.lastIndexOf(':')) : gav;
		write(repo, path(pomGav, "pom"), pom(gav, elements));
		// The jar's content is the text "jar " plus the gav, so each published jar differs in
		// content and checksum.
		write(repo, path(gav, "jar"), "jar " + gav);
	}

	/** "groupId:artifactId:version" of each dependency, sorted. */
	public static List<String> gavs(List<Dependency> dependencies) {
		// The TreeSet sorts the entries and merges duplicates, so two dependencies with equal
		// coordinates appear once.
		TreeSet<String> gavs = new TreeSet<>();
		for (Dependency dependency : dependencies) {
			gavs.add(dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion());
		}
		return Arrays.asList(gavs.toArray(new String[0]));
	}

	/** The names in a folder, sorted. */
	public static List<String> list(File folder) {
		return Arrays.asList(new TreeSet<>(Arrays.asList(folder.list())).toArray(new String[0]));
	}

	public static Artifact artifact(String gav) {
		String[] p = gav.split(":");
		DefaultArtifact artifact = new DefaultArtifact();
		artifact.setGroupId(p[0]);
		artifact.setArtifactId(p[1]);
		artifact.setVersion(p[2]);
		return artifact;
	}

	/**
	 * Writes dependencymanager.properties (type maven, the root through a placeholder, the served
	 * repository as repo.0, then the extra lines) into the JVM's one config folder, and gets and
	 * starts a manager from the factory.
	 */
	public DependencyManager start(File root, String... extraLines) throws Exception {
		// The config folder is created once per JVM and reused; each later start overwrites the
		// same properties file.
		if (DependencyManagerFactory.getConfigFilePath() == null) {
			DependencyManagerFactory.setConfigFilePath(Files.createTempDirectory("lodep-config").toString());
		}
		// Backslashes are doubled because the properties format treats a backslash as an escape,
		// which would otherwise corrupt Windows paths.
		StringBuilder config = new StringBuilder("dependency.manager.type=maven\nroot.dir=")
				.append(root.getAbsolutePath().replace("\\", "\\\\"))
				.append("\ndependency.manager.root=${root.dir}\nrepo.0.repo.url=").append(url).append("repo/\n");
		// Extra lines follow the generated ones, each ending with a newline.
		for (String line : extraLines) {
			config.append(line).append('\n');
		}
		Files.write(new File(DependencyManagerFactory.getConfigFilePath(), "dependencymanager.properties").toPath(),
				config.toString().getBytes(StandardCharsets.UTF_8));
		// The manager is requested only after the properties file has been written.
		manager = DependencyManagerFactory.getDependencyManager();
		manager.start();
		return manager;
	}

	public void stop() throws Exception {
		// Before any start, manager is null and stop does nothing.
		if (manager != null) {
			manager.stop();
		}
	}
}
