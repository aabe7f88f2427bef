/*
 * Value wrapper around an int array: equality compares size, then each element in order, hashCode
 * folds the elements with the List-style 31 multiplier, and toString prints them as [a, b, c]. The
 * constructor stores the array as given, without copying, so later writes to it by the caller show
 * through.
 */
package app.intlist;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public final class ImmutableIntArray implements Serializable {
    public static final ImmutableIntArray EMPTY;
    public final int size;
    public final int[] values;

    static {
        // Shared empty instance: size 0 makes toString return "[]" and hashCode return 1.
        EMPTY = new ImmutableIntArray(new int[0]);
    }

    public ImmutableIntArray(int[] values) {
        this.values = values;
        this.size = values.length;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImmutableIntArray)) {
            return false;
        }
        ImmutableIntArray other = (ImmutableIntArray) obj;
        int otherSize = other.size;
        int count = this.size;
        if (count != otherSize) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Preconditions.checkElementIndex(i, count);
            int value = this.values[i];
            Preconditions.checkElementIndex(i, other.size);
            int otherValue = other.values[i];
            if (value != otherValue) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same formula as List.hashCode over boxed Integers, so [1, 2] gives (31 * 1 + 1) * 31 + 2
        // = 994.
        int hash = 1;
        for (int i = 0; i < this.size; i++) {
            hash = (hash * 31) + this.values[i];
        }
        return hash;
    }

    @Override
    public final String toString() {
        int count = this.size;
        if (count == 0) {
            return "[]";
        }
        // Capacity guess of five chars per element; StringBuilder grows if more are needed.
        StringBuilder sb = new StringBuilder(count * 5);
        sb.append('[');
        int[] values = this.values;
        sb.append(values[0]);
        for (int i = 1; i < count; i++) {
            sb.append(", ");
            sb.append(values[i]);
        }
        sb.append(']');
        return sb.toString();
    }
}
