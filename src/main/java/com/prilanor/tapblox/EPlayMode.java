/*
 * Three play mode constants: classic, puzzle quest and enhanced.
 */
package com.prilanor.tapblox;

public enum EPlayMode {
	PMODE_CLASSIC,
	PMODE_PUZZLEQUEST,
	PMODE_ENHANCED;
}
