package e;

/**
 * Represents a version.
 *
 * Consists of three components: major, minor and patch.
 */
public final class a_2 implements Comparable<a_2> {
    public static final a_2 f = new a_2(1, 3, 72);

    private final int c;
    private final int d;
    private final int e_4;

    // major, minor and patch packed into one int for comparison
    private final int b;

    public a_2(int major, int minor, int patch) {
        this.c = major;
        this.d = minor;
        this.e_4 = patch;
        this.b = d(major, minor, patch);
    }

    private final int d(int major, int minor, int patch) {
        boolean inRange = (0 <= major ? major <= 255 : false) && (0 <= minor ? minor <= 255 : false) && (0 <= patch ? patch <= 255 : false);
        if (inRange == false) {
            String message = ("Version components are out of range: " + major + '.' + minor + '.' + patch);
            throw new IllegalArgumentException(message.toString());
        } else {
            return (major << 16) + (minor << 8) + patch;
        }
    }

     @Override
     public int compareTo(a_2 other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        return this.b - other.b;
    }

     public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            a_2 version = (a_2)(o instanceof a_2?o:null);
            return version != null?this.b == version.b:false;
        }
    }

     public int hashCode() {
        return this.b;
    }

     public String toString() {
        return c + "." + d + "." + e_4;
    }
}
