package ru.pellatec.spatial;

/**
 * Lookups return null when no index knows the id. queryForTop also returns null when nothing is
 * found at the point or the tiles cannot be read.
 */
public interface SpatialService {

    /**
     * По заданному id геометрии получить geoobject
     *
     * @param geometryId geometryId
     * @return SpatialIndex
     */
    SpatialIndex geoobjectByGeometryId(long geometryId);

    /**
     * По заданному id geoobject получить SpatialIndex
     *
     * @param id id
     * @return SpatialIndex
     */
    SpatialIndex geoobjectById(long id);

    /**
     * Получить верхний слой путем click'а
     *
     * @param layerDirectory layerDirectory
     * @param x              x
     * @param y              y
     * @param zoomLevel      zoomLevel
     * @return SpatialIndex
     */
    SpatialIndex queryForTop(String layerDirectory, double x, double y, int zoomLevel);

    /**
     * Перестроить индексы
     *
     * @return true в случае успеха
     */
    boolean rebuildIndexes();
}
