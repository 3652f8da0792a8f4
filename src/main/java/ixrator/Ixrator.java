/*
 * Static native factories for the array and map wrappers, a route filter, and a native invalid-IP
 * error value with a getter and a setter; class loading sets up go.Seq before native init. The two
 * private proxies present native callback objects as StringMapFunc and Resolver.
 */
package ixrator;

/**
 * 移动端可用的一些工具
 */
public abstract class Ixrator {
    private Ixrator() {}

    /**
     * 移除忽略的路由
     */
    public static native ixrator.StringArray excludeRoute(ixrator.StringArray ips);

    /**
     * Getter paired with setErrInvalidIP for one native error value.
     */
    public static native java.lang.Exception getErrInvalidIP();

    /**
     * 从 Resolver 返回新的 ResolverArray 数组
     */
    public static native ixrator.ResolverArray newResolverArrayFromResolver(ixrator.Resolver resolver);

    /**
     * 从字符串返回新的 StringArray数组
     */
    public static native ixrator.StringArray newStringArrayFromString(String jsonBytes);

    /**
     * 新的StringMap对象
     */
    public static native ixrator.StringMap newStringMapWithSize(long size);

    public static native void setErrInvalidIP(java.lang.Exception value);

    public static void touch() {}
    private static native void _init();

    static {
        go.Seq.touch();
        Ixrator._init();
    }

    private static final class proxyStringMapFunc implements go.Seq.Proxy, ixrator.StringMapFunc {
        private final int refnum;

        /**
         * Raises the native reference count for refnum through go.Seq and returns it, so the
         * wrapped object can be handed back across the boundary.
         */
        @Override public final int incRefnum() {
            go.Seq.incGoRef(refnum, this);
            return refnum;
        }

        /**
         * Registers this proxy with go.Seq under the reference it wraps.
         */
        proxyStringMapFunc(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }

        public native boolean onVisit(String key, String value);
    }

    private static final class proxyResolver implements go.Seq.Proxy, ixrator.Resolver {
        private final int refnum;

        @Override public final int incRefnum() {
            go.Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyResolver(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }

        public native String resolve(String domain) throws java.lang.Exception;
    }
}
