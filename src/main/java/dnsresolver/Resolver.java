/*
 * Proxy for a native DNS resolver created from a Config. resolve passes one string to native code
 * and either returns the result or throws.
 */
package dnsresolver;

import go.Seq;

/**
 * Java wrapper around a native resolver, usable wherever ixrator.Resolver is expected.
 */
public final class Resolver implements Seq.Proxy, ixrator.Resolver {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Resolver(Config config) {
        // The Config goes to native code at creation time, and only the resulting reference number
        // is kept on the Java side.
        this.refnum = __NewResolver(config);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps an existing native resolver by its reference number, for example one returned by
     * newResolver.
     */
    Resolver(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewResolver(Config config);

    public native String resolve(String v) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Resolver)) {
            return false;
        }
        // No state is compared, so any two Resolver instances are equal, whatever native objects
        // they refer to.
        return true;
    }

    @Override public int hashCode() {
        // Hashing an empty array always gives 1, which keeps hashCode consistent with equals.
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Resolver").append("{");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Dnsresolver.touch(); }
}
