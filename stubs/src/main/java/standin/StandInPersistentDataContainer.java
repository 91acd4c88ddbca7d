// Stand-in server implementation (not the real server): PowerTrims runs against it in tests and at the console.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class StandInPersistentDataContainer implements PersistentDataContainer {
    private record Tag(PersistentDataType<?, ?> type, Object value) {
        @Override
        public String toString() {
            return value + " (" + type + ")";
        }
    }

    private final Map<NamespacedKey, Tag> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(Objects.requireNonNull(key, "key"), new Tag(type, Objects.requireNonNull(value, "value")));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        // Matches only the very same type object, and values are stored unconverted. The server
        // checks the stored primitive class instead, so another type with the same primitive
        // passes there but not here.
        Tag tag = values.get(key);
        return tag != null && tag.type == type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Tag tag = values.get(key);
        if (tag == null) return null;
        if (tag.type != type) throw new IllegalArgumentException("The value at " + key + " is a " + tag.type + ", not a " + type);
        return (C) tag.value;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer c = new StandInPersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInPersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
