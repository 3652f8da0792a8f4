/*
 * Java handle for a Go-side amount parsed from a string and addressed by refnum. string() returns
 * its text form, which toString also returns, and getData() returns it as a long.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

public final
class Amount implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Amount(String from) {
        // Parsing happens on the native side, and the refnum it returns is then tracked against
        // this proxy.
        this.refnum = __NewAmount(from);
        Seq.trackGoRef(refnum, this);
    }

    Amount(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewAmount(String from);

    public native String string();

    public native long getData();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Amount)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        return string();
    }
}
