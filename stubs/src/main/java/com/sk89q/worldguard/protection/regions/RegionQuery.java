// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.protection.regions;

import java.util.function.BiFunction;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;

// Answers flag questions for a location from the regions that contain it.
public class RegionQuery {
    private final BiFunction<Location, StateFlag, StateFlag.State> regionValue;

    // regionValue: the value the regions at a location set for a flag (DENY wins), or null.
    public RegionQuery(BiFunction<Location, StateFlag, StateFlag.State> regionValue) {
        this.regionValue = regionValue;
    }

    // True when every flag comes out ALLOW: a region's value, else the flag's default.
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        for (StateFlag flag : flags) {
            StateFlag.State value = regionValue.apply(location, flag);
            if ((value != null ? value : flag.getDefault()) != StateFlag.State.ALLOW) {
                return false;
            }
        }
        return true;
    }
}
