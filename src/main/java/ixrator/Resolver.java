package ixrator;

/**
 * Resolver使用nns，ens等将域名解析为地址
 */
public interface Resolver {
    /**
     * 将域名解析为地址
     */
    public String resolve(String domain) throws Exception;
}
