/*
 * Six screen positions, three along the top and three along the bottom.
 */
package com.prilanor.engine;

public enum EAdPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
