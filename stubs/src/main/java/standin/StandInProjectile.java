// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.projectiles.ProjectileSource;

public class StandInProjectile extends StandInEntity implements org.bukkit.entity.Projectile {
    private ProjectileSource shooter;

    StandInProjectile(StandInWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    double width() {
        return 0.25;
    }

    /**
     * Fixed at 0.25 for both kinds, though a vanilla spectral arrow measures 0.5.
     */
    @Override
    public double getHeight() {
        return 0.25;
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
    }

    static final class Pearl extends StandInProjectile implements EnderPearl {
        Pearl(StandInWorld world, Location location) {
            super(world, location, EntityType.ENDER_PEARL);
        }
    }

    static final class Spectral extends StandInProjectile implements SpectralArrow {
        Spectral(StandInWorld world, Location location) {
            super(world, location, EntityType.SPECTRAL_ARROW);
        }
    }
}
