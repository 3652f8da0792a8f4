package ixrator;

/**
 * string-string map 的字符串函数接口
 */
public interface StringMapFunc {
    /**
     * Called once for each entry during StringMap.range. The boolean result is returned to the Go
     * side that drives the iteration.
     */
    public boolean onVisit(String k, String v);
}
