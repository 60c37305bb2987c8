// Stand-in for the trivia site, which can't be had here. It serves only what the app calls:
//   POST /getresponse.php (method=checkLoginApp, userid, password): {"result": true|false, "message": "..."},
//        and on success a new session cookie (Set-Cookie: PHPSESSID=...; path=/);
//   GET  /challengesdata.php?lastsn=N: {"challenges": [{"sn": "...", "name": "..."}, ...]}, sn above N, rising.
// Its folder holds accounts.txt ("userid password", a line each) and challenges.txt ("sn name", a line each),
// read at each request, so that a line added is an account or a challenge posted.
// Start: java stubs/site/triviasite/TriviaSite.java PORT FOLDER
package triviasite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TriviaSite {
    static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Trivia site stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getresponse.php", exchange -> login(exchange, folder));
        server.createContext("/challengesdata.php", exchange -> challenges(exchange, folder));
        server.start();
        return server;
    }

    static void login(HttpExchange exchange, Path folder) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
            }
        }
        String password = read(folder, "accounts.txt").get(form.get("userid"));
        boolean result = "checkLoginApp".equals(form.get("method")) && password != null && password.equals(form.get("password"));
        if (result) {
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + new BigInteger(128, RANDOM).toString(16) + "; path=/");
        }
        String message = result ? "Login successful" : "Wrong user id or password";
        send(exchange, "{\"result\": " + result + ", \"message\": " + quote(message) + "}");
    }

    static void challenges(HttpExchange exchange, Path folder) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int lastsn = query != null && query.startsWith("lastsn=") ? Integer.parseInt(query.substring(7)) : 0;
        TreeMap<Integer, String> newer = new TreeMap<>();
        read(folder, "challenges.txt").forEach((sn, name) -> {
            int number = Integer.parseInt(sn);
            if (number > lastsn) {
                newer.put(number, name);
            }
        });
        StringJoiner list = new StringJoiner(", ", "{\"challenges\": [", "]}");
        newer.forEach((sn, name) -> list.add("{\"sn\": \"" + sn + "\", \"name\": " + quote(name) + "}"));
        send(exchange, list.toString());
    }

    // the file's lines as first word -> rest of the line; no file, no lines
    static Map<String, String> read(Path folder, String file) throws IOException {
        Map<String, String> lines = new HashMap<>();
        Path path = folder.resolve(file);
        if (Files.exists(path)) {
            for (String line : Files.readAllLines(path, UTF_8)) {
                String[] words = line.trim().split("\\s+", 2);
                if (words.length == 2) {
                    lines.put(words[0], words[1]);
                }
            }
        }
        return lines;
    }

    static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
