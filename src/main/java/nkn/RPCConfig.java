/*
 * Holds RPC settings (seed server addresses, timeout and concurrency) in a native object reached
 * by reference number, with plain native getters and setters. The rpcGet methods satisfy
 * RPCConfigInterface through separate native calls. equals, hashCode and toString read the three
 * settings through the getters in the same order.
 */
package nkn;

import go.Seq;

/**
 * RPCConfig is the configuration of RPC setting
 */
public final class RPCConfig implements Seq.Proxy, nkn.RPCConfigInterface
{
    static {
        nkn.Nkn.touch();
    }
    
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    RPCConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Creates a fresh native config via __New; its starting values come from that native object,
     * not from Java defaults.
     */
    public RPCConfig() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    public final native int getRPCConcurrency();
    public final native void setRPCConcurrency(int v);
    
    public final native int getRPCTimeout();
    public final native void setRPCTimeout(int v);
    
    /**
     * The seed addresses travel as an ixrator.StringArray object, so comparing them in equals
     * depends on that type's equals.
     */
    public final native ixrator.StringArray getSeedRPCServerAddr();
    public final native void setSeedRPCServerAddr(ixrator.StringArray v);
    
    // Methods for implementing nkn.RPCConfigInterface
    @Override public native int rpcGetConcurrency();
    /**
     * These interface methods are native calls of their own; nothing in the Java code ties their
     * results to the get/set properties above.
     */
    @Override public native int rpcGetRPCTimeout();
    @Override public native ixrator.StringArray rpcGetSeedRPCServerAddr();
    
    /**
     * Compares seed addresses null-safely first, then timeout and concurrency as ints; any
     * difference returns false.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof RPCConfig)) {
            return false;
        }
        RPCConfig that = (RPCConfig)o;
        Object this_SeedRPCServerAddr = this.getSeedRPCServerAddr();
        Object that_SeedRPCServerAddr = that.getSeedRPCServerAddr();
        if (this_SeedRPCServerAddr == null) {
            if (that_SeedRPCServerAddr != null)
                return false;
        } else if (!this_SeedRPCServerAddr.equals(that_SeedRPCServerAddr))
            return false;
        if (this.getRPCTimeout() != that.getRPCTimeout())
            return false;
        if (this.getRPCConcurrency() != that.getRPCConcurrency())
            return false;
        return true;
    }
    
    final Object[] proxyArgs() { return new Object[] {getSeedRPCServerAddr(), getRPCTimeout(), getRPCConcurrency()}; }
    
    /**
     * Hashes {seedAddrs, timeout, concurrency} in the order equals checks them, so equal configs
     * hash alike as long as StringArray's hashCode agrees with its equals.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RPCConfig").append("{");
        b.append("SeedRPCServerAddr:").append(getSeedRPCServerAddr()).append(",");
        b.append("RPCTimeout:").append(getRPCTimeout()).append(",");
        b.append("RPCConcurrency:").append(getRPCConcurrency()).append(",");
        return b.append("}").toString();
    }
    
}
