/*
 * Integer flag values for the effects argument of SpriteBatch draw calls.
 */
package com.prilanor.engine;

public class SpriteEffects
{

	public static int None =0;
    public static int FlipHorizontally =2;
    
    public static int FlipVertically = 4;
	
}
