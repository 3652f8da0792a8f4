/*
 * Describes transaction options (fee as a string, nonce, fixed-nonce flag and raw attribute bytes)
 * stored in a native object addressed by reference number. All four values come from native
 * getters, and equals, hashCode and toString use them in one order: fee, nonce, flag, attributes.
 * Attribute bytes are compared and hashed by content.
 */
package nkn;

import go.Seq;

/**
 * TransactionConfig is the configuration of transaction when building transactions.
 */
public final class TransactionConfig implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    TransactionConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Gets a new native config from __New and tracks its reference, so settings start from the
     * native object's values.
     */
    public TransactionConfig() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    // Fee of the transaction.
    public final native String getFee();
    public final native void setFee(String v);
    
    // Nonce of the transaction.
    public final native long getNonce();
    /**
     * The nonce is a Java long, so values are limited to the signed 64-bit range.
     */
    public final native void setNonce(long v);
    
    // FixNonce flag of the transaction.
    public final native boolean getFixNonce();
    public final native void setFixNonce(boolean v);
    
    // Attributes of the transaction.
    public final native byte[] getAttributes();
    public final native void setAttributes(byte[] v);
    
    @Override public boolean equals(Object o) {
        if (!(o instanceof TransactionConfig)) {
            return false;
        }
        TransactionConfig that = (TransactionConfig)o;
        Object this_Fee = this.getFee();
        Object that_Fee = that.getFee();
        if (this_Fee == null) {
            if (that_Fee != null)
                return false;
        } else if (!this_Fee.equals(that_Fee))
            return false;
        if (this.getNonce() != that.getNonce())
            return false;
        if (this.getFixNonce() != that.getFixNonce())
            return false;
        // Arrays.equals makes two configs with identical attribute bytes in different arrays
        // equal; null matches only null.
        byte[] this_Attributes = this.getAttributes();
        byte[] that_Attributes = that.getAttributes();
        if (this_Attributes == null) {
            if (that_Attributes != null)
                return false;
        } else if (!java.util.Arrays.equals(this_Attributes, that_Attributes))
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getFee(), getNonce(), getFixNonce(), getAttributes()}; }
    
    /**
     * deepHashCode descends into the attribute byte array, keeping the hash consistent with the
     * content-based equals above.
     */
    @Override public int hashCode() { return java.util.Arrays.deepHashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TransactionConfig").append("{");
        b.append("Fee:").append(getFee()).append(",");
        b.append("Nonce:").append(getNonce()).append(",");
        b.append("FixNonce:").append(getFixNonce()).append(",");
        // StringBuilder.append(Object) prints the byte array through Object.toString, not as its
        // bytes.
        b.append("Attributes:").append(getAttributes()).append(",");
        return b.append("}").toString();
    }
    
}
