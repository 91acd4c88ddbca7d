/*
 * Guards teleports and velocity changes against bad input: each overload returns false for null
 * and true only when x, y and z are all finite, and for locations yaw, pitch and world are not
 * checked.
 */
package divi.powerTrims.if_;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public final class FiniteChecks {

    public static boolean isFinite(Location location) {
        if (location == null) {
            return false;
        }
        return Double.isFinite(location.getX())
                && Double.isFinite(location.getY())
                && Double.isFinite(location.getZ());
    }

    public static boolean isFinite(Vector vector) {
        if (vector == null) {
            return false;
        }
        return Double.isFinite(vector.getX())
                && Double.isFinite(vector.getY())
                && Double.isFinite(vector.getZ());
    }
}
