package com.garreza.nature.wallpaper.ads;

/**
 * Stand-in for the ad service's slot names: where on a screen an ad would go.
 */
public enum AdSlot {
    CONTENT
}
