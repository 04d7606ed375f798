package ru.pellatec.spatial;

/**
 * Генератор узнаваемых url (left и right) по click тайлу
 */
class ClickTileResolver {

    private final String cacheServerURL;

    private final String clickLeftDirectory;

    private final String clickRightDirectory;

    private final String clickLeftGroup;

    private final String clickRightGroup;

    public ClickTileResolver(String clickLeftDirectory,
                             String clickRightDirectory,
                             String clickLeftGroup,
                             String clickRightGroup,
                             String cacheServerURL) {
        this.clickLeftDirectory = clickLeftDirectory;
        this.clickRightDirectory = clickRightDirectory;
        this.clickLeftGroup = clickLeftGroup;
        this.clickRightGroup = clickRightGroup;
        this.cacheServerURL = cacheServerURL;
    }

    /**
     * Builds a URL such as
     * cacheServerURL?x1=..&x2=..&y1=..&y2=..&directory=layer/leftDir&layer=leftGroup&z=3. The
     * right URL differs only in directory and layer.
     */
    public ClickTile resolve(String layerDirectory, TileBounds bounds, double x, double y) {
        String leftDirectory = "&directory=" + layerDirectory + "/" + clickLeftDirectory;
        String rightDirectory = "&directory=" + layerDirectory + "/" + clickRightDirectory;
        String leftLayer = "&layer=" + clickLeftGroup;
        String rightLayer = "&layer=" + clickRightGroup;
        String zoom = "&z=" + Integer.toString(bounds.getZoomLevel());
        String leftTileUrl = new StringBuilder(cacheServerURL).append("?")
                .append(bounds.asQuery())
                .append(leftDirectory)
                .append(leftLayer)
                .append(zoom).toString();
        String rightTileUrl = new StringBuilder(cacheServerURL).append("?")
                .append(bounds.asQuery())
                .append(rightDirectory)
                .append(rightLayer)
                .append(zoom).toString();

        // Pixels per map unit. A 256-pixel tile spanning 32768 units gives a scale of 1/128, so a
        // point 4464 units right of the left edge gets offset 34. Y is measured down from the
        // larger-y edge; a click on the smaller-y edge, which still selects this tile, gets the
        // last row.
        double scaleX = (double) bounds.getScreenSize() / bounds.getWidth();
        double scaleY = (double) bounds.getScreenSize() / bounds.getHeight();
        return new ClickTile(leftTileUrl, rightTileUrl,
                (int) ((x - bounds.getLeft()) * scaleX),
                y == bounds.getTop() ? bounds.getScreenSize() - 1
                        : (int) ((bounds.getBottom() - y) * scaleY));
    }
}
