/*
 * Immutable result of resolving a click: the left and right tile URLs plus the click's pixel
 * offset inside that tile. ClickTileResolver builds it, and SpatialServiceImpl.queryForTop hands
 * it to ClickMapper.read.
 */
package ru.pellatec.spatial;

class ClickTile {

    private final String leftTileUrl;

    private final String rightTileUrl;

    private final int offsetX;

    private final int offsetY;

    public ClickTile(String leftTileUrl, String rightTileUrl, int offsetX, int offsetY) {
        this.leftTileUrl = leftTileUrl;
        this.rightTileUrl = rightTileUrl;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public String getLeftTileUrl() {
        return leftTileUrl;
    }

    public String getRightTileUrl() {
        return rightTileUrl;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
