/*
 * Base for maps that cannot change after building, with a Builder that appends key/value pairs to
 * one flat array and grows it as needed.
 */
package collect;

import java.util.AbstractMap;
import java.util.Arrays;

/** A map that cannot change once built; Builder collects the key/value pairs. */
public abstract class FrozenMap<K, V> extends AbstractMap<K, V> {

    /** entries holds the pairs flat: key at 2i, value at 2i+1. */
    public static final class Builder<K, V> {
        public int size;
        public Object[] entries;

        public Builder(int expectedSize) {
            entries = new Object[expectedSize * 2];
        }

        public Builder<K, V> put(K key, V value) {
            // When the next pair does not fit, the array grows to twice the new pair count. With 3
            // pairs filling length 6, the fourth put copies to length 16. Duplicate keys are
            // appended, not replaced.
            if (entries.length < (size + 1) * 2) {
                entries = Arrays.copyOf(entries, (size + 1) * 4);
            }
            entries[size * 2] = key;
            entries[size * 2 + 1] = value;
            size++;
            return this;
        }
    }
}
