// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.flags.registry.SimpleFlagRegistry;

// The WorldGuard singleton. The stand-in sets a platform per server, and each platform starts a
// fresh flag registry, so servers in one JVM do not share flags.
public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private WorldGuardPlatform platform;
    private SimpleFlagRegistry flagRegistry = new SimpleFlagRegistry();

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(WorldGuardPlatform platform) {
        this.platform = platform;
        this.flagRegistry = new SimpleFlagRegistry();
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }
}
