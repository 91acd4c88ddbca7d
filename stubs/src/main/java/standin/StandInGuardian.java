// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;

public final class StandInGuardian extends StandInLivingEntity implements Guardian {
    private LivingEntity target;

    StandInGuardian(StandInWorld world, Location location) {
        super(world, location, EntityType.GUARDIAN);
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return super.toString() + (target != null ? " targeting " + target.getName() : "");
    }
}
