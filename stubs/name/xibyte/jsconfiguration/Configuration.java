package name.xibyte.jsconfiguration;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the jsconfiguration library, which no registry serves: only the members that
 * spatial-service calls. Settings are one JSON file; a dotted key such as geometry.spatialTables
 * names a value inside nested objects.
 */
public class Configuration {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode root;

    public Configuration(File file) throws IOException {
        root = MAPPER.readTree(file);
    }

    /**
     * Converts the value to the type asked for; returns null when the key is missing.
     */
    public <T> T get(Class<T> type, String key) {
        try {
            return MAPPER.treeToValue(root.at("/" + key.replace('.', '/')), type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Setting " + key + " is not a " + type.getSimpleName(), e);
        }
    }
}
