/*
 * Wraps a native error handler, built from a buffer size and an OnErrorFunc, through its reference
 * number. next is the pull-style call and can throw, and equality, hashing and toString look at
 * the callback alone.
 */
package nkn;

import go.Seq;

/**
 * OnError is a handler that will be invoked when some error occurred.
 */
public final class OnError implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    private static native int __NewOnError(long bufSize, OnErrorFunc callback);
    
    /**
     * bufSize and callback go straight to __NewOnError, and the returned reference is registered
     * before the constructor returns.
     */
    public OnError(long bufSize, OnErrorFunc callback) { this.refnum = __NewOnError(bufSize, callback); Seq.trackGoRef(this.refnum, this); }
    
    OnError(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Native call that returns nothing and is declared to throw Exception.
     */
    public native void next() throws Exception;
    public final native OnErrorFunc getCallback();
    public final native void setCallback(OnErrorFunc v);
    
    @Override public boolean equals(Object o) {
        if (!(o instanceof OnError)) {
            return false;
        }
        OnError that = (OnError)o;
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
     * With one element the hash is 31 + callback.hashCode(), or 31 for a null callback.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("OnError").append("{");
        b.append("Callback:").append(getCallback()).append(",");
        return b.append("}").toString();
    }
    
}
