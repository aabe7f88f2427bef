/*
 * Holds the identifiers for one playback request (play id, request time, origin properties, mode
 * and trigger) and tags analytics events with them. It behaves as a value object: equals and
 * hashCode use all five fields, and toString lists them.
 */
package app.feed;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import app.viewtree.HashCombiner;

public final class PlayTrace {
    public final Map origin;

    public final String playId;

    public final String mode;

    public final long requestedAt;
    public final String trigger;

    public PlayTrace(String playId, long requestedAt, Map origin, String mode, String trigger) {
        Intrinsics.checkNotNullParameter(playId, "playId");
        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        this.playId = playId;
        this.requestedAt = requestedAt;
        this.origin = origin;
        this.mode = mode;
        this.trigger = trigger;
    }

    public final void sendEvent(String event, Map props) {
        Intrinsics.checkNotNullParameter(props, "props");
        // Layers maps so that, on duplicate keys, later entries replace earlier ones: origin
        // first, then play_id, mode and trigger, then props. A props entry named mode therefore
        // overrides the trace's mode, and an origin entry named play_id is replaced by playId.
        Analytics.INSTANCE.track(event, MapsKt.plus(MapsKt.plus(this.origin, MapsKt.mapOf(new Pair("play_id", this.playId), new Pair("mode", this.mode), new Pair("trigger", this.trigger))), props));
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayTrace)) {
            return false;
        }
        PlayTrace trace = (PlayTrace) other;
        if (!Intrinsics.areEqual(this.playId, trace.playId) || this.requestedAt != trace.requestedAt || !Intrinsics.areEqual(this.origin, trace.origin) || !Intrinsics.areEqual(this.mode, trace.mode) || !Intrinsics.areEqual(this.trigger, trace.trigger)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = this.playId.hashCode() * 31;
        // The long timestamp is folded to 32 bits by XOR of its high and low halves before it
        // joins the running hash.
        long time = this.requestedAt;
        return this.trigger.hashCode() + HashCombiner.combine(this.mode, (this.origin.hashCode() + (hash + ((int) (time ^ (time >>> 32)))) * 31) * 31, 31);
    }

    public final String toString() {
        return "MobilePlayTrace(playId=" + this.playId + ", requestedAt=" + this.requestedAt + ", origin=" + this.origin + ", mode=" + this.mode + ", trigger=" + this.trigger + ")";
    }
}
