package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.entity.Skeleton;

/** Rib: Summon Armored Warriors calls skeletons that fight for the caster (see {@link MinionAbility}). */
public class RibAbility extends MinionAbility<Skeleton> {

    public RibAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Rib", Skeleton.class, "Warrior");
    }
}
