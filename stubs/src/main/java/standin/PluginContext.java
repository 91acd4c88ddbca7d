// Stand-in for the Paper server (not the real server): the part of it PowerTrims needs.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

// What the loader hands a JavaPlugin while its constructor runs, and its enabled flag.
public final class PluginContext {
    private static final ThreadLocal<PluginContext> LOADING = new ThreadLocal<>();

    public final StandInServer server;
    public final PluginDescriptionFile description;
    public final File file;
    public final File dataFolder;
    public final ClassLoader classLoader;
    public final Logger logger;
    public boolean enabled;
    final List<String> softDepend = new ArrayList<>();
    JavaPlugin plugin;

    PluginContext(StandInServer server, PluginDescriptionFile description, File file, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.file = file;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = new StandInLogger(server, "[" + description.getName() + "] ");
    }

    // Called by the JavaPlugin constructor: the context of the plug-in being loaded on this thread.
    public static PluginContext claim(JavaPlugin plugin) {
        PluginContext context = LOADING.get();
        if (context == null || context.plugin != null) {
            throw new IllegalStateException("A JavaPlugin can only be made by the stand-in server's plugin loader");
        }
        context.plugin = plugin;
        return context;
    }

    JavaPlugin instantiate(Class<? extends JavaPlugin> mainClass) throws ReflectiveOperationException {
        LOADING.set(this);
        try {
            return mainClass.getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
    }
}
