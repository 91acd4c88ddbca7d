package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Flow: Jetpack. For up to flow.primary.duration ticks the caster flies where they look, paying
 * flow.primary.heart_cost_amount health at the start of every second; the flight ends early when
 * the caster cannot pay.
 */
public class FlowAbility extends PowerBase {

    private static final double SPEED = 1.0;

    public FlowAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Flow");
    }

    @Override
    protected boolean activate(Player player) {
        int duration = config.getInt("flow.primary.duration");
        double cost = config.getDouble("flow.primary.heart_cost_amount");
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
        return true;
    }
}
