/*
 * Defines shared services by Tapestry IoC naming: each static build method makes the service of
 * its return type from the services named in its parameters. contributeFactoryDefaults adds a
 * symbol default. The chain runs from the config-file symbol to Configuration, then to the
 * DataSource. The dispatcher gets the configurations that other modules contribute to it.
 */
package ru.pellatec.service;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.sql.DataSource;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import ru.pellatec.JSONServicesDispatcher;
import ru.pellatec.JSONServicesDispatcherConfiguration;

/**
 * The services every application shares: its settings, its database and the JSON dispatcher. The
 * application names itself with the standard-module-app-name and standard-module-app-version
 * symbols.
 */
public class StandardModule {

    /**
     * The settings file; by default app-name.json in the working directory. A system property of
     * this name points elsewhere.
     */
    public static final String CONFIG_FILE = "standard-module-config-file";

    public static void contributeFactoryDefaults(MappedConfiguration<String, String> configuration) {
        // The app-name symbol inside is expanded by the symbol source. An app named
        // spatial-service therefore reads spatial-service.json from the working directory.
        configuration.add(CONFIG_FILE, "${standard-module-app-name}.json");
    }

    /**
     * A missing or malformed file fails here with an IOException, when the service is first built.
     */
    public static Configuration buildConfiguration(@Symbol(CONFIG_FILE) String configFile) throws IOException {
        return new Configuration(new File(configFile));
    }

    public static DataSource buildDataSource(Configuration configuration) {
        // DriverManagerDataSource opens a fresh connection on every request, with no pool.
        return new DriverManagerDataSource(configuration.get(String.class, "database.url"),
                configuration.get(String.class, "database.user"),
                configuration.get(String.class, "database.password"));
    }

    /**
     * The collection holds every contribution made to this service by the loaded modules, in no
     * set order.
     */
    public static JSONServicesDispatcher buildJSONServicesDispatcher(Collection<JSONServicesDispatcherConfiguration> configurations) {
        return new JSONServicesDispatcher(configurations);
    }
}
