/*
 * Exercises sessions between two multi-clients that reach each other through the one local node
 * from NodeStandIn.shared(). Each test builds its own client pair from distinct account seeds,
 * makes one side listen, dials from the other and accepts, then checks data flow or errors. Stream
 * mode moves large random payloads both ways at once, non-stream mode checks that message
 * boundaries hold, and the error test compares exception messages with the errors that Nkn and Ncp
 * expose.
 */
package nkn;

import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import ncp.Ncp;
import ncp.Session;
import org.junit.jupiter.api.Test;

class SessionTest {
    static final NodeStandIn node = NodeStandIn.shared();

    /** A multi-client with two sub-clients, once both are connected. */
    static MultiClient multiClient(int seed, boolean nonStream) throws Exception {
        ClientConfig conf = node.clientConfig();
        ncp.Config sc = new ncp.Config();
        sc.setNonStream(nonStream);
        conf.setSessionConfig(sc);
        // The seed makes each test's account fixed and different from the others; the client is
        // returned only once MultiClientTest.connected reports it connected.
        return MultiClientTest.connected(new MultiClient(Nkn.newAccount(NknTest.seed(seed)), "s", 2, false, conf));
    }

    static void writeAll(Session s, byte[] data) {
        try {
            for (int off = 0; off < data.length; ) {
                // Chunks are at most 65536 bytes, and the offset moves by what write reports, so a
                // short write is resent from there; 307200 bytes go out as four 65536-byte writes
                // and one of 45056.
                off += s.write(Arrays.copyOfRange(data, off, Math.min(data.length, off + 65536)));
            }
        } catch (Exception e) {
            // Wrapped because runAsync takes a Runnable, which cannot throw checked exceptions; it
            // surfaces later from get().
            throw new RuntimeException(e);
        }
    }

    static byte[] readFully(Session s, int n) throws Exception {
        byte[] got = new byte[n], buf = new byte[65536];
        for (int off = 0; off < n; ) {
            int k = (int) s.read(buf);
            // Relies on the peer sending exactly n bytes, so a read never returns more than the
            // space left in got.
            System.arraycopy(buf, 0, got, off, k);
            off += k;
        }
        return got;
    }

    @Test
    void streamsBothWays() throws Exception {
        MultiClient a = multiClient(30, false), b = multiClient(31, false);
        b.listen(null);
        Session sa = a.dialSession(b.address());
        Session sb = b.acceptSession();
        assertTrue(sa.isEstablished() && sb.isStream());
        byte[] ab = new byte[300 * 1024], ba = new byte[200 * 1024];
        new Random(1).nextBytes(ab);
        new Random(2).nextBytes(ba);
        // Both writers run on other threads while the test thread reads, so neither direction
        // stalls waiting for the other to drain.
        CompletableFuture<Void> w1 = CompletableFuture.runAsync(() -> writeAll(sa, ab));
        CompletableFuture<Void> w2 = CompletableFuture.runAsync(() -> writeAll(sb, ba));
        assertArrayEquals(ab, readFully(sb, ab.length));
        assertArrayEquals(ba, readFully(sa, ba.length));
        // Joined after the reads so that any write failure fails the test.
        w1.get();
        w2.get();
        sa.close();
        sb.close();
        assertTrue(sa.isClosed());
        a.close();
        b.close();
    }

    @Test
    void nonStreamKeepsWrites() throws Exception {
        MultiClient a = multiClient(32, true), b = multiClient(33, true);
        // Only a's address is allowed to dial in here.
        b.listen(new StringArray(a.address()));
        DialConfig dc = new DialConfig();
        dc.setDialTimeout(5000);
        Session sa = a.dialWithConfig(b.address(), dc);
        Session sb = b.acceptSession();
        assertFalse(sa.isStream());
        sa.write(new byte[] {1, 2, 3});
        sa.write(new byte[] {4});
        byte[] buf = new byte[10];
        // In non-stream mode each write arrives as its own read, so the 3-byte and 1-byte writes
        // are not merged even though the buffer holds 10.
        assertEquals(3, sb.read(buf));
        assertEquals(1, sb.read(buf));
        assertEquals(4, buf[0]);
        a.close();
        b.close();
    }

    @Test
    void errors() throws Exception {
        MultiClient a = multiClient(34, false), b = multiClient(35, false);
        // No client address matches this pattern, so a's dial is refused with ErrAddrNotAllowed.
        b.listen(new StringArray("^nobody$"));
        DialConfig dc = new DialConfig();
        dc.setDialTimeout(5000);
        Exception e = assertThrows(Exception.class, () -> a.dialWithConfig(b.address(), dc));
        assertEquals(Nkn.getErrAddrNotAllowed().getMessage(), e.getMessage());

        b.listen(null);
        Session sa = a.dialSession(b.address());
        Session sb = b.acceptSession();
        // A lone 0xff byte is rejected as an invalid packet.
        e = assertThrows(Exception.class, () -> sb.receiveWith("__0__", "__0__", new byte[] {(byte) 0xff}));
        assertEquals(Ncp.getErrInvalidPacket().error(), e.getMessage());
        sa.close();
        e = assertThrows(Exception.class, () -> sa.read(new byte[1]));
        assertEquals(Ncp.getErrSessionClosed().error(), e.getMessage());

        // A handshake that cannot be sent ends the dial; closing a ends a dial nobody answers.
        e = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(Exception.class, () -> a.dialSession("not-a-client-address")));
        assertEquals(Nkn.getErrInvalidPubkey().getMessage(), e.getMessage());
        b.close();
        CompletableFuture<Session> dial = CompletableFuture.supplyAsync(() -> {
            try {
                return a.dialSession(b.address());
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        });
        // Gives the dial time to start before a is closed, so the close ends a dial already in
        // progress.
        Thread.sleep(300);
        a.close();
        ExecutionException x = assertThrows(ExecutionException.class, () -> dial.get(2, TimeUnit.SECONDS));
        // The cause chain is ExecutionException, then the RuntimeException wrapper from the
        // lambda, then the dial's own error.
        assertEquals(Nkn.getErrClosed().error(), x.getCause().getCause().getMessage());
    }
}
