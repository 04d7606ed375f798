/*
 * Wires the spatial lookup into a Tapestry IoC registry. It sets the application name and version
 * defaults, builds one SpatialService from configuration keys and a DataSource, and contributes
 * that service to the JSON services dispatcher under the name "spatial". The service is
 * eager-loaded and its constructor builds the indexes, so the spatial tables are read when the
 * registry starts rather than on the first request.
 */
package ru.pellatec.service;

import javax.sql.DataSource;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.MappedConfiguration;
import org.apache.tapestry5.ioc.annotations.EagerLoad;
import org.apache.tapestry5.ioc.annotations.Scope;
import org.apache.tapestry5.ioc.annotations.SubModule;

import ru.pellatec.JSONServicesDispatcherConfiguration;
import ru.pellatec.spatial.SpatialIndexesCacheFactoryImpl;
import ru.pellatec.spatial.SpatialService;
import ru.pellatec.spatial.SpatialServiceImpl;

@SubModule(StandardModule.class)
public class ServiceModule {

    public static void contributeApplicationDefaults(MappedConfiguration<String, String> configuration) {
        configuration.add("standard-module-app-name", "spatial-service");
        configuration.add("standard-module-app-version", "1.0");
    }

    @Scope("singleton")
    @EagerLoad
    public static SpatialService buildSpatialService(Configuration configuration,
                                                     DataSource dataSource) {
        // The "geometry.spatialTables" list becomes the V1-schema tables and
        // "geometry.spatialTablesV2" the V2-schema ones. The string arguments follow the
        // SpatialServiceImpl constructor order, so swapping two keys here still compiles but
        // exchanges directories or groups.
        return new SpatialServiceImpl(
                new SpatialIndexesCacheFactoryImpl(
                        configuration.get(String[].class, "geometry.spatialTables"),
                        configuration.get(String[].class, "geometry.spatialTablesV2"),
                        dataSource),
                configuration.get(String.class, "paths.cacheServerURL"),
                configuration.get(String.class, "clickTiles.leftDirectory"),
                configuration.get(String.class, "clickTiles.rightDirectory"),
                configuration.get(String.class, "clickTiles.leftGroup"),
                configuration.get(String.class, "clickTiles.rightGroup"),
                configuration.get(Integer.class, "spatial.maxResolution"),
                configuration.get(Integer.class, "spatial.numZoomLevels"),
                configuration.get(Integer.class, "spatial.tileSize"));
    }

    /**
     * Registers the singleton built above, which the dispatcher reaches by the key "spatial".
     */
    public static void contributeJSONServicesDispatcher(org.apache.tapestry5.ioc.Configuration<JSONServicesDispatcherConfiguration> config,
                                                        SpatialService spatialService) {
        config.add(new JSONServicesDispatcherConfiguration("spatial", spatialService));
    }
}
