// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard;

// A player as WorldGuard sees it (the stand-in's regions have no members, so nothing is asked of it).
public interface LocalPlayer {
}
