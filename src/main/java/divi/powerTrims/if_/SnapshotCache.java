/*
 * Keeps one ArmorSnapshot per player UUID and hands it back on later calls, capturing a new one
 * only when no entry exists or the stored entry was made with a different tag or resolver
 * presence. The concurrent map makes each single get and put thread-safe.
 */
package divi.powerTrims.if_;

import divi.powerTrims.goto_.TrimItemKeys;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

final class SnapshotCache {
    final Map<UUID, Entry> entries = new ConcurrentHashMap<>();

    static final class Entry {
        final NamespacedKey key;
        /**
         * Only whether a resolver was given is recorded, so two different resolvers share one
         * cached snapshot.
         */
        final boolean hasResolver;
        final ArmorSnapshot snapshot;

        Entry(NamespacedKey key, boolean hasResolver, ArmorSnapshot snapshot) {
            this.key = key;
            this.hasResolver = hasResolver;
            this.snapshot = snapshot;
        }
    }

    final ArmorSnapshot snapshot(Player player, NamespacedKey tag, TrimItemKeys resolver) {
        UUID id = player.getUniqueId();
        Entry entry = entries.get(id);
        boolean hasResolver = resolver != null;
        // A cached snapshot is reused only if it was taken with the same tag and resolver presence
        if (entry == null || entry.hasResolver != hasResolver
                || !Objects.equals(entry.key, tag)) {
            ArmorSnapshot snap = ArmorSnapshot.capture(player, tag, resolver);
            entries.put(id, new Entry(tag, hasResolver, snap));
            return snap;
        }
        return entry.snapshot;
    }
}
