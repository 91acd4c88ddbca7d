// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.protection.regions;

// The regions of every world; queries are made from it.
public abstract class RegionContainer {
    public abstract RegionQuery createQuery();
}
