/*
 * Reads the layout where geoobject holds a geometryid that points at a row of the spatial table.
 * The inner join drops geometries that no geoobject references, so those geometries are absent
 * from both maps.
 */
package ru.pellatec.spatial;

import javax.sql.DataSource;

public class SpatialIndexesCacheV1Schema extends SpatialIndexesCache {

    protected SpatialIndexesCacheV1Schema(String[] spatialTables, DataSource dataSource) {
        super(spatialTables, dataSource);
    }

    @Override
    protected String getQuery(String spatialTableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("select g.id as id, go.id as geoobjectid ")
                .append("from geoobject go  ")
                .append("inner join ")
                .append(spatialTableName)
                .append(" g on go.geometryid = g.id ");
        return sb.toString();
    }
}
