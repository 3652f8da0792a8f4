/*
 * Java handle for a Go-side message addressed by refnum. Its source, data, type, encryption flag,
 * message ID and no-reply flag are each read and written by native getters and setters.
 * replyBinary and replyText send a reply through the native side and can throw. equals and
 * hashCode treat the two byte-array fields by content, so they agree on messages whose bytes
 * match.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

public final
class Message implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing refnum and skips the __New call that the public constructor makes.
     */
    Message(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public Message() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getSrc();

    public final native void setSrc(String v);

    public final native byte[] getData();

    public final native void setData(byte[] v);

    public final native int getType();

    public final native void setType(int v);

    public final native boolean getEncrypted();

    public final native void setEncrypted(boolean v);

    public final native byte[] getMessageID();

    public final native void setMessageID(byte[] v);

    public final native boolean getNoReply();

    public final native void setNoReply(boolean v);

    public native void replyBinary(byte[] data_) throws Exception;

    public native void replyText(String txt_) throws Exception;

    /**
     * Compares fields in declaration order and returns false at the first mismatch. Strings use
     * equals, and null matches only null. Up to twelve native getter calls are made.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Message)) {
            return false;
        }

        Message that = (Message)o;
        Object this_Src = this.getSrc();
        Object that_Src = that.getSrc();
        if (this_Src == null) {
            if (that_Src != null) {
                return false;
            }
        } else if (!this_Src.equals(that_Src)) {
            return false;
        }

        // getData returns a new byte array on each call, so the arrays are compared by content.
        byte[] this_Data = this.getData();
        byte[] that_Data = that.getData();
        if (this_Data == null) {
            if (that_Data != null) {
                return false;
            }
        } else if (!Arrays.equals(this_Data, that_Data)) {
            return false;
        }

        if (this.getType() != that.getType()) {
            return false;
        }

        if (this.getEncrypted() != that.getEncrypted()) {
            return false;
        }

        // Same as Data: the message ID is a byte array compared by content.
        byte[] this_MessageID = this.getMessageID();
        byte[] that_MessageID = that.getMessageID();
        if (this_MessageID == null) {
            if (that_MessageID != null) {
                return false;
            }
        } else if (!Arrays.equals(this_MessageID, that_MessageID)) {
            return false;
        }

        if (this.getNoReply() != that.getNoReply()) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        // deepHashCode is used rather than hashCode so that the Data and MessageID arrays hash by
        // content. For example, two messages whose Data is {1,2}, each from a separate getData
        // call, get the same hash, which matches equals.
        return Arrays.deepHashCode(new Object[] {
            getSrc(),
            getData(),
            getType(),
            getEncrypted(),
            getMessageID(),
            getNoReply()
        });
    }

    /**
     * Each field is written as Name:value followed by a comma, so the text ends with ",}".
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Message").append("{");
        b.append("Src:").append(getSrc()).append(",");
        b.append("Data:").append(getData()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Encrypted:").append(getEncrypted()).append(",");
        b.append("MessageID:").append(getMessageID()).append(",");
        b.append("NoReply:").append(getNoReply()).append(",");
        return b.append("}").toString();
    }
}
