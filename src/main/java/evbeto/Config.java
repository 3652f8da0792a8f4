/*
 * Holds resolver settings (a prefix, an RPC server, a contract address and a dial timeout) in a
 * native object reached through a reference number. Each accessor is a native call. equals,
 * hashCode and toString read every property afresh, so two proxies of different native objects
 * compare equal when their current values match. The static block loads the package before first
 * use.
 */
package evbeto;

import go.Seq;

public final class Config implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Adopts an existing native config by reference number instead of allocating one.
     */
    Config(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Config() {
        // __New allocates the native value, and Seq is then told to track it under that number.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getPrefix();
    public final native void setPrefix(String v);

    public final native String getRpcServer();
    public final native void setRpcServer(String v);

    public final native String getContractAddress();
    public final native void setContractAddress(String v);

    public final native long getDialTimeout();
    public final native void setDialTimeout(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Config)) {
            return false;
        }
        Config that = (Config)o;
        String thisPrefix = this.getPrefix();
        String thatPrefix = that.getPrefix();
        // Each string property follows the same rule: both null is a match, one null is a
        // mismatch, and otherwise String.equals decides.
        if (thisPrefix == null) {
            if (thatPrefix != null)
                return false;
        } else if (!thisPrefix.equals(thatPrefix))
            return false;
        String thisRpcServer = this.getRpcServer();
        String thatRpcServer = that.getRpcServer();
        if (thisRpcServer == null) {
            if (thatRpcServer != null)
                return false;
        } else if (!thisRpcServer.equals(thatRpcServer))
            return false;
        String thisContractAddress = this.getContractAddress();
        String thatContractAddress = that.getContractAddress();
        if (thisContractAddress == null) {
            if (thatContractAddress != null)
                return false;
        } else if (!thisContractAddress.equals(thatContractAddress))
            return false;
        // The dial timeout is compared as a primitive long, so no null case arises.
        if (this.getDialTimeout() != that.getDialTimeout())
            return false;
        return true;
    }

    @Override public int hashCode() {
        // Values are hashed in the same order they are compared, with the timeout boxed to Long.
        return java.util.Arrays.hashCode(new Object[] {getPrefix(), getRpcServer(), getContractAddress(), getDialTimeout()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Config").append("{");
        b.append("Prefix:").append(getPrefix()).append(",");
        b.append("RpcServer:").append(getRpcServer()).append(",");
        b.append("ContractAddress:").append(getContractAddress()).append(",");
        b.append("DialTimeout:").append(getDialTimeout()).append(",");
        // A trailing comma follows the last field, as in
        // Config{Prefix:p,RpcServer:r,ContractAddress:c,DialTimeout:5000,}.
        return b.append("}").toString();
    }

    private final int refnum;

    static { Evbeto.touch(); }
}
