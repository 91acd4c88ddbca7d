/*
 * Decides which armor trim patterns a player may use by reading trim data from equipped armor
 * through a shared static snapshot cache. Each player query goes through getData, which passes the
 * player, an optional set key and an optional awakening manager to the cache. getFusionState turns
 * per-pattern piece counts into a pure, utility (3+1) or dual-core (2+2) set. canUsePattern and
 * canUsePatternWithKey layer mixing rules, progression gating and owner binding on top of those
 * snapshots. clearPlayer and clearAll drop cached entries so later queries build new snapshots.
 */
package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.case_.TrimConfig;
import divi.powerTrims.goto_.TrimItemKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

public final class TrimHelper {
    /**
     * Persistent-data key whose string value names a fused trim; getTrimPattern reads it before
     * the item's own armor trim.
     */
    private static NamespacedKey fusedTrimKey = new NamespacedKey("powertrims", "fused_trim");
    /**
     * One cache shared by all calls and all players; only clearPlayer and clearAll remove its
     * entries.
     */
    private static final SnapshotCache cache = new SnapshotCache();

    /**
     * Returns null for a null, air or meta-less item, or for an item with neither a resolvable
     * fused trim nor an armor trim.
     */
    public static TrimPattern getTrimPattern(ItemStack helmet) {
        if (helmet == null || helmet.getType() == Material.AIR) {
            return null;
        }
        ItemMeta itemMeta = helmet.getItemMeta();
        if (itemMeta == null) {
            return null;
        }
        // A fused trim stored on the item takes precedence over the vanilla armor trim
        if (itemMeta.getPersistentDataContainer().has(fusedTrimKey, PersistentDataType.STRING)) {
            String key;
            String stored = itemMeta.getPersistentDataContainer().get(fusedTrimKey, PersistentDataType.STRING);
            // The stored value is trimmed and lowercased, then resolved in the minecraft
            // namespace, so " WILD " becomes minecraft:wild; an empty or unknown value falls
            // through to the armor trim.
            if (stored != null && !(key = stored.trim().toLowerCase(Locale.ROOT)).isEmpty()) {
                TrimPattern pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(key));
                if (pattern != null) {
                    return pattern;
                }
            }
        }
        if (itemMeta instanceof ArmorMeta) {
            ArmorMeta meta = (ArmorMeta)itemMeta;
            ArmorTrim trim = meta.getTrim();
            return trim != null ? trim.getPattern() : null;
        }
        return null;
    }

    public static boolean hasTrimPattern(Player player, TrimPattern pattern) {
        ArmorSnapshot data = getData(player, null, null);
        return data.matchesSingle(pattern);
    }

    public static boolean hasTrimPatternForKey(Player player, TrimPattern pattern, NamespacedKey setKey) {
        ArmorSnapshot data = getData(player, setKey, null);
        // Besides the single-pattern match, the snapshot built for setKey must report every piece
        // as tagged.
        return data.matchesSingle(pattern) && data.allTagged;
    }

    public static TrimPattern getActivePattern(Player player) {
        ArmorSnapshot data = getData(player, null, null);
        return data.singlePattern();
    }

    /**
     * Pure sets are returned whatever dynamic is; mixed sets are only evaluated when dynamic is
     * true and at most two distinct patterns are worn.
     */
    public static TrimSet getFusionState(Player player, boolean dynamic) {
        ArmorSnapshot data = getData(player, null, null);
        if (!data.allTrimmed) {
            return TrimSet.none();
        }
        if (data.counts.size() == 1) {
            TrimPattern single = data.patterns.values().iterator().next();
            return TrimSet.pure(single);
        }
        if (!dynamic || data.counts.size() > 2) {
            return TrimSet.none();
        }
        // The first two keys of patterns form the pair. A key missing from counts counts as 0.
        List<NamespacedKey> keys = new ArrayList<NamespacedKey>(data.patterns.keySet());
        NamespacedKey ka = keys.get(0);
        NamespacedKey kb = keys.get(1);
        int ca = data.counts.getOrDefault(ka, 0);
        int cb = data.counts.getOrDefault(kb, 0);
        // Put the set with more pieces first; ties are ordered by key name
        if (cb > ca || cb == ca && kb.getKey().compareTo(ka.getKey()) < 0) {
            NamespacedKey tk = ka;
            ka = kb;
            kb = tk;
            int tc = ca;
            ca = cb;
            cb = tc;
        }
        TrimPattern primaryP = data.patterns.get(ka);
        TrimPattern secondaryP = data.patterns.get(kb);
        if (ca == 3 && cb == 1) {
            return new TrimSet(primaryP, secondaryP, 3, 1, TrimSet.MixState.UTILITY);
        }
        if (ca == 2 && cb == 2) {
            return new TrimSet(primaryP, secondaryP, 2, 2, TrimSet.MixState.DUAL_CORE);
        }
        // Any other split, such as 2 and 1, yields no set.
        return TrimSet.none();
    }

    /**
     * Compares the number of snapshot pieces counted under the pattern's key against
     * requiredLevel; a null pattern gives false.
     */
    public static boolean hasTrimAtLevel(Player player, TrimPattern pattern, int requiredLevel) {
        ArmorSnapshot data = getData(player, null, null);
        NamespacedKey setKey = keyOf(pattern);
        return setKey != null && data.counts.getOrDefault(setKey, 0) >= requiredLevel;
    }

    public static boolean hasAwakening(Player player, TrimItemKeys awakening) {
        if (awakening == null) {
            return false;
        }
        ArmorSnapshot data = getData(player, null, awakening);
        return data.isFullSet();
    }

    public static boolean isAwakeningBound(Player player, UUID ownerId, TrimItemKeys awakening) {
        if (ownerId == null) {
            return false;
        }
        ArmorSnapshot data = getData(player, null, awakening);
        // Binding is checked only after the full-set test passes; the owner check is done against
        // the same snapshot.
        return data.isFullSet() && data.belongsTo(ownerId, awakening);
    }

    public static boolean canUsePattern(PowerTrimss plugin, Player player, TrimPattern pattern) {
        if (plugin == null || pattern == null) {
            return false;
        }
        TrimMixListener mixing = plugin.getMixingManager();
        boolean usingMixing = mixing != null && mixing.enabled;
        // With mixing enabled the listener decides the set; otherwise only a pure set from
        // getFusionState(false) can be valid.
        TrimSet state = usingMixing ? mixing.evaluateMix(player) : getFusionState(player, false);
        if (!state.isValid()) {
            return false;
        }
        // Progression gating runs before the pattern is compared, so a valid set still fails
        // without a full awakening set or, when binding is on, without the player's own binding.
        if (isProgressionEnabled(plugin)) {
            TrimItemKeys awakening = plugin.getTrimAwakeningManager();
            if (awakening == null || !hasAwakening(player, awakening)) {
                return false;
            }
            if (isBindOnAwaken(plugin) && !isAwakeningBound(player, player.getUniqueId(), awakening)) {
                return false;
            }
        }
        if (state.isPure()) {
            return pattern.equals(state.primary);
        }
        // In a utility set the primary pattern is always allowed, while the secondary is allowed
        // unless the mixing listener blacklists it.
        if (state.isUtility()) {
            if (pattern.equals(state.primary)) {
                return true;
            }
            if (!pattern.equals(state.secondary)) {
                return false;
            }
            return mixing == null || !mixing.isSecondaryBlacklisted(pattern);
        }
        if (state.isDualCore()) {
            // Low health blocks both patterns of a dual-core set before either is compared.
            if (mixing != null && mixing.isLowHealth(player)) {
                return false;
            }
            if (pattern.equals(state.primary)) {
                return true;
            }
            return pattern.equals(state.secondary) && (mixing == null || !mixing.isSecondaryBlacklisted(pattern));
        }
        return false;
    }

    public static boolean canUsePatternWithKey(PowerTrimss plugin, Player player, TrimPattern pattern, NamespacedKey setKey) {
        if (plugin == null || pattern == null || setKey == null) {
            return false;
        }
        if (!hasTrimPatternForKey(player, pattern, setKey)) {
            return false;
        }
        TrimItemKeys awakening = plugin.getTrimAwakeningManager();
        // Without experimental progression or an awakening manager, the key-tagged match alone
        // grants use.
        if (!isProgressionEnabled(plugin) || awakening == null) {
            return true;
        }
        if (!getData(player, null, awakening).canApply(pattern)) {
            return false;
        }
        if (isBindOnAwaken(plugin)) {
            UUID ownerId = player.getUniqueId();
            if (ownerId == null) {
                return false;
            }
            // A second snapshot is fetched here and both canApply and ownership must hold on it.
            ArmorSnapshot data = getData(player, null, awakening);
            if (!data.canApply(pattern) || !data.belongsTo(ownerId, awakening)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isProgressionEnabled(PowerTrimss plugin) {
        return plugin.getTrimProgressionModeResolver() != null && plugin.getTrimProgressionModeResolver().isExperimental();
    }

    private static boolean isBindOnAwaken(PowerTrimss plugin) {
        TrimConfig cfg = plugin.getConfigManager();
        // The setting defaults to true when absent, so binding is required unless turned off.
        return cfg.config.getBoolean("experimental.trim_progression.awakening.bind_on_awaken", true);
    }

    private static ArmorSnapshot getData(Player player, NamespacedKey setKey, TrimItemKeys awakening) {
        return cache.snapshot(player, setKey, awakening);
    }

    /**
     * Null ids are ignored; removal forces the next query for that player to build a new snapshot.
     */
    public static void clearPlayer(UUID uuid) {
        if (uuid != null) {
            cache.entries.remove(uuid);
        }
    }

    public static void clearAll() {
        cache.entries.clear();
    }

    static NamespacedKey keyOf(TrimPattern pattern) {
        return pattern != null ? pattern.getKey() : null;
    }

    static boolean keysEqual(NamespacedKey a, NamespacedKey b) {
        return Objects.equals(a, b);
    }
}
