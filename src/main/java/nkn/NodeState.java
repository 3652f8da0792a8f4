/*
 * Wraps a node's status record that lives on the native side behind an integer reference number,
 * so every getter and setter here crosses into native code rather than reading a Java field.
 * Instances are either created fresh through the public constructor or wrapped around an existing
 * reference through the package-private one, and both register the reference with go.Seq.
 * Equality, hashing and the string form all re-read the seventeen properties through those native
 * getters on each call, so two wrappers compare by their current contents, not by identity.
 */
package nkn;

import go.Seq;

/**
 * NodeState represents state of a node.
 */
public final class NodeState implements Seq.Proxy
{
    static {
        // Runs once, when the class is first initialized, so nkn.Nkn.touch() has completed before
        // any constructor or native method of this class can run.
        nkn.Nkn.touch();
    }
    
    /**
     * Reference number of the native object this wrapper stands for; it never changes after
     * construction, and all native accessors act on the object it names.
     */
    private final int refnum;

    /**
     * Adds one reference for this wrapper through Seq.incGoRef and hands back the same number, so
     * the caller can pass this object across the native boundary by refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }
    
    /**
     * Wraps a native object that already exists under refnum instead of creating one; trackGoRef
     * ties that reference to this Java object.
     */
    NodeState(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    /**
     * Obtains a new native object from __New and registers its reference number, so the getters
     * below start from whatever values that object is given on creation.
     */
    public NodeState() { this.refnum = __New(); Seq.trackGoRef(this.refnum, this); }
    
    /**
     * Every accessor from here on is native: reading or writing a property goes to the referenced
     * object, and a value set through one wrapper is seen by any other wrapper of the same refnum.
     */
    public final native String getAddr();
    public final native void setAddr(String v);
    
    public final native long getCurrTimeStamp();
    public final native void setCurrTimeStamp(long v);
    
    public final native int getHeight();
    public final native void setHeight(int v);
    
    public final native String getID();
    public final native void setID(String v);
    
    public final native int getJSONRPCPort();
    public final native void setJSONRPCPort(int v);
    
    public final native int getProposalSubmitted();
    public final native void setProposalSubmitted(int v);
    
    public final native int getProtocolVersion();
    public final native void setProtocolVersion(int v);
    
    public final native String getPublicKey();
    public final native void setPublicKey(String v);
    
    public final native long getRelayMessageCount();
    public final native void setRelayMessageCount(long v);
    
    public final native String getSyncState();
    public final native void setSyncState(String v);
    
    public final native String getTLSJSONRpcDomain();
    public final native void setTLSJSONRpcDomain(String v);
    
    public final native int getTLSJSONRpcPort();
    public final native void setTLSJSONRpcPort(int v);
    
    public final native String getTLSWebsocketDomain();
    public final native void setTLSWebsocketDomain(String v);
    
    public final native int getTLSWebsocketPort();
    public final native void setTLSWebsocketPort(int v);
    
    public final native long getUptime();
    public final native void setUptime(long v);
    
    public final native String getVersion();
    public final native void setVersion(String v);
    
    public final native int getWebsocketPort();
    public final native void setWebsocketPort(int v);
    
    /**
     * Two NodeStates are equal only when all seventeen properties match; a non-NodeState or null
     * argument returns false at the instanceof test, and the first mismatch returns at once
     * without reading the remaining properties.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof NodeState)) {
            return false;
        }
        NodeState that = (NodeState)o;
        // String properties are compared null-safely: both null counts as equal, one null and one
        // not is unequal, otherwise String.equals decides.
        Object this_Addr = this.getAddr();
        Object that_Addr = that.getAddr();
        if (this_Addr == null) {
            if (that_Addr != null)
                return false;
        } else if (!this_Addr.equals(that_Addr))
            return false;
        // Numeric properties are compared with !=, so, for example, two states differing only in
        // Uptime, 10 versus 11, are unequal.
        if (this.getCurrTimeStamp() != that.getCurrTimeStamp())
            return false;
        if (this.getHeight() != that.getHeight())
            return false;
        Object this_ID = this.getID();
        Object that_ID = that.getID();
        if (this_ID == null) {
            if (that_ID != null)
                return false;
        } else if (!this_ID.equals(that_ID))
            return false;
        if (this.getJSONRPCPort() != that.getJSONRPCPort())
            return false;
        if (this.getProposalSubmitted() != that.getProposalSubmitted())
            return false;
        if (this.getProtocolVersion() != that.getProtocolVersion())
            return false;
        Object this_PublicKey = this.getPublicKey();
        Object that_PublicKey = that.getPublicKey();
        if (this_PublicKey == null) {
            if (that_PublicKey != null)
                return false;
        } else if (!this_PublicKey.equals(that_PublicKey))
            return false;
        if (this.getRelayMessageCount() != that.getRelayMessageCount())
            return false;
        Object this_SyncState = this.getSyncState();
        Object that_SyncState = that.getSyncState();
        if (this_SyncState == null) {
            if (that_SyncState != null)
                return false;
        } else if (!this_SyncState.equals(that_SyncState))
            return false;
        Object this_TLSJSONRpcDomain = this.getTLSJSONRpcDomain();
        Object that_TLSJSONRpcDomain = that.getTLSJSONRpcDomain();
        if (this_TLSJSONRpcDomain == null) {
            if (that_TLSJSONRpcDomain != null)
                return false;
        } else if (!this_TLSJSONRpcDomain.equals(that_TLSJSONRpcDomain))
            return false;
        if (this.getTLSJSONRpcPort() != that.getTLSJSONRpcPort())
            return false;
        Object this_TLSWebsocketDomain = this.getTLSWebsocketDomain();
        Object that_TLSWebsocketDomain = that.getTLSWebsocketDomain();
        if (this_TLSWebsocketDomain == null) {
            if (that_TLSWebsocketDomain != null)
                return false;
        } else if (!this_TLSWebsocketDomain.equals(that_TLSWebsocketDomain))
            return false;
        if (this.getTLSWebsocketPort() != that.getTLSWebsocketPort())
            return false;
        if (this.getUptime() != that.getUptime())
            return false;
        Object this_Version = this.getVersion();
        Object that_Version = that.getVersion();
        if (this_Version == null) {
            if (that_Version != null)
                return false;
        } else if (!this_Version.equals(that_Version))
            return false;
        if (this.getWebsocketPort() != that.getWebsocketPort())
            return false;
        return true;
    }
    
    /**
     * Lists the same seventeen properties that equals compares, boxing the numbers, so objects
     * that are equal also yield arrays with equal elements and therefore equal hash codes.
     */
    final Object[] proxyArgs() { return new Object[] {getAddr(), getCurrTimeStamp(), getHeight(), getID(), getJSONRPCPort(), getProposalSubmitted(), getProtocolVersion(), getPublicKey(), getRelayMessageCount(), getSyncState(), getTLSJSONRpcDomain(), getTLSJSONRpcPort(), getTLSWebsocketDomain(), getTLSWebsocketPort(), getUptime(), getVersion(), getWebsocketPort()}; }
    
    /**
     * Arrays.hashCode starts at 1 and folds each element as 31 * result + element hash, with null
     * contributing 0, so the hash changes whenever any compared property changes.
     */
    @Override public int hashCode() { return java.util.Arrays.hashCode(proxyArgs()); }
    
    /**
     * Produces "NodeState{Addr:...,CurrTimeStamp:...,...,WebsocketPort:...,}", one Name:value pair
     * per property in a fixed order, with null strings appended as "null".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NodeState").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("CurrTimeStamp:").append(getCurrTimeStamp()).append(",");
        b.append("Height:").append(getHeight()).append(",");
        b.append("ID:").append(getID()).append(",");
        b.append("JSONRPCPort:").append(getJSONRPCPort()).append(",");
        b.append("ProposalSubmitted:").append(getProposalSubmitted()).append(",");
        b.append("ProtocolVersion:").append(getProtocolVersion()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("RelayMessageCount:").append(getRelayMessageCount()).append(",");
        b.append("SyncState:").append(getSyncState()).append(",");
        b.append("TLSJSONRpcDomain:").append(getTLSJSONRpcDomain()).append(",");
        b.append("TLSJSONRpcPort:").append(getTLSJSONRpcPort()).append(",");
        b.append("TLSWebsocketDomain:").append(getTLSWebsocketDomain()).append(",");
        b.append("TLSWebsocketPort:").append(getTLSWebsocketPort()).append(",");
        b.append("Uptime:").append(getUptime()).append(",");
        b.append("Version:").append(getVersion()).append(",");
        b.append("WebsocketPort:").append(getWebsocketPort()).append(",");
        // Every pair, the last included, ends with a comma, so the text closes as ",}".
        return b.append("}").toString();
    }
    
}
