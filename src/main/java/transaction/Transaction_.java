/*
 * Holds a Go-side transaction struct by reference number. Serialization goes through marshal and
 * unmarshal and signature checking through verifySignature, and each of them reports failure by
 * throwing an Exception. The static block calls Transaction.touch(), so Transaction's native
 * initialization runs before any call here.
 */
package transaction;

import go.Seq;

import java.util.Arrays;

/**
  Java proxy for the Go Transaction struct. */
public final class Transaction_ implements Seq.Proxy {
    static { Transaction.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
          }
    
    /**
     * Allocates a new Go struct through __New and registers this proxy with Seq.
     */
    public Transaction_() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Wraps an existing reference number instead of allocating a new struct.
     */
    Transaction_(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    // ProtoMessage is a marker for serializer.
    public native void protoMessage();
    
    // Reset resets the struct to clean.
    public native void reset();
    
    public native byte[] getMessage();
    
    // String return readable mode of Transaction.
    public native String string();
    
    public native void verifySignature() throws Exception;
    
    public native byte[] getInfo() throws Exception;
    
    public native byte[] marshal() throws Exception;
    
    /**
     * Fills this existing object from data instead of returning a new one.
     */
    public native void unmarshal(byte[] data) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Transaction_)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        // Delegates to the native string(), so the text comes from the Go side.
        return string();
    }
    
}
