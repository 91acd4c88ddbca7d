/*
 * Holds one armor slot as ArmorSnapshot.capture read it: the worn trim pattern and its key,
 * whether the item carries the tag, whether the resolver reports it awakened, and the pattern and
 * key the resolver gives for it. Ownership alone is computed later, through ownedBy.
 */
package divi.powerTrims.if_;

import divi.powerTrims.goto_.TrimItemKeys;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.trim.TrimPattern;

final class ArmorPiece {
    private final ItemStack item;
    /**
     * False for an empty or air slot, in which case every pattern and key is null and every flag
     * false.
     */
    final boolean present;
    final TrimPattern pattern;
    final NamespacedKey patternKey;
    final boolean tagged;
    final boolean awakened;
    private final TrimPattern resolvedPattern;
    final NamespacedKey resolvedKey;

    ArmorPiece(ItemStack item, boolean present, TrimPattern pattern, NamespacedKey patternKey,
               boolean tagged, boolean awakened, TrimPattern resolvedPattern,
               NamespacedKey resolvedKey) {
        this.item = item;
        this.present = present;
        this.pattern = pattern;
        this.patternKey = patternKey;
        this.tagged = tagged;
        this.awakened = awakened;
        this.resolvedPattern = resolvedPattern;
        this.resolvedKey = resolvedKey;
    }

    /**
     * Ownership is checked against the stored item through the resolver at call time, not taken
     * from awakened. A null item is never owned.
     */
    final boolean ownedBy(UUID ownerId, TrimItemKeys resolver) {
        return item != null && ownerId != null && resolver != null
                && resolver.isOwnedBy(item, ownerId);
    }
}
