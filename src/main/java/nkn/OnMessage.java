/*
 * Wraps a native message handler built from a buffer size and an OnMessageFunc. Messages can be
 * taken with next or, with a timeout argument, nextWithTimeout, and equality, hashing and the
 * string form consider only the current callback.
 */
package nkn;

import go.Seq;

/**
 * OnMessage is a handler that will be invoked with each received message.
 */
public final class OnMessage implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    private static native int __NewOnMessage(long bufSize, OnMessageFunc callback);
    
    /**
     * Creates the native handler with the given bufSize and callback via __NewOnMessage and tracks
     * the resulting reference number for this wrapper.
     */
    public OnMessage(long bufSize, OnMessageFunc callback) { this.refnum = __NewOnMessage(bufSize, callback); Seq.trackGoRef(this.refnum, this); }
    
    OnMessage(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public native Message next();
    /**
     * Same kind of call as next, with an int timeout passed to the native side unchanged.
     */
    public native Message nextWithTimeout(int timeout);
    public final native OnMessageFunc getCallback();
    public final native void setCallback(OnMessageFunc v);
    
    @Override public boolean equals(Object o) {
        if (!(o instanceof OnMessage)) {
            return false;
        }
        OnMessage that = (OnMessage)o;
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
     * For the single callback element the hash is 31 + callback.hashCode(), falling to 31 when no
     * callback is set.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("OnMessage").append("{");
        b.append("Callback:").append(getCallback()).append(",");
        return b.append("}").toString();
    }
    
}
