/*
 * Java handle to a native string list built from a single string argument, then read by index,
 * joined with a separator, picked at random or serialized with getJson; append adds more elements.
 * All contents stay on the native side behind refnum.
 */
package ixrator;

/**
 * 字符数组
 */
public final class StringArray implements go.Seq.Proxy {
    static { Ixrator.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * 以字符串构建对应数组对象
     */
    public StringArray(String jsonBytes) {
        // Builds the native list from jsonBytes and keeps its reference; trackGoRef ties this
        // proxy to it.
        this.refnum = __NewStringArrayFromString(jsonBytes);
        go.Seq.trackGoRef(refnum, this);
    }

    StringArray(int refnum) {
        this.refnum = refnum;
        go.Seq.trackGoRef(refnum, this);
    }
    
    @Override
    public boolean equals(Object o) {
        // Looks at no elements, so every pair of StringArray instances compares equal; toString
        // likewise prints only StringArray{}.
        if (o == null || !(o instanceof StringArray)) {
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
        b.append("StringArray").append("{");
        return b.append("}").toString();
    }
    
    private static native int __NewStringArrayFromString(String jsonBytes);
    
    /**
     * 追加元素
     */
    public native void append(String e);
    
    /**
     * 获取指定索引(index)的元素
     */
    public native String get(long index);
    
    /**
     * 返回 序列化的json字符串
     */
    public native String getJson();
    
    /**
     * 以分隔符链接成一个字符串返回
     */
    public native String join(String separator);
    
    /**
     * 返回数组的长度
     */
    public native long len();
    
    /**
     * 随机返回一个元素
     */
    public native String randomElem();
}
