/*
 * A LinkedHashMap from String keys to ShelfState values that holds at most 12 entries. Lookups,
 * removals and contains checks with a key or value of another type return null, false or the
 * default without touching the map. Each insert that takes the size past 12 drops the eldest
 * entry.
 */
package app.feed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecentItemsMap extends LinkedHashMap {
    @Override
    public final boolean containsValue(Object value) {
        if (value instanceof ShelfState) {
            return super.containsValue(value);
        }
        return false;
    }

    @Override
    public final Object get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return (ShelfState) super.get(key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        }
        // The default is cast to ShelfState, so it must be a ShelfState or null.
        return (ShelfState) super.getOrDefault(key, (ShelfState) defaultValue);
    }

    @Override
    public final Object remove(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return (ShelfState) super.remove(key);
    }

    // Caps the map at 12 entries by dropping the eldest one
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        // With accessOrder true the eldest is the least recently accessed entry, and otherwise it
        // is the first inserted. Adding a 13th key removes the eldest and leaves 12.
        return super.size() > 12;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        if (value instanceof ShelfState) {
            return super.remove(key, value);
        }
        return false;
    }

    @Override
    public final boolean containsKey(Object key) {
        if (key instanceof String) {
            return super.containsKey(key);
        }
        return false;
    }

    public RecentItemsMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
