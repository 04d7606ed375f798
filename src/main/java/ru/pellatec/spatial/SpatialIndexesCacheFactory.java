/*
 * Creates the V2-schema and V1-schema index caches, each loaded as it is created.
 */
package ru.pellatec.spatial;

public interface SpatialIndexesCacheFactory {
    SpatialIndexesCache createV2SpatialIndexesCache();

    SpatialIndexesCache createV1SpatialIndexesCache();
}
