/*
 * Immutable version value made of major, minor and patch parts, each 0 to 255, which the
 * constructor checks and packs into one int. That packed int alone drives ordering, equality and
 * the hash code, so two instances with the same three parts are equal and order by major, then
 * minor, then patch. CURRENT is a fixed instance built the same way.
 */
package e;

/**
 * Represents a version.
 *
 * Consists of three components: major, minor and patch.
 */
public final class KotlinVersion implements Comparable<KotlinVersion> {
    public static final KotlinVersion CURRENT = new KotlinVersion(1, 3, 72);

    private final int major;
    private final int minor;
    private final int patch;

    // major, minor and patch packed into one int for comparison
    private final int version;

    public KotlinVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // Computed last, after the fields are set; out-of-range input throws here, so no instance
        // with bad parts can exist.
        this.version = versionOf(major, minor, patch);
    }

    private final int versionOf(int major, int minor, int patch) {
        // Each part must fit in 8 bits, so the shifts below cannot overlap; -1 or 256 in any part
        // is rejected.
        boolean inRange = (0 <= major ? major <= 255 : false) && (0 <= minor ? minor <= 255 : false) && (0 <= patch ? patch <= 255 : false);
        if (inRange == false) {
            String message = ("Version components are out of range: " + major + '.' + minor + '.' + patch);
            throw new IllegalArgumentException(message.toString());
        } else {
            // Example: 1, 3, 72 gives 65536 + 768 + 72 = 66376.
            return (major << 16) + (minor << 8) + patch;
        }
    }

     @Override
     public int compareTo(KotlinVersion other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        // Both packed values lie between 0 and 16777215, so the subtraction cannot overflow and
        // its sign gives the order.
        return this.version - other.version;
    }

     public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            KotlinVersion other = (KotlinVersion)(o instanceof KotlinVersion?o:null);
            // Compares only the packed value, matching compareTo and hashCode.
            return other != null?this.version == other.version:false;
        }
    }

     public int hashCode() {
        return this.version;
    }

     public String toString() {
        return major + "." + minor + "." + patch;
    }
}
