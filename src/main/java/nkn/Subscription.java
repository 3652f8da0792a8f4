/*
 * Pairs a subscription's string metadata with an int expiry in a native object reached through its
 * reference number. Native getters supply every value that equals, hashCode and toString use, in
 * the order Meta then ExpiresAt.
 */
package nkn;

import go.Seq;

/**
 * Subscription holds the meta data and expiry of a subscription.
 */
public final class Subscription implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    Subscription(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Each call makes a new native subscription via __New and registers the returned reference.
     */
    public Subscription() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    // Meta is the data stored along with subscription
    public final native String getMeta();
    public final native void setMeta(String v);
    
    // ExpiresAt is when the subscription will expire
    public final native int getExpiresAt();
    public final native void setExpiresAt(int v);
    
    /**
     * Meta is compared null-safely with String.equals and ExpiresAt with !=, so differing expiry
     * alone makes two subscriptions unequal.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof Subscription)) {
            return false;
        }
        Subscription that = (Subscription)o;
        Object this_Meta = this.getMeta();
        Object that_Meta = that.getMeta();
        if (this_Meta == null) {
            if (that_Meta != null)
                return false;
        } else if (!this_Meta.equals(that_Meta))
            return false;
        if (this.getExpiresAt() != that.getExpiresAt())
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getMeta(), getExpiresAt()}; }
    
    /**
     * Example: Meta null and ExpiresAt 5 hash to 31 * (31 + 0) + 5 = 966.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Subscription").append("{");
        b.append("Meta:").append(getMeta()).append(",");
        b.append("ExpiresAt:").append(getExpiresAt()).append(",");
        return b.append("}").toString();
    }
    
}
