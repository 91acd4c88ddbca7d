package divi.powerTrims.do_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

/**
 * Rib: Summon Armored Warriors. Summons rib.primary.minion_spawn_count skeletons around the
 * caster, each with rib.primary.minion_health health and rib.primary.minion_damage attack damage,
 * for rib.primary.minion_lifespan_ticks. They never target their owner or the owner's trusted
 * players, and turn on whoever the owner hits or is hit by.
 */
public class RibAbility extends if_ {

    private final Map<UUID, List<Mob>> minions = new HashMap<>();

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public RibAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                      divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                      divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.RIB;
    }

    @Override
    public String do__4() {
        return "Rib";
    }

    /** Summons the warriors when canCast allows, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        int count = config.new__2("rib.primary.minion_spawn_count");
        double health = config.try__2("rib.primary.minion_health");
        double damage = config.try__2("rib.primary.minion_damage");
        List<Mob> summoned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Location at = player.getLocation().add(new Vector(Math.cos(angle) * 2, 0, Math.sin(angle) * 2));
            Skeleton minion = player.getWorld().spawn(at, Skeleton.class, s -> {
                s.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
                s.setHealth(health);
                s.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(damage);
                s.setCustomName(player.getName() + "'s Warrior");
                s.setRemoveWhenFarAway(false);
            });
            summoned.add(minion);
        }
        minions.computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>()).addAll(summoned);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            summoned.forEach(Entity::remove);
            List<Mob> left = minions.get(player.getUniqueId());
            if (left != null && left.removeAll(summoned) && left.isEmpty()) minions.remove(player.getUniqueId());
        }, config.new__2("rib.primary.minion_lifespan_ticks"));
        checker.if__5(player, if__4(), config.byte__2("rib.primary.cooldown"), true);
    }

    /** Keeps warriors off their owner and the owner's trusted players. */
    @EventHandler
    public void onTarget(EntityTargetEvent event) {
        UUID owner = ownerOf(event.getEntity());
        if (owner != null && event.getTarget() != null && (owner.equals(event.getTarget().getUniqueId())
                || relations.if__6(owner, event.getTarget().getUniqueId()))) {
            event.setCancelled(true);
        }
    }

    /** Sends an owner's warriors at whoever the owner hits or is hit by. */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager() instanceof Projectile p && p.getShooter() instanceof Entity shooter
                ? shooter : event.getDamager();
        if (damager instanceof Player owner && event.getEntity() instanceof LivingEntity target) {
            aim(owner.getUniqueId(), target);
        }
        if (event.getEntity() instanceof Player owner && damager instanceof LivingEntity attacker) {
            aim(owner.getUniqueId(), attacker);
        }
    }

    private void aim(UUID owner, LivingEntity target) {
        List<Mob> own = minions.get(owner);
        if (own == null || own.contains(target) || relations.if__6(owner, target.getUniqueId())) return;
        for (Mob minion : own) minion.setTarget(target);
    }

    private UUID ownerOf(Entity entity) {
        for (Map.Entry<UUID, List<Mob>> entry : minions.entrySet()) {
            if (entry.getValue().contains(entity)) return entry.getKey();
        }
        return null;
    }
}
