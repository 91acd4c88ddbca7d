/*
 * Keeps the plugin's settings split across seven YAML files under the data folder's config
 * directory, moves older layouts into them, and merges them into one mergedConfig whose defaults
 * come from the copies bundled in the jar. The constructor maps each category to its file and
 * calls loadConfigs, which can run again to reload and each time rebuilds loadedConfigs,
 * mergedConfig and the defaults from disk. Settings move between layouts by path, with
 * categoryForKey picking a file from a key's first segment. Every copy walks leaf values only and
 * skips section nodes, so sections are never copied as a whole.
 */
package divi.powerTrims.case_;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {
    /**
     * Declaration order is the order of merging, so a key present in two files ends up with the
     * value from the later one. fileName is relative to the config directory, and resourcePath is
     * the jar path, which begins with config/ so saveResource writes it to the same place.
     */
    enum ConfigCategory {
        GENERAL("general.yml", "config/general.yml"),
        TRIMS("trims.yml", "config/trims.yml"),
        RECIPES("recipes.yml", "config/recipes.yml"),
        ARMOR_TRIMS("armor-trims.yml", "config/armor-trims.yml"),
        MIXING("experimental/mixing.yml", "config/experimental/mixing.yml"),
        EXPERIMENTAL("experimental/progression.yml", "config/experimental/progression.yml"),
        TOOL_TRIMS("experimental/tool-trims.yml", "config/experimental/tool-trims.yml");

        final String fileName;
        final String resourcePath;

        ConfigCategory(String fileName, String resourcePath) {
            this.fileName = fileName;
            this.resourcePath = resourcePath;
        }
    }

    /**
     * Top-level keys that route to general.yml; any one of them also marks config.yml as a legacy
     * single-file config.
     */
    private static final Set<String> ROOT_KEYS = Set.of("settings", "config-gui", "cooldown-display", "web-address",
            "web-port", "upgrades", "anticheat");

    /**
     * Top-level keys holding per-trim settings, routed to armor-trims.yml except for their
     * custom_dupe recipes.
     */
    private static final Set<String> ARMOR_TRIM_KEYS = Set.of("sentry", "silence", "vex", "ward", "wild", "coast", "dune",
            "eye", "host", "raiser", "shaper", "rib", "snout", "spire", "tide", "wayfinder", "flow", "bolt");

    private final JavaPlugin plugin;
    private final File configDir;
    private final Map<ConfigCategory, File> configFiles = new EnumMap<>(ConfigCategory.class);
    /**
     * Package-private; holds each category's file as last merged, including keys filled in from
     * the bundled defaults.
     */
    final Map<ConfigCategory, YamlConfiguration> loadedConfigs = new EnumMap<>(ConfigCategory.class);

    /**
     * Replaced with a fresh object on every loadConfigs, so a reference kept from before a reload
     * still shows the old values.
     */
    public YamlConfiguration mergedConfig = new YamlConfiguration();

    private YamlConfiguration defaultsConfig = new YamlConfiguration();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.configDir = new File(plugin.getDataFolder(), "config");

        for (ConfigCategory category : ConfigCategory.values()) {
            configFiles.put(category, new File(configDir, category.fileName));
        }

        loadConfigs();
    }

    /**
     * The order matters. Legacy files are moved first so they count as existing. The existence
     * and timestamp checks must run before saveMissingResources, because after it every category
     * file exists and the newly written ones are newer than config.yml. Merging runs last so it
     * reads the migrated files.
     */
    public final void loadConfigs() {
        ensureDirectories();
        migrateLegacyFiles();

        boolean hadCategoryConfig = configFiles.values()
                .stream()
                .anyMatch(File::exists);

        File legacyConfig = new File(plugin.getDataFolder(), "config.yml");
        // When no category file exists, this is treated as a first run, and any legacy config.yml
        // migrates regardless of timestamps.
        boolean migrate = shouldMigrateLegacyConfig(legacyConfig, !hadCategoryConfig);

        saveMissingResources();

        if (migrate) {
            migrateLegacyConfig(legacyConfig, !hadCategoryConfig);
        }
        mergeConfigs();
    }

    private void ensureDirectories() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // Three categories live in this subdirectory, so it must exist before their files are
        // moved or written.
        File experimentalDir = new File(configDir, "experimental");
        if (!experimentalDir.exists()) {
            experimentalDir.mkdirs();
        }
    }

    private void migrateLegacyFiles() {
        migrateLegacyFile(ConfigCategory.MIXING, "mixing.yml");
        migrateLegacyFile(ConfigCategory.TOOL_TRIMS, "tool-trims.yml");
        migrateLegacyFile(ConfigCategory.EXPERIMENTAL, "experimental.yml");
    }

    private void migrateLegacyFile(ConfigCategory category, String legacyName) {
        File legacyFile = new File(configDir, legacyName);
        // Nothing to do when the old file is absent or when a directory carries its name.
        if (!legacyFile.exists() || legacyFile.isDirectory()) {
            return;
        }

        File targetFile = configFiles.get(category);
        if (targetFile == null) {
            return;
        }

        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        // With no new file yet, the old one is simply renamed into place and the method returns,
        // as nothing is left to archive.
        if (!targetFile.exists()) {
            try {
                Files.move(legacyFile.toPath(), targetFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                String relative = configDir.toPath().relativize(targetFile.toPath()).toString().replace('\\', '/');
                plugin.getLogger().info("Moved legacy " + legacyName + " to /config/" + relative);
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to move legacy " + legacyName + ": " + e.getMessage());
            }
            return;
        }

        // When both files exist, the old file's values win only if it was modified later;
        // otherwise the new file stays as it is. Either way the old file is archived below.
        if (legacyFile.lastModified() > targetFile.lastModified()) {
            try {
                YamlConfiguration legacyConfig = YamlConfiguration.loadConfiguration(legacyFile);
                YamlConfiguration targetConfig = YamlConfiguration.loadConfiguration(targetFile);
                // Overwrites each leaf the old file defines; leaves found only in the new file are
                // kept.
                copyValues(targetConfig, legacyConfig);
                targetConfig.save(targetFile);
                String relative = configDir.toPath().relativize(targetFile.toPath()).toString().replace('\\', '/');
                plugin.getLogger().info("Merged newer legacy " + legacyName + " into /config/" + relative);
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to merge legacy " + legacyName + ": " + e.getMessage());
            }
        }

        // Keep the old file in a timestamped archive instead of deleting it
        File legacyArchiveDir = new File(parent, "_legacy");
        if (!legacyArchiveDir.exists()) {
            legacyArchiveDir.mkdirs();
        }

        // The millisecond suffix gives each archived copy its own name, so repeated migrations do
        // not overwrite earlier archives.
        String fileName = legacyFile.getName() + ".migrated-" + System.currentTimeMillis();
        File destination = new File(legacyArchiveDir, fileName);
        try {
            Files.move(legacyFile.toPath(), destination.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to archive legacy " + legacyName + ": " + e.getMessage());
        }
    }

    private void saveMissingResources() {
        for (ConfigCategory category : ConfigCategory.values()) {
            File configFile = configFiles.get(category);
            if (!configFile.exists()) {
                // Only absent files are written, so files a user edited are never replaced here.
                plugin.saveResource(category.resourcePath, false);
            }
        }
    }

    private static boolean isLegacyConfig(File legacyFile) {
        if (!legacyFile.exists() || legacyFile.isDirectory()) {
            return false;
        }
        YamlConfiguration legacyConfig = YamlConfiguration.loadConfiguration(legacyFile);
        // Any of the old section roots, any general key or any per-trim key marks the file as
        // legacy; a file with only unrecognised keys is ignored.
        if (legacyConfig.contains("trims")
                || legacyConfig.contains("abilities")
                || legacyConfig.contains("tool_trims")
                || legacyConfig.contains("trim_mixing")
                || legacyConfig.contains("experimental")
                || legacyConfig.contains("recipes")) {
            return true;
        }
        if (ROOT_KEYS.stream().anyMatch(legacyConfig::contains)) {
            return true;
        }
        return ARMOR_TRIM_KEYS.stream().anyMatch(legacyConfig::contains);
    }

    // Migrate on first run, or when config.yml was edited after the newest split file
    private boolean shouldMigrateLegacyConfig(File legacyFile, boolean configDirEmpty) {
        if (!isLegacyConfig(legacyFile)) {
            return false;
        }
        if (configDirEmpty) {
            return true;
        }
        // A missing category file reports zero from lastModified. Example: if the newest split
        // file was modified at 1000 ms and config.yml at 1500 ms, the sync runs; if config.yml is
        // at 900 ms, it does not.
        long newestCategoryMtime = configFiles.values()
                .stream()
                .mapToLong(File::lastModified)
                .max()
                .orElse(0L);
        return legacyFile.lastModified() > newestCategoryMtime;
    }

    private void migrateLegacyConfig(File legacyFile, boolean configDirEmpty) {
        YamlConfiguration legacyConfig = YamlConfiguration.loadConfiguration(legacyFile);

        // Only the first migration makes this copy; later syncs leave it holding the first
        // config.yml seen.
        File backupFile = new File(plugin.getDataFolder(), "config-legacy.yml");
        if (!backupFile.exists()) {
            try {
                Files.copy(legacyFile.toPath(), backupFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to back up legacy config.yml: " + e.getMessage());
            }
        }

        Map<ConfigCategory, YamlConfiguration> categoryConfigs = new EnumMap<>(ConfigCategory.class);
        for (ConfigCategory category : ConfigCategory.values()) {
            categoryConfigs.put(category, YamlConfiguration.loadConfiguration(configFiles.get(category)));
        }

        boolean changed = false;
        // Deep keys include section paths, which are skipped so only leaf values move; a leaf such
        // as recipes.a.b goes to recipes.yml.
        for (String key : legacyConfig.getKeys(true)) {
            if (legacyConfig.isConfigurationSection(key)) {
                continue;
            }
            ConfigCategory category = categoryForKey(key);
            YamlConfiguration target = categoryConfigs.get(category);
            Object value = legacyConfig.get(key);
            // Counting only real differences means a config.yml that already matches the split
            // files rewrites nothing and logs nothing.
            if (!Objects.equals(target.get(key), value)) {
                target.set(key, value);
                changed = true;
            }
        }

        if (changed) {
            // All seven files are saved once anything changed, including those whose contents did
            // not.
            for (var entry : categoryConfigs.entrySet()) {
                saveCategory(entry.getKey(), entry.getValue());
            }
            if (configDirEmpty) {
                plugin.getLogger().info("Migrated legacy config.yml into split config files under /config (and /config/experimental).");
            } else {
                plugin.getLogger().info("Synchronized newer config.yml overrides into split config files.");
            }
        }
    }

    private void mergeConfigs() {
        loadedConfigs.clear();
        mergedConfig = new YamlConfiguration();
        defaultsConfig = new YamlConfiguration();

        for (ConfigCategory category : ConfigCategory.values()) {
            File file = configFiles.get(category);
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            YamlConfiguration bundled = loadBundledConfig(category.resourcePath);
            // Keys added to the bundled defaults appear in the user's file, which is saved only
            // when at least one key was added.
            if (fillMissingKeys(config, bundled)) {
                saveCategory(category, config);
            }
            loadedConfigs.put(category, config);
            copyValues(mergedConfig, config);
            // Defaults are built from the jar copies rather than the disk files, so the defaults
            // attached to mergedConfig report the bundled values, not the user's.
            copyValues(defaultsConfig, bundled);
        }

        mergedConfig.setDefaults(defaultsConfig);
    }

    private YamlConfiguration loadBundledConfig(String resourcePath) {
        InputStream resource = plugin.getResource(resourcePath);
        // A category without a bundled resource gets an empty config, which fills in no keys and
        // adds no defaults.
        if (resource == null) {
            return new YamlConfiguration();
        }
        try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(reader);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to load bundled config resource " + resourcePath + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    private static boolean fillMissingKeys(YamlConfiguration target, YamlConfiguration defaults) {
        boolean changed = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key)) {
                continue;
            }
            if (!target.contains(key)) {
                target.set(key, defaults.get(key));
                changed = true;
            }
        }
        return changed;
    }

    private static void copyValues(YamlConfiguration target, YamlConfiguration source) {
        for (String key : source.getKeys(true)) {
            if (source.isConfigurationSection(key)) {
                continue;
            }
            // Setting a leaf path creates any parent sections it needs and overwrites an existing
            // value.
            target.set(key, source.get(key));
        }
    }

    /**
     * Failures are logged rather than thrown, so loading carries on with the in-memory values even
     * if the file on disk was not updated.
     */
    void saveCategory(ConfigCategory category, YamlConfiguration config) {
        try {
            config.save(configFiles.get(category));
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save config category " + category.fileName + ": " + e.getMessage());
        }
    }

    /**
     * Picks a file from the text before the first dot, checking the fixed roots before the two key
     * sets. Examples: bolt.custom_dupe.x has root bolt, which is a trim key, plus the custom_dupe
     * prefix, so it goes to recipes.yml; bolt.cooldown goes to armor-trims.yml; an unknown root
     * such as foo.bar falls back to general.yml.
     */
    static ConfigCategory categoryForKey(String key) {
        String root = key;
        int dot = key.indexOf('.');
        if (dot >= 0) {
            root = key.substring(0, dot);
        }

        if ("tool_trims".equals(root)) {
            return ConfigCategory.TOOL_TRIMS;
        }
        if ("trim_mixing".equals(root)) {
            return ConfigCategory.MIXING;
        }
        if ("experimental".equals(root)) {
            return ConfigCategory.EXPERIMENTAL;
        }
        if ("recipes".equals(root)) {
            return ConfigCategory.RECIPES;
        }
        if ("trims".equals(root) || "abilities".equals(root) || "passive_effects".equals(root)) {
            return ConfigCategory.TRIMS;
        }
        if (ROOT_KEYS.contains(root)) {
            return ConfigCategory.GENERAL;
        }
        if (ARMOR_TRIM_KEYS.contains(root)) {
            // Per-trim duplication recipes live in recipes.yml
            if (key.startsWith(root + ".custom_dupe.")) {
                return ConfigCategory.RECIPES;
            }
            return ConfigCategory.ARMOR_TRIMS;
        }
        return ConfigCategory.GENERAL;
    }

}
