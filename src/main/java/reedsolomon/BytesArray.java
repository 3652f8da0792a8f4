/*
 * Wraps a list of byte slices that lives on the Go side, reached through an integer reference
 * number, with get, set, append and len done as native calls. Loading the class first calls
 * Reedsolomon.touch(), so Reedsolomon's native setup runs before any method here.
 */
package reedsolomon;

import go.Seq;

import java.util.Arrays;

// Java proxy for a Go-side list of byte slices.
public final class BytesArray implements Seq.Proxy {
    static { Reedsolomon.touch(); }
    
    /**
     * Identifies the Go-side list and is registered with Seq in both constructors.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
          }
    
    /**
     * Allocates a new Go-side list through __NewBytesArray(count), then registers this proxy with
     * Seq.
     */
    public BytesArray(long count) {
        this.refnum = __NewBytesArray(count);
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Wraps an existing reference number instead of allocating a new list.
     */
    BytesArray(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __NewBytesArray(long count);
    
    public native byte[] get(long i);
    
    public native void append(byte[] buf);
    
    public native void set(long i, byte[] buf);
    
    public native long len();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BytesArray)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BytesArray").append("{");
        b.append("}");
        return b.toString();
    }
    
}
