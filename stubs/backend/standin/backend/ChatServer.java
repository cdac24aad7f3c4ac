// Stand-in for the operators' XMPP chat server: Debian's Prosody run with stubs/xmpp/prosody.cfg.lua on 127.0.0.1.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The chat server the app reaches through the chat host, port and conference domain that
 * {@link Backend#pointAppAt()} sets. {@link #start()} uses the Prosody that .ci/run starts on
 * {@link #DEFAULT_PORT}, or else starts one of its own (apt-get install prosody) for this process.
 */
public final class ChatServer {

    public static final String HOST = "127.0.0.1";
    /** The port .ci/run starts Prosody on. */
    public static final int DEFAULT_PORT = 15222;
    /** The rooms' domain: a room is "<id>@conference.127.0.0.1". */
    public static final String CONFERENCE = "conference." + HOST;
    /** The server's configuration, relative to the repository root (the working directory of the build). */
    public static final String CONFIG = "stubs/xmpp/prosody.cfg.lua";
    /** Where this process's server listens (a system property, as the test sandboxes have classes of their own). */
    private static final String PORT_PROPERTY = "standin.xmpp.port";

    private ChatServer() {
    }

    /** The port the app is pointed at: this process's server, else {@link #DEFAULT_PORT}. */
    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /**
     * Makes sure a chat server listens: the one on {@link #DEFAULT_PORT}, or else a Prosody started
     * here on a free port with a private data directory (it ends with this process).
     */
    public static synchronized void start() throws IOException {
        if (listening(port())) {
            return;
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File data = Files.createTempDirectory("xmpp").toFile();
        File log = new File(data, "prosody.log");
        ProcessBuilder builder = new ProcessBuilder("prosody", "--config", new File(CONFIG).getAbsolutePath(), "-F");
        builder.environment().put("XMPP_DATA", data.getAbsolutePath());
        builder.environment().put("XMPP_PORT", String.valueOf(port));
        builder.redirectErrorStream(true).redirectOutput(log);
        Process prosody = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            prosody.destroy();
            try {
                prosody.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            delete(data);
        }));
        long end = System.currentTimeMillis() + 15000;
        while (!listening(port)) {
            if (!prosody.isAlive() || System.currentTimeMillis() > end) {
                throw new IOException("Prosody did not start on " + HOST + ":" + port + "; see " + log);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
