// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.Locale;
import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionEffectType;

public final class StandInPotionEffectType extends PotionEffectType {
    private final NamespacedKey key;

    public StandInPotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public String getName() {
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
