// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Skeleton;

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
    public LivingEntity getTarget() {
        return target;
    }

    static final class Skeletons extends StandInMob implements Skeleton {
        Skeletons(StandInWorld world, Location location) {
            super(world, location, EntityType.SKELETON);
        }
    }
}
