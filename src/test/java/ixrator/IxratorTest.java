/*
 * Tests the helper collections: a string array built from JSON text, a string map with deletion
 * and range, and an array of resolvers implemented as Java lambdas. It also tests excludeRoute,
 * which splits the IPv4 space around an excluded address.
 */
package ixrator;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class IxratorTest {
    @Test
    void stringArrayAndMap() throws Exception {
        // Here the constructor is given JSON array text, which yields the elements a and b.
        StringArray a = new StringArray("[\"a\",\"b\"]");
        a.append("c");
        assertEquals(3, a.len());
        assertEquals("b", a.get(1));
        assertEquals("a,b,c", a.join(","));
        assertEquals("[\"a\",\"b\",\"c\"]", a.getJson());
        // Each of a, b and c is a substring of "abc", so any element returned by randomElem
        // passes.
        assertTrue(a.join("").contains(a.randomElem()));

        StringMap m = Ixrator.newStringMapWithSize(2);
        m.set("k1", "v1");
        m.set("k2", "v2");
        m.delete("k2");
        assertEquals("v1", m.get("k1"));
        // A key that was deleted makes get throw instead of returning an empty value.
        assertThrows(Exception.class, () -> m.get("k2"));
        Map<String, String> seen = new HashMap<>();
        // The callback collects every pair it is handed, so after the delete the map must contain
        // only k1.
        m.range((k, v) -> { seen.put(k, v); return true; });
        assertEquals(Map.of("k1", "v1"), seen);
    }

    @Test
    void resolverArrayHoldsJavaResolvers() throws Exception {
        // Resolvers can be plain lambdas from a domain string to a result string.
        ResolverArray r = new ResolverArray(d -> "first:" + d);
        r.append(d -> "second:" + d);
        assertEquals(2, r.len());
        assertEquals("second:x", r.get(1).resolve("x"));
        assertTrue(r.randomElem().resolve("y").endsWith(":y"));
    }

    @Test
    void excludeRoute() throws Exception {
        StringArray routes = Ixrator.excludeRoute(new StringArray("[\"10.0.0.1\"]"));
        assertEquals("0.0.0.0/5", routes.get(0));
        String all = routes.getJson();
        assertTrue(all.contains("\"10.0.0.0/32\"") && all.contains("\"10.0.0.2/31\"") && !all.contains("10.0.0.1/"));
        assertEquals("128.0.0.0/1", routes.get(routes.len() - 1));
        Exception e = assertThrows(Exception.class, () -> Ixrator.excludeRoute(new StringArray("[\"no ip\"]")));
        // An entry that is not an IP fails with exactly the ErrInvalidIP message.
        assertEquals(Ixrator.getErrInvalidIP().getMessage(), e.getMessage());
    }
}
