package divi.powerTrims.if_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.goto_.if__2;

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

public final class try_ {
    /**
     * Holds a pattern key without namespace as a string on the item.
     */
    private static NamespacedKey fusedTrimKey = new NamespacedKey("powertrims", "fused_trim");
    private static final new_ cache = new new_();

    public static TrimPattern if__3(ItemStack helmet) {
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
            // The stored value is trimmed, lowercased and resolved in the minecraft namespace, so
            // " Coast " looks up minecraft:coast. A blank or unknown value falls back to the
            // vanilla trim.
            if (stored != null && !(key = stored.trim().toLowerCase(Locale.ROOT)).isEmpty()) {
                TrimPattern pattern = (TrimPattern)Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(key));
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

    public static boolean if__4(Player player, TrimPattern pattern) {
        for_ data = try_.getData(player, null, null);
        return data.if__5(pattern);
    }

    public static boolean if__5(Player player, TrimPattern pattern, NamespacedKey setKey) {
        for_ data = try_.getData(player, setKey, null);
        // Both the pattern check and the per-key flag from the lookup made with setKey must hold.
        return data.if__5(pattern) && data.int__2;
    }

    public static TrimPattern if__6(Player player) {
        for_ data = try_.getData(player, null, null);
        return data.if__4();
    }

    public static long_ if__7(Player player, boolean dynamic) {
        for_ data = try_.getData(player, null, null);
        if (!data.for__2) {
            return long_.try__2();
        }
        // A single counted set yields a state for its pattern whether or not dynamic is set.
        if (data.if__3.size() == 1) {
            TrimPattern single = data.do__3.values().iterator().next();
            return long_.if__4(single);
        }
        // With dynamic off, or more than two sets counted, a mix of sets gets the same fallback
        // state as no fusion.
        if (!dynamic || data.if__3.size() > 2) {
            return long_.try__2();
        }
        // The first two keys of do__3 form the pair. A key missing from if__3 counts as 0.
        List<NamespacedKey> keys = new ArrayList<NamespacedKey>(data.do__3.keySet());
        NamespacedKey ka = keys.get(0);
        NamespacedKey kb = keys.get(1);
        int ca = data.if__3.getOrDefault(ka, 0);
        int cb = data.if__3.getOrDefault(kb, 0);
        // Put the set with more pieces first; ties are ordered by key name
        if (cb > ca || cb == ca && kb.getKey().compareTo(ka.getKey()) < 0) {
            NamespacedKey tk = ka;
            ka = kb;
            kb = tk;
            int tc = ca;
            ca = cb;
            cb = tc;
        }
        TrimPattern primaryP = data.do__3.get(ka);
        TrimPattern secondaryP = data.do__3.get(kb);
        // Only a 3+1 or 2+2 split fuses. For example, counts 3 and 1 give UTILITY, while 2 and 1
        // or 3 and 2 fall through to the fallback.
        if (ca == 3 && cb == 1) {
            return new long_(primaryP, secondaryP, 3, 1, long_.if_.UTILITY);
        }
        if (ca == 2 && cb == 2) {
            return new long_(primaryP, secondaryP, 2, 2, long_.if_.DUAL_CORE);
        }
        return long_.try__2();
    }

    public static boolean if__8(Player player, TrimPattern pattern, int requiredLevel) {
        for_ data = try_.getData(player, null, null);
        // A null pattern never qualifies. Otherwise the set's count must reach the level, so a
        // count of 3 passes level 2.
        NamespacedKey setKey = try_.if__17(pattern);
        return setKey != null && data.if__3.getOrDefault(setKey, 0) >= requiredLevel;
    }

    public static boolean if__9(Player player, if__2 awakening) {
        if (awakening == null) {
            return false;
        }
        for_ data = try_.getData(player, null, awakening);
        return data.do__4();
    }

    public static boolean if__10(Player player, UUID ownerId, if__2 awakening) {
        if (ownerId == null) {
            return false;
        }
        for_ data = try_.getData(player, null, awakening);
        return data.do__4() && data.if__6(ownerId, awakening);
    }

    public static boolean if__11(PowerTrimss plugin, Player player, TrimPattern pattern) {
        if (plugin == null || pattern == null) {
            return false;
        }
        void_ mixing = plugin.getMixingManager();
        boolean usingMixing = mixing != null && mixing.do__3;
        // Without an active mixing manager, fusion is computed with dynamic off, so only a single
        // set or the fallback state can result.
        long_ state = usingMixing ? mixing.if__4(player) : try_.if__7(player, false);
        if (!state.if__3()) {
            return false;
        }
        // With progression on, the player needs an awakening. When bind_on_awaken is set, the
        // player must also be its bound owner.
        if (try_.isProgressionEnabled(plugin)) {
            if__2 awakening = plugin.getTrimAwakeningManager();
            if (awakening == null || !try_.if__9(player, awakening)) {
                return false;
            }
            if (try_.isBindOnAwaken(plugin) && !try_.if__10(player, player.getUniqueId(), awakening)) {
                return false;
            }
        }
        if (state.int__2()) {
            return pattern.equals(state.if__3);
        }
        if (state.new__2()) {
            if (pattern.equals(state.if__3)) {
                return true;
            }
            if (!pattern.equals(state.do__3)) {
                return false;
            }
            // A null mixing manager never blocks the secondary pattern.
            return mixing == null || !mixing.if__5(pattern);
        }
        if (state.for__2()) {
            // In this state, a positive mixing check on the player blocks both patterns, even the
            // primary one.
            if (mixing != null && mixing.do__3(player)) {
                return false;
            }
            if (pattern.equals(state.if__3)) {
                return true;
            }
            return pattern.equals(state.do__3) && (mixing == null || !mixing.if__5(pattern));
        }
        // Any other state denies use.
        return false;
    }

    public static boolean if__12(PowerTrimss plugin, Player player, TrimPattern pattern, NamespacedKey setKey) {
        if (plugin == null || pattern == null || setKey == null) {
            return false;
        }
        if (!try_.if__5(player, pattern, setKey)) {
            return false;
        }
        if__2 awakening = plugin.getTrimAwakeningManager();
        // Unlike canUsePattern, a missing awakening manager allows use here once the pattern
        // matches setKey.
        if (!try_.isProgressionEnabled(plugin) || awakening == null) {
            return true;
        }
        if (!try_.getData(player, null, awakening).do__3(pattern)) {
            return false;
        }
        if (try_.isBindOnAwaken(plugin)) {
            UUID ownerId = player.getUniqueId();
            if (ownerId == null) {
                return false;
            }
            for_ data = try_.getData(player, null, awakening);
            if (!data.do__3(pattern) || !data.if__6(ownerId, awakening)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isProgressionEnabled(PowerTrimss plugin) {
        return plugin.getTrimProgressionModeResolver() != null && plugin.getTrimProgressionModeResolver().do__3();
    }

    private static boolean isBindOnAwaken(PowerTrimss plugin) {
        divi.powerTrims.case_.TrimConfig cfg = plugin.getConfigManager();
        // A missing config entry counts as true.
        return cfg.config.getBoolean("experimental.trim_progression.awakening.bind_on_awaken", true);
    }

    private static for_ getData(Player player, NamespacedKey setKey, if__2 awakening) {
        return cache.if__3(player, setKey, awakening);
    }

    /**
     * A null UUID is ignored.
     */
    public static void if__15(UUID uuid) {
        if (uuid != null) {
            cache.if__3.remove(uuid);
        }
    }

    public static void if__16() {
        cache.if__3.clear();
    }

    static NamespacedKey if__17(TrimPattern pattern) {
        return pattern != null ? pattern.getKey() : null;
    }

    static boolean if__18(NamespacedKey a, NamespacedKey b) {
        return Objects.equals(a, b);
    }
}
