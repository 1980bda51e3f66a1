/*
 * Multiplies, rotates left by 15 bits and multiplies again; int overflow wraps as part of the
 * mixing.
 */
package hashing;

/** Spreads a hashCode's bits so nearby codes land in different buckets. */
public final class Hashes {
    private Hashes() {
    }

    public static int smear(int hashCode) {
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }
}
