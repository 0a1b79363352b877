/*
 * Plain holder of four float components, each starting at zero.
 */
package com.prilanor.engine;

public class Vector4 {
	public float W;
	public float X;
	public float Y;
	public float Z;
}
