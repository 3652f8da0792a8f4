/*
 * Proxy for a native session that moves byte data. read fills a caller buffer, write sends one,
 * and receiveWith passes inbound data tagged with a remote and a local address. It also reports
 * its state and offers lock calls.
 */
package ncp;

import go.Seq;

public final class Session implements Seq.Proxy {
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * There is no public constructor. A Session is only ever obtained as a reference number from
     * package or native code.
     */
    Session(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Declared to throw, so a failed accept is reported as an exception rather than a return
     * value.
     */
    public native void accept() throws Exception;

    public native boolean isStream();

    public native void setLinger(int v);

    public native void lock();

    public native void rLock();

    public native void unlock();

    public native void rUnlock();

    public native boolean tryLock();

    public native boolean tryRLock();

    public native boolean isEstablished();

    public native boolean isClosed();

    /**
     * Returns the count as a long. A buffer of length zero gives native code no room to fill.
     */
    public native long read(byte[] p) throws Exception;

    public native long write(byte[] p) throws Exception;

    /**
     * Note the argument order: remote address first, then local, which is the reverse of
     * Connection's constructor.
     */
    public native void receiveWith(String remoteAddr, String localAddr, byte[] data) throws Exception;

    /**
     * close can throw, so callers that need cleanup should catch here instead of assuming the
     * session closed.
     */
    public native void close() throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Session)) {
            return false;
        }
        // No state is compared, so every Session equals every other one and all of them hash to 1.
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Session").append("{");
        return b.append("}").toString();
    }

    private final int refnum;

    static { Ncp.touch(); }
}
