// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

// Loads a plug-in's classes from its own jar or folder before asking the server's loader, so that
// two servers in one JVM (or a test JVM that has the same classes) never share a plug-in's statics.
// Classes of other loaded plug-ins are found through their loaders, as on a real server.
final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final StandInServer server;

    PluginClassLoader(File file, ClassLoader parent, StandInServer server) throws IOException {
        super(new URL[] {file.getCanonicalFile().toURI().toURL()}, parent);
        this.server = server;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> found = findOwn(name);
        if (found == null) {
            for (PluginClassLoader other : server.classLoaders()) {
                if (other != this && (found = other.findOwn(name)) != null) {
                    break;
                }
            }
        }
        if (found == null) {
            found = getParent().loadClass(name);
        }
        if (resolve) {
            resolveClass(found);
        }
        return found;
    }

    private Class<?> findOwn(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> found = findLoadedClass(name);
            if (found == null && !name.startsWith("java.")) {
                try {
                    found = findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return found;
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : getParent().getResource(name);
    }
}
