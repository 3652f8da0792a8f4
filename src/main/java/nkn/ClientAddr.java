/*
 * Java handle for a Go-side client address built from a string and addressed by refnum. network()
 * and string() read it back, and toString delegates to string().
 */
package nkn;

import go.Seq;

import java.util.Arrays;

public final
class ClientAddr implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public ClientAddr(String from) {
        // The native side creates the address from the string, and trackGoRef then binds the
        // returned refnum to this proxy.
        this.refnum = __NewClientAddr(from);
        Seq.trackGoRef(refnum, this);
    }

    ClientAddr(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewClientAddr(String from);

    public native String network();

    public native String string();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ClientAddr)) {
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
