/*
 * Package-level entry points for the connection protocol: a minimum sequence ID, twelve named
 * shared error values each with a getter and a setter, config merging, and constructors for
 * connections and errors. Every method except touch calls into native code. Connection, Session,
 * Config and GenericError call touch() so that this class's static block runs before any of their
 * natives are used.
 */
package ncp;

import go.Seq;

public abstract class Ncp {
    private Ncp() { }

    /**
     * A long constant inlined by the compiler into any code that reads it.
     */
    public static final long MinSequenceID = 1L;

    /**
     * Each getter returns a GenericError proxy, and its setter takes one, so replacement values
     * must come from newGenericError or from an existing getter.
     */
    public static native GenericError getErrBufferSizeTooSmall();

    public static native void setErrBufferSizeTooSmall(GenericError v);

    public static native GenericError getErrConnClosed();

    public static native void setErrConnClosed(GenericError v);

    public static native GenericError getErrConnNotFound();

    public static native void setErrConnNotFound(GenericError v);

    public static native GenericError getErrDataSizeTooLarge();

    public static native void setErrDataSizeTooLarge(GenericError v);

    public static native GenericError getErrInvalidPacket();

    public static native void setErrInvalidPacket(GenericError v);

    public static native GenericError getErrNotHandshake();

    public static native void setErrNotHandshake(GenericError v);

    public static native GenericError getErrReadDeadlineExceeded();

    public static native void setErrReadDeadlineExceeded(GenericError v);

    public static native GenericError getErrRecvWindowFull();

    public static native void setErrRecvWindowFull(GenericError v);

    public static native GenericError getErrSessionClosed();

    public static native void setErrSessionClosed(GenericError v);

    public static native GenericError getErrSessionEstablished();

    public static native void setErrSessionEstablished(GenericError v);

    public static native GenericError getErrSessionNotEstablished();

    public static native void setErrSessionNotEstablished(GenericError v);

    public static native GenericError getErrWriteDeadlineExceeded();

    public static native void setErrWriteDeadlineExceeded(GenericError v);

    /**
     * Takes a partial config and returns a merged one, or throws if merging fails.
     */
    public static native Config mergeConfig(Config config) throws Exception;

    /**
     * Unlike the Connection constructor, this factory declares a checked exception, so
     * construction failures reach the caller.
     */
    public static native Connection newConnection(Session session, String localAddr, String remoteAddr, double conversationID) throws Exception;

    /**
     * Declares no exception, unlike the other factories here.
     */
    public static native GenericError newGenericError(String msg, boolean temp, boolean timeout);

    public static void touch() {}
    private static native void _init();
    static {
        // Seq is loaded first so the runtime exists before _init registers this package.
        Seq.touch();
        _init();
    }
}
