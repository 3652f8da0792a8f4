/*
 * Proxy for a native resolver built from a Config. Because it implements both resolver interfaces,
 * a single instance can be passed wherever either interface is expected. resolve hands one string
 * to native code and returns the answer or throws.
 */
package evbeto;

import go.Seq;

/**
 * Native resolver usable through both ixrator.Resolver and nkn.Resolver.
 */
public final class Resolver implements Seq.Proxy, ixrator.Resolver, nkn.Resolver {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Resolver(Config config) {
        this.refnum = __NewResolver(config);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps a native resolver that already exists, such as one produced by newResolver or
     * newDefaultResolvers.
     */
    Resolver(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewResolver(Config config);

    public native String resolve(String v) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Resolver)) {
            return false;
        }
        // Nothing is compared, so all Resolver instances are equal to one another.
        return true;
    }

    @Override public int hashCode() {
        // The hash of an empty array is always 1, which matches the blanket equality.
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Resolver").append("{");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Evbeto.touch(); }
}
