/*
 * Java handle for a Go-side dial configuration addressed by refnum. It holds a dial timeout and a
 * nested session Config, each read and written through native calls, and equality, hashing and
 * text all use these two fields.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

import ncp.Config;

public final
class DialConfig implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    DialConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * __New creates the Go object and returns its refnum before the proxy is tracked.
     */
    public DialConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native int getDialTimeout();

    public final native void setDialTimeout(int v);

    public final native Config getSessionConfig();

    public final native void setSessionConfig(Config v);

    /**
     * Two configs are equal when the timeouts match and both session configs are null or equal by
     * Config.equals. The timeout is checked first, so a differing timeout skips the second pair of
     * native calls.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DialConfig)) {
            return false;
        }

        DialConfig that = (DialConfig)o;
        if (this.getDialTimeout() != that.getDialTimeout()) {
            return false;
        }

        Object this_SessionConfig = this.getSessionConfig();
        Object that_SessionConfig = that.getSessionConfig();
        if (this_SessionConfig == null) {
            if (that_SessionConfig != null) {
                return false;
            }
        } else if (!this_SessionConfig.equals(that_SessionConfig)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
            getDialTimeout(),
            getSessionConfig()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DialConfig").append("{");
        b.append("DialTimeout:").append(getDialTimeout()).append(",");
        b.append("SessionConfig:").append(getSessionConfig()).append(",");
        return b.append("}").toString();
    }
}
