/*
 * Represents a three-part version that is ordered, compared and hashed by one packed number built
 * in the constructor, so instances with equal components are equal and hash alike. The static
 * field k holds the version from c_2.a, and toString joins the three parts with dots.
 */
package e;

public final class b_2 implements Comparable<b_2> {
    public static final a_2 l = new a_2(null);
    public static final b_2 k = c_2.a();

    private final int n;

    private final int o;

    private final int p;

    private final int m;

    public b_2(int major, int minor, int patch) {
        this.n = major;
        this.o = minor;
        this.p = patch;
        // Packing happens once here. Each component must lie in 0..255, or the constructor throws
        // IllegalArgumentException.
        this.m = c(major, minor, patch);
    }

    // Packs the three components into one comparable number.
    private final int c(int major, int minor, int patch) {
        boolean inRange = major >= 0 && 255 >= major
                && minor >= 0 && 255 >= minor
                && patch >= 0 && 255 >= patch;
        if (!inRange) {
            String message = "Version components are out of range: " + major + "." + minor + "." + patch;
            throw new IllegalArgumentException(message.toString());
        }
        // Example: 1.4.32 gives 65536 + 1024 + 32 = 66592. Each part fills its own 8 bits, so a
        // later part never outweighs an earlier one.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(b_2 other) {
        e.j.b.c_2.c(other, "other");
        // Packed values fit in 24 bits, so this subtraction cannot overflow an int.
        return this.m - other.m;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        b_2 otherVersion = (b_2) (!(other instanceof b_2) ? null : other);
        if (otherVersion != null) {
            return this.m == otherVersion.m;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.m;
    }

    @Override
    public String toString() {
        return n + "." + o + "." + p;
    }

    public static final class a_2 {
        private a_2() {
        }

        public a_2(e.j.b.a_2 marker) {
            this();
        }
    }
}
