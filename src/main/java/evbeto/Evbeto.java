package evbeto;

import go.Seq;

import ixrator.Ixrator;
import ixrator.ResolverArray;

/**
 * Static binding surface; each default getter returns a Config preset for one chain.
 */
public abstract class Evbeto {
    private Evbeto() { }

    /**
     *  default EthereumConfig *
     */
    public static native Config getDefaultEthereumConfig();

    /**
     *  default HarmonyConfig *
     */
    public static native Config getDefaultHarmonyConfig();

    /**
     *  default IotexConfig *
     */
    public static native Config getDefaultIotexConfig();

    /**
     *  default ThetaConfig *
     */
    public static native Config getDefaultThetaConfig();

    /**
     *  Default Resolvers in evbeto
     */
    public static native ResolverArray newDefaultResolvers() throws Exception;

    public static native Config mergeConfig(Config config) throws Exception;

    public static native Resolver newResolver(Config config) throws Exception;

    public static void touch() {}
    private static native void _init();
    static {
        Seq.touch();
        // Ixrator is loaded first because ResolverArray comes from that package.
        Ixrator.touch();
        _init();
    }
    // Constants
    public static final long DefaultDialTimeout = 5000;

}
