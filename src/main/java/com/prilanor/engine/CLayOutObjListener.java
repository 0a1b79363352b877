/*
 * Callback contract through which layout elements are created, read from XML DOM nodes, drawn with
 * a sprite tint and released.
 */
package com.prilanor.engine;

import org.w3c.dom.Node;

public interface CLayOutObjListener 
{
	public void onLoadElement(String type, CLayoutObj element,Node node);
	public void onInitElement(CLayoutObj element);
	public void onDrawElement(CLayoutObj element,Color spritecolor);
	public void onAfterDrawElement(CLayoutObj element,Color spritecolor);
	public CLayoutObj getNewInstance(GameActivity mainGame);
	public void dispose(CLayoutObj element);
}
