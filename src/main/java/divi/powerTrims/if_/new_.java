package divi.powerTrims.if_;

import divi.powerTrims.goto_.if__2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

/**
 * Per-player snapshot cache keyed by UUID. A ConcurrentHashMap lets gets and puts come from any
 * thread.
 */
final class new_ {
    final Map<UUID, Entry> if__3 = new ConcurrentHashMap<>();

    static final class Entry {
        final NamespacedKey key;
        final boolean hasResolver;
        final for_ snapshot;

        Entry(NamespacedKey key, boolean hasResolver, for_ snapshot) {
            this.key = key;
            this.hasResolver = hasResolver;
            this.snapshot = snapshot;
        }
    }

    final for_ if__3(Player player, NamespacedKey tag, if__2 resolver) {
        UUID id = player.getUniqueId();
        Entry entry = if__3.get(id);
        boolean hasResolver = resolver != null;
        // A cached snapshot is reused only if it was taken with the same tag and resolver presence
        if (entry == null || entry.hasResolver != hasResolver
                || !java.util.Objects.equals(entry.key, tag)) {
            // A miss recaptures the snapshot and overwrites the entry. Only whether a resolver
            // exists is compared, so a different non-null resolver reuses the stored snapshot.
            for_ snap = for_.capture(player, tag, resolver);
            if__3.put(id, new Entry(tag, hasResolver, snap));
            return snap;
        }
        return entry.snapshot;
    }
}
