package divi.powerTrims.do_;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Raiser: Shockwave. The caster leaps up; on landing, enemies within
 * raiser.primary.entity_pull_radius are pulled in, slowed and weakened, and players among them
 * cannot throw ender pearls for raiser.primary.pearl_cooldown_ticks.
 */
public class RaiserAbility extends if_ {

    private static final double LEAP = 1.0;
    private static final double PULL = 0.15;
    private static final int EFFECT_TICKS = 100;
    private static final int MAX_AIR_TICKS = 100;

    /** Builds the ability on the plug-in's shared services; relations spares trusted players. */
    public RaiserAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.if_.this_ relations,
                         divi.powerTrims.case_.if_ config, divi.powerTrims.if_.if_ castHandler,
                         divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, relations, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.RAISER;
    }

    @Override
    public String do__4() {
        return "Raiser";
    }

    /** Leaps when canCast allows and sends the shockwave on landing; starts the cooldown at once. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        player.setVelocity(new Vector(0, LEAP, 0));
        new BukkitRunnable() {
            int ticks;

            @Override
            public void run() {
                if (!player.isValid() || ticks++ >= MAX_AIR_TICKS) {
                    cancel();
                    return;
                }
                player.setFallDistance(0);
                if (ticks > 2 && player.isOnGround()) {
                    cancel();
                    shockwave(player);
                }
            }
        }.runTaskTimer(plugin, 1, 1);
        checker.if__5(player, if__4(), config.byte__2("raiser.primary.cooldown"), true);
    }

    private void shockwave(Player player) {
        double radius = config.try__2("raiser.primary.entity_pull_radius");
        int pearlTicks = config.new__2("raiser.primary.pearl_cooldown_ticks");
        for (Entity e : player.getNearbyEntities(radius, radius, radius)) {
            if (!(e instanceof LivingEntity target) || relations.if__6(player.getUniqueId(), e.getUniqueId())) continue;
            e.setVelocity(player.getLocation().toVector().subtract(e.getLocation().toVector()).multiply(PULL).setY(0.25));
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, EFFECT_TICKS, 1));
            target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, EFFECT_TICKS, 0));
            if (e instanceof HumanEntity human) human.setCooldown(Material.ENDER_PEARL, pearlTicks);
        }
    }
}
