// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffectType;

public class StandInRegistry<T extends Keyed> implements Registry<T> {
    private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

    public StandInRegistry(List<? extends T> values) {
        for (T value : values) entries.put(value.getKey(), value);
    }

    @Override
    public T get(NamespacedKey key) {
        return entries.get(key);
    }

    @Override
    public Iterator<T> iterator() {
        return entries.values().iterator();
    }

    public static List<TrimPattern> trimPatterns() {
        return List.of(new StandInTrimPattern("sentry"), new StandInTrimPattern("dune"), new StandInTrimPattern("coast"),
                new StandInTrimPattern("wild"), new StandInTrimPattern("ward"), new StandInTrimPattern("eye"),
                new StandInTrimPattern("vex"), new StandInTrimPattern("tide"), new StandInTrimPattern("snout"),
                new StandInTrimPattern("rib"), new StandInTrimPattern("spire"), new StandInTrimPattern("wayfinder"),
                new StandInTrimPattern("shaper"), new StandInTrimPattern("silence"), new StandInTrimPattern("raiser"),
                new StandInTrimPattern("host"), new StandInTrimPattern("flow"), new StandInTrimPattern("bolt"));
    }

    public static List<PotionEffectType> effects() {
        List<PotionEffectType> effects = new ArrayList<>();
        for (java.lang.reflect.Field field : PotionEffectType.class.getFields()) {
            try {
                effects.add((PotionEffectType) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return effects;
    }

    public static List<TrimMaterial> trimMaterials() {
        return List.of(new StandInTrimMaterial("quartz"), new StandInTrimMaterial("iron"), new StandInTrimMaterial("netherite"),
                new StandInTrimMaterial("redstone"), new StandInTrimMaterial("copper"), new StandInTrimMaterial("gold"),
                new StandInTrimMaterial("emerald"), new StandInTrimMaterial("diamond"), new StandInTrimMaterial("lapis"),
                new StandInTrimMaterial("amethyst"));
    }
}
