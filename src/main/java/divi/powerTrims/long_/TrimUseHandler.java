/*
 * Decides whether a player's trigger fires a tool trim ability, and runs it if so. tryUse checks
 * the global and per-pattern config flags and picks a pattern: the forced one, else the off-hand
 * for SHIELD, else the main hand. It then requires a registry entry that is a ToolTrimAbility
 * supporting the trigger and no active cooldown, before building the result, activating and
 * recording the cooldown. It returns true only after activation.
 */
package divi.powerTrims.long_;

import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.if_.TrimRegistry;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class TrimUseHandler {

    private final ToolTrimStore    patterns;
    private final TrimRegistry   registry;
    private final CooldownTracker    cooldowns;
    private final TrimResultBuilder   resultBuilder;
    private final TrimConfig   settings;

    /**
     * Public and mutable; it is read on every build call, so a change applies to the next use.
     */
    public int minArmorPieces;

    public TrimUseHandler(ToolTrimStore patterns, TrimRegistry registry, CooldownTracker cooldowns, TrimResultBuilder effects, TrimConfig settings, int minArmorPieces) {
        this.patterns = patterns;
        this.registry = registry;
        this.cooldowns = cooldowns;
        this.resultBuilder = effects;
        this.settings = settings;
        this.minArmorPieces    = minArmorPieces;
    }

    public final boolean tryUse(TriggerContext context) {
        return tryUse(context, null);
    }


    public final boolean tryUse(TriggerContext context, TrimPattern forced) {
        Player player = context.player;


        if (!settings.config.getBoolean("tool_trims.enabled", true)) {
            return false;
        }

        // A given pattern takes precedence over the one resolved from the player
        TrimPattern pattern = resolvePattern(player, context.trigger, forced);
        if (pattern == null) {
            return false;
        }


        if (!isEnabled(pattern, context.trigger)) {
            return false;
        }

        var power = registry.entry(pattern);
        if (!(power instanceof ToolTrimAbility activatable)) {
            return false;
        }


        if (!activatable.getTriggers().contains(context.trigger)) {
            return false;
        }


        // Checked before the result is built, so nothing is computed for a blocked use.
        if (cooldowns.isOnCooldown(player, pattern, context.trigger)) {
            return false;
        }

        var result = resultBuilder.build(player, pattern, context.trigger, activatable, minArmorPieces);
        // Configured cooldown scaled by the effect result's multiplier
        long finalCooldown = (long) (cooldownMillis(pattern, context.trigger) * result.cooldownMultiplier);

        activatable.activate(player, context.trigger, context, result);
        // Set only after activate returns, so an exception in activate leaves no cooldown
        // recorded.
        cooldowns.setCooldown(player, pattern, context.trigger, finalCooldown);

        return true;
    }

    private TrimPattern resolvePattern(Player player, WeaponType type, TrimPattern forced) {
        if (forced != null) {
            return forced;
        }

        return type == WeaponType.SHIELD
            ? patterns.getOffHandPattern(player)
            : patterns.getMainHandPattern(player);
    }


    private long cooldownMillis(TrimPattern pattern, WeaponType type) {
        // Lowercased, unlike CooldownTracker's uppercased keys, giving for example
        // tool_trims.<pattern>.shield.cooldown; a missing value falls back to 10000 ms.
        String path = "tool_trims." + pattern.getKey().getKey().toLowerCase()
                + "." + type.name().toLowerCase() + ".cooldown";
        return settings.config.getLong(path, 10000L);
    }

    private boolean isEnabled(TrimPattern pattern, WeaponType type) {
        String prefix = "tool_trims." + pattern.getKey().getKey().toLowerCase();
        // Both the pattern-level flag and the trigger-level flag must be true, and a missing flag
        // counts as true.
        return settings.config.getBoolean(prefix + ".enabled", true)
            && settings.config.getBoolean(prefix + "." + type.name().toLowerCase() + ".enabled", true);
    }
}
