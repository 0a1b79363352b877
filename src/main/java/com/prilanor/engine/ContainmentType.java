/*
 * Integer codes for containment results: 0 disjoint, 1 intersects, 2 contains.
 */
package com.prilanor.engine;

public class ContainmentType {

    public static final int Contains = 2;
    public static final int Disjoint = 0;
    public static final int Intersects = 1;
}
