/*
 * Exposes the native entry points of a Reed-Solomon erasure-coding package: a factory for Encoder,
 * a factory for BytesArray, and static getter and setter pairs for package-level error values. The
 * static initializer runs Seq.touch() and then _init(), and the empty touch() lets other classes
 * force that initialization before their own native calls. proxyEncoder implements Encoder by
 * declaring each method native against its reference number. proxyStreamEncoder holds only a
 * reference number, because StreamEncoder declares no methods. The private constructor keeps the
 * class from being instantiated.
 */
package reedsolomon;

import go.Seq;

/**
 *  Package reedsolomon Reed-Solomon Erasure Coding in Go  */
public abstract class Reedsolomon {static { Seq.touch(); _init(); }private Reedsolomon() {} // uninstantiable
/**
 * Called once from the static initializer, after Seq.touch(), so Seq is set up first.
 */
private static native void _init();
    
    // Creates a new encoder for the given numbers of data and parity shards.
    public static native Encoder newDefault(long dataShards, long parityShards) throws Exception;
    
    // Creates a new BytesArray with the given length.
    public static native BytesArray newBytesArray(long len);
    /**
     * These pairs are static, so a value set through them applies process-wide rather than to one
     * encoder.
     */
    public static native Exception getErrInvShardNum();
    public static native void setErrInvShardNum(Exception v);
    
    public static native Exception getErrInvalidInput();
    public static native void setErrInvalidInput(Exception v);
    
    public static native Exception getErrMaxShardNum();
    public static native void setErrMaxShardNum(Exception v);
    
    public static native Exception getErrReconstructMismatch();
    public static native void setErrReconstructMismatch(Exception v);
    
    public static native Exception getErrReconstructRequired();
    public static native void setErrReconstructRequired(Exception v);
    
    public static native Exception getErrShardNoData();
    public static native void setErrShardNoData(Exception v);
    
    public static native Exception getErrShardSize();
    public static native void setErrShardSize(Exception v);
    
    public static native Exception getErrShortData();
    public static native void setErrShortData(Exception v);
    
    public static native Exception getErrTooFewShards();
    public static native void setErrTooFewShards(Exception v);
    /**
     * Implements Encoder with one native method per interface method, each bound to this proxy's
     * reference number.
     */
    private static final class proxyEncoder implements Seq.Proxy, Encoder {
        private final int refnum;
        
        @Override public final int incRefnum() {
                Seq.incGoRef(refnum, this);
                return refnum;
              }
        
        /**
         * Registers this proxy with Seq under the given reference number, so the Go object stays
         * reachable while the proxy is in use.
         */
        proxyEncoder(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void encodeBytesArray(BytesArray shards) throws Exception;
        public native void joinBytesArray(byte[] dst, BytesArray shards) throws Exception;
        public native void reconstructBytesArray(BytesArray shards) throws Exception;
        public native void reconstructDataBytesArray(BytesArray shards) throws Exception;
        public native BytesArray splitBytesArray(byte[] data) throws Exception;
        public native void updateBytesArray(BytesArray shards, BytesArray newInputs) throws Exception;
        public native boolean verifyBytesArray(BytesArray shards) throws Exception;
    }
    
    /**
     * Carries only the reference bookkeeping, since StreamEncoder declares no methods to forward.
     */
    private static final class proxyStreamEncoder implements Seq.Proxy, StreamEncoder {
        private final int refnum;
        
        @Override public final int incRefnum() {
                Seq.incGoRef(refnum, this);
                return refnum;
              }
        
        proxyStreamEncoder(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    }
    
    /**
     * Has an empty body; calling it loads the class and so runs the static initializer, and later
     * calls have no further effect.
     */
    public static void touch() {}
}
