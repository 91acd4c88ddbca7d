package divi.powerTrims.do_;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Ward: Protective Barrier. Gives the caster Absorption, Resistance and Fire Resistance for
 * ward.primary.barrier_duration ticks.
 */
public class WardAbility extends if_ {

    /** Builds the ability on the plug-in's shared services. */
    public WardAbility(JavaPlugin plugin, divi.powerTrims.if_.true_ checker, divi.powerTrims.case_.if_ config,
                       divi.powerTrims.if_.if_ castHandler, divi.powerTrims.if_.null_ gate) {
        super(plugin, checker, config, castHandler, gate);
    }

    @Override
    public TrimPattern if__4() {
        return TrimPattern.WARD;
    }

    @Override
    public String do__4() {
        return "Ward";
    }

    /** Raises the barrier when canCast allows, then starts the cooldown. */
    public void cast(Player player) {
        if (!canCast(player)) return;
        int ticks = config.new__2("ward.primary.barrier_duration");
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, ticks, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ticks, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, ticks, 0));
        checker.if__5(player, if__4(), config.byte__2("ward.primary.cooldown"), true);
    }
}
