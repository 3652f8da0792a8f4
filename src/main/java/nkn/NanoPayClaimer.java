package nkn;

import go.Seq;

import transaction.Transaction_;

/**
 * NanoPayClaimer accepts and claims nano pay transactions.
 */
public final class NanoPayClaimer implements Seq.Proxy {
    static { Nkn.touch(); }
    
    /**
     * Handle to the Go-side claimer, used by Seq to track references.
     */
    private final int refnum;
    
    @Override
    public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    /**
     * Wraps a handle made on the Go side, such as the one returned by
     * MultiClient.newNanoPayClaimer.
     */
    NanoPayClaimer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    public NanoPayClaimer() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    // public methods
    public native Amount amount();
    public native Amount claim(Transaction_ txn) throws Exception;
    public native void close() throws Exception;
    public native void flush() throws Exception;
    public native boolean isClosed();
    public native String recipient();
    
    /**
     * Has no fields to compare, so every NanoPayClaimer is equal to every other one, including
     * claimers for different recipients.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NanoPayClaimer)) {
            return false;
        }
        return true;
    }
    /**
     * Always the same constant, matching equals, so hash-based sets collapse all claimers into one
     * entry.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    /**
     * Gives the fixed text "NanoPayClaimer{}" and shows no state.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NanoPayClaimer").append("{");
        return b.append("}").toString();
    }
}
