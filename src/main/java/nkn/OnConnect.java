/*
 * Wraps a native connect handler, made from a buffer size and an OnConnectFunc, that hands out
 * connected nodes. Callers either let the callback receive them or pull them with next, and
 * equality and hashing depend only on the current callback.
 */
package nkn;

import go.Seq;

/**
 * OnConnect is a handler that will be invoked with the connected node.
 */
public final class OnConnect implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    /**
     * Native factory receiving the buffer size and callback unchanged; it returns the reference
     * number the public constructor stores and registers.
     */
    private static native int __NewOnConnect(long bufSize, OnConnectFunc callback);
    
    public OnConnect(long bufSize, OnConnectFunc callback) { this.refnum = __NewOnConnect(bufSize, callback); Seq.trackGoRef(this.refnum, this); }
    
    OnConnect(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Native call that returns a Node.
     */
    public native Node next();
    public final native OnConnectFunc getCallback();
    public final native void setCallback(OnConnectFunc v);
    
    /**
     * Compares only the callbacks, null-safely, so two handlers with different buffer sizes but
     * the same callback are equal.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof OnConnect)) {
            return false;
        }
        OnConnect that = (OnConnect)o;
        Object this_Callback = this.getCallback();
        Object that_Callback = that.getCallback();
        if (this_Callback == null) {
            if (that_Callback != null)
                return false;
        } else if (!this_Callback.equals(that_Callback))
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getCallback()}; }
    
    /**
     * For the one-element array this gives 31 + callback.hashCode(), or exactly 31 when the
     * callback is null.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("OnConnect").append("{");
        b.append("Callback:").append(getCallback()).append(",");
        return b.append("}").toString();
    }
    
}
