package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.LowHealthObserver;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.if_.TrimSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Passive effects: {@code passive_effects.<key>} (EFFECT:LEVEL, levels from 0) while a full set of
 * the trim is worn, taken away once it is not. In a mixed set the levels are capped (the
 * secondary pattern's in a utility mix, both in a dual-core set), and dual-core passives pause
 * below the low-health gate. Checks every player each second, and at once when the mixing
 * listener reports a low-health change.
 */
public class TrimPassives implements LowHealthObserver {

    /** Ticks each grant lasts; renewed every second, so it runs out soon after the plug-in stops. */
    private static final int DURATION = 300;

    private final PowerTrimss plugin;
    /** The effects, with their amplifiers, each player holds from here. */
    private final Map<UUID, Map<PotionEffectType, Integer>> given = new HashMap<>();

    public TrimPassives(PowerTrimss plugin) {
        this.plugin = plugin;
        Bukkit.getScheduler().runTaskTimer(plugin, () -> Bukkit.getOnlinePlayers().forEach(this::onLowHealthChange), 20L, 20L);
    }

    /** Gives the player the passives of the set worn now and takes away the rest. */
    @Override
    public void onLowHealthChange(Player player) {
        TrimMixListener mixing = plugin.getMixingManager();
        TrimSet mix = mixing.enabled ? mixing.evaluateMix(player) : TrimHelper.getFusionState(player, false);
        Map<PotionEffectType, Integer> wanted = new HashMap<>();
        if (mix.isValid() && !(mix.isDualCore() && mixing.isLowHealth(player))) {
            int cap = mixing.passiveMaxAmplifier(mix.mixState);
            addPassives(wanted, mix.primary, mix.isUtility() ? Integer.MAX_VALUE : cap);
            if (mix.secondary != null) addPassives(wanted, mix.secondary, cap);
        }
        Map<PotionEffectType, Integer> had = given.getOrDefault(player.getUniqueId(), Map.of());
        for (Map.Entry<PotionEffectType, Integer> effect : had.entrySet()) {
            // Only the passive's own effect goes: one of another level or lasting longer was given elsewhere.
            PotionEffect held = player.getPotionEffect(effect.getKey());
            if (!effect.getValue().equals(wanted.get(effect.getKey())) && held != null && held.getAmplifier() == effect.getValue()
                    && held.getDuration() >= 0 && held.getDuration() <= DURATION) {
                player.removePotionEffect(effect.getKey());
            }
        }
        for (Map.Entry<PotionEffectType, Integer> effect : wanted.entrySet()) {
            player.addPotionEffect(new PotionEffect(effect.getKey(), DURATION, effect.getValue(), true, false));
        }
        if (wanted.isEmpty()) {
            given.remove(player.getUniqueId());
        } else {
            given.put(player.getUniqueId(), wanted);
        }
    }

    // Adds the pattern's passives, each level at most cap; a disabled trim gives none.
    private void addPassives(Map<PotionEffectType, Integer> wanted, TrimPattern pattern, int cap) {
        String key = pattern.getKey().getKey();
        if (!plugin.getConfigManager().isTrimEnabled(key)) return;
        for (String entry : plugin.getConfigManager().config.getStringList("passive_effects." + key)) {
            String[] parts = entry.split(":");
            PotionEffectType type = Registry.EFFECT.get(NamespacedKey.minecraft(parts[0].trim().toLowerCase()));
            if (type == null || parts.length < 2 || !parts[1].trim().matches("\\d+")) continue;
            wanted.merge(type, Math.min(Integer.parseInt(parts[1].trim()), cap), Math::max);
        }
    }
}
