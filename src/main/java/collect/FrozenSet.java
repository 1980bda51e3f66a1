/*
 * Picks a power-of-two hash table size for an element count, starting from the smallest power of
 * two not below max(size, 2).
 */
package collect;

/** Hash-table sizing shared by the frozen collections. */
public final class FrozenSet {
    private FrozenSet() {
    }

    /** The smallest power of two above size that keeps the load at or under 0.7. */
    public static int chooseTableSize(int size) {
        int tableSize = Integer.highestOneBit(Math.max(size, 2) - 1) << 1;
        // Doubles while the load would pass 0.7: size 6 starts at 8, and 5.6 < 6 gives 16.
        while (tableSize * 0.7 < size) {
            tableSize <<= 1;
        }
        return tableSize;
    }
}
