// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.PluginContext;

// A plug-in's main class; it can only be made by the stand-in loader, which hands it its context.
public abstract class JavaPlugin implements Plugin {
    private final PluginContext context;
    private FileConfiguration config;

    public JavaPlugin() {
        this.context = PluginContext.claim(this);
    }

    @Override
    public final String getName() {
        return context.description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return context.description;
    }

    public final File getDataFolder() {
        return context.dataFolder;
    }

    public Logger getLogger() {
        return context.logger;
    }

    @Override
    public final Server getServer() {
        return context.server;
    }

    @Override
    public final boolean isEnabled() {
        return context.enabled;
    }

    /**
     * Looks the name up once, exactly as given, and returns it only if this plug-in owns it;
     * Bukkit lower-cases the name and, when that fails, also tries it with the plug-in's name and
     * a colon in front.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = context.server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    // config.yml in the data folder, with the bundled config.yml as defaults.
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
            InputStream defaults = getResource("config.yml");
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        }
        return config;
    }

    public InputStream getResource(String filename) {
        try {
            URL url = context.classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + context.file);
        }
        File outFile = new File(getDataFolder(), resourcePath);
        try (in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) {
                Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                getLogger().warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException e) {
            getLogger().severe("Could not save " + outFile.getName() + " to " + outFile + ": " + e);
        }
    }

    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return getDescription().getFullName();
    }
}
