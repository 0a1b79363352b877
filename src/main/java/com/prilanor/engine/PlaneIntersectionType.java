/*
 * Three shared instances stand in for enum values and are compared by reference.
 */
package com.prilanor.engine;

public class PlaneIntersectionType {
	public static final PlaneIntersectionType Front = new PlaneIntersectionType();
	public static final PlaneIntersectionType Back = new PlaneIntersectionType();
	public static final PlaneIntersectionType Intersecting = new PlaneIntersectionType();
}
