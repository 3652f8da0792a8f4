package nkn;

import go.Seq;

import transaction.Transaction_;

/**
 * NanoPay is used to increment amount from a given sender to a given receiver.
 */
public final class NanoPay implements Seq.Proxy {
    static { Nkn.touch(); }
    
    /**
     * Handle to the Go-side NanoPay, used by Seq to track references.
     */
    private final int refnum;
    
    @Override
    public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    /**
     * Wraps a handle made on the Go side, such as the one returned by MultiClient.newNanoPay.
     */
    NanoPay(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    public NanoPay() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    // public methods
    public native Transaction_ incrementAmount(String amount, String fee) throws Exception;
    public native String recipient();
    
    /**
     * Has no fields to compare, so any two NanoPay instances are equal whatever Go object they
     * wrap.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NanoPay)) {
            return false;
        }
        return true;
    }
    /**
     * Always hashes an empty array, so all instances share one hash, consistent with equals.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NanoPay").append("{");
        return b.append("}").toString();
    }
}
