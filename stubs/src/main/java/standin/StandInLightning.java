// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;

public final class StandInLightning extends StandInEntity implements LightningStrike {
    StandInLightning(StandInWorld world, Location location) {
        super(world, location, EntityType.LIGHTNING_BOLT);
    }

    @Override
    boolean hasPhysics() {
        return false;
    }
}
