/*
 * Integer edges of one tile plus its zoom level and pixel size. ClickTileResolver uses them for
 * the cache URL query and for the pixel-offset scale.
 */
package ru.pellatec.spatial;

class TileBounds {

    private final int left;

    private final int right;

    private final int top;

    private final int bottom;

    private final int zoomLevel;

    private final int screenSize;


    /**
     * Edges are sorted so that left <= right and top <= bottom whatever order they arrive in, then
     * cast to int, which drops fractions. A tile narrower than one unit can end up with width 0.
     */
    TileBounds(double left, double right, double top, double bottom, int zoomLevel, int screenSize) {
        this.left = (int) Math.min(left, right);
        this.right = (int) Math.max(left, right);
        this.top = (int) Math.min(top, bottom);
        this.bottom = (int) Math.max(top, bottom);
        this.zoomLevel = zoomLevel;
        this.screenSize = screenSize;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getScreenSize() {
        return screenSize;
    }

    /**
     * Gives x1/x2 as left/right and y1/y2 as top/bottom, with the smaller y first.
     */
    public String asQuery() {
        return "x1=" + this.left +
                "&x2=" + this.right +
                "&y1=" + this.top +
                "&y2=" + this.bottom;
    }
}
