/*
 * Loads (geometry id, geoobject id) rows from a set of spatial tables into two in-memory maps, one
 * keyed by each id. Subclasses supply only the SQL for each table. The constructor runs build() at
 * once, so both maps are filled when construction finishes and change afterwards only through the
 * protected add methods.
 */
package ru.pellatec.spatial;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Кэш, в рамках которого заполняются map<geometryId, spatialIndex>
 */
public abstract class SpatialIndexesCache {

    protected static final Logger LOGGER = LoggerFactory.getLogger(SpatialIndexesCache.class);

    private final String[] spatialTables;

    private final JdbcTemplate jdbcTemplate;

    private final Map<Long, SpatialIndex> indexByGeometryId;

    private final Map<Long, SpatialIndex> indexByGeoobjectId;

    protected SpatialIndexesCache(String[] spatialTables, DataSource dataSource) {
        this.spatialTables = spatialTables;
        jdbcTemplate = new JdbcTemplate(dataSource);
        indexByGeometryId = new HashMap<Long, SpatialIndex>();
        indexByGeoobjectId = new HashMap<Long, SpatialIndex>();
        // build() and the subclass getQuery run before any subclass constructor body, so getQuery
        // must not rely on subclass fields.
        build();
    }

    protected void build() {
        // Tables are read one after another. A null table array throws NullPointerException here,
        // and an empty one leaves both maps empty.
        for (final String tableName : getSpatialTables()) {
            LOGGER.info("Building spatial index for table " + tableName);
            getJdbcTemplate().query(getQuery(tableName), new RowCallbackHandler() {
                @Override
                public void processRow(ResultSet rs) throws SQLException {
                    long geometryId = rs.getLong("id");
                    long geoobjectId = rs.getLong("geoobjectid");
                    SpatialIndex spatialIndex = new SpatialIndex(geometryId, geoobjectId, tableName);
                    addSpatialIndexByGeometryId(geometryId, spatialIndex);
                    // wasNull refers to the last column read, geoobjectid. getLong gives 0 for SQL
                    // NULL, so such rows are indexed by geometry id only and carry a geoobject id
                    // of 0.
                    if (!rs.wasNull()) {
                        addSpatialIndexByGeoobjectId(geoobjectId, spatialIndex);
                    }
                }
            });
        }
    }

    protected abstract String getQuery(String spatialTableName);

    /**
     * A repeated key replaces the earlier entry, so the last row read for an id across all tables
     * is the one kept.
     */
    protected void addSpatialIndexByGeometryId(long geometryId, SpatialIndex spatialIndex) {
        indexByGeometryId.put(geometryId, spatialIndex);
    }

    protected void addSpatialIndexByGeoobjectId(long geoobjectId, SpatialIndex spatialIndex) {
        indexByGeoobjectId.put(geoobjectId, spatialIndex);
    }

    public SpatialIndex geoobjectByGeometryId(long geometryId) {
        return indexByGeometryId.get(geometryId);
    }

    public SpatialIndex geoobjectById(long id) {
        return indexByGeoobjectId.get(id);
    }

    protected JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public String[] getSpatialTables() {
        return spatialTables;
    }
}
