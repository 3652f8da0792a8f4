/*
 * Java handle for an account object that lives on the Go side and is addressed by the integer
 * refnum held through Seq. It is built from a seed byte array, and its keys, seed and wallet
 * address are read back through native methods on that handle.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

public final
class Account implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Account(byte[] seed) {
        // The native call creates the Go object and returns its refnum, and trackGoRef then ties
        // that refnum to this proxy.
        this.refnum = __NewAccount(seed);
        Seq.trackGoRef(refnum, this);
    }

    Account(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewAccount(byte[] seed_);

    public native byte[] pubKey();

    public native byte[] seed();

    public native byte[] privKey();

    public native String walletAddress();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Account)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Account").append("{");
        return b.append("}").toString();
    }
}
