/*
 * Keeps two string maps, subscribers and subscribers in the transaction pool, in a native object
 * behind a reference number. Both maps are read and written through native accessors, and equals,
 * hashCode and toString all work on the pair, with the main map ahead of the pool map. How two
 * maps compare or hash is left to ixrator.StringMap.
 */
package nkn;

import go.Seq;

/**
 * Subscribers holds subscribers and subscribers in the transaction pool.
 */
public final class Subscribers implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    Subscribers(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Creates a new, separately tracked native record through __New.
     */
    public Subscribers() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    /**
     * Both maps are ixrator.StringMap objects. The getters return whatever the native side
     * currently holds.
     */
    public final native ixrator.StringMap getSubscribers();
    public final native void setSubscribers(ixrator.StringMap v);
    
    public final native ixrator.StringMap getSubscribersInTxPool();
    public final native void setSubscribersInTxPool(ixrator.StringMap v);
    
    /**
     * Both maps must match, null-safely, using StringMap.equals; the pool map is only read when
     * the main maps are equal.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof Subscribers)) {
            return false;
        }
        Subscribers that = (Subscribers)o;
        Object this_Subscribers = this.getSubscribers();
        Object that_Subscribers = that.getSubscribers();
        if (this_Subscribers == null) {
            if (that_Subscribers != null)
                return false;
        } else if (!this_Subscribers.equals(that_Subscribers))
            return false;
        Object this_SubscribersInTxPool = this.getSubscribersInTxPool();
        Object that_SubscribersInTxPool = that.getSubscribersInTxPool();
        if (this_SubscribersInTxPool == null) {
            if (that_SubscribersInTxPool != null)
                return false;
        } else if (!this_SubscribersInTxPool.equals(that_SubscribersInTxPool))
            return false;
        return true;
    }
    
    /**
     * Holds the two maps in the same order equals checks them.
     */
    final Object[] proxyArgs() { return new Object[] {getSubscribers(), getSubscribersInTxPool()}; }
    
    /**
     * The result is 31 * (31 + h1) + h2, where h1 and h2 are the maps' own hashCode values, or 0
     * for a null map.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Subscribers").append("{");
        b.append("Subscribers:").append(getSubscribers()).append(",");
        b.append("SubscribersInTxPool:").append(getSubscribersInTxPool()).append(",");
        return b.append("}").toString();
    }
    
}
