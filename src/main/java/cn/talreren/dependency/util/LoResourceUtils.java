package cn.talreren.dependency.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Turns a resource location into a readable File.
 */
public class LoResourceUtils {

    public static final String CLASSPATH_URL_PREFIX = "classpath:";

    /**
     * A "classpath:" location is looked up through the class loader; one packed inside a jar is
     * copied to a temporary file, deleted on exit. Any other location is a plain file path.
     */
    public static File getFile(String location) throws IOException, URISyntaxException {
        // Only the exact lowercase prefix counts, and location must not be null.
        if (!location.startsWith(CLASSPATH_URL_PREFIX)) {
            return new File(location);
        }
        String path = location.substring(CLASSPATH_URL_PREFIX.length());
        // The thread's context loader is tried first, so resources visible to the calling code are
        // found; this class's loader is the fallback.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = LoResourceUtils.class.getClassLoader();
        }
        URL url = classLoader.getResource(path);
        if (url == null) {
            throw new FileNotFoundException(location + " not found");
        }
        // A resource in a plain folder is returned in place, without copying.
        if ("file".equals(url.getProtocol())) {
            return new File(url.toURI());
        }
        // The resource's file name becomes the suffix, so the copy keeps its extension, e.g.
        // "lodep123dependencymanager.properties".
        File file = File.createTempFile("lodep", new File(path).getName());
        file.deleteOnExit();
        InputStream is = url.openStream();
        try {
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // file.
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            is.close();
        }
        return file;
    }

}
