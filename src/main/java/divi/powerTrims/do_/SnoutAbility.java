package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Snout: Spectral Summons calls wither skeletons that live for a while and fight whoever attacks
 * the caster and whomever the caster attacks.
 */
public class SnoutAbility extends PowerBase {

    /** Each caster's living minions. */
    private final Map<UUID, List<WitherSkeleton>> minions = new HashMap<>();

    public SnoutAbility(PowerTrimss plugin, divi.powerTrims.if_.if_ castHandler, divi.powerTrims.if_.null_ gate) {
        super(plugin, castHandler, gate, "Snout");
    }

    @Override
    protected boolean activate(Player player) {
        int count = config.new__2("snout.primary.minion_spawn_count");
        double health = config.try__2("snout.primary.minion_health");
        double damage = config.try__2("snout.primary.minion_damage");
        List<WitherSkeleton> summoned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Location at = player.getLocation().add(2 * Math.cos(angle), 0, 2 * Math.sin(angle));
            summoned.add(player.getWorld().spawn(at, WitherSkeleton.class, minion -> {
                minion.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
                minion.setHealth(health);
                minion.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(damage);
                minion.setCustomName(player.getName() + "'s Minion");
            }));
        }
        minions.computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>()).addAll(summoned);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<WitherSkeleton> own = minions.get(player.getUniqueId());
            if (own != null) own.removeAll(summoned);
            summoned.forEach(Entity::remove);
        }, config.new__2("snout.primary.minion_lifespan_ticks"));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_HURT, 1f, 0.6f);
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation(), 30, 2, 1, 2);
        return true;
    }

    /** Sends a caster's minions after whoever the caster hits or is hit by. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity victim = event.getEntity();
        List<WitherSkeleton> own = minions.get(damager.getUniqueId());
        LivingEntity target = victim instanceof LivingEntity l ? l : null;
        if (own == null) {
            own = minions.get(victim.getUniqueId());
            target = damager instanceof LivingEntity l ? l : null;
        }
        if (own == null || target == null || own.contains(target)) return;
        for (WitherSkeleton minion : own) {
            minion.setTarget(target);
        }
    }
}
