package com.sybeto.yidingdong.view;

/**
 * One bar of WaveView: its x, its baseline y and the y its top reaches.
 */
public class LineConfig {
    private float x;
    private int y;
    private int height;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
