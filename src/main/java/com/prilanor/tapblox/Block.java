/*
 * A falling block on the play field. init places it with a type and texture and sizes its hit
 * rectangle from the game's block size. Each update drops it at 1000 units per second, slides it
 * toward MoveToX at 500 per second, and holds it at a floor. A CHANGER block cycles its shown type
 * every 2 seconds. setPosInColumn sets the sideways target and destroy clears isThere.
 */
package com.prilanor.tapblox;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class Block {
	
	TapBloxActivity mainGame;
	
	/**
	 * False until init runs, then false again after destroy.
	 */
	boolean isThere;


	
	Vector2 pos;	
	Texture2D texture;	
	EBLOCKTYPE type;
	CRectangle rect;
	/**
	 * Horizontal target that update slides pos.X toward; init sets it to the start X, so the block
	 * only moves sideways after setPosInColumn.
	 */
	float MoveToX;
	int row;
	int column;
	/**
	 * Seconds since a changer's type last cycled; update resets it on reaching 2.
	 */
	float nextChangerType;
	EBLOCKTYPE changerType;
	/**
	 * Seconds since the last cycle, capped at 1 and reset to 0 when a cycle happens.
	 */
	float notificationSignTimer;
	/**
	 * Set only for the single update call in which a changer cycled, because update clears it
	 * first.
	 */
	boolean changerNotification;
	
	Vector2 tmpVector;
	
	public Block(TapBloxActivity mainGame) 
	{
		this.mainGame = mainGame;
		
		this.changerNotification = false;
		isThere = false;
		pos = new Vector2();
		rect = new CRectangle();
		nextChangerType = 0;
		
		tmpVector = new Vector2();
	}
	
	public void init(Vector2 pos, EBLOCKTYPE type){
		
		this.changerNotification = false;
		
		this.pos.X = pos.X;
		this.pos.Y = pos.Y;
		this.rect.X = (int)this.pos.X;
		this.rect.Y = (int)this.pos.Y;
		MoveToX = this.pos.X;
		
		rect.Width = (int)mainGame.blockSize.X;
		rect.Height = (int)mainGame.blockSize.Y;
		
		this.isThere = true;
		
		this.type = type;
		
		if (type == EBLOCKTYPE.CHANGER)
		{
			changerType = mainGame.getBlockTypeFromInteger( TapBloxActivity.randomNext(5));	
			nextChangerType = 0;
			texture = mainGame.getBlockChangerTextureFromType(changerType);			
		}	
		else
		{
			texture = mainGame.getBlockTextureFromType(type);
		}

	}
	/**
	 * Only the target changes here. For example, column 2 with field X 100 and block width 64
	 * gives MoveToX 228.
	 */
	public void setPosInColumn(int column){ MoveToX = mainGame.tapFieldPos.X + column * mainGame.blockSize.X;	}
	
	void changeTypeTo(EBLOCKTYPE type){
		
		this.type = type;
		
		if (type == EBLOCKTYPE.CHANGER) 
		{
			nextChangerType = 0;
			changerType = mainGame.getBlockTypeFromInteger( TapBloxActivity.randomNext(5));
			texture = mainGame.getBlockChangerTextureFromType(changerType);
		}
		else
		{
			texture = mainGame.getBlockTextureFromType(type);
		}

	}
	
	void update(float delta){
			
		// Falls unconditionally; the floor check below stops it.
		pos.Y += 1000.0f * delta;

		if (pos.X != MoveToX)
		{
			if (pos.X < MoveToX)
			{
				// Clamped after the step so it never overshoots: X 220, target 228, delta 0.02
				// steps to 230, then clamps to 228.
				pos.X += 500 * delta;
				if (pos.X > MoveToX)
				{
					pos.X = MoveToX;
				}
			}
			else
			{
				pos.X -= 500 * delta;
				if (pos.X < MoveToX)
				{
					pos.X = MoveToX;
				}
			}
			// The rectangle X is only refreshed while the block is moving sideways.
			rect.X = (int)pos.X;
		}
		this.changerNotification = false;
		
		if (type == EBLOCKTYPE.CHANGER)
		{
			// set new texture;
			notificationSignTimer += delta;
			if (notificationSignTimer > 1)  notificationSignTimer = 1; 
			
			nextChangerType += delta;
			// At delta 0.5, the fourth update reaches 2 and switches to the next type.
			if (nextChangerType >= 2)
			{
				changerNotification = true;
				notificationSignTimer = 0;
				// cycle to the next block type, wrapping after RED
				int i = changerType.ordinal();
				// Any ordinal from RED upward wraps back to 0.
				if (i < EBLOCKTYPE.RED.ordinal()) i++;
				else i = 0;
				
				changerType = mainGame.getBlockTypeFromInteger( i);
				texture = mainGame.getBlockChangerTextureFromType(changerType);
				nextChangerType = 0;
			}
		}
		
		// Floor limit: tapFieldPos.Height minus half of tapFieldPos.Y.
		if (pos.Y > mainGame.tapFieldPos.Height - mainGame.tapFieldPos.Y/2.0f)
		{
			pos.Y = mainGame.tapFieldPos.Height - mainGame.tapFieldPos.Y/2.0f;
		}
		
		rect.Y = (int)pos.Y;
	}
	
	void destroy(){
		isThere = false;
	}

}
