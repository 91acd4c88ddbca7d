// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

// Converts Bukkit values to WorldEdit ones.
public class BukkitAdapter {
    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getX(), location.getY(), location.getZ());
    }
}
