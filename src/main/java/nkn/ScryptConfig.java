/*
 * Holds scrypt parameters, a salt byte array and the N, R and P numbers, in a native object
 * addressed by reference number. Unlike the string-only types, equals compares the salt by its
 * bytes and hashCode uses deepHashCode, so two configs with equal salts and numbers agree on both.
 */
package nkn;

import go.Seq;

/**
 * ScryptConfig is the configuration of scrypt algorithm.
 */
public final class ScryptConfig implements Seq.Proxy
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    ScryptConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public ScryptConfig() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    /**
     * The salt is exchanged as a byte[] with the native side; the Java code does not check its
     * length.
     */
    public final native byte[] getSalt();
    public final native void setSalt(byte[] v);
    
    public final native long getN();
    public final native void setN(long v);
    
    public final native long getR();
    public final native void setR(long v);
    
    public final native long getP();
    public final native void setP(long v);
    
    @Override public boolean equals(Object o) {
        if (!(o instanceof ScryptConfig)) {
            return false;
        }
        ScryptConfig that = (ScryptConfig)o;
        // Arrays.equals compares the salts element by element, so two distinct arrays holding the
        // same bytes count as equal, and a null salt only matches another null salt.
        byte[] this_Salt = this.getSalt();
        byte[] that_Salt = that.getSalt();
        if (this_Salt == null) {
            if (that_Salt != null)
                return false;
        } else if (!java.util.Arrays.equals(this_Salt, that_Salt))
            return false;
        if (this.getN() != that.getN())
            return false;
        if (this.getR() != that.getR())
            return false;
        if (this.getP() != that.getP())
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getSalt(), getN(), getR(), getP()}; }
    
    /**
     * deepHashCode hashes the salt array by content; plain Arrays.hashCode would use the array's
     * identity hash and could give equal configs different hash codes.
     */
    @Override public int hashCode() { return java.util.Arrays.deepHashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ScryptConfig").append("{");
        b.append("Salt:").append(getSalt()).append(",");
        b.append("N:").append(getN()).append(",");
        b.append("R:").append(getR()).append(",");
        b.append("P:").append(getP()).append(",");
        return b.append("}").toString();
    }
    
}
