/*
 * Links a geometry id to its geoobject and records which spatial table the row came from.
 * SpatialIndexesCache creates one for each row it reads.
 */
package ru.pellatec.spatial;

/**
 * Индекс, позволяющий соотнести объект из слоя (по id геометрии) и соответствующий geoobject
 */
public class SpatialIndex {

    private final long geometryId;

    private final Long geoobjectId;

    private final String spatialTable;

    public SpatialIndex(long geometryId, Long geoobjectId, String spatialTable) {
        this.geometryId = geometryId;
        this.geoobjectId = geoobjectId;
        this.spatialTable = spatialTable;
    }

    public long getGeometryId() {
        return geometryId;
    }

    public Long getGeoobjectId() {
        return geoobjectId;
    }

    public String getSpatialTable() {
        return spatialTable;
    }

    /**
     * Equality and hash use only geometryId, so entries for the same geometry from different
     * tables or geoobjects count as equal. The hash keeps only the low 32 bits of the long.
     */
    @Override
    public int hashCode() {
        return (int) geometryId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpatialIndex) {
            SpatialIndex other = (SpatialIndex) obj;
            return geometryId == other.geometryId;
        }
        return super.equals(obj);
    }
}
