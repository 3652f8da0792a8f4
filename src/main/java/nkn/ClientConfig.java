/*
 * Java handle for a Go-side client configuration addressed by refnum. It holds seed RPC server
 * addresses, timeouts, concurrency, retry and reconnect intervals, message cache settings,
 * resolvers, and nested message and session configs. Each field is read and written through a
 * native getter and setter pair. The class also serves as an RPCConfigInterface through three
 * rpcGet methods. equals, hashCode and toString each read every field again through native calls.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

import ncp.Config;

import ixrator.ResolverArray;
import ixrator.StringArray;

public final
class ClientConfig implements Seq.Proxy ,
		RPCConfigInterface {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing refnum without calling __New, and can be used only from within the
     * package.
     */
    ClientConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * __New creates a fresh configuration on the Go side and returns its refnum, which is then
     * tracked against this proxy. The starting values are whatever that native call sets.
     */
    public ClientConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    /**
     * The getters and setters below cross to the Go side on every call, and none of them caches a
     * value in Java, since refnum is the only field.
     */
    public final native StringArray getSeedRPCServerAddr();

    public final native void setSeedRPCServerAddr(StringArray v);

    public final native int getRPCTimeout();

    public final native void setRPCTimeout(int v);

    public final native int getRPCConcurrency();

    public final native void setRPCConcurrency(int v);

    public final native int getMsgChanLen();

    public final native void setMsgChanLen(int v);

    public final native int getConnectRetries();

    public final native void setConnectRetries(int v);

    public final native int getMsgCacheExpiration();

    public final native void setMsgCacheExpiration(int v);

    public final native int getMsgCacheCleanupInterval();

    public final native void setMsgCacheCleanupInterval(int v);

    public final native int getWsHandshakeTimeout();

    public final native void setWsHandshakeTimeout(int v);

    public final native int getWsWriteTimeout();

    public final native void setWsWriteTimeout(int v);

    public final native int getMinReconnectInterval();

    public final native void setMinReconnectInterval(int v);

    public final native int getMaxReconnectInterval();

    public final native void setMaxReconnectInterval(int v);

    public final native boolean getAllowUnencrypted();

    public final native void setAllowUnencrypted(boolean v);

    /**
     * Nested configs are exchanged as proxies: the getter returns a MessageConfig handle, and the
     * setter passes one in by its Go reference.
     */
    public final native MessageConfig getMessageConfig();

    public final native void setMessageConfig(MessageConfig v);

    public final native Config getSessionConfig();

    public final native void setSessionConfig(Config v);

    public final native ResolverArray getResolvers();

    public final native void setResolvers(ResolverArray v);

    public final native int getResolverDepth();

    public final native void setResolverDepth(int v);

    public final native int getResolverTimeout();

    public final native void setResolverTimeout(int v);

    /**
     * The three rpcGet methods satisfy RPCConfigInterface and are native calls of their own,
     * separate from the matching getters such as getRPCConcurrency.
     */
    @Override public native int rpcGetConcurrency();

    @Override public native int rpcGetRPCTimeout();

    @Override public native StringArray rpcGetSeedRPCServerAddr();

    /**
     * Compares all seventeen fields in declaration order and returns false at the first
     * difference. Int and boolean fields use !=. The proxy-valued fields (seed addresses, message
     * and session configs, resolvers) use their own equals, with null matching only null. In the
     * worst case this makes 34 native getter calls.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ClientConfig)) {
            return false;
        }

        ClientConfig that = (ClientConfig)o;
        Object this_SeedRPCServerAddr = this.getSeedRPCServerAddr();
        Object that_SeedRPCServerAddr = that.getSeedRPCServerAddr();
        if (this_SeedRPCServerAddr == null) {
            if (that_SeedRPCServerAddr != null) {
                return false;
            }
        } else if (!this_SeedRPCServerAddr.equals(that_SeedRPCServerAddr)) {
            return false;
        }

        if (this.getRPCTimeout() != that.getRPCTimeout()) {
            return false;
        }

        if (this.getRPCConcurrency() != that.getRPCConcurrency()) {
            return false;
        }

        if (this.getMsgChanLen() != that.getMsgChanLen()) {
            return false;
        }

        if (this.getConnectRetries() != that.getConnectRetries()) {
            return false;
        }

        if (this.getMsgCacheExpiration() != that.getMsgCacheExpiration()) {
            return false;
        }

        if (this.getMsgCacheCleanupInterval() != that.getMsgCacheCleanupInterval()) {
            return false;
        }

        if (this.getWsHandshakeTimeout() != that.getWsHandshakeTimeout()) {
            return false;
        }

        if (this.getWsWriteTimeout() != that.getWsWriteTimeout()) {
            return false;
        }

        if (this.getMinReconnectInterval() != that.getMinReconnectInterval()) {
            return false;
        }

        if (this.getMaxReconnectInterval() != that.getMaxReconnectInterval()) {
            return false;
        }

        if (this.getAllowUnencrypted() != that.getAllowUnencrypted()) {
            return false;
        }

        // MessageConfig uses its own field-by-field equals, so two distinct handles with identical
        // settings still compare equal here.
        Object this_MessageConfig = this.getMessageConfig();
        Object that_MessageConfig = that.getMessageConfig();
        if (this_MessageConfig == null) {
            if (that_MessageConfig != null) {
                return false;
            }
        } else if (!this_MessageConfig.equals(that_MessageConfig)) {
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

        Object this_Resolvers = this.getResolvers();
        Object that_Resolvers = that.getResolvers();
        if (this_Resolvers == null) {
            if (that_Resolvers != null) {
                return false;
            }
        } else if (!this_Resolvers.equals(that_Resolvers)) {
            return false;
        }

        if (this.getResolverDepth() != that.getResolverDepth()) {
            return false;
        }

        if (this.getResolverTimeout() != that.getResolverTimeout()) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same seventeen values that equals compares, with the ints and the boolean boxed
     * and the proxies hashed by their own hashCode. Plain Arrays.hashCode is enough because,
     * unlike in MessageConfig, none of the values is a raw byte array.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
            getSeedRPCServerAddr(),
            getRPCTimeout(),
            getRPCConcurrency(),
            getMsgChanLen(),
            getConnectRetries(),
            getMsgCacheExpiration(),
            getMsgCacheCleanupInterval(),
            getWsHandshakeTimeout(),
            getWsWriteTimeout(),
            getMinReconnectInterval(),
            getMaxReconnectInterval(),
            getAllowUnencrypted(),
            getMessageConfig(),
            getSessionConfig(),
            getResolvers(),
            getResolverDepth(),
            getResolverTimeout()
        });
    }

    /**
     * Lists every field as Name:value followed by a comma, so the text ends with ",}". For
     * example, with a timeout of 5000 the output contains RPCTimeout:5000, and proxy fields print
     * through their own toString.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ClientConfig").append("{");
        b.append("SeedRPCServerAddr:").append(getSeedRPCServerAddr()).append(",");
        b.append("RPCTimeout:").append(getRPCTimeout()).append(",");
        b.append("RPCConcurrency:").append(getRPCConcurrency()).append(",");
        b.append("MsgChanLen:").append(getMsgChanLen()).append(",");
        b.append("ConnectRetries:").append(getConnectRetries()).append(",");
        b.append("MsgCacheExpiration:").append(getMsgCacheExpiration()).append(",");
        b.append("MsgCacheCleanupInterval:").append(getMsgCacheCleanupInterval()).append(",");
        b.append("WsHandshakeTimeout:").append(getWsHandshakeTimeout()).append(",");
        b.append("WsWriteTimeout:").append(getWsWriteTimeout()).append(",");
        b.append("MinReconnectInterval:").append(getMinReconnectInterval()).append(",");
        b.append("MaxReconnectInterval:").append(getMaxReconnectInterval()).append(",");
        b.append("AllowUnencrypted:").append(getAllowUnencrypted()).append(",");
        b.append("MessageConfig:").append(getMessageConfig()).append(",");
        b.append("SessionConfig:").append(getSessionConfig()).append(",");
        b.append("Resolvers:").append(getResolvers()).append(",");
        b.append("ResolverDepth:").append(getResolverDepth()).append(",");
        b.append("ResolverTimeout:").append(getResolverTimeout()).append(",");
        return b.append("}").toString();
    }
}
