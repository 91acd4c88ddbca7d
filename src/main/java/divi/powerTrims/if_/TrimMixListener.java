/*
 * Tracks which players have an active dual-core trim mix and tells a LowHealthObserver when their
 * health crosses a configured fraction of max health. Settings are read by loadConfig at
 * construction and on reload, which also clears TrimHelper caches and all tracked players.
 * evaluateMix decides a player's mix and is the only method that adds players to activePlayers;
 * damage and regain events for those players schedule a single checkHealth one tick later, which
 * compares against lowHealth and notifies on change. Quit and armor-change events drop per-player
 * cached state, and the remaining helpers supply hunger costs, amplifier caps, cross cooldowns and
 * blacklist checks.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.case_.TrimConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listens for player state changes that trigger passive recalculation for trim mixing.
 *
 * Schedules a single health check per tick when a player with an active mix
 * takes damage or regains health.
 *
 * Class also provides helpers for mix evaluation, hunger cost, cross cooldowns
 * and the secondary blacklist.
 */
public class TrimMixListener implements Listener {

    private final JavaPlugin plugin;
    private final TrimConfig config;
    private final CooldownManager cooldownManager;
    /**
     * May be null; checkHealth still updates lowHealth but notifies no one.
     */
    public LowHealthObserver observer;

    // ── Config values ──

    public boolean enabled;

    private int    utilityHungerCost;
    public int     utilityMinFood;
    private int    utilityMaxAmplifier;

    private int    dualHungerCost;
    public int     dualMinFood;
    private int    dualMaxAmplifier;
    /**
     * Fraction of max health under which a player counts as low, 0.5 by default.
     */
    private double healthGate;
    private long   defaultCrossCooldownMs;

    /**
     * Blacklist entries are stored lowercased; combo set and override keys are stored in
     * normalizeCombo form so lookups match either order.
     */
    private final Set<String>          secondaryBlacklist = new HashSet<>();
    private final Set<String>          blockedCombos      = new HashSet<>();
    private final Map<String, Long>    crossCooldownOverrides = new HashMap<>();

    // ── Last known low-health state per player ──

    public final Map<UUID, Boolean> lowHealth = new HashMap<>();

    // ── Players who currently have a mix active ──

    public final Set<UUID> activePlayers = new HashSet<>();

    // ── Once-per-tick guard ──

    private boolean tickScheduled = false;

    public TrimMixListener(PowerTrimss plugin, TrimConfig config, CooldownManager cooldownManager) {
        this.plugin = plugin;
        this.config = config;
        this.cooldownManager  = cooldownManager;
        // Loading here ensures every setting is populated before the first event arrives.
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration c = config.config;

        enabled = c.getBoolean("trim_mixing.enabled", false);

        utilityHungerCost   = c.getInt("trim_mixing.utility_mix.hunger_cost", 3);
        utilityMinFood      = c.getInt("trim_mixing.utility_mix.min_food_to_cast", 2);
        utilityMaxAmplifier = c.getInt("trim_mixing.utility_mix.secondary_passive_max_amplifier", 0);

        dualHungerCost      = c.getInt("trim_mixing.dual_core.hunger_cost", 5);
        dualMinFood         = c.getInt("trim_mixing.dual_core.min_food_to_cast", 4);
        dualMaxAmplifier    = c.getInt("trim_mixing.dual_core.passive_max_amplifier", 0);
        healthGate          = c.getDouble("trim_mixing.dual_core.passive_health_gate", 0.5);
        defaultCrossCooldownMs = c.getLong("trim_mixing.dual_core.default_cross_cooldown_ms", 7000L);

        secondaryBlacklist.clear();
        for (String s : c.getStringList("trim_mixing.secondary_blacklist")) {
            // Lowercased to match the lowercased lookup in isSecondaryBlacklisted.
            secondaryBlacklist.add(s.toLowerCase());
        }

        blockedCombos.clear();
        for (String s : c.getStringList("trim_mixing.blocked_dual_core_combos")) {
            // Normalized so "eye+bolt" in config blocks the same pair as "bolt+eye".
            blockedCombos.add(normalizeCombo(s));
        }

        crossCooldownOverrides.clear();
        ConfigurationSection overrides = c.getConfigurationSection("trim_mixing.dual_core.cross_cooldown_overrides");
        if (overrides != null) {
            for (String key : overrides.getKeys(false)) {
                // Only direct children are read; a key "eye+bolt: 3000" is stored as "bolt+eye"
                // mapped to 3000.
                crossCooldownOverrides.put(normalizeCombo(key), overrides.getLong(key));
            }
        }
    }

    public final void reload() {
        loadConfig();
        // After reload a player is tracked again only once evaluateMix runs for them.
        TrimHelper.clearAll();
        lowHealth.clear();
        activePlayers.clear();
    }

    public final TrimSet evaluateMix(Player p) {
        UUID uuid = p.getUniqueId();
        TrimSet mix = TrimHelper.getFusionState(p, enabled);
        // A blocked pair is no dual-core set.
        if (mix.isDualCore() && blockedCombos.contains(normalizeCombo(mix.primary.getKey().getKey() + "+" + mix.secondary.getKey().getKey()))) {
            mix = TrimSet.none();
        }
        if (mix.isDualCore()) {
            // Only mixes where isDualCore() holds are tracked for health checks.
            activePlayers.add(uuid);
        } else {
            activePlayers.remove(uuid);
        }
        return mix;
    }

