// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.plugin;

// The name and version from plugin.yml (the stand-in loader reads the rest).
public final class PluginDescriptionFile {
    private final String name;
    private final String version;

    public PluginDescriptionFile(String pluginName, String pluginVersion) {
        this.name = pluginName;
        this.version = pluginVersion;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
