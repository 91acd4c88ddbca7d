/*
 * Casts True Sight: each enemy near the caster loses Invisibility, is shown to the caster if it is
 * a hidden player, glows, and is slowed and weakened. The revealed list is kept per caster so that
 * endTrueSight can turn the glow off when the timer runs out or when the caster casts again.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Eye: True Sight reveals the entities around the caster (no invisibility, glowing) and slows and
 * weakens them for a while.
 */
public class EyeAbility extends PowerBase {

    /** The entities each caster's True Sight makes glow, until it ends. */
    private final Map<UUID, List<LivingEntity>> revealed = new HashMap<>();

    public EyeAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Eye");
    }

    @Override
    protected boolean activate(Player player) {
        int ticks = config.getInt("eye.primary.true_sight_duration_ticks");
        List<LivingEntity> seen = enemiesNear(player, config.getDouble("eye.primary.true_sight_radius"));
        for (LivingEntity e : seen) {
            e.removePotionEffect(PotionEffectType.INVISIBILITY);
            // showPlayer changes only what the caster sees.
            if (e instanceof Player hidden) player.showPlayer(plugin, hidden);
            e.setGlowing(true);
            e.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 0));
            e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, ticks, 0));
        }
        UUID id = player.getUniqueId();
        // Casting again first clears the glow left by the caster's previous cast.
        endTrueSight(id);
        revealed.put(id, seen);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Identity check: with 200 ticks, casting at tick 0 and again at tick 100, the first
            // timer fires at 200, finds the newer list and leaves it alone.
            if (revealed.get(id) == seen) endTrueSight(id);
        }, ticks);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1f, 1.2f);
        player.getWorld().spawnParticle(Particle.END_ROD, player.getEyeLocation(), 30, 1, 1, 1, 0.05);
        return true;
    }

    /** Ends the player's True Sight: what it revealed stops glowing. */
    public void endTrueSight(UUID player) {
        List<LivingEntity> seen = revealed.remove(player);
        // With no entry nothing is revealed, so repeated calls do nothing.
        if (seen == null) return;
        for (LivingEntity e : seen) {
            e.setGlowing(false);
        }
    }
}
