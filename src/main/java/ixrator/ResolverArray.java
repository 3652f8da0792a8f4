/*
 * Java handle to a native list of Resolver objects, built from a first resolver and then grown
 * with append, read by index or picked at random; the list itself lives on the native side and
 * refnum names it.
 */
package ixrator;

/**
 * 数组列表 (数组长度、追加元素、获取元素......)
 */
public final class ResolverArray implements go.Seq.Proxy {
    static { Ixrator.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * 以给定的 Resolver 创建对应的数组对象
     */
    public ResolverArray(ixrator.Resolver first) {
        // Creates the native list holding first, then registers the returned reference with
        // go.Seq.
        this.refnum = __NewResolverArrayFromResolver(first);
        go.Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps an existing reference without creating a new list.
     */
    ResolverArray(int refnum) {
        this.refnum = refnum;
        go.Seq.trackGoRef(refnum, this);
    }
    
    @Override
    public boolean equals(Object o) {
        // Compares no contents: any two ResolverArray instances are equal, and hashCode below
        // returns one fixed value for all of them to match.
        if (o == null || !(o instanceof ResolverArray)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ResolverArray").append("{");
        return b.append("}").toString();
    }
    
    private static native int __NewResolverArrayFromResolver(ixrator.Resolver first);
    
    /**
     * 追加 Resolver
     */
    public native void append(ixrator.Resolver e);
    
    /**
     * 获取指定索引的 Resolver
     */
    public native ixrator.Resolver get(long index);
    
    /**
     * 返回长度
     */
    public native long len();
    
    /**
     * 从数组列表中随机返回一个 Resolver
     */
    public native ixrator.Resolver randomElem();
}
