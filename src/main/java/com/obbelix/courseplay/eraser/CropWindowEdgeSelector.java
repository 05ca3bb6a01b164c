package com.obbelix.courseplay.eraser;

import android.graphics.RectF;
import android.support.annotation.NonNull;

public enum CropWindowEdgeSelector {

    /**
     * TOP LEFT EdgeSelector
     */
    TOP_LEFT(new EdgeHandler(Edge.TOP, Edge.LEFT)),

    /**
     * TOP RIGHT EdgeSelector
     */
    TOP_RIGHT(new EdgeHandler(Edge.TOP, Edge.RIGHT)),

    /**
     * BOTTOM LEFT EdgeSelector
     */
    BOTTOM_LEFT(new EdgeHandler(Edge.BOTTOM, Edge.LEFT)),

    /**
     * BOTTOM RIGHT EdgeSelector
     */
    BOTTOM_RIGHT(new EdgeHandler(Edge.BOTTOM, Edge.RIGHT)),

    /**
     * LEFT BORDER EdgeSelector
     */
    LEFT(new EdgeHandler(null, Edge.LEFT)),

    /**
     * TOP BORDER EdgeSelector
     */
    TOP(new EdgeHandler(Edge.TOP, null)),

    /**
     * RIGHT BORDER EdgeSelector
     */
    RIGHT(new EdgeHandler(null, Edge.RIGHT)),

    /**
     * BOTTOM BORDER EdgeSelector
     */
    BOTTOM(new EdgeHandler(Edge.BOTTOM, null)),

    /**
     * CENTER EdgeSelector
     */
    CENTER(new CenterEdgeHandler());

    /**
     * The side handlers pass null for the axis they leave alone. Corners move one vertical and one
     * horizontal edge, and CENTER has its own handler.
     */
    private EdgeHandler edgeHandler;

    CropWindowEdgeSelector(EdgeHandler edgeHandler) {
        this.edgeHandler = edgeHandler;
    }

    /**
     * The selector holds no coordinates itself. The drag is handed to the handler chosen when the
     * constant was built.
     */
    public void updateCropWindow(float x, float y, @NonNull RectF rect) {
        edgeHandler.updateCropWindow(x, y, rect);
    }
}
