// Stand-in for the operators' XMPP chat server: Debian's Prosody run with stubs/xmpp/prosody.cfg.lua on 127.0.0.1:15222.
package standin.backend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The chat server the app reaches through the chat host, port and conference domain that
 * {@link Backend#pointAppAt()} sets. {@link #start()} starts Prosody (apt-get install prosody)
 * unless it already listens there, as when .ci/run has started it.
 */
public final class ChatServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 15222;
    /** The rooms' domain: a room is "<id>@conference.127.0.0.1". */
    public static final String CONFERENCE = "conference." + HOST;
    /** The server's configuration, relative to the repository root (the working directory of the build). */
    public static final String CONFIG = "stubs/xmpp/prosody.cfg.lua";

    private ChatServer() {
    }

    /** Starts Prosody with a private data directory if nothing listens on HOST:PORT, and waits for it. */
    public static synchronized void start() throws IOException {
        if (listening()) {
            return;
        }
        File data = Files.createTempDirectory("xmpp").toFile();
        File log = new File(data, "prosody.log");
        ProcessBuilder builder = new ProcessBuilder("prosody", "--config", new File(CONFIG).getAbsolutePath(), "-F");
        builder.environment().put("XMPP_DATA", data.getAbsolutePath());
        builder.redirectErrorStream(true).redirectOutput(log);
        Process prosody = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (!prosody.isAlive() || System.currentTimeMillis() > end) {
                throw new IOException("Prosody did not start on " + HOST + ":" + PORT + "; see " + log);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }

    static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
