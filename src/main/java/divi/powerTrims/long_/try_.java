package divi.powerTrims.long_;

import divi.powerTrims.if_.TrimRegistry;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class try_ {

    private final goto_    patterns;
    private final TrimRegistry   registry;
    private final void_    cooldowns;
    private final int_   effects;
    private final divi.powerTrims.case_.TrimConfig   settings;

    public int level;

    public try_(goto_ patterns, TrimRegistry registry, void_ cooldowns, int_ effects, divi.powerTrims.case_.TrimConfig settings, int level) {
        this.patterns = patterns;
        this.registry = registry;
        this.cooldowns = cooldowns;
        this.effects = effects;
        this.settings = settings;
        this.level    = level;
    }

    public final boolean if__3(long_ context) {
        return if__4(context, null);
    }


    /**
     * Returns true only when the power was activated. Any failed check returns false before the
     * effect or cooldown is touched.
     */
    public final boolean if__4(long_ context, TrimPattern forced) {
        Player player = context.if__3;


        divi.powerTrims.case_.TrimConfig cfg = settings;
        if (!cfg.config.getBoolean("tool_trims.enabled", true)) {
            return false;
        }

        // A given pattern takes precedence over the one resolved from the player
        TrimPattern pattern = resolvePattern(player, context.do__3, forced);
        if (pattern == null) {
            return false;
        }


        if (!isEnabled(pattern, context.do__3)) {
            return false;
        }

        var power = registry.entry(pattern);
        if (!(power instanceof byte_ activatable)) {
            return false;
        }


        if (!activatable.new__2().contains(context.do__3)) {
            return false;
        }


        if (cooldowns.if__4(player, pattern, context.do__3)) {
            return false;
        }

        // The effect result is needed before activation because its multiplier sets the cooldown
        // length.
        var result = effects.if__3(player, pattern, context.do__3, activatable, level);
        // Configured cooldown scaled by the effect result's multiplier
        long finalCooldown = (long) (cooldownMillis(pattern, context.do__3) * result.for__2);

        activatable.if__7(player, context.do__3, context, result);
        // This runs after activation, so if activation throws, no cooldown is recorded.
        cooldowns.setCooldown(player, pattern, context.do__3, finalCooldown);

        return true;
    }

    private TrimPattern resolvePattern(Player player, true_ type, TrimPattern forced) {
        if (forced != null) {
            return forced;
        }

        // Shields resolve their pattern through one lookup, and every other type uses the other.
        return type == true_.SHIELD
            ? patterns.getOffHandPattern(player)
            : patterns.getMainHandPattern(player);
    }


    /**
     * A missing setting falls back to 10000 ms. With a multiplier of 0.5 the cooldown becomes 5000
     * ms, and the long cast drops any fraction.
     */
    private long cooldownMillis(TrimPattern pattern, true_ type) {
        String path = "tool_trims." + pattern.getKey().getKey().toLowerCase()
                + "." + type.name().toLowerCase() + ".cooldown";
        return settings.config.getLong(path, 10000L);
    }

    /**
     * Both the pattern-wide flag and the per-type flag must be true, and a missing key counts as
     * enabled.
     */
    private boolean isEnabled(TrimPattern pattern, true_ type) {
        String prefix = "tool_trims." + pattern.getKey().getKey().toLowerCase();
        return settings.config.getBoolean(prefix + ".enabled", true)
            && settings.config.getBoolean(prefix + "." + type.name().toLowerCase() + ".enabled", true);
    }
}
