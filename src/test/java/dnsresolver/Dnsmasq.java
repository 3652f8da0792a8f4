/*
 * Runs a dnsmasq process on a free loopback port that answers only the TXT records given. The
 * constructor returns only after the process's first output line says it started, and close
 * destroys the process, so callers wrap it in try-with-resources.
 */
package dnsresolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Debian's dnsmasq on a free loopback port, serving the given TXT records ("NAME,TEXT"). */
public final class Dnsmasq implements AutoCloseable {
    private final Process process;
    /** The server's address, 127.0.0.1:PORT. */
    public final String server;

    public Dnsmasq(String... txtRecords) throws IOException {
        int port;
        // Binding port 0 lets the OS pick a free UDP port, which is released again before dnsmasq
        // binds it.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // --no-resolv, --no-hosts and an empty conf file limit answers to the given records.
        // --log-facility=- sends the log to the output that the constructor reads.
        List<String> cmd = new ArrayList<>(List.of("dnsmasq", "--keep-in-foreground", "--log-facility=-",
                "--port=" + port, "--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv",
                "--no-hosts", "--conf-file=/dev/null", "--pid-file="));
        for (String r : txtRecords) cmd.add("--txt-record=" + r);
        // Merging stderr into stdout lets one readLine see the startup log line, wherever dnsmasq
        // writes it.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // readLine blocks until the first line or the end of output. A null result or a line
        // without "started" is a failure, and the process is destroyed before the throw so it does
        // not outlive the test.
        if (line == null || !line.contains("started")) {
            close();
            throw new IOException("dnsmasq did not start: " + line);
        }
        server = "127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
