// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.trim.TrimPattern;

public final class StandInTrimPattern implements TrimPattern {
    private final NamespacedKey key;

    StandInTrimPattern(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
