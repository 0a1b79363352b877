/*
 * Names two sprite orders, Immediate and BackToFront, with no behaviour.
 */
package com.prilanor.engine;

public enum SpriteSortMode {
    Immediate, BackToFront
}
