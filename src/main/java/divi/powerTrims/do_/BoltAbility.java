package divi.powerTrims.do_;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;

/**
 * Bolt: Chain Lightning. Strikes the enemy the caster looks at, then jumps to the nearest enemy
 * not yet struck, up to bolt.primary.max_chains times.
 */
public class BoltAbility extends if_ {

    private static final double RANGE = 30;
    private static final double CHAIN_RADIUS = 6;

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public BoltAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                       divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                       divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.BOLT;
    }

    @Override
    public String do__4() {
        return "Bolt";
    }

    /** Strikes and chains when canCast allows and an enemy is in sight, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        Location eye = player.getEyeLocation();
        RayTraceResult hit = player.getWorld().rayTraceEntities(eye, eye.getDirection(), RANGE, 0.5, e -> isEnemy(player, e));
        if (hit == null) {
            divi.powerTrims.if_.goto_.do__3(player, "No target in sight.");
            return;
        }
        LivingEntity target = (LivingEntity) hit.getHitEntity();
        Set<Entity> struck = new HashSet<>();
        double damage = config.try__2("bolt.primary.initial_damage");
        int chains = config.new__2("bolt.primary.max_chains");
        while (target != null) {
            struck.add(target);
            target.getWorld().strikeLightningEffect(target.getLocation());
            LivingEntity next = chains-- > 0 ? nearestEnemy(player, target, struck) : null;
            target.damage(damage, player);
            damage = config.try__2("bolt.primary.subsequent_damage");
            target = next;
        }
        checker.if__5(player, if__4(), config.byte__2("bolt.primary.cooldown"), true);
    }

    private LivingEntity nearestEnemy(Player player, LivingEntity from, Set<Entity> struck) {
        LivingEntity nearest = null;
        for (Entity e : from.getNearbyEntities(CHAIN_RADIUS, CHAIN_RADIUS, CHAIN_RADIUS)) {
            if (struck.contains(e) || !isEnemy(player, e)) continue;
            if (nearest == null || e.getLocation().distanceSquared(from.getLocation())
                    < nearest.getLocation().distanceSquared(from.getLocation())) {
                nearest = (LivingEntity) e;
            }
        }
        return nearest;
    }

    private boolean isEnemy(Player player, Entity e) {
        return e instanceof LivingEntity && e != player && !relations.if__6(player.getUniqueId(), e.getUniqueId());
    }
}
