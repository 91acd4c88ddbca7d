// Stand-in for the Paper server API (not the real server): only the members PowerTrims calls.
package org.bukkit;

import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.potion.PotionEffectType;
import standin.StandInRegistry;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<TrimPattern> TRIM_PATTERN = new StandInRegistry<>(StandInRegistry.trimPatterns());
    Registry<TrimMaterial> TRIM_MATERIAL = new StandInRegistry<>(StandInRegistry.trimMaterials());

    Registry<PotionEffectType> EFFECT = new StandInRegistry<>(StandInRegistry.effects());
    T get(NamespacedKey key);
}
