package reedsolomon;

import go.Seq;

import java.util.Arrays;

/**
  StreamWriteError is returned when a write error is encountered
 that relates to a supplied stream.
 This will allow you to find out which writer has failed. */
public final class StreamWriteError implements Seq.Proxy {
    static { Reedsolomon.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
          }
    
    /**
     * Allocates a new Go value and tracks it; the package-private constructor wraps an existing
     * refnum instead.
     */
    public StreamWriteError() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    StreamWriteError(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native Exception getErr();
    public final native void setErr(Exception v);
    
    // Stream contains the stream number we failed to write to.
    public final native long getStream();
    public final native void setStream(long v);
    
    // Error returns the error as a string.
    public native String error();
    
    /**
     * toString delegates here, so printing shows the Go-side string form.
     */
    public native String string();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof StreamWriteError)) {
            return false;
        }
        StreamWriteError that = (StreamWriteError)o;
        // Equality reads both fields through native getters, so each call crosses into Go; errors
        // equal when both are null or equals holds.
        Exception thisErr = this.getErr();
        Exception thatErr = that.getErr();
        if (thisErr == null) {
            if (thatErr != null) {
                return false;
            }
        } else if (!thisErr.equals(thatErr)) {
            return false;
        }
        // Stream numbers must also match; hashCode uses the same two fields so equal objects hash
        // alike.
        if (this.getStream() != that.getStream()) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getErr(), getStream()});
    }
    
    @Override public String toString() {
        return string();
    }
    
}
