package divi.powerTrims.do_;

import divi.powerTrims.PowerTrimss;
import divi.powerTrims.if_.OffhandToggles;
import divi.powerTrims.if_.TrimAbilities;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkeleton;

/**
 * Snout: Spectral Summons calls wither skeletons that live for a while and fight whoever attacks
 * the caster and whomever the caster attacks (see {@link MinionAbility}).
 */
public class SnoutAbility extends MinionAbility<WitherSkeleton> {

    public SnoutAbility(PowerTrimss plugin, TrimAbilities castHandler, OffhandToggles gate) {
        super(plugin, castHandler, gate, "Snout", WitherSkeleton.class, "Minion");
    }

    @Override
    protected boolean activate(Player player) {
        super.activate(player);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_HURT, 1f, 0.6f);
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation(), 30, 2, 1, 2);
        return true;
    }
}
