// Stands in for the natives of the Go core behind renleno.Renleno (gomobile's libgojni, not
// available here). The latency probes time a real TCP connection to the host and port they are
// given; the tunnel engines read the config they are given, refuse one they can't use and keep
// their running state; the TURN credential services check their input and answer with loopback
// addresses derived from it.
package stubs.shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import renleno.Renleno;

@Implements(Renleno.class)
public class ShadowRenleno {
    /** The engine now running ("vpn", "vpn-config" or "sing-box"), or null. */
    private static String engine;
    private static String config;
    private static int fd = -1;

    /** The engine now running and the config it was started with, for tests to read. */
    public static String engine() { return engine; }
    public static String config() { return config; }
    public static int fd() { return fd; }

    @Resetter
    public static void reset() {
        engine = null;
        config = null;
        fd = -1;
    }

    // The real initializer loads the native library.
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static long pingServer(String address) throws Exception {
        return connect(address, null);
    }

    @Implementation
    protected static long probeTCPServer(String address) throws Exception {
        return connect(address, null);
    }

    /**
     * Probes a route from its tunnel config: through its relay's control host (default port 443)
     * when it has one, sending the token and waiting for the echo; else a TCP connect to address.
     */
    @Implementation
    protected static long probeServer(String configJson) throws Exception {
        JSONObject c = new JSONObject(configJson);
        String control = c.optString("control").replaceFirst("^https?://", "");
        if (!control.isEmpty()) {
            String host = control.split("/", 2)[0];
            return connect(host.contains(":") ? host : host + ":443", c.optString("token", "ping"));
        }
        return connect(require(c, "address"), null);
    }

    /** Milliseconds until the host answers: connected, or, with an echo, the echo read back. */
    private static long connect(String address, String echo) throws Exception {
        int colon = address.lastIndexOf(':');
        if (colon <= 0) throw new IllegalArgumentException("address without port: " + address);
        String host = address.substring(0, colon).replace("[", "").replace("]", "");
        int port = Integer.parseInt(address.substring(colon + 1));
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            if (echo != null) {
                socket.setSoTimeout(3000);
                OutputStream out = socket.getOutputStream();
                out.write((echo + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                if (in.read() < 0) throw new java.io.IOException("no echo from " + address);
            }
        }
        return (System.nanoTime() - start) / 1_000_000;
    }

    /** The legacy TURN relay config: WireGuard keys and peer at the top level. */
    @Implementation
    protected static void startVPN(int tunFd, String configJson) throws Exception {
        JSONObject c = new JSONObject(configJson);
        require(c, "peerAddr");
        require(c, "wgPrivateKey");
        start("vpn", tunFd, configJson);
    }

    /** A WireGuard-family server config: protocol, address and its "wireguard" block. */
    @Implementation
    protected static void startVPNWithConfig(int tunFd, String configJson) throws Exception {
        JSONObject c = new JSONObject(configJson);
        String protocol = require(c, "protocol");
        if (!protocol.equals("wireguard") && !protocol.equals("amneziawg")) {
            throw new IllegalArgumentException("not a WireGuard protocol: " + protocol);
        }
        require(c, "address");
        if (c.optJSONObject("wireguard") == null) throw new IllegalArgumentException("no wireguard block");
        start("vpn-config", tunFd, configJson);
    }

    /** A proxy server config for sing-box: protocol, address and the protocol's own block. */
    @Implementation
    protected static void startSingBox(int tunFd, String configJson) throws Exception {
        JSONObject c = new JSONObject(configJson);
        String protocol = require(c, "protocol");
        require(c, "address");
        if (c.optJSONObject(protocol) == null) throw new IllegalArgumentException("no " + protocol + " block");
        start("sing-box", tunFd, configJson);
    }

    private static synchronized void start(String name, int tunFd, String configJson) {
        if (tunFd < 0) throw new IllegalArgumentException("bad tun fd: " + tunFd);
        if (engine != null) throw new IllegalStateException(engine + " is already running");
        engine = name;
        config = configJson;
        fd = tunFd;
    }

    @Implementation
    protected static synchronized void stopVPN() {
        if (engine != null && engine.startsWith("vpn")) reset();
    }

    @Implementation
    protected static synchronized void stopSingBox() {
        if ("sing-box".equals(engine)) reset();
    }

    /** VK call link credentials: only a https vk.com call link is accepted. */
    @Implementation
    protected static String resolveConfig(String vkLink) throws Exception {
        if (vkLink == null || !vkLink.matches("https://(m\\.)?vk\\.com/call/join/[A-Za-z0-9_-]+")) {
            throw new IllegalArgumentException("not a VK call link: " + vkLink);
        }
        return credentials(vkLink.substring(vkLink.lastIndexOf('/') + 1));
    }

    /** MAX credentials: a token and the target user's id are needed. */
    @Implementation
    protected static String resolveConfigMAX(String token, long userId) throws Exception {
        if (token == null || token.trim().isEmpty()) throw new IllegalArgumentException("blank MAX token");
        if (userId <= 0) throw new IllegalArgumentException("bad MAX user id: " + userId);
        return credentials(token.trim() + ":" + userId);
    }

    /** TURN servers on loopback 127.0.0.x, x and the credentials taken from the input. */
    private static String credentials(String seed) throws Exception {
        int x = 2 + Math.floorMod(seed.hashCode(), 250);
        return new JSONObject()
                .put("turnIPs", new JSONArray().put("127.0.0." + x))
                .put("apiIPs", new JSONArray().put("127.0.0.1"))
                .put("turnUser", "u" + Integer.toHexString(seed.hashCode()))
                .put("turnPass", Integer.toHexString(new StringBuilder(seed).reverse().toString().hashCode()))
                .put("turnAddr", "127.0.0." + x + ":3478")
                .toString();
    }

    private static String require(JSONObject c, String key) {
        String value = c.optString(key);
        if (value.isEmpty()) throw new IllegalArgumentException("config without " + key);
        return value;
    }
}
