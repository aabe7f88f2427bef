/*
 * Immutable pair of cached JSON text and the millisecond time it was stored, as LocalStore builds
 * it from a row. Two entries are equal only when both the text and the time match, and hashCode
 * mixes the same two fields.
 */
package app.feed;

import java.util.Objects;

public final class CacheEntry {
    public final String json;
    public final long storedAt;

    public CacheEntry(String json, long storedAt) {
        this.json = json;
        this.storedAt = storedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheEntry)) {
            return false;
        }
        CacheEntry cacheEntry = (CacheEntry) obj;
        if (!Objects.equals(this.json, cacheEntry.json)) {
            return false;
        }
        if (this.storedAt == cacheEntry.storedAt) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.json.hashCode() * 31) + Long.hashCode(this.storedAt);
    }

    @Override
    public final String toString() {
        return "Entry(json=" + this.json + ", storedAt=" + this.storedAt + ")";
    }
}
