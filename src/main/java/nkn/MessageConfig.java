/*
 * Java handle for a Go-side set of message options addressed by refnum. It holds unencrypted and
 * no-reply flags, a maximum holding time, a message ID, a transaction-pool flag, and an offset and
 * limit. Every getter and setter is a native call, and equals, hashCode and toString read all
 * seven fields back.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

public final
class MessageConfig implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing Go-side refnum instead of calling __New.
     */
    MessageConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * __New returns the refnum of a new Go-side config, which is then tracked against this proxy.
     */
    public MessageConfig() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native boolean getUnencrypted();

    public final native void setUnencrypted(boolean v);

    public final native boolean getNoReply();

    public final native void setNoReply(boolean v);

    public final native int getMaxHoldingSeconds();

    public final native void setMaxHoldingSeconds(int v);

    /**
     * The ID travels as a byte array in both directions, and equals compares it by content.
     */
    public final native byte[] getMessageID();

    public final native void setMessageID(byte[] v);

    public final native boolean getTxPool();

    public final native void setTxPool(boolean v);

    public final native int getOffset();

    public final native void setOffset(int v);

    public final native int getLimit();

    public final native void setLimit(int v);

    /**
     * Checks the seven fields in declaration order and stops at the first mismatch, and only the
     * message ID needs more than !=. ClientConfig.equals relies on this to compare its nested
     * MessageConfig by value.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof MessageConfig)) {
            return false;
        }

        MessageConfig that = (MessageConfig)o;
        if (this.getUnencrypted() != that.getUnencrypted()) {
            return false;
        }

        if (this.getNoReply() != that.getNoReply()) {
            return false;
        }

        if (this.getMaxHoldingSeconds() != that.getMaxHoldingSeconds()) {
            return false;
        }

        // The message ID is a byte array, compared by content.
        byte[] this_MessageID = this.getMessageID();
        byte[] that_MessageID = that.getMessageID();
        if (this_MessageID == null) {
            if (that_MessageID != null) {
                return false;
            }
        } else if (!Arrays.equals(this_MessageID, that_MessageID)) {
            return false;
        }

        if (this.getTxPool() != that.getTxPool()) {
            return false;
        }

        if (this.getOffset() != that.getOffset()) {
            return false;
        }

        if (this.getLimit() != that.getLimit()) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        // Includes the message ID array, hashed by content as equals compares it.
        return Arrays.deepHashCode(new Object[] {
            getUnencrypted(),
            getNoReply(),
            getMaxHoldingSeconds(),
            getMessageID(),
            getTxPool(),
            getOffset(),
            getLimit()
        });
    }

    /**
     * Writes each field as Name:value followed by a comma, for example ...Offset:0,Limit:10,} when
     * offset is 0 and limit is 10.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MessageConfig").append("{");
        b.append("Unencrypted:").append(getUnencrypted()).append(",");
        b.append("NoReply:").append(getNoReply()).append(",");
        b.append("MaxHoldingSeconds:").append(getMaxHoldingSeconds()).append(",");
        b.append("MessageID:").append(getMessageID()).append(",");
        b.append("TxPool:").append(getTxPool()).append(",");
        b.append("Offset:").append(getOffset()).append(",");
        b.append("Limit:").append(getLimit()).append(",");
        return b.append("}").toString();
    }
}
