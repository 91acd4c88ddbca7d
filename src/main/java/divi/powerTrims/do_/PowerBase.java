package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;
import divi.powerTrims.if_.TrimHelper;
import divi.powerTrims.if_.TrimMixListener;
import divi.powerTrims.if_.TrimSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.util.Vector;

/**
 * Base of the armor-trim abilities of PowerTrimss: the pattern and name, the cast (gate, effect,
 * cooldown, mixing costs), the enemy filter and the low-health trigger.
 */
public abstract class PowerBase extends TrimAbility {

    /** The trust check area powers ask before they touch a player. */
    public interface Guard {
        /** True when the caster trusts the target, so the caster's powers spare it. */
        boolean isProtectedFrom(UUID caster, UUID target);
    }

    /** Spares the players each caster trusts. */
    protected final Guard guard;
    private final String name;
    private final TrimPattern pattern;
    private final Map<UUID, Long> lowHealthReadyAt = new HashMap<>();

    /** An ability named name (e.g. "Silence"), whose lowercase is its pattern and config key. */
    protected PowerBase(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate, String name) {
        super(plugin, plugin.getCooldownManager(), plugin.getTrustManager(), plugin.getConfigManager(), castHandler, gate);
        this.guard = relations::isTrusted;
        this.name = name;
        this.pattern = Registry.TRIM_PATTERN.get(NamespacedKey.minecraft(key()));
    }

    @Override
    public TrimPattern trimPattern() {
        return pattern;
    }

    @Override
    public String abilityName() {
        return name;
    }

    /** The config key: trims.<key>, abilities.<key>, <key>.primary.*. */
    protected final String key() {
        return name.toLowerCase();
    }

    /** Where the cooldown in milliseconds is configured. */
    public String cooldownPath() {
        return key() + ".primary.cooldown";
    }

    /** Does the ability's effect; false when nothing happened, so no cooldown starts. */
    protected abstract boolean activate(Player player);

    /**
     * Casts when the gate allows it: then a mixed set pays its hunger and cross cooldown and the
     * ability's cooldown starts.
     */
    public final void cast(Player player) {
        if (!canCast(player) || !checkAccess(player) || !activate(player)) return;
        TrimMixListener mixing = ((PowerTrimss) plugin).getMixingManager();
        if (mixing.enabled) {
            TrimSet mix = mixing.evaluateMix(player);
            mixing.applyHungerCost(player, mix);
            mixing.applyCrossCooldown(player, pattern, mix);
        }
        checker.startCooldown(player, pattern, config.getLong(cooldownPath()), true);
    }

    /** True for living entities other than the caster, except players the caster trusts. */
    protected final boolean isEnemy(Player caster, Entity entity) {
        return entity instanceof LivingEntity && !entity.equals(caster)
                && !(entity instanceof Player p && guard.isProtectedFrom(caster.getUniqueId(), p.getUniqueId()));
    }

    /** The caster's enemies within radius blocks. */
    protected final List<LivingEntity> enemiesNear(Player caster, double radius) {
        List<LivingEntity> enemies = new ArrayList<>();
        for (Entity entity : caster.getNearbyEntities(radius, radius, radius)) {
            if (isEnemy(caster, entity)) enemies.add((LivingEntity) entity);
        }
        return enemies;
    }

    /**
     * A push on the entity, strength blocks per tick horizontally away from origin (towards it when
     * negative), plus lift upwards.
     */
    protected static Vector push(Location origin, Entity entity, double strength, double lift) {
        Vector v = entity.getLocation().toVector().subtract(origin.toVector()).setY(0);
        return (v.lengthSquared() < 1e-6 ? v : v.normalize().multiply(strength)).setY(lift);
    }

    /**
     * For a low-health power: when the event takes a wearer of the full set from at least
     * {@code <key>.passive.trigger_health} to below it, runs the power once the damage is in,
     * unless its cooldown of cooldownMs still runs.
     */
    protected final void onLowHealth(EntityDamageEvent event, long cooldownMs, Consumer<Player> power) {
        if (!(event.getEntity() instanceof Player player) || !config.isTrimEnabled(key())) return;
        double trigger = config.getDouble(key() + ".passive.trigger_health");
        if (player.getHealth() < trigger) return;
        Bukkit.getScheduler().runTask(plugin, () -> {
            long now = System.currentTimeMillis();
            if (!player.isOnline() || player.getHealth() >= trigger || player.getHealth() <= 0
                    || !TrimHelper.hasTrimPattern(player, pattern)
                    || now < lowHealthReadyAt.getOrDefault(player.getUniqueId(), 0L)) return;
            lowHealthReadyAt.put(player.getUniqueId(), now + cooldownMs);
            power.accept(player);
        });
    }
}
