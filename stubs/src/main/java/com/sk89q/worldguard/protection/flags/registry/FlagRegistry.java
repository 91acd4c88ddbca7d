// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

// The flags known by name.
public interface FlagRegistry {
    void register(Flag<?> flag) throws FlagConflictException;

    Flag<?> get(String name);
}
