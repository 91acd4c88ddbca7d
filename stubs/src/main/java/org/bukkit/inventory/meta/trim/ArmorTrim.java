// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        // A null material or pattern throws NullPointerException here, whereas Bukkit throws
        // IllegalArgumentException.
        this.material = Objects.requireNonNull(material, "Material cannot be null");
        this.pattern = Objects.requireNonNull(pattern, "Pattern cannot be null");
    }

    public TrimPattern getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArmorTrim t && t.material.equals(material) && t.pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, pattern);
    }

    @Override
    public String toString() {
        return pattern.getKey().getKey() + "/" + material.getKey().getKey();
    }
}
