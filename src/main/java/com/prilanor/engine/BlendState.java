/*
 * Names five blend modes; CAnimObject stores one in its blend field.
 */
package com.prilanor.engine;

public enum BlendState
{
    Additive,
    AlphaBlend,
    Multiply,
    NonPremultiplied,
    Opaque;
}
