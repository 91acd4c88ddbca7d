// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER, SOURCE_ONLY, ALWAYS
}
