/*
 * Pairs a Deferred string result with a mutable count of consumers. Equality and hashCode cover
 * both fields, so changing consumers changes the record's hash and makes it stop equaling a copy
 * taken before the change.
 */
package app.feed;

import java.util.Objects;

import kotlinx.coroutines.Deferred;

public final class FlightRecord {
    public final Deferred<String> deferred;
    /**
     * Starts at 0 in the constructor, and nothing in this class changes it.
     */
    public int consumers;

    public FlightRecord(Deferred<String> deferred) {
        this.deferred = deferred;
        this.consumers = 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FlightRecord)) {
            return false;
        }
        FlightRecord flightRecord = (FlightRecord) obj;
        if (!Objects.equals(this.deferred, flightRecord.deferred)) {
            return false;
        }
        if (this.consumers == flightRecord.consumers) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.deferred.hashCode() * 31) + Integer.hashCode(this.consumers);
    }

    @Override
    public final String toString() {
        return "Flight(deferred=" + this.deferred + ", consumers=" + this.consumers + ")";
    }
}
