/*
 * Pairs a registrant string with an int expiry in a native object addressed by reference number.
 * Accessors are native, and equality, hashing and printing use both values, registrant first.
 */
package nkn;

import go.Seq;

/**
 * Registrant holds a registrant and its expiry.
 */
public final class Registrant implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    Registrant(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Asks __New for a new native record and registers its reference, so each call yields a
     * distinct native object.
     */
    public Registrant() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    public final native int getExpiresAt();
    public final native void setExpiresAt(int v);
    
    public final native String getRegistrant();
    public final native void setRegistrant(String v);
    
    /**
     * Equal only when the registrant strings match null-safely and the ExpiresAt values are
     * identical.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof Registrant)) {
            return false;
        }
        Registrant that = (Registrant)o;
        Object this_Registrant = this.getRegistrant();
        Object that_Registrant = that.getRegistrant();
        if (this_Registrant == null) {
            if (that_Registrant != null)
                return false;
        } else if (!this_Registrant.equals(that_Registrant))
            return false;
        if (this.getExpiresAt() != that.getExpiresAt())
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getRegistrant(), getExpiresAt()}; }
    
    /**
     * Example: registrant "abc" ("abc".hashCode() is 96354) with ExpiresAt 100 gives 31 * (31 +
     * 96354) + 100 = 2988035.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Registrant").append("{");
        b.append("Registrant:").append(getRegistrant()).append(",");
        b.append("ExpiresAt:").append(getExpiresAt()).append(",");
        return b.append("}").toString();
    }
    
}
