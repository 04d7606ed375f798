/*
 * Reads the layout that goes from Geometries through the spatial table's geometry_id to Geoobject
 * by a shared infrastructure_id. Several geoobjects on one infrastructure give several rows for
 * the same geometry, and the last one read stays in the geometry map.
 */
package ru.pellatec.spatial;

import javax.sql.DataSource;

public class SpatialIndexesCacheV2Schema extends SpatialIndexesCache {

    protected SpatialIndexesCacheV2Schema(String[] spatialTables, DataSource dataSource) {
        super(spatialTables, dataSource);
    }

    @Override
    protected String getQuery(String spatialTableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("Select g.id as id, gob.id as geoobjectid from Geometries g ")
                .append("join ")
                .append(spatialTableName)
                .append(" p on g.id = p.geometry_id ")
                .append("join Geoobject gob on gob.infrastructure_id = p.infrastructure_id ");
        return sb.toString();
    }
}
