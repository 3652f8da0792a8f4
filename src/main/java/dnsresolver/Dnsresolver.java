/*
 * Package-level entry points for DNS resolving: string constants, three shared error values that
 * can be read or replaced, the default configuration, config merging, resolver construction and
 * TXT parsing. Each of these except the constants and touch is a native call.
 */
package dnsresolver;

import go.Seq;

public abstract class Dnsresolver {
    private Dnsresolver() { }

    public static final String DNS_PREFIX = "_nkn.";

    public static final String PREFIX = "DNS:";

    public static final String TXT_PREFIX = "nkn";

    public static native Exception getErrInvalidDomain();

    public static native void setErrInvalidDomain(Exception v);

    public static native Exception getErrInvalidRecord();

    public static native void setErrInvalidRecord(Exception v);

    public static native Exception getErrResolveFailed();

    public static native void setErrResolveFailed(Exception v);

    public static native Config getDefaultConfig();

    public static native Config mergeConfig(Config config) throws Exception;

    public static native Resolver newResolver(Config config) throws Exception;

    public static native String parseTXT(String input) throws Exception;

    public static void touch() {}
    private static native void _init();
    static {
        // Config and Resolver call touch() from their static blocks to trigger this block, so the
        // natives are registered before any of their members run.
        Seq.touch();
        _init();
    }
}
