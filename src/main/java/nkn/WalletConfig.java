/*
 * Holds wallet settings in a native object reached through final getter and setter pairs: seed RPC
 * server addresses, RPC timeout and concurrency, password, IV, master key and scrypt parameters.
 * The rpcGet methods serve the RPCConfigInterface side. equals, hashCode and toString are all
 * built from the getters, so each makes several native calls.
 */
package nkn;

/**
 * 钱包配置
 */
public final class WalletConfig implements go.Seq.Proxy, nkn.RPCConfigInterface {
    static { Nkn.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing native config reference without creating a new one.
     */
    WalletConfig(int refnum) {
        this.refnum = refnum;
        go.Seq.trackGoRef(refnum, this);
    }
    
    /** 新建钱包配置对象 */
    public WalletConfig() {
        // Asks the native side for a fresh config and registers the returned reference with
        // go.Seq.
        this.refnum = __New();
        go.Seq.trackGoRef(refnum, this);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof WalletConfig)) {
            return false;
        }
        // Compares field by field and returns false at the first difference; for reference-typed
        // fields two nulls count as equal and null against non-null does not.
        WalletConfig that = (WalletConfig)o;
        {
            ixrator.StringArray a = this.getSeedRPCServerAddr();
            ixrator.StringArray b = that.getSeedRPCServerAddr();
            // StringArray.equals is true for any two StringArray instances, so this check only
            // separates a null address list from a non-null one.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        // Timeout and concurrency are plain ints and compare by value.
        if (this.getRPCTimeout() != that.getRPCTimeout()) {
            return false;
        }
        if (this.getRPCConcurrency() != that.getRPCConcurrency()) {
            return false;
        }
        {
            String a = this.getPassword();
            String b = that.getPassword();
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        {
            byte[] a = this.getIV();
            byte[] b = that.getIV();
            // IV and master key are compared by byte content through Arrays.equals, not by array
            // identity.
            if (a == null ? b != null : !java.util.Arrays.equals(a, b)) {
                return false;
            }
        }
        {
            byte[] a = this.getMasterKey();
            byte[] b = that.getMasterKey();
            if (a == null ? b != null : !java.util.Arrays.equals(a, b)) {
                return false;
            }
        }
        {
            nkn.ScryptConfig a = this.getScryptConfig();
            nkn.ScryptConfig b = that.getScryptConfig();
            // ScryptConfig is compared through its own equals method.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // deepHashCode hashes the byte arrays by content, matching the Arrays.equals checks, and
        // boxes the two ints; the StringArray entry hashes to the same value for every instance,
        // in line with its equals.
        return java.util.Arrays.deepHashCode(new Object[] {this.getSeedRPCServerAddr(), this.getRPCTimeout(), this.getRPCConcurrency(), this.getPassword(), this.getIV(), this.getMasterKey(), this.getScryptConfig()});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("WalletConfig").append("{");
        // StringArray prints as StringArray{}, so the server addresses themselves do not appear
        // here.
        b.append("SeedRPCServerAddr:").append(this.getSeedRPCServerAddr()).append(",");
        b.append("RPCTimeout:").append(this.getRPCTimeout()).append(",");
        b.append("RPCConcurrency:").append(this.getRPCConcurrency()).append(",");
        // The password is shown as *** when set and as null when absent, so its text is never
        // printed.
        b.append("Password:").append(this.getPassword() == null ? null : "***").append(",");
        // Appending a byte array uses the default Object form of type and identity hash, so IV and
        // master key bytes are not printed.
        b.append("IV:").append(this.getIV()).append(",");
        b.append("MasterKey:").append(this.getMasterKey()).append(",");
        b.append("ScryptConfig:").append(this.getScryptConfig()).append(",");
        return b.append("}").toString();
    }
    
    /**
     * Native factory returning the reference number for a new config.
     */
    private static native int __New();
    
    /**
     * 返回 初始化向量
     */
    public final native byte[] getIV();
    
    /**
     * 返回 加密过的主密匙
     */
    public final native byte[] getMasterKey();
    
    /**
     * 返回 钱包的密码
     */
    public final native String getPassword();
    
    /**
     * 返回 钱包的rpc客户端连接并发数量
     */
    public final native int getRPCConcurrency();
    
    /**
     * 返回 钱包的rpc客户端连接的超时时间
     */
    public final native int getRPCTimeout();
    
    /**
     * 返回 钱包的scrypt运行参数
     */
    public final native nkn.ScryptConfig getScryptConfig();
    
    /**
     * 返回 钱包的种子RPC服务器地址
     */
    public final native ixrator.StringArray getSeedRPCServerAddr();
    
    /**
     * 返回 rpc客户端连接并发数量
     */
    public native int rpcGetConcurrency();
    
    /**
     * 返回 rpc客户端连接的超时时间
     */
    public native int rpcGetRPCTimeout();
    
    /**
     * 返回 种子RPC服务器地址
     */
    public native ixrator.StringArray rpcGetSeedRPCServerAddr();
    
    /**
     * 设置 初始化向量
     */
    public final native void setIV(byte[] value);
    
    /**
     * 设置 加密过的主密匙
     */
    public final native void setMasterKey(byte[] value);
    
    /**
     * 设置 钱包的密码
     */
    public final native void setPassword(String value);
    
    /**
     * Setters write straight into the native object; no range check happens on this side, so
     * timeout and concurrency values pass through as given.
     */
    public final native void setRPCConcurrency(int value);
    
    public final native void setRPCTimeout(int value);
    
    /**
     * 设置 钱包的scrypt参数
     */
    public final native void setScryptConfig(nkn.ScryptConfig value);
    
    /**
     * 设置 种子RPC服务器地址
     */
    public final native void setSeedRPCServerAddr(ixrator.StringArray value);
}
