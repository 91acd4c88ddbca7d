// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public final class StandInArmorStand extends StandInLivingEntity implements ArmorStand {
    StandInArmorStand(StandInWorld world, Location location) {
        super(world, location, EntityType.ARMOR_STAND);
    }
}
