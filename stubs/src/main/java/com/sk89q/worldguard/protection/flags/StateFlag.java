// Stand-in for the WorldGuard/WorldEdit API (not the real WorldGuard): only the members PowerTrims calls.
package com.sk89q.worldguard.protection.flags;

// A flag that is ALLOW or DENY; without a region value it falls back to its default.
public class StateFlag extends Flag<StateFlag.State> {
    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    // ALLOW when made with default true, else null.
    public State getDefault() {
        return def ? State.ALLOW : null;
    }

    public enum State {
        ALLOW,
        DENY
    }
}
