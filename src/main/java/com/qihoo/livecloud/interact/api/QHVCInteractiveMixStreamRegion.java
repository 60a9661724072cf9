/*
 * Holds one user's placement on the mixed canvas, fixed at construction and read back through
 * getters.
 */
package com.qihoo.livecloud.interact.api;

/**
 * Where one user's video goes on the mixed stream's canvas, in pixels.
 */
public class QHVCInteractiveMixStreamRegion {
    private String userID;
    private int x;
    private int y;
    private int width;
    private int height;
    private int zOrder;
    private float alpha;
    private int renderMode;

    /**
     * Values are stored unchecked, so a region may reach past the canvas or have zero size.
     */
    public QHVCInteractiveMixStreamRegion(String userID, int x, int y, int width, int height, int zOrder,
                                          float alpha, int renderMode) {
        this.userID = userID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zOrder = zOrder;
        this.alpha = alpha;
        this.renderMode = renderMode;
    }

    public String getUserID() {
        return userID;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getzOrder() {
        return zOrder;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Prints every field, userID first.
     */
    @Override
    public String toString() {
        return "QHVCInteractiveMixStreamRegion{userID=" + userID + ", x=" + x + ", y=" + y + ", width=" + width
                + ", height=" + height + ", zOrder=" + zOrder + ", alpha=" + alpha + ", renderMode=" + renderMode + "}";
    }
}
