package nkn;

import go.Seq;

/**
 * Node with basic information.
 */
public final class Node implements Seq.Proxy {
    static { Nkn.touch(); }
    
    /**
     * Handle to the Go-side Node struct; the field getters and setters below read and write it
     * directly.
     */
    private final int refnum;
    
    @Override
    public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    /**
     * Wraps a handle made on the Go side, for example the value passed to an OnConnect callback.
     */
    Node(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    /**
     * Allocates a new empty Go-side Node.
     */
    public Node() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    // public fields
    public final native String getAddr();
    public final native void setAddr(String v);
    public final native String getRPCAddr();
    public final native void setRPCAddr(String v);
    public final native String getPubKey();
    public final native void setPubKey(String v);
    public final native String getID();
    public final native void setID(String v);
    
    /**
     * Compares all four fields by value, read live through native getters. A null field equals
     * only another null, and the handles are not compared, so distinct Go objects with equal
     * fields count as equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        Node that = (Node)o;
        Object this_Addr = this.getAddr();
        Object that_Addr = that.getAddr();
        if (this_Addr == null) {
            if (that_Addr != null) {
                return false;
            }
        } else if (!this_Addr.equals(that_Addr)) {
            return false;
        }
        Object this_RPCAddr = this.getRPCAddr();
        Object that_RPCAddr = that.getRPCAddr();
        if (this_RPCAddr == null) {
            if (that_RPCAddr != null) {
                return false;
            }
        } else if (!this_RPCAddr.equals(that_RPCAddr)) {
            return false;
        }
        Object this_PubKey = this.getPubKey();
        Object that_PubKey = that.getPubKey();
        if (this_PubKey == null) {
            if (that_PubKey != null) {
                return false;
            }
        } else if (!this_PubKey.equals(that_PubKey)) {
            return false;
        }
        Object this_ID = this.getID();
        Object that_ID = that.getID();
        if (this_ID == null) {
            if (that_ID != null) {
                return false;
            }
        } else if (!this_ID.equals(that_ID)) {
            return false;
        }
        return true;
    }
    /**
     * Uses the same four fields as equals; a setter call changes the hash, so do not mutate a Node
     * while it is stored as a key.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getAddr(), getRPCAddr(), getPubKey(), getID()});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("RPCAddr:").append(getRPCAddr()).append(",");
        b.append("PubKey:").append(getPubKey()).append(",");
        b.append("ID:").append(getID()).append(",");
        return b.append("}").toString();
    }
}
