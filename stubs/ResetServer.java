/*
 * STAND-IN for the PIN reset server and the PIN recovery page, which cannot be had.
 * Not part of the app; JDK only. Start it with
 *
 *     java stubs/ResetServer.java [port] [outboxDir]      (defaults: 8765, ./outbox)
 *
 * It listens on 127.0.0.1 only (port 0 picks a free one) and prints its address first.
 *   POST /reset   email=ADDRESS&pin=NNNN  (PinManager.ResetPin): "mails" the new PIN, i.e. writes
 *                 the mail (To: address, the PIN) as a file into the outbox folder.
 *   GET  /recover?code=SSSS-DDDD         the recovery page: turns the recovery code shown by the
 *                 app (RecoveryPin) into its PIN, by the same rule: PIN digit i is
 *                 D_i - (byte i of SHA-256(SSSS)) mod 10, modulo 10. Without a code it shows a form.
 * The app finds it through the preference "resetServer" (default http://127.0.0.1:8765/).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ResetServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path outbox = Paths.get(args.length > 1 ? args[1] : "outbox");
        Files.createDirectories(outbox);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/reset", ex -> {
            Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = p.getOrDefault("email", "");
            String pin = p.getOrDefault("pin", "");
            if (!"POST".equals(ex.getRequestMethod()) || !email.matches("[^\\s@]+@[^\\s@]+") || !pin.matches("\\d{4}")) {
                reply(ex, 400, "bad request\n");
                return;
            }
            String mail = "To: " + email + "\nSubject: Your new PIN\n\nYour new PIN is " + pin
                    + "\nUse it to unlock the lock screen.\n";
            Path file = outbox.resolve(System.currentTimeMillis() + "-" + email.replaceAll("[^A-Za-z0-9@._-]", "_") + ".txt");
            Files.write(file, mail.getBytes(StandardCharsets.UTF_8));
            System.out.println("mail for " + email + " written to " + file);
            reply(ex, 200, "sent\n");
        });
        server.createContext("/recover", ex -> {
            String code = params(ex.getRequestURI().getRawQuery()).get("code");
            if (code == null) {
                reply(ex, 200, "<html><body><form>Recovery code: <input name=\"code\"> <input type=\"submit\"></form></body></html>");
                return;
            }
            String pin = pinFromCode(code.trim().toUpperCase());
            if (pin == null)
                reply(ex, 400, "not a recovery code\n");
            else
                reply(ex, 200, "Your PIN: " + pin + "\n");
        });
        server.start();
        System.out.println("Reset server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (outbox: " + outbox.toAbsolutePath() + ")");
        System.out.flush();
    }

    /** The PIN a recovery code "SSSS-DDDD" stands for, or null when it is not one. */
    static String pinFromCode(String code) {
        if (!code.matches("[0-9A-F]{4}-\\d{4}"))
            return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.substring(0, 4).getBytes(StandardCharsets.US_ASCII));
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < 4; i++)
                pin.append((code.charAt(5 + i) - '0' - (hash[i] & 0xff) % 10 + 10) % 10);
            return pin.toString();
        } catch (Exception e) {
            return null;
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null)
            return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
