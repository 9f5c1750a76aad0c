// Stand-in for the game's score server, which is not rebuilt here: a plain in-memory HTTP server on
// the loopback address, reached through the JVM's HTTP proxy settings (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT) so that the game's URL stays as it is.
// It keeps every submitted name and score per game and series until it stops, and answers the
// scorecard request with the best of them. Run: java stubs/ScoreServer.java PORT
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    record Score(String name, int score) {
    }

    private final Map<String, List<Score>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        ScoreServer scoreServer = new ScoreServer();
        server.createContext("/", scoreServer::handle);
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // A proxied request carries the absolute URI: its path and query are what the game sent.
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String game = query.get("game") + "/" + query.get("series");
        try {
            if (path.equals("/backend/scoresubmission.asp")) {
                Score score = new Score(query.get("name"), Integer.parseInt(query.get("score")));
                scores.computeIfAbsent(game, key -> new ArrayList<>()).add(score);
                reply(exchange, 200, "OK");
            } else if (path.equals("/backend/globalhighscore.asp")) {
                int top = Integer.parseInt(query.getOrDefault("top", "10"));
                reply(exchange, 200, scores.getOrDefault(game, List.of()).stream()
                        .sorted(Comparator.comparingInt(Score::score).reversed())
                        .limit(top)
                        .map(s -> s.name() + "~~" + s.score())
                        .collect(Collectors.joining("~~")));
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (NumberFormatException e) {
            reply(exchange, 400, "bad number");
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
