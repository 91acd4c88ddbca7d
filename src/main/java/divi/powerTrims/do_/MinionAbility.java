package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.byte_.AttributeAccess;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;

/**
 * Base of the summoning abilities: {@code <key>.primary.minion_spawn_count} mobs of one kind around
 * the caster, with minion_health health and minion_damage attack damage, for minion_lifespan_ticks.
 * They turn on whoever their owner hits or is hit by, and never target the owner or the players
 * the owner trusts.
 */
public abstract class MinionAbility<T extends Mob> extends PowerBase {

    private final Class<T> type;
    private final String title;
    /** Each caster's living minions. */
    private final Map<UUID, List<T>> minions = new HashMap<>();

    /** Minions of the given type, named {@code "<owner>'s <title>"}. */
    protected MinionAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate,
                            String name, Class<T> type, String title) {
        super(plugin, castHandler, gate, name);
        this.type = type;
        this.title = title;
    }

    @Override
    protected boolean activate(Player player) {
        int count = config.getInt(key() + ".primary.minion_spawn_count");
        double health = config.getDouble(key() + ".primary.minion_health");
        double damage = config.getDouble(key() + ".primary.minion_damage");
        List<T> summoned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Location at = player.getLocation().add(2 * Math.cos(angle), 0, 2 * Math.sin(angle));
            summoned.add(player.getWorld().spawn(at, type, minion -> {
                AttributeAccess.maxHealth(minion).setBaseValue(health);
                minion.setHealth(health);
                AttributeAccess.attackDamage(minion).setBaseValue(damage);
                minion.setCustomName(player.getName() + "'s " + title);
            }));
        }
        minions.computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>()).addAll(summoned);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<T> own = minions.get(player.getUniqueId());
            if (own != null && own.removeAll(summoned) && own.isEmpty()) minions.remove(player.getUniqueId());
            summoned.forEach(Entity::remove);
        }, config.getInt(key() + ".primary.minion_lifespan_ticks"));
        return true;
    }

    /** Keeps minions off their owner and the owner's trusted players. */
    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetEvent event) {
        Entity target = event.getTarget();
        if (target == null) return;
        for (Map.Entry<UUID, List<T>> entry : minions.entrySet()) {
            if (entry.getValue().contains(event.getEntity()) && (entry.getKey().equals(target.getUniqueId())
                    || guard.isProtectedFrom(entry.getKey(), target.getUniqueId()))) {
                event.setCancelled(true);
            }
        }
    }

    /** Sends an owner's minions after whoever the owner hits (also with a projectile) or is hit by. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager() instanceof Projectile p && p.getShooter() instanceof Entity shooter
                ? shooter : event.getDamager();
        if (event.getEntity() instanceof LivingEntity victim) aim(damager.getUniqueId(), victim);
        if (damager instanceof LivingEntity attacker) aim(event.getEntity().getUniqueId(), attacker);
    }

    private void aim(UUID owner, LivingEntity target) {
        List<T> own = minions.get(owner);
        if (own == null || own.contains(target) || guard.isProtectedFrom(owner, target.getUniqueId())) return;
        for (T minion : own) minion.setTarget(target);
    }
}
