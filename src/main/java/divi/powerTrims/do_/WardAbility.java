/*
 * Gives the caster Absorption, Resistance and Fire Resistance, all lasting
 * ward.primary.barrier_duration ticks, and reports the cast as done each time.
 */
package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Ward: Protective Barrier gives the caster Absorption, Resistance and Fire Resistance for
 * ward.primary.barrier_duration ticks.
 */
public class WardAbility extends PowerBase {

    public WardAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Ward");
    }

    @Override
    protected boolean activate(Player player) {
        int ticks = config.getInt("ward.primary.barrier_duration");
        // Amplifiers count from 0, so Absorption and Resistance are level II and Fire Resistance
        // is level I.
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, ticks, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, ticks, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, ticks, 0));
        return true;
    }
}
