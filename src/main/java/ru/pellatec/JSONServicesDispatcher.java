/*
 * Publishes named service objects over HTTP and calls their interface methods by reflection. The
 * constructor fills the name-to-service map once, and requests only read it afterwards. handle
 * splits the path to find the service and the method, decodes the JSON body through readArguments,
 * and invokes the method. Every branch ends in answer, which writes the status and body.
 */
package ru.pellatec;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Serves POST /json/<service>/<method> with a JSON array of the arguments in order, and answers
 * the method's result as JSON. Only methods of the interfaces a service implements are called.
 * An unknown service or method answers 404, arguments that don't fit 400, a failed call 500.
 */
public class JSONServicesDispatcher implements HttpHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JSONServicesDispatcher.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Keyed by configuration name. A repeated name keeps the service that comes last in the
     * collection, because put replaces the earlier entry.
     */
    private final Map<String, Object> services = new HashMap<String, Object>();

    public JSONServicesDispatcher(Collection<JSONServicesDispatcherConfiguration> configurations) {
        for (JSONServicesDispatcherConfiguration configuration : configurations) {
            services.put(configuration.getName(), configuration.getService());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // For /json/spatial/geoobjectById the split gives "", "json", "spatial", "geoobjectById",
        // so index 2 is the service and index 3 the method. A longer or shorter path answers 404,
        // while a trailing slash is dropped by split and still counts.
        Object service = path.length == 4 ? services.get(path[2]) : null;
        if (service == null) {
            answer(exchange, 404, "Unknown service: " + exchange.getRequestURI().getPath());
            return;
        }
        Method method = null;
        // Only interfaces declared by the service's own class are searched, not those of its
        // superclasses, though getMethods adds inherited interface methods. Matching is by name
        // alone: with overloads the last one seen wins, and getMethods gives no fixed order.
        for (Class<?> type : service.getClass().getInterfaces()) {
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(path[3])) {
                    method = candidate;
                }
            }
        }
        if (method == null) {
            answer(exchange, 404, "Unknown method: " + path[2] + "." + path[3]);
            return;
        }
        Object[] arguments;
        try {
            arguments = readArguments(exchange, method.getParameterTypes());
        } catch (IOException | IllegalArgumentException e) {
            answer(exchange, 400, "Arguments don't fit " + method + ": " + e.getMessage());
            return;
        }
        try {
            answer(exchange, 200, MAPPER.writeValueAsString(method.invoke(service, arguments)));
        } catch (InvocationTargetException | IllegalAccessException e) {
            // For InvocationTargetException the cause is what the service method threw. An
            // IllegalAccessException has no cause and is reported as itself.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            LOGGER.error("Call of " + method + " failed", cause);
            answer(exchange, 500, "Call failed: " + cause);
        }
    }

    private static Object[] readArguments(HttpExchange exchange, Class<?>[] types) throws IOException {
        JsonNode array = MAPPER.readTree(exchange.getRequestBody());
        // An empty body, a body without an array, or an array of the wrong length, such as [] for
        // a one-parameter method, becomes 400 in handle.
        if (array == null || !array.isArray() || array.size() != types.length) {
            throw new IllegalArgumentException("expected a JSON array of " + types.length);
        }
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // An element that doesn't convert, such as "one" for a numeric parameter, makes
            // Jackson throw an IOException subtype, which also answers 400.
            arguments[i] = MAPPER.treeToValue(array.get(i), types[i]);
        }
        return arguments;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        // The length is the UTF-8 byte count, not the character count. Closing the stream below
        // ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
