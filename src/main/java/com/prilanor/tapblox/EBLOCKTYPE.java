/*
 * Nine block kinds: five colours followed by ROW, CROSS, COLUMN and CHANGER.
 */
package com.prilanor.tapblox;

public enum EBLOCKTYPE {
	BLUE,
	PINK,
	GREEN,
	YELLOW,
	RED,
	ROW,
	CROSS,
	COLUMN,
	CHANGER;
}
