/*
 * Tests the ncp session config merge and its error values, including the error raised when a
 * connection is created without a session.
 */
package ncp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NcpTest {
    @Test
    void mergeConfigKeepsSetFieldsAndFillsTheRest() throws Exception {
        Config c = new Config();
        c.setNonStream(true);
        c.setMTU(512);
        Config m = Ncp.mergeConfig(c);
        assertTrue(m.getNonStream());
        assertEquals(512, m.getMTU());
        // Unset fields take defaults: a session window of 4 << 20 = 4194304 and a linger of 1000.
        assertEquals(4 << 20, m.getSessionWindowSize());
        assertEquals(1000, m.getLinger());
        // The argument keeps its own unset linger of 0; only the returned config is filled.
        assertEquals(0, c.getLinger());
    }

    @Test
    void errors() throws Exception {
        GenericError closed = Ncp.getErrSessionClosed();
        assertFalse(closed.temporary() || closed.timeout());
        assertTrue(Ncp.getErrReadDeadlineExceeded().timeout());
        // error() gives the text that the thrown exception carries as its message.
        Exception x = assertThrows(Exception.class, () -> Ncp.newConnection(null, "0", "0", 1));
        assertEquals(Ncp.getErrSessionNotEstablished().error(), x.getMessage());
    }
}
