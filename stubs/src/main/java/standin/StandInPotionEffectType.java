// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.Locale;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionEffectType;

public final class StandInPotionEffectType extends PotionEffectType {
    private static final Set<String> HARMFUL = Set.of("slowness", "mining_fatigue", "instant_damage", "nausea", "blindness",
            "hunger", "weakness", "poison", "wither", "levitation", "unluck", "darkness");
    private final NamespacedKey key;

    public StandInPotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public String getName() {
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    /**
     * Never gives NEUTRAL, which the real server reports for some effects.
     */
    @Override
    public Category getEffectCategory() {
        return HARMFUL.contains(key.getKey()) ? Category.HARMFUL : Category.BENEFICIAL;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
