/*
 * Keeps, per player UUID, the set of trim pattern keys that player has unlocked, loaded once from
 * trim-codex.yml in the plugin's data folder and written back in full whenever a new unlock is
 * recorded. The file maps each UUID to a section of pattern keys with boolean values, and only
 * keys set to true are loaded. Lookups and unlocks compare lowercased pattern keys without
 * namespace, held in concurrent map and set collections.
 */
package divi.powerTrims.goto_;

import divi.powerTrims.PowerTrimss;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

public class TrimCodex {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Players with no unlocked patterns have no entry here; a player's set is created on their
     * first unlock.
     */
    private final ConcurrentHashMap<UUID, Set<String>> unlocked = new ConcurrentHashMap<>();

    public TrimCodex(PowerTrimss plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "trim-codex.yml");

        if (!this.plugin.getDataFolder().exists()) {
            this.plugin.getDataFolder().mkdirs();
        }

        // A creation failure is only logged, and construction continues to the load below.
        if (!this.file.exists()) {
            try {
                this.file.createNewFile();
            } catch (IOException e) {
                this.plugin.getLogger().warning("Failed to create trim-codex.yml: " + e.getMessage());
            }
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(this.file);
        this.unlocked.clear();

        for (String uuidStr : cfg.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException ex) {
                this.plugin.getLogger().warning("Ignoring invalid UUID in trim-codex.yml: " + uuidStr);
                continue;
            }

            // Top-level keys holding plain values rather than sections are skipped, just as
            // invalid UUIDs are above.
            if (cfg.getConfigurationSection(uuidStr) == null) {
                continue;
            }

            Set<String> set = ConcurrentHashMap.newKeySet();
            for (String patternKey : cfg.getConfigurationSection(uuidStr).getKeys(false)) {
                if (cfg.getBoolean(uuidStr + "." + patternKey, false)) {
                    set.add(patternKey.toLowerCase());
                }
            }

            // A player whose section holds only false values gets no map entry, the same state as
            // before any unlock.
            if (!set.isEmpty()) {
                this.unlocked.put(uuid, set);
            }
        }
    }

    public final boolean has(UUID uuid, TrimPattern pattern) {
        if (uuid == null || pattern == null) {
            return false;
        }

        String key = pattern.getKey().getKey().toLowerCase();
        return this.unlocked.getOrDefault(uuid, Collections.emptySet()).contains(key);
    }

    /**
     * Returns true only when the pattern was newly added; a repeat unlock returns false and skips
     * the file write.
     */
    public final boolean unlock(UUID uuid, TrimPattern pattern) {
        if (uuid == null || pattern == null) {
            return false;
        }

        String key = pattern.getKey().getKey().toLowerCase();
        Set<String> entries = this.unlocked.computeIfAbsent(uuid, id -> ConcurrentHashMap.newKeySet());
        if (!entries.add(key)) {
            return false;
        }

        this.save();
        return true;
    }

    public final Set<TrimPattern> getUnlocked(UUID uuid) {
        if (uuid == null) {
            return Collections.emptySet();
        }

        Set<String> entries = this.unlocked.get(uuid);
        if (entries == null || entries.isEmpty()) {
            return Collections.emptySet();
        }

        Set<TrimPattern> result = new HashSet<>();
        for (String key : entries) {
            // Stored keys are resolved in the minecraft namespace, so a key not in the trim
            // pattern registry is left out of the result rather than raising an error.
            TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(key));
            if (pattern != null) {
                result.add(pattern);
            }
        }

        return result;
    }

    /**
     * Builds a fresh configuration from the in-memory map and overwrites the file, so after a save
     * the file holds exactly the in-memory entries, each stored as uuid.key set to true.
     */
    public final void save() {
        if (!this.plugin.getDataFolder().exists()) {
            this.plugin.getDataFolder().mkdirs();
        }

        YamlConfiguration cfg = new YamlConfiguration();
        for (UUID uuid : this.unlocked.keySet()) {
            for (String key : this.unlocked.getOrDefault(uuid, Collections.emptySet())) {
                cfg.set(uuid + "." + key, Boolean.TRUE);
            }
        }

        try {
            // A write failure is logged, not thrown, so the in-memory unlock stays even when the
            // file was not updated.
            cfg.save(this.file);
        } catch (IOException e) {
            this.plugin.getLogger().warning("Failed to save trim-codex.yml: " + e.getMessage());
        }
    }
}
