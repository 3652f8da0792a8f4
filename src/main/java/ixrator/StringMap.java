/*
 * Java handle to a native string-to-string map created with an initial size hint, changed with set
 * and delete, and read with get, len and range; range hands key-value pairs to a StringMapFunc
 * callback.
 */
package ixrator;

/**
 * Map (数组长度、 获取集合中的值......)
 */
public final class StringMap implements go.Seq.Proxy {
    static { Ixrator.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * 以初始大小创建 map
     */
    public StringMap(long initSize) {
        // Creates the native map sized from initSize and registers its reference with go.Seq.
        this.refnum = __NewStringMapWithSize(initSize);
        go.Seq.trackGoRef(refnum, this);
    }

    StringMap(int refnum) {
        this.refnum = refnum;
        go.Seq.trackGoRef(refnum, this);
    }
    
    @Override
    public boolean equals(Object o) {
        // Contents are not compared: any two StringMap instances are equal, and hashCode returns
        // one fixed value for all of them.
        if (o == null || !(o instanceof StringMap)) {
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
        b.append("StringMap").append("{");
        return b.append("}").toString();
    }
    
    private static native int __NewStringMapWithSize(long initSize);
    
    /**
     * 从map中删除 key 对应的项
     */
    public native void delete(String key);
    
    /**
     * 在map中根据key查找对应的value
     */
    public native String get(String key) throws java.lang.Exception;
    
    /**
     * 返回map长度
     */
    public native long len();
    
    /**
     * 遍历所有 key-value
     */
    public native void range(ixrator.StringMapFunc fn);
    
    public native void set(String key, String value);
}
