/*
 * Answers the public API by delegating to the plugin's trim registry, cooldown manager, config,
 * mixing listener, trust manager and ultimate states, looked up on the plugin at each call. Most
 * methods null-check the subsystem they use and fall back to a neutral answer: false, 0, an empty
 * collection or null. Trim details come from the registry entry, whose ability name is the config
 * key and whose cooldown path gives the cooldown length, so TrimInfo and CooldownInfo agree. It
 * also listens for armor changes and, one tick later, fires TrimEquipEvent when the worn set
 * differs; setsBeforeChange is the only state it keeps itself.
 */
package divi.powerTrims.api;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.api.events.TrimEquipEvent;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.do_.PowerBase;
import divi.powerTrims.do_.TrimAbility;
import divi.powerTrims.if_.CooldownManager;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.if_.TrimRegistry;
import divi.powerTrims.if_.TrimSet;
import divi.powerTrims.if_.TrustManager;
import divi.powerTrims.void_.do_.SilenceUltState;
import divi.powerTrims.void_.if_.CoastUltState;
import divi.powerTrims.void_.int_.WildUltState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.meta.trim.TrimPattern;

/**
 * Implementation of the PowerTrimsAPI interface.
 *
 * <p>All methods are typed to use TrimPattern directly.
 */
public class PowerTrimsAPIImpl implements PowerTrimsAPI, Listener {

    /**
     * Source of every subsystem below; the accessors read it on each call, so a subsystem that is
     * not built yet shows up as null at that moment.
     */
    private final PowerTrimss plugin;
    /** Per player with armor changes this tick: the trim set before the first of them. */
    private final Map<UUID, TrimSetInfo> setsBeforeChange = new HashMap<>();

    public PowerTrimsAPIImpl(PowerTrimss plugin) {
        this.plugin = plugin;
    }

    private TrimRegistry registry() {
        return plugin.getTrimRegistry();
    }

    private CooldownManager cooldowns() {
        return plugin.getCooldownManager();
    }

    private TrimConfig config() {
        return plugin.getConfigManager();
    }

    private TrimMixListener mixing() {
        return plugin.getMixingManager();
    }

    private TrustManager trust() {
        return plugin.getTrustManager();
    }

    // ==================== Version Info ====================

    @Override
    public String getPluginVersion() {
        return plugin.getDescription().getVersion();
    }

    // ==================== Player Trim Queries ====================

    @Override
    public TrimInfo getEquippedTrim(Player player) {
        // A null pattern means no trim is currently active, and the API reports that as a null
        // TrimInfo.
        TrimPattern pattern = TrimHelper.getActivePattern(player);
        if (pattern == null) return null;

        return buildTrimInfo(pattern);
    }

    @Override
    public TrimSetInfo getEquippedTrimSet(Player player) {
        // A missing mixing listener counts as mixing disabled, so the fusion state is then
        // computed without mixing.
        TrimSet result = TrimHelper.getFusionState(player, mixing() != null && mixing().enabled);
        return toTrimSetInfo(result);
    }

    @Override
    public boolean hasFullTrimSet(Player player, TrimPattern trim) {
        return TrimHelper.hasTrimPattern(player, trim);
    }

    @Override
    public boolean hasTrimPieces(Player player, TrimPattern trim, int count) {
        return TrimHelper.hasTrimAtLevel(player, trim, count);
    }

    @Override
    public boolean hasUpgradedArmor(Player player, TrimPattern trim) {
        // Upgraded armor is identified by the plugin's upgrade key on the trimmed pieces.
        return TrimHelper.hasTrimPatternForKey(player, trim, plugin.getUpgradeKey());
    }

    // ==================== Trim Definitions ====================

    @Override
    public Collection<TrimPattern> getAllRegisteredTrims() {
        if (registry() != null) {
            return registry().patterns();
        }
        return Collections.emptyList();
    }

    @Override
    public String getTrimDisplayName(TrimPattern trim) {
        if (registry() != null) {
            return registry().displayName(trim);
        }
        // Without a registry the name is the key path without its namespace, so minecraft:wild
        // gives "wild".
        return trim.getKey().getKey();
    }

    @Override
    public TrimInfo getTrimInfo(TrimPattern trim) {
        // Only patterns with a registry entry get a TrimInfo; an unregistered or vanilla-only
        // pattern gives null.
        if (registry() != null && registry().entry(trim) != null) {
            return buildTrimInfo(trim);
        }
        return null;
    }

