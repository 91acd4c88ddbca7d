// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.WitherSkeleton;

// A mob that keeps the target it is given; the stand-in runs no mob AI.
public class StandInMob extends StandInLivingEntity implements Mob {
    private LivingEntity target;

    StandInMob(StandInWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return super.toString() + (target != null ? " targeting " + target.getName() : "");
    }

    static final class Withered extends StandInMob implements WitherSkeleton {
        Withered(StandInWorld world, Location location) {
            super(world, location, EntityType.WITHER_SKELETON);
        }
    }

    static final class Skeletons extends StandInMob implements Skeleton {
        Skeletons(StandInWorld world, Location location) {
            super(world, location, EntityType.SKELETON);
        }
    }
}
