/*
 * Proxy for a native error value built from a message string and two boolean flags. error,
 * temporary and timeout each query the native object directly. Ncp uses this type for its shared
 * package-level error values.
 */
package ncp;

import go.Seq;

public final class GenericError implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public GenericError(String msg, boolean temp, boolean timeout) {
        // Equivalent to Ncp.newGenericError, except that this wraps the result in a new proxy
        // right away.
        this.refnum = __NewGenericError(msg, temp, timeout);
        Seq.trackGoRef(refnum, this);
    }

    GenericError(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewGenericError(String msg, boolean temp, boolean timeout);

    public native String error();

    public native boolean temporary();

    public native boolean timeout();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GenericError)) {
            return false;
        }
        // No field is compared, so two errors with different messages still compare equal.
        return true;
    }

    @Override public int hashCode() {
        // The empty-array hash is always 1.
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GenericError").append("{");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Ncp.touch(); }
}
