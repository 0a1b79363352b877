package com.prilanor.engine;

/**
 * An in-app product, as handed to GameActivity's in-app hooks.
 */
public class InappProductInfo {
}