    public final boolean isSecondaryBlacklisted(TrimPattern pattern) {
        // A null pattern is treated as not blacklisted.
        if (pattern == null) return false;
        return secondaryBlacklist.contains(pattern.getKey().getKey().toLowerCase());
    }

    public final int passiveMaxAmplifier(TrimSet.MixState mixType) {
        return switch (mixType) {
            case UTILITY   -> utilityMaxAmplifier;
            case DUAL_CORE -> dualMaxAmplifier;
            // Any other mix state is uncapped.
            default        -> Integer.MAX_VALUE;
        };
    }

    public final void applyHungerCost(Player p, TrimSet mix) {
        // Pure sets pay no hunger.
        if (mix.isPure()) return;
        // An isDualCore() mix pays the dual-core cost; any other paying mix pays the utility cost.
        int cost = mix.isDualCore() ? dualHungerCost : utilityHungerCost;
        // Saturation is drained before food, e.g. saturation 2.5 and cost 5: saturation drops to
        // 0, cost becomes 5 - 2 = 3 because the cast truncates, and food drops by 3.
        float sat = p.getSaturation();
        if (sat > 0) {
            float absorbed = Math.min(sat, cost);
            p.setSaturation(sat - absorbed);
            cost -= (int) absorbed;
        }
        if (cost > 0) {
            // Food is clamped at 0 rather than going negative.
            p.setFoodLevel(Math.max(0, p.getFoodLevel() - cost));
        }
    }

    public final void applyCrossCooldown(Player p, TrimPattern activePattern, TrimSet mix) {
        if (!mix.isDualCore()) return;

        // If activePattern matches neither pattern, primary is taken as the other.
        TrimPattern other = activePattern.equals(mix.primary) ? mix.secondary : mix.primary;
        // With no partner pattern there is nothing to put on cooldown.
        if (other == null) return;
        String combo = normalizeCombo(activePattern.getKey().getKey() + "+" + other.getKey().getKey());
        // The lookup key is order-independent, e.g. active eye with other bolt looks up
        // "bolt+eye", falling back to the default 7000 ms.
        long ms = crossCooldownOverrides.getOrDefault(combo, defaultCrossCooldownMs);
        long remaining = cooldownManager.getRemainingCooldown(p, other);
        // Only lengthens an existing cooldown: 9000 ms remaining against a 7000 ms cross cooldown
        // leaves it unchanged.
        if (ms > remaining) {
            cooldownManager.startCooldown(p, other, ms, false);
        }
    }

    public final boolean isLowHealth(Player p) {
        double max = AttributeAccess.maxHealthOf(p);
        // With max health 20 and gate 0.5 a player is low below 10; exactly 10 is not low.
        return p.getHealth() < max * healthGate;
    }

    // ── Health check (once per tick on damage events) ──

    /**
     * Called on damage/regain events (once per tick).
     * Iterates active players and notifies the observer when a player's low-health state changes.
     */
    public void checkHealth() {
        // Reset first so events after this run can schedule the next check.
        tickScheduled = false;

        if (!enabled || activePlayers.isEmpty()) return;

        // Iterates over a copy because offline players are removed inside the loop.
        for (UUID uuid : new ArrayList<>(activePlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) {
                activePlayers.remove(uuid);
                continue;
            }
            boolean currentLow = isLowHealth(p);
            Boolean prev = lowHealth.get(uuid);
            // The first check for a player always notifies, since there is no previous state.
            if (prev == null || prev != currentLow) {
                lowHealth.put(uuid, currentLow);
                if (observer != null) observer.onLowHealthChange(p);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // Clears every per-player record so a returning player starts with fresh evaluation and a
        // first-check notification.
        TrimHelper.clearPlayer(uuid);
        lowHealth.remove(uuid);
        activePlayers.remove(uuid);
    }

    @EventHandler(ignoreCancelled = true)
    public void onArmorChange(ArmorEquipEvent e) {
        // The armor changes after this event, so the cached snapshot is dropped a tick later.
        UUID uuid = e.getPlayer().getUniqueId();
        // runTask defers to the next tick, after the equipment has actually changed.
        Bukkit.getScheduler().runTask(plugin, () -> TrimHelper.clearPlayer(uuid));
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        // Cheap enabled and emptiness checks come before the type check so untracked damage costs
        // little.
        if (!enabled || activePlayers.isEmpty()) return;
        if (!(e.getEntity() instanceof Player p)) return;
        if (!activePlayers.contains(p.getUniqueId())) return;
        scheduleCheck();
    }

    @EventHandler
    public void onEntityRegainHealth(EntityRegainHealthEvent e) {
        if (!enabled || activePlayers.isEmpty()) return;
        if (!(e.getEntity() instanceof Player p)) return;
        if (!activePlayers.contains(p.getUniqueId())) return;
        scheduleCheck();
    }

    private void scheduleCheck() {
        if (tickScheduled) return;
        tickScheduled = true;
        // A one-tick delay with the flag above means many damage or regain events in one tick
        // produce one checkHealth.
        Bukkit.getScheduler().runTaskLater(plugin, this::checkHealth, 1L);
    }

    /** Sorts two combo names so "bolt+eye" == "eye+bolt". */
    private static String normalizeCombo(String combo) {
        // E.g. "Eye + Bolt" becomes "eye+bolt", splits and sorts to "bolt+eye"; input without
        // exactly two parts is returned lowercased with spaces kept.
        String[] parts = combo.toLowerCase().replace(" ", "").split("\\+");
        if (parts.length == 2) {
            Arrays.sort(parts);
            return parts[0] + "+" + parts[1];
        }
        return combo.toLowerCase();
    }
}
