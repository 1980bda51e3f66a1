/*
 * Read-only map over a flat key/value array like the one FrozenMap.Builder fills. get either scans
 * the pairs or probes a hash index of key positions, and entrySet copies the pairs in their stored
 * order.
 */
package collect;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import hashing.Hashes;

/**
 * FrozenMap over the flat pair array. table is an open-addressing index of key positions
 * (-1 = empty, probed from Hashes.smear of the key); a null table means a linear scan.
 */
public final class ArrayFrozenMap<K, V> extends FrozenMap<K, V> {
    /**
     * EMPTY has no index and a size of 0, so get scans nothing and returns null.
     */
    public static final FrozenMap<Object, Object> EMPTY = new ArrayFrozenMap<>(null, new Object[0], 0);

    private final int[] table;
    private final Object[] entries;
    private final int size;

    public ArrayFrozenMap(int[] table, Object[] entries, int size) {
        this.table = table;
        this.entries = entries;
        this.size = size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // A null key is never looked up and always gives null.
        if (key == null) {
            return null;
        }
        if (table == null) {
            for (int i = 0; i < size; i++) {
                if (entries[2 * i].equals(key)) {
                    return (V) entries[2 * i + 1];
                }
            }
            return null;
        }
        // Linear probing from the smeared hash. The mask needs a power-of-two table length, and
        // the table must keep at least one -1 slot so that a missing key ends the loop.
        for (int bucket = Hashes.smear(key.hashCode()); ; bucket++) {
            int index = table[bucket & (table.length - 1)];
            if (index == -1) {
                return null;
            }
            if (entries[index].equals(key)) {
                // Stored indexes are key positions and are always even, so index ^ 1 is the value
                // slot beside the key; for example, 6 gives 7.
                return (V) entries[index ^ 1];
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Entry<K, V>> entrySet() {
        // A LinkedHashSet keeps the pairs in array order. The set is rebuilt on every call.
        Set<Entry<K, V>> set = new LinkedHashSet<>();
        for (int i = 0; i < size; i++) {
            set.add(new SimpleImmutableEntry<>((K) entries[2 * i], (V) entries[2 * i + 1]));
        }
        return Collections.unmodifiableSet(set);
    }
}
