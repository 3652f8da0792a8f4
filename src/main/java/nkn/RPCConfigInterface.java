package nkn;

/**
 * RPCConfigInterface defines the parameters needed to configure RPC calls
 */
public interface RPCConfigInterface
{
    
    /**
     * RPCConfig answers these through native calls. Any other implementation supplies its own
     * values.
     */
    int rpcGetConcurrency();
    
    int rpcGetRPCTimeout();
    
    ixrator.StringArray rpcGetSeedRPCServerAddr();
    
}
