/*
 * Searches a list of SpatialIndexesCache objects in insertion order and returns the first match,
 * by geometry id or by geoobject id. The factory constructor adds the V2-schema cache before the
 * V1 one, so when both hold an id the V2 entry wins. Both caches query the database as they are
 * created.
 */
package ru.pellatec.spatial;

import java.util.LinkedList;
import java.util.List;

/**
 * Спейшиал индекс
 */
public class SpatialIndexes {

    private final List<SpatialIndexesCache> spatialIndexesCaches;

    /**
     * Starts with no caches, so every lookup returns null until caches are added.
     */
    public SpatialIndexes() {
        spatialIndexesCaches = new LinkedList<SpatialIndexesCache>();
    }

    public SpatialIndexes(SpatialIndexesCacheFactory spatialIndexesCacheFactory) {
        spatialIndexesCaches = new LinkedList<SpatialIndexesCache>();
        addSpatialIndexesCache(spatialIndexesCacheFactory.createV2SpatialIndexesCache());
        addSpatialIndexesCache(spatialIndexesCacheFactory.createV1SpatialIndexesCache());
    }

    public void addSpatialIndexesCache(SpatialIndexesCache spatialIndexesCache) {
        spatialIndexesCaches.add(spatialIndexesCache);
    }

    public SpatialIndex geoobjectByGeometryId(long geometryId) {
        return getSpatialIndex(geometryId, false);
    }

    public SpatialIndex geoobjectById(long id) {
        return getSpatialIndex(id, true);
    }

    private SpatialIndex getSpatialIndex(long id, boolean isGeoobjectId) {
        for (SpatialIndexesCache spatialCache : spatialIndexesCaches) {
            SpatialIndex spatialIndex;
            if (isGeoobjectId) {
                spatialIndex = spatialCache.geoobjectById(id);
            } else {
                spatialIndex = spatialCache.geoobjectByGeometryId(id);
            }
            if (spatialIndex != null) {
                return spatialIndex;
            }
        }
        return null;
    }
}
