// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.potion;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import standin.StandInPotionEffectType;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SLOWNESS = new StandInPotionEffectType("slowness");
    public static final PotionEffectType MINING_FATIGUE = new StandInPotionEffectType("mining_fatigue");
    public static final PotionEffectType JUMP_BOOST = new StandInPotionEffectType("jump_boost");
    public static final PotionEffectType REGENERATION = new StandInPotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new StandInPotionEffectType("resistance");
    public static final PotionEffectType WATER_BREATHING = new StandInPotionEffectType("water_breathing");
    public static final PotionEffectType WEAKNESS = new StandInPotionEffectType("weakness");
    public static final PotionEffectType POISON = new StandInPotionEffectType("poison");
    public static final PotionEffectType WITHER = new StandInPotionEffectType("wither");
    public static final PotionEffectType CONDUIT_POWER = new StandInPotionEffectType("conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = new StandInPotionEffectType("dolphins_grace");
    public static final PotionEffectType DARKNESS = new StandInPotionEffectType("darkness");
    public static final PotionEffectType STRENGTH = new StandInPotionEffectType("strength");
    public static final PotionEffectType SPEED = new StandInPotionEffectType("speed");
    public static final PotionEffectType BLINDNESS = new StandInPotionEffectType("blindness");
    public static final PotionEffectType INVISIBILITY = new StandInPotionEffectType("invisibility");
    public static final PotionEffectType NIGHT_VISION = new StandInPotionEffectType("night_vision");
    public static final PotionEffectType FIRE_RESISTANCE = new StandInPotionEffectType("fire_resistance");
    public static final PotionEffectType SLOW_FALLING = new StandInPotionEffectType("slow_falling");
    public static final PotionEffectType ABSORPTION = new StandInPotionEffectType("absorption");

    /** Whether an effect helps or harms its bearer. */
    public enum Category {
        BENEFICIAL, HARMFUL, NEUTRAL
    }

    public abstract String getName();

    public abstract Category getEffectCategory();

    @Override
    public abstract NamespacedKey getKey();

    @Override
    public String toString() {
        return getName().toUpperCase(Locale.ROOT);
    }
}
