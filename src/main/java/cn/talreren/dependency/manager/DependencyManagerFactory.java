/*
 * Builds and hands out one process-wide DependencyManager, chosen by a properties file.
 * setConfigFilePath can fix, once, a directory holding dependencymanager.properties; otherwise the
 * default classpath properties are read. getDependencyManager creates the manager on first use
 * under a static reentrant lock. Later calls route through getAfterStopped, which discards a
 * manager that has been stopped or destroyed and builds a fresh one. The returned manager is not
 * started here.
 */
package cn.talreren.dependency.manager;

import cn.talreren.dependency.DependAttrs;
import cn.talreren.dependency.exception.DependencyLifecycleException;
import cn.talreren.dependency.lifecycle.LifecycleState;
import cn.talreren.dependency.maven.manager.MavenDependencyManager;
import cn.talreren.dependency.util.LoResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependencyManagerFactory {
    private static Logger logger = LoggerFactory.getLogger(DependencyManagerFactory.class);

    /**
     * Cached singleton, volatile so readers see the latest instance; it is replaced only while
     * initReentLock is held.
     */
    private static volatile DependencyManager dependencyManager;

    //default config
    private final static String classpathConfigURL = "classpath:cn/talreren/dependency/manager/_dependencymanager_default.properties";

    private static String configFileName = "dependencymanager.properties";
    private static ReentrantLock initReentLock = new ReentrantLock();

    /**
     * Set at most once, and it only affects managers built after it is set, so call
     * setConfigFilePath before the first getDependencyManager.
     */
    private static String configFilePath;//init once

    /**
     * @return the configFilePath
     */
    public static String getConfigFilePath() {
        return configFilePath;
    }

    /**
     * @param path the configFilePath to set
     */
    public static void setConfigFilePath(String path) throws DependencyLifecycleException {
        if (StringUtils.isEmpty(path)) {
            throw new DependencyLifecycleException("path is empty");
        }
        // A second call fails even with the same path, so the directory cannot be switched later.
        if (configFilePath == null) {
            File file = new File(path);
            if (file.isDirectory()) {
                configFilePath = path;
            } else {
                throw new DependencyLifecycleException(path + " is not a directory");
            }
        } else {
            throw new DependencyLifecycleException("configFilePath already initialized");
        }

    }

    /**
     * Singleton
     *
     * @return instance of some Manager
     * @throws DependencyLifecycleException
     */
    public static DependencyManager getDependencyManager() throws DependencyLifecycleException {
        try {
            initReentLock.lock();
            if (dependencyManager == null) {
                Properties props = new Properties();//config
                String configURL = null;
                // With a directory of /opt/deps, the file read is
                // /opt/deps/dependencymanager.properties on a system whose separator is a slash.
                if (configFilePath == null) {
                    configURL = classpathConfigURL;
                } else {
                    configURL = configFilePath + File.separator + configFileName;
                }


                InputStream is = null;

                try {
                    File configFile = LoResourceUtils.getFile(configURL);
                    is = new FileInputStream(configFile);
                    props.load(is);
                    DependAttrs attrs = new DependAttrs(props);

                    String managerType = attrs.getAttr(DependAttrs.DEPENDENCY_MANAGER_TYPE);
                    if (managerType == null) {
                        throw new DependencyLifecycleException("no managerType found");
                    } else if (managerType.compareTo("maven") == 0) {
                        dependencyManager = new MavenDependencyManager(attrs);
                    } else {
                        throw new DependencyLifecycleException(managerType + " is not supported");
                    }
                } catch (Exception e) {
                    // Lifecycle exceptions pass through unchanged. Anything else, such as a
                    // missing file or a load failure, is wrapped so callers see one exception
                    // type.
                    if (e instanceof DependencyLifecycleException) {
                        throw (DependencyLifecycleException) e;
                    } else {
                        throw new DependencyLifecycleException(e);
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            logger.warn("configURL close error", e1);
                        }
                    }
                }

            } else {
                // getAfterStopped takes the same lock again, which works because the lock is
                // reentrant.
                return getAfterStopped();
            }

        } finally {
            initReentLock.unlock();
        }
        return dependencyManager;
    }

    private static DependencyManager getAfterStopped() throws DependencyLifecycleException {
        try {
            initReentLock.lock();
            if (dependencyManager != null) {
                LifecycleState state = dependencyManager.getState();
                // A manager that is stopping, stopped, destroying or destroyed is dropped, and
                // getDependencyManager rebuilds it from the config. Any other state, including
                // FAILED, returns the existing instance.
                switch (state) {
                    case STOPPING:
                    case STOPPED:
                    case DESTROYING:
                    case DESTROYED:
                        dependencyManager = null;
                        return getDependencyManager();
                    default:
                        return dependencyManager;
                }
            } else {
                return getDependencyManager();
            }
        } finally {
            initReentLock.unlock();
        }

    }

}