    @Override
    public boolean isTrimEnabled(TrimPattern trim) {
        // The config key is the lowercased ability name when registered, otherwise the pattern key
        // path.
        String key = getTrimKeyName(trim);
        return config() != null && config().isTrimEnabled(key);
    }

    @Override
    public boolean isAbilityEnabled(TrimPattern trim) {
        String key = getTrimKeyName(trim);
        return config() != null && config().isAbilityEnabled(key);
    }

    @Override
    public boolean isMixingEnabled() {
        return mixing() != null && mixing().enabled;
    }

    // ==================== Cooldowns ====================

    @Override
    public boolean isOnCooldown(Player player, TrimPattern trim) {
        // With no cooldown manager nothing is ever on cooldown.
        return cooldowns() != null && cooldowns().isOnCooldown(player, trim);
    }

    @Override
    public CooldownInfo getCooldownInfo(Player player, TrimPattern trim) {
        if (cooldowns() == null) {
            return CooldownInfo.none(trim);
        }

        boolean onCooldown = cooldowns().isOnCooldown(player, trim);
        long remainingMillis = cooldowns().getRemainingCooldown(player, trim);

        // Get the ability cooldown from config for totalMillis
        // Uses the same key as buildTrimInfo, so totalMillis matches TrimInfo.cooldownMs.
        long totalMillis = cooldownMillis(trim);

        // Example: remaining 3000 and total 10000 give getProgress 0.7 and getRemainingSeconds 3;
        // a total of 0 makes progress 1.0.
        return new CooldownInfo(trim, onCooldown, remainingMillis, totalMillis);
    }

    @Override
    public long getRemainingCooldown(Player player, TrimPattern trim) {
        if (cooldowns() != null) {
            return cooldowns().getRemainingCooldown(player, trim);
        }
        return 0;
    }

    // ==================== Trust System ====================

    @Override
    public boolean isTrusted(UUID player1, UUID player2) {
        return trust() != null && trust().isTrusted(player1, player2);
    }

    @Override
    public Set<UUID> getTrustedPlayers(UUID player) {
        if (trust() != null) {
            // Wraps the owner's set as a read-only view; a player who trusts nobody gets an empty
            // set.
            return Collections.unmodifiableSet(
                    trust().trustedByOwner.getOrDefault(player, Collections.emptySet())
            );
        }
        return Collections.emptySet();
    }

    // ==================== Ultimate Abilities ====================

    @Override
    public boolean hasUltimate(TrimPattern trim) {
        // Only Silence, Wild and Coast can have an ultimate, and only when the plugin has created
        // that ultimate's handler.
        if (trim == TrimPattern.SILENCE) {
            return plugin.getSilenceUlt() != null;
        }
        if (trim == TrimPattern.WILD) {
            return plugin.getWildUlt() != null;
        }
        if (trim == TrimPattern.COAST) {
            return plugin.getCoastUlt() != null;
        }
        return false;
    }

