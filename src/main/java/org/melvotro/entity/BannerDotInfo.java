/*
 * Holds one read-only flag; a new instance reports false.
 */
package org.melvotro.entity;

public class BannerDotInfo {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
