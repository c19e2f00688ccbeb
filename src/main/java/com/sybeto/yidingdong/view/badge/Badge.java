package com.sybeto.yidingdong.view.badge;

/**
 * A red-dot badge drawn over a view.
 */
public interface Badge {
    /**
     * 0 hides the badge, a negative number shows a plain dot, more than 99 shows "99+".
     */
    Badge setBadgeNumber(int badgeNumber);

    Badge setBadgeText(String badgeText);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setGravityOffset(int offsetX, int offsetY, boolean isDpValue);

    void hide(boolean animate);
}
