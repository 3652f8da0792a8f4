/*
 * Proxy for a native connection built from a Session, a local and a remote address string and a
 * numeric conversation ID. It exposes start, the length of its send-ack queue, and paired lock and
 * read-lock calls with try variants that return a boolean instead of blocking the caller on the
 * Java side.
 */
package ncp;

import go.Seq;

public final class Connection implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * The conversation ID crosses as a double. Integer IDs above 2^53 cannot all be represented
     * exactly.
     */
    public Connection(Session session, String localAddr, String remoteAddr, double conversationID) {
        this.refnum = __NewConnection(session, localAddr, remoteAddr, conversationID);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps a native connection by its reference number, as returned by Ncp.newConnection.
     */
    Connection(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewConnection(Session session, String localAddr, String remoteAddr, double conversationID);

    public native long sendAckQueueLen();

    /**
     * Each lock or rLock call is a separate native call, so the matching unlock or rUnlock must be
     * issued on the same proxy.
     */
    public native void start();

    public native void lock();

    public native void rLock();

    public native void unlock();

    public native void rUnlock();

    public native boolean tryLock();

    public native boolean tryRLock();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Connection)) {
            return false;
        }
        // No field is compared, so any two Connection instances are equal, and all of them hash to
        // 1.
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Connection").append("{");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Ncp.touch(); }
}
