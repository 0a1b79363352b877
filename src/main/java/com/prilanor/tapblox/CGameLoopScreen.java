/*
 * Runs one round of a tap-to-clear block puzzle on a grid of columns of pooled blocks, where a tap
 * removes a connected group of one type or fires a special block that clears a column, a row,
 * both, or every block of one colour. LoadContent builds the pools, the empty columns and the
 * assets and then calls reset, so it must run before update, draw or loadGameState. Each update
 * frame handles pause and back input, the game-over fade, the countdown, particles and the combo
 * meter. It then resolves at most one tap, scores it and refills the board by the rules that
 * setPlayMode picked. checkPossibilities keeps a playable group in posibleTap for the idle hint
 * that draw shows, or ends the game when no move is left, and saveGameState and loadGameState
 * store the round as XML in a private app file.
 */
package com.prilanor.tapblox;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoopScreen extends GameScreen
{		
	TapBloxActivity mainGame;
	SpriteBatch spriteBatch;
	/**
	 * Fixed pool of rowCount * columnCount blocks made once in LoadContent; getFreeBlock hands out
	 * the first whose isThere is false, and clearBlocks and loadGameState free them again by
	 * clearing that flag, so no blocks are created during play.
	 */
	Block[] blockArray;
	CRectangle buttonMainMenu;
	CRectangle buttonPauseRect;
	CRectangle buttonResume;
	Vector2 buttonPausePos;
	/**
	 * The special block on the board, or null; addNewBlocks spawns a new special only while this
	 * is null, and it is found again with getSpecialBlock after each accepted tap and after
	 * loading.
	 */
	Block spezialBlock=null;

	Texture2D blockBlueTexture;
	Texture2D blockRedTexture;
	Texture2D blockYellowTexture;
	Texture2D blockGreenTexture;
	Texture2D blockPinkTexture;
	Texture2D blockCrossTexture;
	Texture2D blockColumnTexture;
	Texture2D blockRowTexture;
	Texture2D blockChangerBlueTexture;
	Texture2D blockChangerRedTexture;
	Texture2D blockChangerYellowTexture;
	Texture2D blockChangerGreenTexture;
	Texture2D blockChangerPinkTexture;
	Texture2D notificationX2Texture;
	Vector2 notificationX2;
	Texture2D particleTexture;
	Texture2D particleBlue;
	Texture2D particleRed;
	Texture2D particleGreen;
	Texture2D particleYellow;
	Texture2D particlePink;
	Texture2D gameOverTexture;
	Texture2D iconGameScoreTexture;
	Vector2 iconGameScore;
	Texture2D iconGameTimeTexture;
	Vector2 iconGameTime;
	Texture2D buttonPauseTexture;
	Texture2D buttonResumeTexture;
	Texture2D buttonMainMenuTexture;

	float gameOverAlpha = 0f;
	float fadePauseScreenAlpha;
	String scoreString = null;
	String playTimerString=null;
	String playTimeString=null;
	/**
	 * Board columns from left to right; inside a column index 0 is the bottom block and each
	 * higher index stacks one block higher, so a block's index in its Vector is its row.
	 */
	Vector<Vector<Block>> columns;
	/**
	 * Blocks marked by the current tap; filled by the remove helpers and cleared once the tap is
	 * scored or rejected.
	 */
	Vector<Block> removeBlock;
	/**
	 * A tappable group found by checkPossibilities, pulsed by draw once lastTap reaches 10
	 * seconds.
	 */
	Vector<Block> posibleTap;
	int rowCount=9;
	int columnCount=7;
	Vector<CParticleEmitter> particleEmitter;
	Vector<CParticleEmitter> removeEmitterList;
	/**
	 * Shared size of the block pool and the emitter pool: 9 * 7 = 63, one per grid cell.
	 */
	int blocksCount;
	/**
	 * Scratch vectors reused every frame; tmpVec holds first the shifted touch point and later the
	 * spawn position in addNewBlocks, which only runs after the touch has been tested.
	 */
	Vector2 tmpVec=null;
	Vector2 tmpVec2=null;
	Vector2 tmpVec3=null;
	Vector2 scorePos;
	Vector2 gameOverPos;
	Vector2 playTimerPos;
	Vector2 playTimePos;
	int score=0;
	CParticleEmitter[] particleEmitterArray;	
	Color comboLineColor =new Color(  Color.Black ); 
	Color tempColor=new Color(Color.White);
	/**
	 * Seconds since the last accepted tap, counted up to 10, where the hint starts.
	 */
	float lastTap=0f;
	Vector2 particleVelocityA =new Vector2(100f,100f);
	Vector2 particleVelocityB =new Vector2(-100f,-100f);
	Vector2 particleVelocity =new Vector2(); 
	float playTime;
	/**
	 * Combo meter. An accepted tap adds 3 while it is below comboSize, and the add that passes 30
	 * jumps it to 100. Above 80 it falls 1 per second and points are doubled, and on reaching 80
	 * it drops to 0; below that it decays 1.6 per second. For example eleven quick taps give 33,
	 * which becomes 100, so the doubled phase lasts about 20 seconds.
	 */
	float comboLine;
	/**
	 * During the combo phase comboSignTime rearms each second and sets comboSignAlpha to 2, which
	 * decays back to 1; draw flashes the sign with alpha comboSignAlpha - 1.
	 */
	float comboSignTime;
	float comboSignAlpha;
	CSound tapSound1Snd;
	CSound tapSound2Snd;
	CSound tapSound3Snd;
	CSound tapSound4Snd;
	CSound tapSound5Snd;
	CSound tapBigSoundSnd;
	CSound timeWarnSnd;
	CSound gameOverSnd;
	CSound coolSnd;
	CSound wrongSnd;
	/**
	 * Countdown in seconds, 120 after reset; reaching 0 ends the game while isPlayTimer is set.
	 */
	float playTimer;
	float warnTimer;
	/**
	 * A normal group must hold more blocks than this to be accepted: 3 or more in the timed modes,
	 * 2 or more in PMODE_PUZZLEQUEST.
	 */
	int minTapBlock=1;
	/**
	 * Runs from 0 to 1 and wraps each second, driving the pulse of the hint and changer overlays.
	 */
	float posibleTapSignTimer;
	/**
	 * Rules set by setPlayMode: shouldAddNewBlock refills every column after a tap,
	 * addNewPossibleBlock makes a cross instead of ending the game when no move is left, and
	 * addNewBlocksRemovedDependent adds a number of blocks based on the size of the tap.
	 */
	boolean shouldAddNewBlock=false;	
	boolean addNewPossibleBlock=false;
	boolean addNewBlocksRemovedDependent=true;
	/**
	 * isPlayTimer runs the countdown and its time rewards, isFillOffRight moves emptied columns to
	 * the left, isSpecials lets specials spawn and isColorChangerActivated adds CHANGER to them.
	 */
	boolean isPlayTimer=false;	
	boolean isFillOffRight =true;
	boolean isSpecials=true;
	boolean isTimePenalization=false;
	boolean gameOver=false;
	boolean isColorChangerActivated=false;
	boolean showPause;
	public EPlayMode playMode = EPlayMode.PMODE_CLASSIC;
	
	/**
	 * Only wires the shared batch and the scratch lists; the columns, pools and assets are created
	 * in LoadContent.
	 */
	public CGameLoopScreen(TapBloxActivity game)
	{		
		mainGame=game;
		spriteBatch=mainGame.spriteBatch;
		removeBlock=new Vector<Block>();
		posibleTap=new Vector<Block>();
		particleEmitter=new Vector<CParticleEmitter>();
		removeEmitterList=new Vector<CParticleEmitter>();

		tmpVec=new Vector2();
		tmpVec2=new Vector2();
		tmpVec3=new Vector2();
		gameOverPos=new Vector2(204f,462f);

	}
	
	/**
	 * Threshold of the combo meter; the tap sound tiers are spaced 5 apart below it.
	 */
	int comboSize=30;

	/**
	 * Copies the rule flags for playMode; reset and loadGameState call it before placing blocks,
	 * because spawning, move checks and scoring all read these flags.
	 */
	void setPlayMode()
	{
		switch (this.playMode)
		{
			case PMODE_PUZZLEQUEST:
				this.minTapBlock=1;
				this.shouldAddNewBlock=false;
				this.addNewPossibleBlock=false;
				this.addNewBlocksRemovedDependent=true;
				this.isPlayTimer=false;
				this.isFillOffRight =true;
				this.isSpecials=true;
				this.isTimePenalization=false;
				this.isColorChangerActivated=true;
				break;
			case PMODE_ENHANCED:
				this.minTapBlock=2;
				this.shouldAddNewBlock=true;
				this.addNewPossibleBlock=true;
				this.addNewBlocksRemovedDependent=false;
				this.isPlayTimer=true;
				this.isFillOffRight =false;
				this.isSpecials=true;
				this.isTimePenalization=false;
				this.isColorChangerActivated=true;
				break;
			case PMODE_CLASSIC:
				this.minTapBlock=2;
				this.shouldAddNewBlock=true;
				this.addNewPossibleBlock=true;
				this.addNewBlocksRemovedDependent=false;
				this.isPlayTimer=true;
				this.isFillOffRight =false;
				this.isSpecials=true;
				this.isTimePenalization=false;
				this.isColorChangerActivated=false;
				break;
		}
	}

	/**
	 * Draws in three SpriteBatch passes: normal blending for the background and blocks, additive
	 * blending for the glow effects, then normal again for the HUD and overlays. color is the
	 * screen tint, and tempColor carries it mixed with each effect's alpha.
	 */
	@Override
	public void draw(Color color)
	{
		spriteBatch.Begin();
		
		// The backdrop is left out with the software renderer.
		if (!mainGame.softwareRenderer)
		{
			spriteBatch.Draw(mainGame.backGround, Vector2.Zero,color);
		}		

		for (Vector<Block> column : this.columns)
		{
			for (Block block : column)
			{
				spriteBatch.Draw(block.texture, block.pos, null, color, 0,mainGame.blockOrigin,1f, SpriteEffects.None, 0);
						
			}
		}
			
		spriteBatch.End();
		
		spriteBatch.Begin(  SpriteSortMode.Immediate,  BlendState.Additive );
		// Hint pulse: after 10 idle seconds each block of posibleTap is drawn again additively,
		// growing from scale 1 to 1.4 while fading out as the timer goes from 0 to 1.
		if (lastTap>=10f)
		{
			MiscHelper.getNewColorFromAlpha(color,tempColor, 1f-posibleTapSignTimer);
			for (int i=0;i<posibleTap.size();i++)
			{
  					Block block=posibleTap.elementAt(i);
  					spriteBatch.Draw(block.texture, block.pos, null,tempColor,0f,mainGame.blockOrigin,1f+0.4f*posibleTapSignTimer, SpriteEffects.None, 0);
			}
		}

		for (Vector<Block> column : this.columns)
		{
			for (Block block : column)
			{
				// A changer whose notificationSignTimer is not at 1 gets the same grow-and-fade
				// overlay.
				if (block.type==EBLOCKTYPE.CHANGER && block.notificationSignTimer!=1f)
				{
					MiscHelper.getNewColorFromAlpha(color,tempColor, 1f-block.notificationSignTimer);
					spriteBatch.Draw(block.texture, block.pos, null, tempColor, 0,mainGame.blockOrigin,1f+0.4f*block.notificationSignTimer, SpriteEffects.None, 0);
				}
			}
		}
	
		for (CParticleEmitter particle:this.particleEmitter)
		{
			particle.draw(color);
		}
		
		spriteBatch.End();
		spriteBatch.Begin();
		spriteBatch.DrawString(mainGame.stdFont, scoreString, scorePos, color);
		spriteBatch.DrawString(mainGame.stdFont, playTimerString, playTimerPos, color);
		
		// The game-over sign fades in with gameOverAlpha, which update raises.
		if (gameOver)
		{
			MiscHelper.getNewColorFromAlpha(color, tempColor, gameOverAlpha);
			spriteBatch.Draw(gameOverTexture,gameOverPos,tempColor);

		}

		spriteBatch.Draw(buttonPauseTexture,buttonPausePos,color);
		// While the combo is active the x2 sign is drawn plainly and then again additively with
		// alpha comboSignAlpha - 1, which needs its own Immediate additive batch before normal
		// drawing resumes.
		if (comboLine>80f)
		{
			MiscHelper.getNewColorFromAlpha(color,comboLineColor, comboSignAlpha-1f);
			spriteBatch.Draw(notificationX2Texture, notificationX2, color);
			spriteBatch.End();
			spriteBatch.Begin(SpriteSortMode.Immediate,BlendState.Additive);
			spriteBatch.Draw(notificationX2Texture, notificationX2, comboLineColor);
			spriteBatch.End();
			spriteBatch.Begin();
		}
		spriteBatch.Draw(iconGameScoreTexture,iconGameScore, color);


		spriteBatch.Draw(iconGameTimeTexture,iconGameTime, color);
		// The pause overlay covers the board with the background at 0.8 alpha, then draws both
		// buttons inside their hit rectangles.
		if (showPause)
		{
			MiscHelper.getNewColorFromAlpha(color,tempColor, 0.8f);
			spriteBatch.Draw(mainGame.backGround,Vector2.Zero, tempColor);
			spriteBatch.Draw(buttonMainMenuTexture,buttonMainMenu, color);
			spriteBatch.Draw(buttonResumeTexture,buttonResume, color);
		}
		
		
		spriteBatch.End();

	}
	
	/**
	 * Starts a fresh round. setPlayMode must come before updateTimerString, which reads
	 * isPlayTimer, and before addNewBlocks; clearBlocks must come before addNewBlocks so the pool
	 * blocks are free again. columns must already exist, so this only works after LoadContent.
	 */
	public void reset()
	{		
		playTimer = 120f;
		this.setPlayMode();
		playTime = 0f;
		gameOverAlpha = 0f;
		gameOver = false;
		warnTimer = 0f;
		fadePauseScreenAlpha = 0f;
		comboLine = 0f;
		showPause=false;
		lastTap = 0f;
		resetScore();
		updateTimerString(true);
		this.clearBlocks();
		this.addNewBlocks();
		this.clearParticles();			
	}

	/**
	 * Adds to score, rebuilds the HUD text and passes the new total to the score achievements.
	 */
	void addScore(int value)
	{		
		score += value;
		scoreString = "score: " + score;		
		mainGame.setAchievmentByScore(score);
	}

	void resetScore()
	{		
		score = 0;
		scoreString = "score: " + score;		
	}

	/**
	 * Whole seconds last shown, so the strings are rebuilt only when the integer part changes.
	 */
	int lastTimer=0;
	int lastTime=-1;
	/**
	 * Truncates the timers to whole seconds: 9.7 and 9.1 both show 9, so the text is rebuilt about
	 * once per second rather than every frame. forced rebuilds even when the second is unchanged,
	 * which reset needs.
	 */
	void updateTimerString(boolean forced)
	{		
		if (isPlayTimer)
		{
			if (lastTimer!=(int)playTimer||forced)
			{
				lastTimer=(int)playTimer;
				playTimerString = "Time: " + lastTimer;				
			}
			if (lastTime!=(int)playTime||forced)
			{
				lastTime=(int)playTime;
				playTimeString= "Time: " + lastTime;				
			}
		}
		else
		{
			if (lastTimer!=(int)playTimer||forced)
			{
				lastTimer=(int)playTimer;
				playTimerString = "--";				
			}
		}
		
		
		
	}
	/**
	 * Marks the whole column and the whole row of the tapped block; the contains checks skip the
	 * block where they cross.
	 */
	void removeBlocksCross(int row,int column,Vector<Block> removedList)
	{		
		removeBlocksColumn(row, column, removedList);		
		removeBlocksRow(row, column, removedList);		
		
	}
	
	/**
	 * Marks every block in the given column that is not already listed.
	 */
	void removeBlocksColumn(int row,int column,Vector<Block> removedList)
	{			
		Vector<Block> blocks=columns.elementAt(column);
		Block block;
		for (int i = 0; i < blocks.size(); i++)
		{
			block=blocks.elementAt(i);		
			if (!removedList.contains(block))
				removedList.add(block);
				
		}
		
	}
	
	/**
	 * Marks the block at height row in each column tall enough to have one; shorter columns are
	 * skipped, so the row can have gaps.
	 */
	void removeBlocksRow(int row,int column,Vector<Block> removedList)
	{		
		Block block;			
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.elementAt(i).size() > row )
			{
				block=columns.elementAt(i).elementAt(row);
				if (!removedList.contains(block))
					removedList.add(block);			
			}
		}
		
	}

	/**
	 * Depth-first flood fill over same-type neighbours: each neighbour not yet in removedList is
	 * added and searched from, and that contains check is what ends the recursion. For three reds
	 * in a line tapped at one end, the middle is added and searched, which adds the far end; the
	 * start, added first by the callers, is seen again and skipped.
	 */
	void removeBlocks(int row, int column, Vector<Block> removedList)
	{
		
		Vector<Block> blocks= getAdjacentBlocksFromSameType(row, column);
		int tmpIndex=blocks.size()-1;
		Block block;		
		if (tmpIndex>=0)
		{
			for (int i = tmpIndex; i >= 0; i--)
			{
				block=blocks.elementAt(i);
				if (!removedList.contains(block))
				{
					removedList.add(block);
					removeBlocks(block.row, block.column, removedList);
				}
			}
		}
		
	}

	/**
	 * Returns the up to four orthogonal neighbours of the block at (row, column) that match its
	 * type, in the order above, below, left, right. It writes row and column into every neighbour
	 * it examines, which removeBlocks then uses to recurse. A side neighbour exists only if that
	 * column is taller than row.
	 */
	Vector<Block> getAdjacentBlocksFromSameType(int row,int column)
	{
		Vector<Block> searchVector=new Vector<Block>();
		Vector<Block> searchColumn=columns.elementAt(column);
		Block searchBlock=searchColumn.elementAt(row);
		Block block;
		if (row<searchColumn.size()-1)
		{
			block=searchColumn.elementAt(row+1);
			block.column=column;
			block.row=row+1;
			if (block.type==searchBlock.type)
				searchVector.add(block);
		}
		if (row>0)
		{
			block=searchColumn.elementAt(row-1);
			block.column=column;
			block.row=row-1;
			if (block.type==searchBlock.type)
				searchVector.add(block);
		}
		if (column>0)
		{			
			if (columns.elementAt(column-1).size()>row)
			{				
				block=columns.elementAt(column-1).elementAt(row);
				block.column=column-1;
				block.row=row;
				if (block.type==searchBlock.type)
					searchVector.add(block);
			}
		}
		if (column<columns.size()-1)
		{			
			if (columns.elementAt(column+1).size()>row)
			{
				
				block=columns.elementAt(column+1).elementAt(row);
				block.column=column+1;
				block.row=row;
				if (block.type==searchBlock.type)
					searchVector.add(block);
			}
		}		
		return searchVector;
		
	}
	
	/**
	 * Returns the first CHANGER, COLUMN, CROSS or ROW block, scanning columns left to right and
	 * each from the bottom up, or null.
	 */
	Block getSpecialBlock()
	{		
		for (Vector<Block> column : this.columns)
		{
			for (Block block : column)
			{
				if (block.type==EBLOCKTYPE.CHANGER||block.type==EBLOCKTYPE.COLUMN||block.type==EBLOCKTYPE.CROSS||block.type==EBLOCKTYPE.ROW)
					return block;
			}
		}
		return null;
		
	}
	
	/**
	 * Appends every board block of that type, with no duplicate check.
	 */
	void addBlocksOfTypeToList(EBLOCKTYPE type,Vector<Block> list)
	{		
		for (Vector<Block> column : this.columns)
		{
			for (Block block : column)
			{
				if (block.type==type)
					list.add(block);
			}
		}
		
	}

	/**
	 * Returns the first pool block not on the board, or null once all blocksCount are in use.
	 */
	Block getFreeBlock()
	{		
		for (int i=0;i<blocksCount;i++)
		{
			if (!blockArray[i].isThere)
				return blockArray[i];
		}
		return null;
		
	}

	/**
	 * The emitter pool has the same length as the block pool, so blocksCount bounds both scans.
	 */
	CParticleEmitter getFreeParticleEmitter()
	{		
		for (int i=0;i<blocksCount;i++)
		{
			if (!particleEmitterArray[i].isThere)
				return particleEmitterArray[i];
		}
		return null;
		
	}

	/**
	 * Frees every active emitter back to the pool and empties the active list.
	 */
	void clearParticles()
	{		
		for (CParticleEmitter particle:this.particleEmitter)
		{
			particle.isThere=false;
		}
		particleEmitter.clear();
		
	}

	/**
	 * Frees all board blocks and empties each column, keeping the column Vectors and their order.
	 */
	void clearBlocks()
	{		
		spezialBlock=null;
		Vector<Block> column ;
		for(int i=0;i<columns.size();i++)
		{			
			column=columns.elementAt(i);
			for(int j=0;j<column.size();j++)
			{
				Block block= column.elementAt(j);
				block.isThere=false;
				
			}
			column.clear();
		}
		
	}
	/**
	 * Fills every column up to rowCount, then checks for a move. newBlocks keeps only the blocks
	 * added to the first column that got any, so that is where a cross appears when no move
	 * exists.
	 */
	void addNewBlocks()
	{		
		int tmpIndex=columns.size();
		Vector<Block> newBlocks = null;
		for (int i = 0; i < tmpIndex; i++)
		{
			if (newBlocks == null)
				newBlocks = addNewBlocks(i, rowCount);
			else
			{
				addNewBlocks(i,rowCount);
				
			}
		}
		checkPossibilities(newBlocks);
		if (newBlocks!=null)
			newBlocks.clear();
	}

	/**
	 * Columns with room, rebuilt on each call of addNewBlocksInRandomColumn and cleared before it
	 * returns.
	 */
	Vector<Vector<Block>> freeColumns=new Vector<Vector<Block>>();
	/**
	 * Drops up to blocks new blocks one at a time, each into a random column that is not full; a
	 * column leaves the choice once it reaches rowCount, and the loop stops early when all are
	 * full. For example, a tap that removed 6 asks for 7. newBlocks keeps only the last single
	 * block, which checkPossibilities may turn into a cross.
	 */
	void addNewBlocksInRandomColumn(int blocks)
	{		
		for (Vector<Block> column:this.columns)
		{
			if (column.size()<rowCount)
			{
				this.freeColumns.add(column);
			}
		}
		// With every column full nothing is added and only the move check runs.
		if (freeColumns.size()==0)
		{
			this.checkPossibilities(null);		
			return;
		}

		int freeIndex;
		int spawn;
		Vector<Block> newBlocks=null;
		while (blocks>0)
		{
			freeIndex=mainGame.randomNext(freeColumns.size());
			spawn=columns.indexOf(this.freeColumns.elementAt(freeIndex));
			newBlocks= addNewBlocks(spawn,1);
			if (freeColumns.elementAt(freeIndex).size()==rowCount)
				freeColumns.remove(freeIndex);
			blocks--;
			if (freeColumns.size()==0)
				break;
		}
		// Columns are compacted before the check so the new positions are used.
		if (isFillOffRight)
			fillOffRight();
		freeColumns.clear();
		checkPossibilities(newBlocks);
		if (newBlocks!=null)
			newBlocks.clear();
		
	}

	/**
	 * Looks for a group larger than minTapBlock and leaves it in posibleTap. When all columns are
	 * refilled it tests only cells whose column plus row is even: neighbouring cells differ in
	 * parity, so any group of two or more contains one, which halves the flood fills; column 1
	 * starts at row 1, column 2 at row 0. With no group, an existing special becomes the hint;
	 * else with addNewPossibleBlock a new block or the bottom-left block is turned into a cross,
	 * and without it the game is over.
	 */
	void checkPossibilities(Vector<Block> newblocks)
	{		
		int tmpIndex=columns.size();
		posibleTap.clear();
		int tmpIndex2;
		int tmpPresetI;
		for (int i = 0; i < tmpIndex; i++)
		{
			tmpIndex2 = columns.elementAt(i).size();
			tmpPresetI=(shouldAddNewBlock?i%2:0);
			for (int j = tmpPresetI; j < tmpIndex2; j+=(shouldAddNewBlock?2:1))
			{
				posibleTap.add(columns.elementAt(i).elementAt(j));
				removeBlocks(j, i, posibleTap);
				// Found: posibleTap keeps this group as the hint.
				if (posibleTap.size() > minTapBlock)
				{
					return;
				}
				posibleTap.clear();
			}
		}
		if (spezialBlock != null)
		{
			posibleTap.add(spezialBlock);
			return;
		}
		if (addNewPossibleBlock)
		{
			if (newblocks != null)
			{
				newblocks.elementAt(0).changeTypeTo(EBLOCKTYPE.CROSS);
			}
			else
			{
				columns.elementAt(0).elementAt(0).changeTypeTo(EBLOCKTYPE.CROSS);
				
			}
			// The first special on the board, normally the new cross, becomes the hint.
			if (this.getSpecialBlock() !=null)
				posibleTap.add(this.getSpecialBlock());
			return;
		}
		else
		{
			gameOver = true;
			return;
		}
	}

	/**
	 * Adds up to rows blocks on top of the given column, but never past rowCount. It returns the
	 * blocks it created, or null when none were added. New blocks start at y = 500 - height * 72.
	 * For example, the fourth block goes at 500 - 3 * 72 = 284, and falling then settles it.
	 */
	Vector<Block> addNewBlocks(int column, int rows)
	{		
		Vector<Block> columnElements = columns.elementAt(column);
		Vector<Block> newBlocks=null;
		Block block;
		int typ;
		while (columnElements.size() < rowCount && rows>0)
		{
			// Roll 0 to 5 when specials are allowed, else 0 to 4. A 5 gives a 3 in 10 chance of a
			// special while none is on the board, and otherwise the colour is rolled again. The
			// special roll is 0 to 4 with changers, where 4 also gives a ROW, or 0 to 2 without.
			typ = mainGame.randomNext((isSpecials)?6:5);
			block=getFreeBlock();
			// x is the column's slot to the right of tapFieldPos, one blockSize.X per column.
			tmpVec.X=column * mainGame.blockSize.X + mainGame.tapFieldPos.X;
			tmpVec.Y=500-columnElements.size() * 72;
			if (typ==5)
			{
				if (mainGame.randomNext(10)<3&&spezialBlock==null)
				{
					switch (mainGame.randomNext((this.isColorChangerActivated)?5:3))				
					{
						case 0:				
						block.init(tmpVec, EBLOCKTYPE.COLUMN);
						break;
						case 1:					
						block.init(tmpVec, EBLOCKTYPE.CROSS);
						break;
						case 2:				
						block.init(tmpVec, EBLOCKTYPE.ROW);
						break;
						case 3:				
						block.init(tmpVec, EBLOCKTYPE.CHANGER);
						break;
						default:
						block.init(tmpVec, EBLOCKTYPE.ROW);
						break;				
					}
					// Recording it here stops a second special in the same refill.
					spezialBlock=block;
					columnElements.add(block);
					if (newBlocks==null)
						newBlocks=new Vector<Block>();
					newBlocks.add(block);
					rows--;
					continue;
				}
				// no special block this time, roll a normal color instead
				typ = mainGame.randomNext(5);
			}
			switch (typ)			
			{
				case 0:				
				block.init(tmpVec, EBLOCKTYPE.BLUE);
				break;
				case 1:				
				block.init(tmpVec, EBLOCKTYPE.RED);
				break;
				case 2:			
				block.init(tmpVec, EBLOCKTYPE.YELLOW);
				break;
				case 3:			
				block.init(tmpVec, EBLOCKTYPE.GREEN);
				break;
				case 4:			
				block.init(tmpVec, EBLOCKTYPE.PINK);
				break;
				default:
				block.init(tmpVec, EBLOCKTYPE.BLUE);
				break;			
			}
			columnElements.add(block);
			if (newBlocks==null)
				newBlocks=new Vector<Block>();
			newBlocks.add(block);
			rows--;
		}
		return newBlocks;
		
	}
	
	/**
	 * One frame of play: pause input, game-over handling, countdown checks, particles, combo and
	 * hint timers, then falling blocks and the tap. The frame ends early while paused, during game
	 * over, when the countdown has run out and when the pause button is pressed.
	 */
	@Override
	public void update(float delta)
	{	
		if (showPause)
		{
			// Back acts on release: not pressed now but pressed in the previous frame.
			if (!mainGame.currentBack && mainGame.previouseBack)
			{
				showPause=false;
			}
			// The buttons respond on touch release; leaving for the menu saves the high score
			// first.
			if (!mainGame.currentToucheState.AnyTouch()&&mainGame.previousToucheState.AnyTouch())
			{
				Vector2 pos=mainGame.getCurrentTouchPos();
				if (buttonResume.Intersects(pos))
				{
					showPause=false;
				}
				else if (buttonMainMenu.Intersects(pos))
				{
					mainGame.saveHighscore();
					mainGame.switchGameMode(EGMODE.GMODE_MENU);
				}
				
			}
			return;
		}
		else
		{
			// Back during play opens the pause screen, but the rest of this frame still runs.
			if (!mainGame.currentBack && mainGame.previouseBack)
			{
				showPause=true;
			}
			
		
			
		}
		// The sign fades in at 4 per second, about a quarter second, and the sound plays once it
		// is full. Only then does a touch release return to the menu, with a full-screen ad once
		// adTimer has run down; blocks keep falling meanwhile.
		if (gameOver)
		{
			if (gameOverAlpha < 1f)
			{
				gameOverAlpha += 4f * delta;
				if (gameOverAlpha >= 1f)
				{					
					gameOverAlpha = 1f;
					gameOverSnd.play();
				}
							
			}
			else
			{
				if (!mainGame.currentToucheState.AnyTouch()&&mainGame.previousToucheState.AnyTouch())
				{
					mainGame.saveHighscore();
					mainGame.switchGameMode(EGMODE.GMODE_MENU);	
					if (mainGame.adTimer<=0)
						mainGame.showFullScreenAd();
				}
				
			}
			// Same falling step as in play: a block that has moved below the top of the block
			// under it is clamped to rest on it.
			for (Vector<Block> column : this.columns)
			{
				int tmpIndex2 = column.size();
				Block block;
				Block previousBlock;
				for (int i = 0; i < tmpIndex2; i++)
				{
					block = column.elementAt(i);
					block.update(delta);
					if (i != 0)
					{
						previousBlock = column.elementAt(i - 1);
						if (block.pos.Y > previousBlock.pos.Y - mainGame.blockSize.Y)
						{
							block.pos.Y = previousBlock.pos.Y - mainGame.blockSize.Y;
							block.rect.Y=(int) block.pos.Y;
						}
					}
				}
			}
			
			return;
		}
		// Below 10 seconds the warning sound plays once per elapsed second.
		if (isPlayTimer||isTimePenalization)
		{
			if (playTimer <= 0f)
			{
				playTimer = 0f;
				gameOver = true;
				return;
			}
			else if (playTimer < 10f&&!isTimePenalization)
			{
				warnTimer += delta;
				if (warnTimer >= 1f)
				{
					warnTimer = 0f;
					timeWarnSnd.play();
					
				}
			}
			else
				warnTimer = 0f;
			
		}
		// Finished emitters are gathered and removed after the loop, because removing inside the
		// for-each would break its iteration.
		for (CParticleEmitter particle:this.particleEmitter)
		{
			
				particle.emitt();
				particle.update(delta);
				
			if (!particle.isThere)
				removeEmitterList.add(particle);
				
		}
		if (this.removeEmitterList.size() > 0)
		{
			for (CParticleEmitter particle:this.removeEmitterList)
			{
				particleEmitter.remove(particle);
			}
			removeEmitterList.clear();
		}
		if (comboSignAlpha > 1f)
		{
			comboSignAlpha -= delta;					
		}
		if (comboSignAlpha < 1f)			
			comboSignAlpha = 1f;
		
		posibleTapSignTimer +=delta;
		if (posibleTapSignTimer>1f)
			posibleTapSignTimer=0f;
		
		// When lastTap crosses 10 the pulse restarts at 0, so the hint begins from its start.
		if (lastTap < 10f)
		{
			lastTap += delta;
			if (lastTap >=10f)
			{
				posibleTapSignTimer=0f;
			}
		}
		
		if (comboLine > 80f)
		{
			if (comboSignTime > 0f)
				comboSignTime -= delta;			
			else
			{					
				comboSignTime = 1f;
				comboSignAlpha = 2f;					
			}
			comboLine -= delta;
			if (comboLine <= 80f)
				comboLine = 0f;
					
		}
		else
		{				
			comboLine -= 1.6f * delta;
			if (comboLine < 0f)			
			comboLine = 0f;			
		}
		
		updateComboLine(delta);
		
		if (isPlayTimer&&playTimer > 0f)
		{			
			playTimer -= delta;
			if (playTimer <= 0f)
				playTimer = 0f;
			
		}

		playTime += delta;
		if (isPlayTimer||isTimePenalization)
			updateTimerString(false);
		boolean touchStarted = false;
		boolean blockTapped = false;
		boolean blockSpecialTapped = false;
				
		// A tap is the press edge: touching now but not in the previous frame. The point is
		// shifted by blockOrigin so it can be tested against block.rect, which follows pos while
		// the sprite is drawn offset by that origin.
		if (mainGame.currentToucheState.AnyTouch()&&!mainGame.previousToucheState.AnyTouch())
		{						
			Vector2 pos=mainGame.getCurrentTouchPos();			
			if (buttonPauseRect.Intersects(pos))
			{				
				showPause = true;
				return;
				
			}
			
			
			tmpVec.X=pos.X + mainGame.blockOrigin.X;
			tmpVec.Y=pos.Y + mainGame.blockOrigin.Y;
			touchStarted = true;
			
		}
		
		int columnIndex = 0;
		int tmpIndex = columns.size();
		Vector<Block> columnElements;
		Block currentBlock;
		Block previousBlock;
		int blocksRemoved=0;
		// Each column is updated and tested in one pass; once a block is hit both loops break, so
		// the columns to its right skip their falling step for this frame.
		for (int i = 0; i < tmpIndex; i++)
		{			
			columnIndex = i;
			columnElements=columns.elementAt(i);
			int tmpIndex2 = columnElements.size();		
			for (int j = 0; j < tmpIndex2; j++)
			{
				currentBlock = columnElements.elementAt(j);
				currentBlock.update(delta);
				if (j != 0)
				{
					
					previousBlock = columnElements.elementAt(j - 1);
					if (currentBlock.pos.Y > previousBlock.pos.Y - mainGame.blockSize.Y)
					{
						currentBlock.pos.Y = previousBlock.pos.Y - mainGame.blockSize.Y;
						currentBlock.rect.Y=(int) currentBlock.pos.Y;
					}
				}
				
				// Specials mark their column, row, both, or all blocks of changerType and always
				// count as valid; a normal block marks its flood-filled group.
				if (touchStarted&&currentBlock.rect.Intersects(tmpVec))
				{
					
					switch (currentBlock.type)
					{
					case COLUMN:
						this.removeBlocksColumn(j, columnIndex, removeBlock);
						blockSpecialTapped = true;
						break;
					case CROSS:
						this.removeBlocksCross(j, columnIndex, removeBlock);
						blockSpecialTapped = true;
						break;
					case ROW:
						this.removeBlocksRow(j, columnIndex, removeBlock);	
						blockSpecialTapped = true;
						break;
					case CHANGER:
						removeBlock.add(currentBlock);
						this.addBlocksOfTypeToList(currentBlock.changerType, removeBlock);
						blockSpecialTapped = true;
						break;
					default:
						removeBlock.add(currentBlock);
						this.removeBlocks(j, columnIndex, removeBlock);
						break;
					}
					blockTapped = true;
					break;
					
				}
			}
			blocksRemoved=removeBlock.size();
			if (blocksRemoved>0)
			{
				// A normal group of minTapBlock or fewer is rejected: wrong sound, 5 seconds off
				// in timed modes, combo cleared, and blockTapped reset so no refill follows. With
				// minTapBlock 2 a pair is rejected and a group of 3 accepted.
				if (blocksRemoved<=minTapBlock && !blockSpecialTapped)
				{
					if (removeBlock.firstElement().type!=EBLOCKTYPE.CHANGER)
					{
						wrongSnd.play();
						if (isPlayTimer)
						playTimer -= 5f;
						if (playTimer < 0f)
						{
							playTimer = 0f;
						}
						updateTimerString(false);					
						removeBlock.clear();					
						comboLine = 0f;
						blockTapped = false;
					}
				}
				else
				{
					// Each marked block is found in its column, destroyed and removed. Blocks more
					// than 100 below tapFieldPos.Y get a two-particle burst in a 40 by 40 box
					// around them from a free emitter, textured by block type.
					for (Block block:removeBlock)
					{
						for(Vector<Block> column:this.columns)
						{
							if (column.contains(block))
							{
								block.destroy();
								column.remove(block);
								if (block.pos.Y>mainGame.tapFieldPos.Y+100f)
								{
									if (this.getFreeParticleEmitter()!=null)
									{
										
										tmpVec3.X=block.pos.X-20f;
										tmpVec3.Y=block.pos.Y-20f;
										tmpVec2.X=block.pos.X+20f;
										tmpVec2.Y=block.pos.Y+20f;
										CParticleEmitter emitter= this.getFreeParticleEmitter();
										if (emitter!=null)
										{
											float tmpSize=(mainGame.randomNext(100))/100f;
											particleTexture=mainGame.getParticleTextureFromBlockType(block.type);
											emitter.init(particleTexture,tmpVec3,tmpVec2, particleVelocityA, particleVelocityB, tmpSize,1f, 0.8f, 0f, 0f);
											emitter.emitt(2);
											
											particleEmitter.add(emitter);
										}
										
										
									}
								}
									
								break;
							}
						}
						
					}

					// A normal group of 25 or more grants the master achievement.
					if (!blockSpecialTapped&& blocksRemoved>=25 )
						mainGame.setMasterAchievment();
					// Points: 1 per block up to 3, 10 each for 4, 30 each for 5 and 50 each for 6
					// or more. For example, 6 blocks give 300, or 600 while the combo is above 80.
					int tmpPoints=blocksRemoved;
					if (blocksRemoved>5)
					{

						
						if (blocksRemoved > 7&&!blockSpecialTapped)
						{
							coolSnd.play();							
						}
						tmpPoints=blocksRemoved*50;
						if (isTimePenalization)
							playTimer+=5f;
						else if (isPlayTimer)
						{
							// Bonus time shrinks as the round goes on: for 6 or more blocks it is
							// 5, 4, 3 or 1 seconds after more than 0, 30, 60 or 120 seconds of
							// play.
							if (playTime>120f)
								playTimer+=1f;
							else if (playTime>60f)
								playTimer+=3f;
							else if (playTime>30f)
								playTimer+=4f;					
							else							
								playTimer+=5f;
						}
						// The combo adds 3, and passing comboSize jumps it straight to 100,
						// starting the doubled phase.
						if (comboLine<comboSize)
						{							
							comboLine+=3f;
							if (comboLine>comboSize)							
								comboLine=100f;
							
						}
					}
					else if (blocksRemoved>4)
					{
						tmpPoints=blocksRemoved*30;

						if (isTimePenalization)
							playTimer+=5f;
						else if (isPlayTimer)
						{
							if (playTime>120f)
								playTimer+=1f;
							else if (playTime>60f)
								playTimer+=2f;
							else							
								playTimer+=3f;
						}
						if (comboLine<comboSize)
						{					
							comboLine+=3f;
							if (comboLine>comboSize)							
								comboLine=100f;
							
						}
					}
					else if (blocksRemoved>3)
					{
						tmpPoints=blocksRemoved*10;
						if (isTimePenalization)
							playTimer+=5f;
						else if (isPlayTimer)
						{
							if (playTime>60f)
								playTimer+=1f;
							else							
								playTimer+=2f;
						}
						if (comboLine<comboSize)
						{					
							comboLine+=3f;
							if (comboLine>comboSize)
								comboLine=100f;
							
						}
					}
					else if (blocksRemoved>2)
					{
						
						if (isPlayTimer)
							playTimer+=1f;
						if (comboLine<comboSize&&!isTimePenalization)
						{					
							comboLine+=3f;
							if (comboLine>comboSize)							
								comboLine=100f;
							
						}
					}
					else
					{
						
						if (isTimePenalization)						
							playTimer-=10f;						
						else if (isPlayTimer)
							playTimer+=1f;
						if (comboLine<comboSize&&!isTimePenalization)							
						{					
							comboLine+=3f;
							if (comboLine>comboSize)							
								comboLine=100f;
							
						}
					}					
					if (comboLine>80f)
						tmpPoints*=2;
					this.addScore(tmpPoints);
					// Below the combo threshold the tap sound rises with the meter, tap5 above 25,
					// tap4 above 20 and so on down to tap1; specials and the combo phase use the
					// big sound.
					if (comboLine<comboSize)
					{

						if (blockSpecialTapped)
							tapBigSoundSnd.play();
						else if (comboLine>comboSize-5)
							tapSound5Snd.play();
						else if (comboLine>comboSize-10)
							tapSound4Snd.play();
						else if (comboLine>comboSize-15)
							tapSound3Snd.play();
						else if (comboLine>comboSize-20)
							tapSound2Snd.play();
						else							
							tapSound1Snd.play();
						
					}
					else							
						tapBigSoundSnd.play();
					removeBlock.clear();
				
				}							
			}
			
			if (blockTapped)
			{
				break;
			}
		}
		// After an accepted tap: refresh the special, reset the idle timer, compact columns if
		// set, then refill. In the removal-dependent mode 8 or more removed add blocksRemoved + 2,
		// 5 to 7 add one extra, 4 add 4, 3 add 2, and fewer only recheck moves.
		if (blockTapped)
		{
			this.spezialBlock=getSpecialBlock();
			lastTap=0f;
			if (this.isFillOffRight)
				this.fillOffRight();
			if (this.shouldAddNewBlock)
				this.addNewBlocks();
			else if (this.addNewBlocksRemovedDependent)
			{
				if (blocksRemoved>7)
				{
					this.addNewBlocksInRandomColumn(blocksRemoved+2);
				}
				else if (blocksRemoved>4)
				{
					this.addNewBlocksInRandomColumn(blocksRemoved+1);
				}
				else if (blocksRemoved>3)
				{
					this.addNewBlocksInRandomColumn(blocksRemoved);
				}
				else if (blocksRemoved>2)
				{
					this.addNewBlocksInRandomColumn(2);
				}
				else
					this.checkPossibilities(null);
			}
			else
				this.checkPossibilities(null);
			
		}
		

		
		
		
	}

	/**
	 * Tells each block its column index after the columns have been reordered.
	 */
	void calculateNewXPos()
	{		
		Vector<Block> column ;
		int tmpIndex=this.columns.size();
		for (int i=0;i<tmpIndex;i++)
		{
			
			column=this.columns.elementAt(i);
			for (Block block:column)
			{
				block.setPosInColumn( i);
			}
		}
		
	}

	// moves empty columns to the left side and repositions all blocks
	void fillOffRight()
	{		
		// Empty columns are removed and each inserted at index 0; being empty, their own order
		// does not matter, and the filled columns keep their order shifted right.
		Vector<Vector<Block>> removeColumns=new Vector<Vector<Block>>();

		for (int i=columns.size()-1;i>=0;i--)
		{
			if (columns.elementAt(i).size()==0)
				removeColumns.add(columns.elementAt(i));
		}
		for (Vector<Block> vector:removeColumns)
		{
			columns.remove(vector);
		}
		for (Vector<Block> vector:removeColumns)
		{
			columns.add(0,vector);
		}
		this.calculateNewXPos();
		
		
	}
	
	
	/**
	 * Loads textures and sounds, sets button rectangles, builds both pools of 63 and the seven
	 * empty columns, then calls reset to deal the first board, which needs the pools and columns
	 * in place.
	 */
	@Override
	public void LoadContent(ContentManager contentManager)
	{			
		notificationX2Texture=contentManager.LoadTexture2D("gfx/notificationX2");
		this.notificationX2 = new Vector2(-128f,145f);
		columns=new Vector<Vector<Block>>();		
		blockBlueTexture=contentManager.LoadTexture2D("gfx/blockBlue");
		blockRedTexture=contentManager.LoadTexture2D("gfx/blockRed");
		blockYellowTexture=contentManager.LoadTexture2D("gfx/blockYellow");
		blockGreenTexture=contentManager.LoadTexture2D("gfx/blockGreen");
		blockPinkTexture=contentManager.LoadTexture2D("gfx/blockPink");
		blockCrossTexture=contentManager.LoadTexture2D("gfx/specialCross");
		blockColumnTexture=contentManager.LoadTexture2D("gfx/specialColumn");
		blockRowTexture=contentManager.LoadTexture2D("gfx/specialRow");
		blockChangerBlueTexture=contentManager.LoadTexture2D("gfx/specialColorBlue");
		blockChangerRedTexture=contentManager.LoadTexture2D("gfx/specialColorRed");
		blockChangerYellowTexture=contentManager.LoadTexture2D("gfx/specialColorYellow");
		blockChangerGreenTexture=contentManager.LoadTexture2D("gfx/specialColorGreen");
		blockChangerPinkTexture=contentManager.LoadTexture2D("gfx/specialColorPink");
		particleRed=contentManager.LoadTexture2D("gfx/particle/red");
		particleBlue=contentManager.LoadTexture2D("gfx/particle/blue");
		particleGreen=contentManager.LoadTexture2D("gfx/particle/green");
		particleYellow=contentManager.LoadTexture2D("gfx/particle/yellow");
		particlePink=contentManager.LoadTexture2D("gfx/particle/pink");
		gameOverTexture=contentManager.LoadTexture2D("gfx/gameOver");
		iconGameScoreTexture=contentManager.LoadTexture2D("gfx/iconGameScore");
		iconGameScore=new Vector2(100f, 94f);
		iconGameTimeTexture=contentManager.LoadTexture2D("gfx/iconGameTime");
		iconGameTime=new Vector2(100f, 144f);
		buttonPauseTexture=contentManager.LoadTexture2D("gfx/buttonPause");		
		buttonPausePos=new Vector2(599f, 144f);
		buttonPauseRect=new CRectangle(599, 144, 64, 64);
		buttonResumeTexture=contentManager.LoadTexture2D("gfx/buttonResume");
		buttonResume = new CRectangle(256, 563, 256, 256);
		buttonMainMenuTexture=contentManager.LoadTexture2D("gfx/buttonMainMenu");
		buttonMainMenu=new CRectangle(256, 282, 256, 256);
		tapSound1Snd=new CSound(mainGame, "snd/tap1");		    	
		tapSound2Snd=new CSound(mainGame, "snd/tap2");
		tapSound3Snd=new CSound(mainGame, "snd/tap3");
		tapSound4Snd=new CSound(mainGame, "snd/tap4");
		tapSound5Snd=new CSound(mainGame, "snd/tap5");
		tapBigSoundSnd=new CSound(mainGame, "snd/tapBig");
		timeWarnSnd=new CSound(mainGame, "snd/timeWarn");
		gameOverSnd=new CSound(mainGame, "snd/gameover");
		coolSnd=new CSound(mainGame, "snd/cool");
		wrongSnd=new CSound(mainGame, "snd/wrong");
		blocksCount=rowCount*columnCount;
		particleEmitterArray=new CParticleEmitter[blocksCount];
		for (int i=0;i<blocksCount;i++)
		{
			particleEmitterArray[i]=new CParticleEmitter(mainGame);
		}
		blockArray=new Block[blocksCount];
		for (int i=0;i<blocksCount;i++)
		{
			blockArray[i]=new Block(mainGame);
		}
		for (int i = 0; i < columnCount; i++)
		{			
			Vector<Block> vec = new Vector<Block>();
			columns.add(vec);
		}
		
		// HUD text sits 80 right of and 15 below its icon.
		playTimerPos= new Vector2(iconGameTime.X+80f,iconGameTime.Y+15f);
		playTimePos= new Vector2(100f,200f);
		scorePos = new Vector2(iconGameScore.X+80f,iconGameScore.Y+15f);
		this.reset();
		
	}
	
	/**
	 * Restores a saved round and returns true, or false when any step throws or the save holds no
	 * game. The board is emptied and every pool block and emitter freed first. Only gamemode 1
	 * restores: playMode is read and setPlayMode applied before blocks are placed, and each child
	 * of the i-th column element takes a pool block in saved order, bottom first. Then the special
	 * is found again and the board is refilled or checked.
	 */
	boolean loadGameState()
	{		
		// reset deals a fresh board, which clearBlocks then empties before loading.
		this.reset();
		this.clearBlocks();
		boolean result = false;
		for (int i=0;i<blocksCount;i++)
		{
			blockArray[i].isThere=false;
		}	
		for (int i=0;i<blocksCount;i++)
		{
				particleEmitterArray[i].isThere=false;
		}	
		Block currentBlock;
		FileInputStream fileIS = null;
		try
		{
			fileIS = mainGame.openFileInput("tapbloxgamestate");
			FileInputStream fis = new FileInputStream(fileIS.getFD());			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.parse(fis);
			Element doc2 = doc.getDocumentElement();
			
			int gmodel = MiscHelper.parseIntegerOfElementAttribute(doc2,"gamemode");
			this.playMode = this.getPlayModeFromInteger( MiscHelper.parseIntegerOfElementAttribute(doc2,"playMode"));
			this.setPlayMode();
			switch (gmodel)
			{
				case 1:

					this.playTimer = MiscHelper.parseFloatOfElementAttribute(doc2,"playTimer");
					this.playTime = MiscHelper.parseFloatOfElementAttribute(doc2,"playTime");
					this.comboLine = MiscHelper.parseFloatOfElementAttribute(doc2,"comboLine");
					this.score = MiscHelper.parseIntegerOfElementAttribute(doc2,"score");
					
					NodeList list = doc2.getElementsByTagName("column");
					for (int i = 0; i < list.getLength(); i++)
					{
						NodeList blockList = list.item(i).getChildNodes();
						for (int j = 0; j < blockList.getLength(); j++)
						{
							NamedNodeMap attributeList = blockList.item(j).getAttributes();
							currentBlock = this.getFreeBlock();
							currentBlock.pos.X = MiscHelper.parseFloatOfNamedNodeMapItem(attributeList,"xpos");
							currentBlock.pos.Y = MiscHelper.parseFloatOfNamedNodeMapItem(attributeList,"ypos");
							currentBlock.type = this.mainGame.getBlockTypeFromInteger(MiscHelper.parseIntegerOfNamedNodeMapItem(attributeList,"type"));
							currentBlock.init(currentBlock.pos, currentBlock.type);
							this.columns.elementAt(i).add(currentBlock);
						}
						
					}
					this.spezialBlock = this.getSpecialBlock();
					if (this.shouldAddNewBlock)						
						this.addNewBlocks();						
					else
						this.checkPossibilities(null);					
					result = true;
					break;

				default:					
					break;
			}
			fis.close();
			fileIS.close();
		}
		catch (Exception e)
		{
			// On failure the input is closed quietly and false is returned.
			try { if (fileIS != null) fileIS.close(); } catch (Exception e2) { }
		}
		return result;
		
	}

	/**
	 * Maps a saved ordinal back to a mode; any unknown value gives PMODE_CLASSIC.
	 */
	public EPlayMode getPlayModeFromInteger(int index)
	{
		if (index == EPlayMode.PMODE_PUZZLEQUEST.ordinal())
		{
			return EPlayMode.PMODE_PUZZLEQUEST;
		}
		else if (index == EPlayMode.PMODE_ENHANCED.ordinal())
		{
			return EPlayMode.PMODE_ENHANCED;
		}
		return EPlayMode.PMODE_CLASSIC;
		
	}

	/**
	 * Writes a SaveGame root with gamemode set to the ordinal of mainGame.GameMode. Only in
	 * GMODE_GAME does it add the timers, combo, score and play mode, plus one column element per
	 * column in order, holding one row element per block bottom first with x, y and type ordinal.
	 * loadGameState reads this layout back and restores it only when gamemode is 1. Any exception
	 * is ignored.
	 */
	void saveGameState()
	{		
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();        
        
        try
        {
        	serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SaveGame");     
            
            serializer.attribute("", "gamemode", Integer.toString(mainGame.GameMode.ordinal()));
            switch (mainGame.GameMode)
            {
			case GMODE_GAME:
				serializer.attribute("", "playTimer", Float.toString(playTimer));
				serializer.attribute("", "playTime", Float.toString(playTime));
				serializer.attribute("", "comboLine", Float.toString(comboLine));
				serializer.attribute("", "score", Integer.toString(score));
		
				
				serializer.attribute("", "playMode", Integer.toString(this.playMode.ordinal()));
				for (int i =0;i<this.columns.size();i++)				
				{
					serializer.startTag("", "column");
					Vector<Block> column=columns.elementAt(i);
				
					for (int j =0;j<column.size();j++)					
				
					{
						Block block=column.elementAt(j);
						serializer.startTag("", "row");
						serializer.attribute("", "xpos", Float.toString(block.pos.X));
						serializer.attribute("", "ypos", Float.toString(block.pos.Y));
						serializer.attribute("", "type", Integer.toString(block.type.ordinal()));
						serializer.endTag("", "row");
					
					}
					serializer.endTag("", "column");
				}
				
				
				break;
			default:
				break;
			}
            serializer.endTag("", "SaveGame");
            serializer.endDocument();  
            // MODE_PRIVATE replaces any earlier save with this one.
            FileOutputStream fos = mainGame.openFileOutput("tapbloxgamestate",Context.MODE_PRIVATE);
			
			fos.write(writer.toString().getBytes());
			fos.close();
        }
        		
		
		catch (Exception  e)
		{
        }

		
	}
	void updateComboLine(float delta)
	{
		
	}

}
