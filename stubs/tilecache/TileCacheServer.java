package tilecache;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the tile cache server, the program that renders the click tiles; it is not rebuilt
 * here. It answers ?x1=..&x2=..&y1=..&y2=..&directory=..&layer=..&z=.. with the PNG file
 * folder/directory/layer/z/x1_y1.png, and 404 where there is none.
 * Start: TileCacheServer folder port
 */
public class TileCacheServer {

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            Path tile = folder.resolve(query.get("directory") + "/" + query.get("layer") + "/" + query.get("z")
                    + "/" + query.get("x1") + "_" + query.get("y1") + ".png");
            if (!Files.isRegularFile(tile)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, Files.size(tile));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(tile, out);
            }
        });
        server.start();
        return server;
    }
}