    @Override
    public boolean isUltimateActive(Player player) {
        UUID uuid = player.getUniqueId();

        // Check Silence ultimate
        if (plugin.getSilenceUlt() != null) {
            // An exception while reading a state is swallowed and treated as not active, so the
            // next ultimate type is still checked.
            try {
                SilenceUltState silenceData = plugin.getSilenceUltData();
                // Silence keeps active players as map keys, while Wild and Coast keep them in
                // sets.
                if (silenceData != null && silenceData.active.containsKey(uuid)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        // Check Wild ultimate
        if (plugin.getWildUlt() != null) {
            try {
                WildUltState wildData = plugin.getWildUltData();
                if (wildData != null && wildData.active.contains(uuid)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        // Check Coast ultimate
        if (plugin.getCoastUlt() != null) {
            try {
                CoastUltState coastData = plugin.getCoastUltData();
                if (coastData != null && coastData.active.contains(uuid)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    @Override
    public UltimateInfo getUltimateInfo(Player player) {
        UUID uuid = player.getUniqueId();

        // Check active ultimates first
        if (plugin.getSilenceUlt() != null) {
            // Checked in the order Silence, Wild, Coast; the first active one is reported, with
            // available set to true.
            SilenceUltState silenceData = plugin.getSilenceUltData();
            if (silenceData != null && silenceData.active.containsKey(uuid)) {
                return new UltimateInfo(TrimPattern.SILENCE, true, true);
            }
        }

        if (plugin.getWildUlt() != null) {
            WildUltState wildData = plugin.getWildUltData();
            if (wildData != null && wildData.active.contains(uuid)) {
                return new UltimateInfo(TrimPattern.WILD, true, true);
            }
        }

        if (plugin.getCoastUlt() != null) {
            CoastUltState coastData = plugin.getCoastUltData();
            if (coastData != null && coastData.active.contains(uuid)) {
                return new UltimateInfo(TrimPattern.COAST, true, true);
            }
        }

        // Check available ultimates based on equipped trim
        TrimPattern equipped = TrimHelper.getActivePattern(player);
        // Not active but equipped: available is true only when the equipped armor carries the
        // upgrade key.
        if (equipped != null && hasUltimate(equipped)) {
            boolean upgraded = TrimHelper.hasTrimPatternForKey(player, equipped, plugin.getUpgradeKey());
            return new UltimateInfo(equipped, false, upgraded);
        }

        // Returned when no ultimate is active and the active trim has none.
        return UltimateInfo.none();
    }

    // ==================== Events ====================

    /**
     * Fires {@link TrimEquipEvent} a tick after armor changes, once the armor is in place, when
     * the worn trim set differs from the one before the first change of that tick.
     */
    @EventHandler(ignoreCancelled = true)
    public void onArmorChange(ArmorEquipEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Later armor events in the same tick are ignored, so "before" stays the set prior to the
        // first change; swapping helmet and boots in one tick yields one comparison of the
        // original set with the final one.
        if (setsBeforeChange.containsKey(uuid)) {
            return;
        }
        // Snapshot taken now, while the armor is still as it was before this change.
        setsBeforeChange.put(uuid, getEquippedTrimSet(player));
        // Reading cached the armor as it is before the change: drop it, as the mixing listener does.
        TrimHelper.clearPlayer(uuid);
        // Deferred one tick so the equip has landed in the inventory before the set is read again.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Removing the entry lets a change in a later tick record a fresh snapshot.
            TrimSetInfo before = setsBeforeChange.remove(uuid);
            TrimSetInfo after = getEquippedTrimSet(player);
            // Record equality compares both trims, both counts and the mix state, so a change that
            // leaves all five equal fires no event; an offline player gets none either.
            if (player.isOnline() && !after.equals(before)) {
                Bukkit.getPluginManager().callEvent(new TrimEquipEvent(player, before, after));
            }
        });
    }

    // ==================== Helper Methods ====================

    private TrimInfo buildTrimInfo(TrimPattern pattern) {
        // Each field falls back on its own: display name to the key, flags to false, cooldown to
        // 0.
        String key = getTrimKeyName(pattern);
        String displayName = registry() != null ? registry().displayName(pattern) : key;
        boolean enabled = config() != null && config().isTrimEnabled(key);
        boolean abilityEnabled = config() != null && config().isAbilityEnabled(key);
        boolean hasUltimate = hasUltimate(pattern);
        long cooldownMs = cooldownMillis(pattern);

        return new TrimInfo(pattern, displayName, enabled, abilityEnabled,
                hasUltimate, cooldownMs);
    }

    /**
     * The length in milliseconds of the cooldown the trim's cast starts, read where its ability
     * reads it. A trim without a registered ability or entry gives 0, which getProgress treats as
     * complete.
     */
    private long cooldownMillis(TrimPattern pattern) {
        // Only entries that are a PowerBase carry a cooldown path; others, or a missing config,
        // give 0.
        TrimAbility entry = registry() != null ? registry().entry(pattern) : null;
        return config() != null && entry instanceof PowerBase ability
                ? config().config.getLong(ability.cooldownPath(), 0L) : 0L;
    }

    private String getTrimKeyName(TrimPattern pattern) {
        // Try to get config key from registry
        if (registry() != null) {
            TrimAbility info = registry().entry(pattern);
            if (info != null) {
                // Lowercased so a registered ability's key matches the form the config is looked
                // up with.
                return info.abilityName().toLowerCase();
            }
        }
        // Fall back to pattern key
        return pattern.getKey().getKey();
    }

    private TrimSetInfo toTrimSetInfo(TrimSet result) {
        // Maps the internal mix state onto the API enum one to one, so callers never see the
        // internal type.
        TrimSetInfo.MixState mixState = switch (result.mixState) {
            case PURE -> TrimSetInfo.MixState.PURE;
            case UTILITY -> TrimSetInfo.MixState.UTILITY;
            case DUAL_CORE -> TrimSetInfo.MixState.DUAL_CORE;
            case INVALID -> TrimSetInfo.MixState.INVALID;
        };

        // Copies the fusion result's trims and piece counts as they are; secondary values may be
        // empty for a pure set.
        return new TrimSetInfo(
                result.primary,
                result.secondary,
                result.primaryCount,
                result.secondaryCount,
                mixState
        );
    }
}
