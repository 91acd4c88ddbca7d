package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Base of the abilities that stun (hold entities still) or leave a poison trail behind the caster.
 * Its tasks are StunHoldTask and StunReleaseTask (the stun) and PoisonTrailTask (the trail).
 */
public abstract class PowerEffects extends PowerBase {

    /** Entities a stun holds still right now. */
    final Set<UUID> stunnedIds = new HashSet<>();

    /** See {@link PowerBase#PowerBase}. */
    protected PowerEffects(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate, String name) {
        super(plugin, castHandler, gate, name);
    }

    /** Holds the entities still for ticks; the holding task ends with the stun. */
    protected final void stun(List<LivingEntity> entities, int ticks) {
        for (LivingEntity e : entities) {
            stunnedIds.add(e.getUniqueId());
        }
        StunHoldTask hold = new StunHoldTask(this, entities);
        hold.runTaskTimer(plugin, 0L, 1L);
        new StunReleaseTask(this, entities).runTaskLater(plugin, ticks);
        Bukkit.getScheduler().runTaskLater(plugin, hold::cancel, ticks);
    }

    /**
     * For 121 ticks, poisons (duration ticks, amplifier) and slows each entity that comes within 2
     * blocks of the caster's trail, once each.
     */
    protected final void poisonTrail(Player caster, int duration, int amplifier) {
        new PoisonTrailTask(this, caster, new HashSet<UUID>(), duration, amplifier).runTaskTimer(plugin, 0L, 1L);
    }

    /** Shows a point the trail passed. */
    void addTrailPoint(Location point) {
        point.getWorld().spawnParticle(Particle.SPORE_BLOSSOM_AIR, point, 3);
    }
}
