// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldedit.util;

// A position in WorldEdit's terms (the stand-in has one world, so no extent is kept).
public class Location {
    private final double x;
    private final double y;
    private final double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
