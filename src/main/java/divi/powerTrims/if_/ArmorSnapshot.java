/*
 * Reads a player's armor slots once and condenses them into per-slot records, a count of worn
 * pieces per trim key, the first pattern seen for each key, and five all-pieces flags. capture
 * builds everything in one pass, and the query methods then combine the flags: singlePattern feeds
 * matchesSingle, which feeds canApply. The lists and maps are wrapped unmodifiable, so the
 * snapshot's contents do not change after capture.
 */
package divi.powerTrims.if_;

import divi.powerTrims.goto_.TrimItemKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataType;

final class ArmorSnapshot {
    private final List<ArmorPiece> pieces;
    /**
     * Ordered by first appearance; e.g. a helmet and chestplate with key A and leggings with key B
     * give {A=2, B=1}.
     */
    final Map<NamespacedKey, Integer> counts;
    final Map<NamespacedKey, TrimPattern> patterns;
    private final boolean allFilled;
    final boolean allTrimmed;
    final boolean allTagged;
    private final boolean allAllowed;
    private final boolean allConsistent;

    private ArmorSnapshot(List<ArmorPiece> pieces, Map<NamespacedKey, Integer> counts,
                          Map<NamespacedKey, TrimPattern> patterns,
                          boolean allFilled, boolean allTrimmed, boolean allTagged,
                          boolean allAllowed, boolean allConsistent) {
        this.pieces = pieces;
        this.counts = counts;
        this.patterns = patterns;
        this.allFilled = allFilled;
        this.allTrimmed = allTrimmed;
        this.allTagged = allTagged;
        this.allAllowed = allAllowed;
        this.allConsistent = allConsistent;
    }

    static ArmorSnapshot capture(Player player, NamespacedKey tag, TrimItemKeys resolver) {
        ItemStack[] contents = player.getInventory().getArmorContents();
        List<ArmorPiece> pieces = new ArrayList<>(contents.length);
        Map<NamespacedKey, Integer> counts = new LinkedHashMap<>();
        Map<NamespacedKey, TrimPattern> patterns = new LinkedHashMap<>();
        boolean allFilled = true, allTrimmed = true, allTagged = true;
        boolean allAllowed = true, allConsistent = true;
        ArmorPiece piece;
        for (ItemStack item : contents) {
            // An empty slot clears all five flags at once, which rules out both a full set and
            // canApply, while its piece is still added so there stays one entry per slot.
            if (item == null || item.getType() == Material.AIR) {
                allFilled = false;
                allTrimmed = false;
                allTagged = false;
                allAllowed = false;
                allConsistent = false;
                piece = new ArmorPiece(item, false, null, null, false, false, null, null);
            } else {
                TrimPattern pattern = TrimHelper.getTrimPattern(item);
                NamespacedKey patternKey = TrimHelper.keyOf(pattern);
                ItemMeta meta = item.getItemMeta();
                boolean tagged = tag != null && meta != null
                        && meta.getPersistentDataContainer().has(tag, PersistentDataType.BYTE);
                // With no resolver no piece counts as awakened, so allAllowed and allConsistent end
                // false whenever any armor is worn.
                boolean awakened = resolver != null && resolver.isAwakened(item);
                TrimPattern resolved = resolver != null ? resolver.getTrimPattern(item) : null;
                NamespacedKey resolvedKey = TrimHelper.keyOf(resolved);
                piece = new ArmorPiece(item, true, pattern, patternKey, tagged, awakened,
                        resolved, resolvedKey);
                if (patternKey != null) {
                    counts.merge(patternKey, 1, Integer::sum);
                    // putIfAbsent keeps the pattern object from the first piece seen with this
                    // key.
                    patterns.putIfAbsent(patternKey, pattern);
                } else {
                    // An untrimmed piece adds nothing to counts, so a set must also be judged by
                    // allTrimmed and not by counts alone.
                    allTrimmed = false;
                    allConsistent = false;
                }
                if (!tagged) allTagged = false;
                // A piece that is not awakened is inconsistent outright. One that passes must
                // also pass TrimHelper.keysEqual on its worn and resolved keys.
                if (!awakened) {
                    allAllowed = false;
                    allConsistent = false;
                } else if (!TrimHelper.keysEqual(patternKey, resolvedKey)) {
                    allConsistent = false;
                }
            }
            pieces.add(piece);
        }
        return new ArmorSnapshot(Collections.unmodifiableList(pieces),
                Collections.unmodifiableMap(counts), Collections.unmodifiableMap(patterns),
                allFilled, allTrimmed, allTagged, allAllowed, allConsistent);
    }

    /**
     * Returns a pattern only when every slot holds a trimmed piece and all share one key: {A=4}
     * gives A, while {A=3, B=1} or any empty slot gives null.
     */
    final TrimPattern singlePattern() {
        if (allTrimmed && counts.size() == 1) {
            return patterns.values().iterator().next();
        }
        return null;
    }

    final boolean matchesSingle(TrimPattern pattern) {
        return TrimHelper.keysEqual(TrimHelper.keyOf(singlePattern()), TrimHelper.keyOf(pattern));
    }

    /**
     * Needs the argument's key to match the single worn pattern, and every piece awakened with its
     * worn and resolved keys agreeing.
     */
    final boolean canApply(TrimPattern pattern) {
        return matchesSingle(pattern) && allAllowed && allConsistent;
    }

    /**
     * Unlike canApply this asks for no single pattern, so a mixed set such as {A=2, B=2} can pass
     * here.
     */
    final boolean isFullSet() {
        return allFilled && allTrimmed && allAllowed && allConsistent;
    }

    /**
     * Every recorded piece, empty slots included, must pass ArmorPiece.ownedBy, so a slot whose
     * item is null makes the result false.
     */
    boolean belongsTo(UUID ownerId, TrimItemKeys resolver) {
        if (ownerId == null || resolver == null) {
            return false;
        }
        for (ArmorPiece armorPiece : this.pieces) {
            if (!armorPiece.ownedBy(ownerId, resolver)) {
                return false;
            }
        }
        return true;
    }
}
