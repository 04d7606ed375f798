/*
 * Holds the V1 and V2 table lists and the DataSource shared by both caches. Every create call
 * builds a new cache, which queries all its tables again, so SpatialServiceImpl.rebuildIndexes
 * reloads from the database through these calls.
 */
package ru.pellatec.spatial;

import javax.sql.DataSource;

public class SpatialIndexesCacheFactoryImpl implements SpatialIndexesCacheFactory {

    private final String[] v1SchemaSpatialTables;
    private final String[] v2SchemaSpatialTables;

    private final DataSource dataSource;

    public SpatialIndexesCacheFactoryImpl(String[] v1SchemaSpatialTables, String[] v2SchemaSpatialTables, DataSource dataSource) {
        this.v1SchemaSpatialTables = v1SchemaSpatialTables;
        this.v2SchemaSpatialTables = v2SchemaSpatialTables;
        this.dataSource = dataSource;
    }

    @Override
    public SpatialIndexesCache createV2SpatialIndexesCache() {
        return new SpatialIndexesCacheV2Schema(v2SchemaSpatialTables, dataSource);
    }

    @Override
    public SpatialIndexesCache createV1SpatialIndexesCache() {
        return new SpatialIndexesCacheV1Schema(v1SchemaSpatialTables, dataSource);
    }
}
