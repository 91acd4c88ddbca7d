// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

// The stand-in WorldGuard platform: cuboid regions of the one world, each with flag values by name.
public final class StandInWorldGuard extends RegionContainer implements WorldGuardPlatform {
    private final List<Region> regions = new CopyOnWriteArrayList<>();

    record Region(String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Map<String, StateFlag.State> flags) {
        boolean contains(Location at) {
            int x = (int) Math.floor(at.getX()), y = (int) Math.floor(at.getY()), z = (int) Math.floor(at.getZ());
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    void add(Region region) {
        regions.removeIf(r -> r.name().equalsIgnoreCase(region.name()));
        regions.add(region);
    }

    @Override
    public RegionContainer getRegionContainer() {
        return this;
    }

    @Override
    public RegionQuery createQuery() {
        return new RegionQuery(this::value);
    }

    // The value the regions at that point set for the flag: DENY wins over ALLOW; null when none sets it.
    private StateFlag.State value(Location at, StateFlag flag) {
        StateFlag.State result = null;
        for (Region region : regions) {
            StateFlag.State value = region.contains(at) ? region.flags().get(flag.getName()) : null;
            if (value == StateFlag.State.DENY) {
                return value;
            }
            if (value != null) {
                result = value;
            }
        }
        return result;
    }
}
