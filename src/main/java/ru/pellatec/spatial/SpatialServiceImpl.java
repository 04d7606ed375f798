/*
 * Answers geoobject lookups from an in-memory SpatialIndexes and turns a map click into a geometry
 * id. For a click, getTileBounds finds the tile holding the point at the given zoom, and
 * ClickTileResolver builds the left and right tile URLs and the pixel offset. ClickMapper.read
 * then returns the geometry id at that pixel, and the id is looked up in the index. The
 * constructor builds the index, so construction waits on the database.
 */
package ru.pellatec.spatial;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pellatec.mapper.ClickMapper;

public class SpatialServiceImpl implements SpatialService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpatialServiceImpl.class);

    private final SpatialIndexesCacheFactory spatialIndexesCacheFactory;

    private final ClickTileResolver clickTileResolver;

    private final int maxResolution;

    private final int numZoomLevels;

    private final int tileSize;

    /**
     * rebuildIndexes replaces this as a whole, and lookups keep using the previous index until the
     * new one is fully built and assigned.
     */
    private SpatialIndexes index;

    public SpatialServiceImpl(SpatialIndexesCacheFactory spatialIndexesCacheFactory,
                              String cacheServerURL,
                              String clickLeftDirectory,
                              String clickRightDirectory,
                              String clickLeftGroup,
                              String clickRightGroup, int maxResolution, int numZoomLevels, int tileSize) {
        this.spatialIndexesCacheFactory = spatialIndexesCacheFactory;
        this.clickTileResolver = new ClickTileResolver(clickLeftDirectory, clickRightDirectory,
                clickLeftGroup, clickRightGroup, cacheServerURL);
        this.maxResolution = maxResolution;
        this.numZoomLevels = numZoomLevels;
        this.tileSize = tileSize;
        rebuildIndexes();
    }

    public SpatialIndex geoobjectByGeometryId(long geometryId) {
        return index.geoobjectByGeometryId(geometryId);
    }

    public SpatialIndex geoobjectById(long geoObjectId) {
        return index.geoobjectById(geoObjectId);
    }

    public boolean rebuildIndexes() {
        index = new SpatialIndexes(spatialIndexesCacheFactory);
        return true;
    }

    public SpatialIndex queryForTop(String layerDirectory, double x, double y, int zoomLevel) {
        ClickTile clickTile = this.clickTileResolver.resolve(layerDirectory, getTileBounds(x, y, zoomLevel), x, y);
        if (clickTile == null) {
            return null;
        }
        long id = 0L;
        try {
            id = ClickMapper.read(clickTile.getLeftTileUrl(),
                    clickTile.getRightTileUrl(), clickTile.getOffsetX(), clickTile.getOffsetY());
        } catch (IOException e) {
            LOGGER.error("Unable to obtain id, cause: " + e.getMessage());
            LOGGER.debug(e.getMessage(), e);
            return null;
        }
        if (id == 0) {
            return null;
        }
        return geoobjectByGeometryId(id);
    }

    /**
     * Tiles lie on a grid from the origin. With a span of 32768, x 37232 gives column 1, left
     * 32768 and right 65536, and top is the smaller y. The int cast truncates toward zero, so
     * points between -span and 0 fall in column 0.
     */
    private TileBounds getTileBounds(final double x, final double y, final int zoomLevel) {
        final double tileSpan = getResolution(zoomLevel) * this.tileSize;
        final int tileColumn = (int) (x / tileSpan);
        final int tileRow = (int) (y / tileSpan);

        final double left = tileSpan * tileColumn;
        final double top = tileSpan * tileRow;
        final double right = left + tileSpan;
        final double bottom = top + tileSpan;
        return new TileBounds(left, right, top, bottom, zoomLevel, this.tileSize);
    }

    /**
     * The base works out to 2, so this is maxResolution / 2^zoomLevel. With maxResolution 128 and
     * tileSize 256, zoom 0 gives a span of 32768 units and zoom 1 gives 16384. numZoomLevels must
     * exceed 1, because at 1 the exponent is infinite and Math.pow returns NaN.
     */
    private double getResolution(final int zoomLevel) {
        final double minResolution = maxResolution / Math.pow(2, numZoomLevels - 1);
        final double base = Math.pow(maxResolution / minResolution, 1d / (numZoomLevels - 1));
        return maxResolution / Math.pow(base, zoomLevel);
    }
}
