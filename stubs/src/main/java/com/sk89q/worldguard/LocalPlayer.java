// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard;

// A player as WorldGuard sees it.
public interface LocalPlayer {
    String getName();
}
