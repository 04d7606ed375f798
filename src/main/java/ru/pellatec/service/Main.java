/*
 * Builds the IoC registry from ServiceModule, reads the port from its Configuration, and publishes
 * its dispatcher under /json/ on the JDK HTTP server. start returns the running server so that a
 * caller, such as the test, can read the bound port. A shutdown hook stops the server first and
 * then the registry.
 */
package ru.pellatec.service;

import java.io.IOException;
import java.net.InetSocketAddress;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.apache.tapestry5.ioc.services.SymbolSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

import ru.pellatec.JSONServicesDispatcher;

/**
 * Starts the registry, which loads every spatial table, and serves the JSON dispatcher on the
 * server.port setting until the process ends.
 */
public class Main {

    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) throws IOException {
        start();
    }

    static HttpServer start() throws IOException {
        Registry registry = RegistryBuilder.buildAndStartupRegistry(ServiceModule.class);
        SymbolSource symbols = registry.getService(SymbolSource.class);
        // Port 0 lets the system pick a free port, which the log line below then reports. Backlog
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(
                registry.getService(Configuration.class).get(Integer.class, "server.port")), 0);
        server.createContext("/json/", registry.getService(JSONServicesDispatcher.class));
        server.start();
        // Stopping the server first, with no delay, keeps requests from reaching services while
        // the registry shuts them down.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            registry.shutdown();
        }));
        LOGGER.info(symbols.valueForSymbol("standard-module-app-name") + " "
                + symbols.valueForSymbol("standard-module-app-version") + " serves on port "
                + server.getAddress().getPort());
        return server;
    }
}
