/*
 * Ten game mode constants, from GMODE_START through GMODE_END.
 */
package com.prilanor.tapblox;

public enum EGMODE {
	GMODE_START, 
	GMODE_GAME, 
	GMODE_LEVELCHOOSER, 
	GMODE_STATISTICS, 
	GMODE_MENU, 
	GMODE_GAMEOVER, 
	GMODE_HOWTOPLAY,
	GMODE_SPLASHSCREEN,
	GMODE_ENDSCREEN,
	GMODE_END;
}
