/*
 * Holds DNS resolver settings (a prefix, a dial timeout and a DNS server) inside a native object
 * that this class reaches only through its reference number. Every getter and setter crosses into
 * native code. equals, hashCode and toString rebuild their results from fresh getter calls, so
 * they reflect the native state at the moment of the call. The static block loads the package
 * before any member runs.
 */
package dnsresolver;

import go.Seq;

public final class Config implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a native object that already exists, identified by its reference number, instead of
     * allocating a new one.
     */
    Config(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Config() {
        // __New allocates a fresh native value, and its number is then registered with Seq so this
        // proxy tracks it.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getPrefix();
    public final native void setPrefix(String v);

    public final native long getDialTimeout();
    public final native void setDialTimeout(long v);

    public final native String getDnsServer();
    public final native void setDnsServer(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Config)) {
            return false;
        }
        Config that = (Config)o;
        String thisPrefix = this.getPrefix();
        String thatPrefix = that.getPrefix();
        // Two null prefixes count as equal. A null on only one side does not.
        if (thisPrefix == null) {
            if (thatPrefix != null)
                return false;
        } else if (!thisPrefix.equals(thatPrefix))
            return false;
        if (this.getDialTimeout() != that.getDialTimeout())
            return false;
        String thisDnsServer = this.getDnsServer();
        String thatDnsServer = that.getDnsServer();
        if (thisDnsServer == null) {
            if (thatDnsServer != null)
                return false;
        } else if (!thisDnsServer.equals(thatDnsServer))
            return false;
        return true;
    }

    @Override public int hashCode() {
        // The timeout is boxed to Long so that all three values hash together. Equal configs get
        // equal hashes because equals compares these same three values.
        return java.util.Arrays.hashCode(new Object[] {getPrefix(), getDialTimeout(), getDnsServer()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Config").append("{");
        b.append("Prefix:").append(getPrefix()).append(",");
        b.append("DialTimeout:").append(getDialTimeout()).append(",");
        // The last field also gets a comma, so the output looks like
        // Config{Prefix:a,DialTimeout:5,DnsServer:b,}.
        b.append("DnsServer:").append(getDnsServer()).append(",");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Dnsresolver.touch(); }
}
