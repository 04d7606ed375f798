/*
 * Runs the service end to end. It fills an in-memory H2 database, draws click tiles served by the
 * stub tile cache server, writes a settings file and starts Main, then compares the JSON text of
 * each HTTP answer. Setup runs once for the class, so all tests share one database and one
 * service. rebuildIndexesFindsNewRows adds geometry 3, which no other test queries.
 */
package ru.pellatec.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import tilecache.TileCacheServer;

/**
 * Starts the service as Main does, against H2 made from db/schema.sql and the tile cache
 * stand-in, and calls the dispatcher over HTTP.
 */
class SpatialServiceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
     * so the test and the service in the same JVM keep seeing the same data.
     */
    private static final String DATABASE = "jdbc:h2:mem:spatial;DB_CLOSE_DELAY=-1";

    /** Needs bits from both click tiles: 1 in the left one, 5 in the right one. */
    private static final long CLICKED_ID = (1L << 24) | 5;

    @TempDir
    static Path folder;

    static JdbcTemplate database = new JdbcTemplate(new DriverManagerDataSource(DATABASE));

    static String serviceUrl;

    @BeforeAll
    static void start() throws Exception {
        // Strips -- comments to each line end, then splits on semicolons. No statement may
        // therefore hold a semicolon or -- inside a literal.
        for (String statement : Files.readString(Paths.get("db/schema.sql")).replaceAll("--.*", "").split(";")) {
            if (!statement.isBlank()) {
                database.execute(statement);
            }
        }
        // Geometry 1: V1 with geoobject 10 and V2 with geoobject 20. Geometry 2: V1, geoobject id NULL.
        database.execute("insert into parcels values (1), (2)");
        // The third geoobject column links through the second column of parcels_v2: geometry 1
        // reaches 20 through 7, and CLICKED_ID reaches 30 through 8.
        database.execute("insert into geoobject values (10, 1, null), (null, 2, null), (20, null, 7), (30, null, 8)");
        database.execute("insert into geometries values (1), (" + CLICKED_ID + ")");
        database.execute("insert into parcels_v2 values (1, 7), (" + CLICKED_ID + ", 8)");

        // maxResolution 1024, 5 zoom levels, zoom 3: x 70000 lies in tile x1=65536 at pixel 34, y 10000
        // in tile y1=0 at pixel 177 counted down from y 32768.
        drawTile("roads/click_left/left/3/65536_0.png", 34, 177, 1);
        // At zoom 3 a pixel spans 1024/8 = 128 units and a tile spans 256 × 128 = 32768. That
        // gives (70000 − 65536)/128 = 34.9 → 34 and (32768 − 10000)/128 = 177.9 → 177.
        drawTile("roads/click_right/right/3/65536_0.png", 34, 177, 5);
        // y 32768 lies on the smaller-y edge of tile y1=32768: its last row, 255.
        drawTile("roads/click_left/left/3/65536_32768.png", 34, 255, 1);
        drawTile("roads/click_right/right/3/65536_32768.png", 34, 255, 5);
        // The stub reads only the query, so the /tiles path is not checked. Port 0 takes a free
        // port.
        String tiles = "http://localhost:" + TileCacheServer.start(folder, 0).getAddress().getPort() + "/tiles";

        Path settings = folder.resolve("spatial-service.json");
        Files.writeString(settings, "{\"server\": {\"port\": 0},"
                + "\"database\": {\"url\": \"" + DATABASE + "\", \"user\": \"\", \"password\": \"\"},"
                + "\"geometry\": {\"spatialTables\": [\"parcels\"], \"spatialTablesV2\": [\"parcels_v2\"]},"
                + "\"paths\": {\"cacheServerURL\": \"" + tiles + "\"},"
                + "\"clickTiles\": {\"leftDirectory\": \"click_left\", \"rightDirectory\": \"click_right\","
                + " \"leftGroup\": \"left\", \"rightGroup\": \"right\"},"
                + "\"spatial\": {\"maxResolution\": 1024, \"numZoomLevels\": 5, \"tileSize\": 256}}");
        // Must be set before Main.start, which reads the port from Configuration and so resolves
        // the file symbol. The property stays set for the rest of the JVM.
        System.setProperty(StandardModule.CONFIG_FILE, settings.toString());
        serviceUrl = "http://localhost:" + Main.start().getAddress().getPort() + "/json/";
    }

    private static void drawTile(String name, int x, int y, int rgb) throws Exception {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        // Opaque alpha is masked off again by ClickMapper. Every other pixel stays 0, which reads
        // as id part 0.
        tile.setRGB(x, y, 0xFF000000 | rgb);
        File file = folder.resolve(name).toFile();
        file.getParentFile().mkdirs();
        ImageIO.write(tile, "png", file);
    }

    /**
     * Returns any status, so that the dispatcher test can check 404 and 400.
     */
    private static HttpResponse<String> call(String path, String arguments) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(serviceUrl + path))
                .POST(HttpRequest.BodyPublishers.ofString(arguments)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String answer(String method, String arguments) throws Exception {
        HttpResponse<String> response = call("spatial/" + method, arguments);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Compared as text, so the field order and number format must match the service's JSON
     * exactly.
     */
    private static String index(long geometryId, long geoobjectId, String table) {
        return "{\"geometryId\":" + geometryId + ",\"geoobjectId\":" + geoobjectId + ",\"spatialTable\":\"" + table + "\"}";
    }

    @Test
    void geoobjectByGeometryIdPrefersV2() throws Exception {
        assertEquals(index(1, 20, "parcels_v2"), answer("geoobjectByGeometryId", "[1]"));
        assertEquals("null", answer("geoobjectByGeometryId", "[999]"));
    }

    @Test
    void geoobjectByIdSkipsNullGeoobjectIds() throws Exception {
        assertEquals(index(1, 10, "parcels"), answer("geoobjectById", "[10]"));
        // Geometry 2's geoobject has a NULL id, which answers as 0, yet a lookup by id 0 finds
        // nothing.
        assertEquals(index(2, 0, "parcels"), answer("geoobjectByGeometryId", "[2]"));
        assertEquals("null", answer("geoobjectById", "[0]"));
    }

    @Test
    void rebuildIndexesFindsNewRows() throws Exception {
        database.execute("insert into parcels values (3)");
        database.execute("insert into geoobject values (40, 3, null)");
        // Rows added after startup stay unseen until rebuildIndexes is called.
        assertEquals("null", answer("geoobjectByGeometryId", "[3]"));
        assertEquals("true", answer("rebuildIndexes", "[]"));
        assertEquals(index(3, 40, "parcels"), answer("geoobjectByGeometryId", "[3]"));
    }

    @Test
    void queryForTopReadsBothClickTiles() throws Exception {
        assertEquals(index(CLICKED_ID, 30, "parcels_v2"), answer("queryForTop", "[\"roads\", 70000, 10000, 3]"));
        assertEquals(index(CLICKED_ID, 30, "parcels_v2"), answer("queryForTop", "[\"roads\", 70000, 32768, 3]"));
        // x 66000 falls at pixel (66000 − 65536)/128 = 3 of the same tiles, blank in both, so the
        // id is 0. x 10000 needs tile x1=0, which the stub answers with 404, and the call still
        // answers null rather than failing.
        assertEquals("null", answer("queryForTop", "[\"roads\", 66000, 10000, 3]"));
        assertEquals("null", answer("queryForTop", "[\"roads\", 10000, 10000, 3]"));
    }

    @Test
    void dispatcherRefusesWhatItCannotCall() throws Exception {
        assertEquals(404, call("nothing/geoobjectById", "[1]").statusCode());
        assertEquals(404, call("spatial/nothing", "[1]").statusCode());
        // "one" fails when converted, and [] fails the count check before any conversion.
        assertEquals(400, call("spatial/geoobjectById", "[\"one\"]").statusCode());
        assertEquals(400, call("spatial/geoobjectById", "[]").statusCode());
    }
}
