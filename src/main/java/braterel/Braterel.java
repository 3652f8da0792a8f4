/*
 * Static native entry points for NKN client setup, seed RPC measurement and message replies;
 * loading the class first initializes go.Seq and each dependent binding package, then runs its own
 * native init.
 */
package braterel;

/**
 * NKN 移动端绑定的辅助方法
 */
public abstract class Braterel {
    private Braterel() {}

    public static native void addClientConfigWithDialContext(nkn.ClientConfig config);

    public static native ixrator.StringArray measureSeedRPCServer(ixrator.StringArray conf, int timeoutSec) throws java.lang.Exception;

    public static native void reply(nkn.MultiClient client, nkn.Message message, String replyPayload, boolean encrypted, int maxHoldingSeconds) throws java.lang.Exception;

    /**
     * Empty; calling it only forces class loading, which runs the static block below.
     */
    public static void touch() {}
    private static native void _init();

    static {
        go.Seq.touch();
        nkn.Nkn.touch();
        ixrator.Ixrator.touch();
        dnsresolver.Dnsresolver.touch();
        evbeto.Evbeto.touch();
        reedsolomon.Reedsolomon.touch();
        Braterel._init();
    }
}
