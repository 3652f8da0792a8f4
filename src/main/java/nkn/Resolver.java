package nkn;

/**
 * A interface to customize the way how an address is resolved.
 */
public interface Resolver extends ixrator.Resolver
{
    
    /**
     * Declared again here so the resolve contract is visible in this package. A failure is
     * reported by throwing.
     */
    @Override
    String resolve(String address) throws Exception;
    
}
