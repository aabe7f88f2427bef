/*
 * Fixed-size, mutable List<Integer> view of values from start (inclusive) to end (exclusive),
 * where index i maps to values[start + i]. Reads, set, searches and subList all translate through
 * that offset, and subList returns a new slice over the same array, so set writes through to the
 * array and to every slice sharing it. The size never changes, since set is the only mutator
 * overridden.
 */
package app.intlist;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class IntArraySlice extends AbstractList implements RandomAccess, Serializable {
    public final int end;
    public final int[] values;
    public final int start;

    /**
     * Arguments are stored unchecked; callers must keep 0 <= start <= end <= values.length.
     */
    public IntArraySlice(int start, int end, int[] values) {
        this.values = values;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean contains(Object obj) {
        int index;
        return (obj instanceof Integer) && (index = indexOf(obj)) != -1 && index >= 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two slices compare element by element through their own offsets, so slices at different
        // positions can be equal; any other object falls back to AbstractList's element-wise
        // comparison.
        if (obj instanceof IntArraySlice) {
            IntArraySlice other = (IntArraySlice) obj;
            int size = size();
            if (other.size() != size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (this.values[this.start + i] != other.values[other.start + i]) {
                    return false;
                }
            }
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public final Object get(int index) {
        Preconditions.checkElementIndex(index, size());
        return this.values[this.start + index];
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        // Iterates raw array indices start to end - 1, matching List.hashCode so equal lists of
        // Integers hash alike.
        for (int i = this.start; i < this.end; i++) {
            hash = (hash * 31) + this.values[i];
        }
        return hash;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int target = ((Integer) obj).intValue();
        int first = this.start;
        int found = -1;
        int i = first;
        while (true) {
            if (i >= this.end) {
                break;
            }
            if (this.values[i] == target) {
                found = i;
                break;
            }
            i++;
        }
        // Scanning forward makes the first match win; subtracting start turns the array index back
        // into a slice index, e.g. start 3 and a match at values[5] give 2.
        if (found >= 0) {
            return found - first;
        }
        return -1;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Integer)) {
            return -1;
        }
        int target = ((Integer) obj).intValue();
        int first = this.start;
        int found = -1;
        // Scans backwards from end - 1, so the last match wins.
        for (int i = this.end - 1; i >= first; i--) {
            if (this.values[i] == target) {
                found = i;
                break;
            }
        }
        if (found >= 0) {
            return found - first;
        }
        return -1;
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object set(int index, Object element) {
        // A non-Integer element throws ClassCastException, and getClass throws
        // NullPointerException for null before the array is written.
        Integer value = (Integer) element;
        Preconditions.checkElementIndex(index, size());
        int[] values = this.values;
        int position = this.start + index;
        int previous = values[position];
        value.getClass();
        values[position] = value;
        return Integer.valueOf(previous);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return this.end - this.start;
    }

    @Override // java.util.AbstractList, java.util.List
    public final List subList(int fromIndex, int toIndex) {
        // Requires 0 <= fromIndex <= toIndex <= size; an empty range returns an empty list, and
        // any other becomes a slice offset by start, e.g. start 2 and subList(1, 3) cover
        // values[3] and values[4].
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        if (fromIndex == toIndex) {
            return Collections.emptyList();
        }
        int first = this.start;
        return new IntArraySlice(fromIndex + first, first + toIndex, this.values);
    }

    @Override // java.util.AbstractCollection
    public final String toString() {
        StringBuilder sb = new StringBuilder(size() * 5);
        sb.append('[');
        int first = this.start;
        sb.append(this.values[first]);
        for (int i = first + 1; i < this.end; i++) {
            sb.append(", ");
            sb.append(this.values[i]);
        }
        sb.append(']');
        return sb.toString();
    }
}
