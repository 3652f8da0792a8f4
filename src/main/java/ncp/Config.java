/*
 * Holds thirteen tuning values for a connection protocol: one boolean and twelve ints, kept in a
 * native object and reached through a reference number. No setter checks ranges on the Java side,
 * so any value is passed through as given. equals, hashCode and toString each read all thirteen
 * values through native getters. That means equals may cost up to 26 native calls and reflects the
 * values at the moment of the call. The static block loads the package first.
 */
package ncp;

import go.Seq;

public final class Config implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Adopts an existing native config by reference number, for example one returned by
     * mergeConfig.
     */
    Config(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Config() {
        // __New creates the native config, and Seq then tracks this proxy under the returned
        // number.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    /**
     * Getter and setter pairs map one-to-one onto native fields. A value written through a setter
     * is what the matching getter and equals read next.
     */
    public final native boolean getNonStream();
    public final native void setNonStream(boolean v);

    /**
     * Java ints are signed, so a negative value can be passed here unchecked.
     */
    public final native int getSessionWindowSize();
    public final native void setSessionWindowSize(int v);

    public final native int getMTU();
    public final native void setMTU(int v);

    public final native int getMinConnectionWindowSize();
    public final native void setMinConnectionWindowSize(int v);

    public final native int getMaxAckSeqListSize();
    public final native void setMaxAckSeqListSize(int v);

    public final native int getFlushInterval();
    public final native void setFlushInterval(int v);

    /**
     * This sets the config's linger value. Session.setLinger is a separate call on a live session.
     */
    public final native int getLinger();
    public final native void setLinger(int v);

    public final native int getInitialRetransmissionTimeout();
    public final native void setInitialRetransmissionTimeout(int v);

    public final native int getMaxRetransmissionTimeout();
    public final native void setMaxRetransmissionTimeout(int v);

    public final native int getSendAckInterval();
    public final native void setSendAckInterval(int v);

    public final native int getCheckTimeoutInterval();
    public final native void setCheckTimeoutInterval(int v);

    public final native int getCheckBytesReadInterval();
    public final native void setCheckBytesReadInterval(int v);

    public final native int getSendBytesReadThreshold();
    public final native void setSendBytesReadThreshold(int v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Config)) {
            return false;
        }
        Config that = (Config)o;
        // Fields are compared in declaration order, and the first mismatch returns false without
        // reading the remaining getters.
        if (this.getNonStream() != that.getNonStream())
            return false;
        if (this.getSessionWindowSize() != that.getSessionWindowSize())
            return false;
        if (this.getMTU() != that.getMTU())
            return false;
        if (this.getMinConnectionWindowSize() != that.getMinConnectionWindowSize())
            return false;
        if (this.getMaxAckSeqListSize() != that.getMaxAckSeqListSize())
            return false;
        if (this.getFlushInterval() != that.getFlushInterval())
            return false;
        if (this.getLinger() != that.getLinger())
            return false;
        if (this.getInitialRetransmissionTimeout() != that.getInitialRetransmissionTimeout())
            return false;
        if (this.getMaxRetransmissionTimeout() != that.getMaxRetransmissionTimeout())
            return false;
        if (this.getSendAckInterval() != that.getSendAckInterval())
            return false;
        if (this.getCheckTimeoutInterval() != that.getCheckTimeoutInterval())
            return false;
        if (this.getCheckBytesReadInterval() != that.getCheckBytesReadInterval())
            return false;
        if (this.getSendBytesReadThreshold() != that.getSendBytesReadThreshold())
            return false;
        return true;
    }

    @Override public int hashCode() {
        // The boolean and the twelve ints are boxed in the same order equals checks them. Configs
        // that compare equal therefore always hash alike.
        return java.util.Arrays.hashCode(new Object[] {getNonStream(), getSessionWindowSize(), getMTU(), getMinConnectionWindowSize(), getMaxAckSeqListSize(), getFlushInterval(), getLinger(), getInitialRetransmissionTimeout(), getMaxRetransmissionTimeout(), getSendAckInterval(), getCheckTimeoutInterval(), getCheckBytesReadInterval(), getSendBytesReadThreshold()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Config").append("{");
        b.append("NonStream:").append(getNonStream()).append(",");
        b.append("SessionWindowSize:").append(getSessionWindowSize()).append(",");
        b.append("MTU:").append(getMTU()).append(",");
        b.append("MinConnectionWindowSize:").append(getMinConnectionWindowSize()).append(",");
        b.append("MaxAckSeqListSize:").append(getMaxAckSeqListSize()).append(",");
        b.append("FlushInterval:").append(getFlushInterval()).append(",");
        b.append("Linger:").append(getLinger()).append(",");
        b.append("InitialRetransmissionTimeout:").append(getInitialRetransmissionTimeout()).append(",");
        b.append("MaxRetransmissionTimeout:").append(getMaxRetransmissionTimeout()).append(",");
        b.append("SendAckInterval:").append(getSendAckInterval()).append(",");
        b.append("CheckTimeoutInterval:").append(getCheckTimeoutInterval()).append(",");
        b.append("CheckBytesReadInterval:").append(getCheckBytesReadInterval()).append(",");
        b.append("SendBytesReadThreshold:").append(getSendBytesReadThreshold()).append(",");
        // The closing brace comes after a trailing comma, so a config ends its output with
        // …,SendBytesReadThreshold:0,} when that value is 0.
        return b.append("}").toString();
    }

    private final int refnum;

    static { Ncp.touch(); }
}
