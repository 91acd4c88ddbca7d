package divi.powerTrims.do_;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Flow: Jetpack. For up to flow.primary.duration ticks the caster flies where they look, paying
 * flow.primary.heart_cost_amount health at the start of every second; the flight ends early when
 * the caster cannot pay.
 */
public class FlowAbility extends if_ {

    private static final double SPEED = 1.0;

    /** Builds the ability on the plug-in's shared services. */
    public FlowAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.case_.if_ config,
                       divi.powerTrims.if_.if_ castHandler, divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.FLOW;
    }

    @Override
    public String do__4() {
        return "Flow";
    }

    /** Starts the flight when canCast allows, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        int duration = config.new__2("flow.primary.duration");
        double cost = config.try__2("flow.primary.heart_cost_amount");
        new BukkitRunnable() {
            int ticks;

            @Override
            public void run() {
                if (!player.isValid() || ticks >= duration || ticks % 20 == 0 && player.getHealth() <= cost) {
                    cancel();
                    return;
                }
                if (ticks % 20 == 0) player.setHealth(player.getHealth() - cost);
                player.setVelocity(player.getLocation().getDirection().multiply(SPEED));
                player.setFallDistance(0);
                ticks++;
            }
        }.runTaskTimer(plugin, 0, 1);
        checker.if__5(player, if__4(), config.byte__2("flow.primary.cooldown"), true);
    }
}
