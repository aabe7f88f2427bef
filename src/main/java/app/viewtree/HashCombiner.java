package app.viewtree;

/** One step of a data-class hashCode: adds a string field's hash, then multiplies. */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int combine(String value, int accumulated, int multiplier) {
        return (accumulated + value.hashCode()) * multiplier;
    }
}
