// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

// The server-specific part of WorldGuard.
public interface WorldGuardPlatform {
    RegionContainer getRegionContainer();
}
