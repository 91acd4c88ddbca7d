package divi.powerTrims.api;

import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Simple data class with trim information
 */
public record TrimInfo(
        TrimPattern pattern,
        String displayName,
        boolean enabled,
        boolean abilityEnabled,
        boolean hasUltimate,
        long cooldownMs
) {}
