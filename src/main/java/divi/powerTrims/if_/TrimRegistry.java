package divi.powerTrims.if_;

import divi.powerTrims.do_.TrimAbility;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Maps a Minecraft {@link TrimPattern} to the plugin's registered trim
 * metadata, and to a <em>name provider</em> that turns a player into a
 * display name for that trim.
 */
public class TrimRegistry {

    /**
     * Insertion order is kept, so patterns() lists trims in the order they were first registered.
     * Re-registering a pattern replaces its entry but keeps its original position.
     */
    public final Map<TrimPattern, TrimAbility> entries = new LinkedHashMap<>();

    /** Player -> name for the given trim. */
    private final Map<TrimPattern, Function<Player, String>> nameProviders = new LinkedHashMap<>();

    /** Register a trim's metadata. */
    public final void register(TrimAbility entry) {
        // An entry whose key matches an earlier one replaces it.
        entries.put(entry.trimPattern(), entry);
    }

    /**
     * Register the name provider for a trim. If no provider is registered,
     * {@link #nameFor(Player, TrimPattern)} returns the empty string.
     */
    public final void registerNameProvider(TrimPattern pattern,
                                     Function<Player, String> nameProvider) {
        nameProviders.put(pattern, nameProvider);
    }

    /** @return the display name for this player, or the empty string
     *          if no provider is registered. */
    public final String nameFor(Player player, TrimPattern pattern) {
        Function<Player, String> provider = nameProviders.get(pattern);
        return provider == null ? "" : provider.apply(player);
    }

    /** @return the human-facing name for a trim. */
    public final String displayName(TrimPattern pattern) {
        TrimAbility entry = entries.get(pattern);
        if (entry != null) return entry.abilityName();
        // Fallback: pretty-print the trim key (chorus -> "Chorus").
        String key = pattern.getKey().getKey();
        // Only the first character is upper-cased and the rest stays as is, so "chorus" becomes
        // "Chorus".
        return key.substring(0, 1).toUpperCase() + key.substring(1);
    }

    /** @return every registered trim pattern. */
    public final Collection<TrimPattern> patterns() {
        // A read-only view over the live key set, so trims registered later still show up in it.
        return Collections.unmodifiableSet(entries.keySet());
    }

    /** @return the registered metadata for a trim, or null. */
    public final TrimAbility entry(TrimPattern pattern) {
        return entries.get(pattern);
    }
}
