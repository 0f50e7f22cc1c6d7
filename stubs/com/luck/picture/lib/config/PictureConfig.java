/*
 * Stand-in for the gallery picker's constants (com.luck.picture.lib.config.PictureConfig).
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code the app's screens use for a pick. */
    public static final int CHOOSE_REQUEST = 188;
    /** selectionMode: several items. */
    public static final int MULTIPLE = 2;
}
