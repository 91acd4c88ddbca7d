/*
 * Sends a wall of water forward along the caster's horizontal heading. activate fixes a flat unit
 * heading and a start location, and a task run every two ticks moves that location one block,
 * draws water particles, and pushes and slows the enemies in a box around it. The task stops after
 * tide.primary.max_moves moves.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Tide: Tidal Wave sends a wall of water forward from the caster, one block every two ticks; it
 * pushes back and slows the enemies in its path.
 */
public class TideAbility extends PowerBase {

    public TideAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Tide");
    }

    @Override
    protected boolean activate(Player player) {
        int maxMoves = config.getInt("tide.primary.max_moves");
        double height = config.getDouble("tide.primary.wall_height");
        Vector facing = player.getLocation().getDirection().setY(0);
        // Dropping Y leaves a near-zero vector when the player looks straight up or down, so the
        // wall then heads toward +Z rather than normalizing nothing.
        Vector forward = facing.lengthSquared() < 1e-6 ? new Vector(0, 0, 1) : facing.normalize();
        // This Location is changed in place by each run, so it carries the wall's progress from
        // one tick to the next.
        Location wall = player.getLocation();
        new BukkitRunnable() {
            private int moves;

            @Override
            public void run() {
                wall.add(forward);
                Location middle = wall.clone().add(0, height / 2, 0);
                middle.getWorld().spawnParticle(Particle.FALLING_WATER, middle, 40, 2, height / 2, 2);
                // The box is centred half the wall height up with half the height as vertical
                // reach: with height 4 it spans the 4 blocks above the wall base, 2.5 blocks to
                // each side.
                for (Entity e : middle.getWorld().getNearbyEntities(middle, 2.5, height / 2, 2.5)) {
                    if (!isEnemy(player, e)) continue;
                    e.setVelocity(forward.clone().multiply(1.2).setY(0.3));
                    ((LivingEntity) e).addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                }
                // With max_moves 10 the wall makes ten moves, 18 ticks between the first and the
                // last; a value of 0 or less still allows one move.
                if (++moves >= maxMoves) cancel();
            }
        }.runTaskTimer(plugin, 0L, 2L);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1f, 1f);
        return true;
    }
}
