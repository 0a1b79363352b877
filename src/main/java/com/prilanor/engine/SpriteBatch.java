/*
 * Records 2D draw commands into a fixed pool of preallocated Sprite objects and replays them in
 * one later pass. Each Begin, Draw and DrawString call fills the slot at
 * spriteBatchCount[currentSpriteBatch] and advances that count. Once all 1000 slots are used,
 * further calls are dropped without error. drawSpriteBatch replays batch 0 in call order, setting
 * the renderer's solid color before each non-Begin entry, then activeBatch empties the batch for
 * the next frame. Textures load on their first draw, and source and destination rectangles cache
 * the vertex data built for them.
 */
package com.prilanor.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpriteBatch
{
	// Instance of GameActivity
	GameActivity gameActivity;

	// Number of sprites we can draw
	final int maxSpriteBatchs = 1;
	/**
	 * Capacity of each batch. A recording call made when the count already equals this value is
	 * ignored, so the 1001st command in a frame draws nothing.
	 */
	final int maxSprites = 1000;
	/**
	 * Pool of Sprite slots indexed [batch][slot]. Slots are reused every frame, so each recording
	 * call must overwrite every field its entry type reads; fields it leaves alone keep values
	 * from earlier commands.
	 */
	Sprite[][] spritebatch;
	/**
	 * Number of filled slots per batch. The next command goes into index spriteBatchCount[b], and
	 * only indexes below it are replayed.
	 */
	int[] spriteBatchCount;
	boolean[] spriteBatchFilled;
	/**
	 * Index of the batch that recording calls write to. It starts at 0, and with maxSpriteBatchs
	 * at 1, 0 is its only valid value; any other index fails on the array lookups.
	 */
	int currentSpriteBatch;
	public boolean updateDone = true;
	public boolean drawDone = true;

	// Quad to draw
	public VBO quad;

	/**
	 * Allocates every Sprite slot up front so recording during a frame creates no Sprite objects,
	 * builds the shared quad and sets the renderer's solid color to opaque white.
	 */
	public SpriteBatch(GameActivity gActivity)
	{
		gameActivity = gActivity;

		// We need to create sprites first!
		spritebatch = new Sprite[maxSpriteBatchs][maxSprites];

		for (int j = 0; j < maxSpriteBatchs; j++)
		{
			spritebatch[j] = new Sprite[maxSprites];
			int i = 0;

			for (i = 0; i < maxSprites; i++)
			{
				spritebatch[j][i] = new Sprite(gameActivity);
			}
		}

		spriteBatchCount = new int[maxSpriteBatchs];
		spriteBatchFilled = new boolean[maxSpriteBatchs];

		// Create our quad

		quad = new VBO();
		// The shared quad is the geometry for every command that has no source rectangle of its
		// own.
		quad.createQuad();

		GameActivity.Renderer.setSolidColor(1f, 1f, 1f, 1f);
	}

	/**
	 * Begin entries use a slot like any draw and count toward the 1000-slot limit; this one stores
	 * a null modelMatrix and the given blend state.
	 */
	public void Begin(SpriteSortMode spriteSortMode, BlendState bsm)
	{
		if (spriteBatchCount[currentSpriteBatch] < maxSprites)
		{
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = bsm;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Stores the caller's CMatrix by reference, so changing that matrix before drawSpriteBatch
	 * changes what this entry carries at replay.
	 */
	public void Begin(SpriteSortMode spriteSortMode, BlendState bsm,
			CMatrix mModelMatrix)
	{
		if (spriteBatchCount[currentSpriteBatch] < maxSprites)
		{
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = mModelMatrix;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = bsm;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Begin with a model matrix and BlendState.AlphaBlend as the fixed blend.
	 */
	public void Begin(CMatrix mModelMatrix)
	{
		if (spriteBatchCount[currentSpriteBatch] < maxSprites)
		{
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = mModelMatrix;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Selects the batch to record into and empties it by setting its count to 0. The old Sprite
	 * contents stay in the pool and are overwritten by later calls.
	 */
	public void activeBatch(int batch)
	{
		// Resets Sprite's static lasttexture and lastVBO to null before a new pass, so nothing
		// from the previous pass is carried over in them.
		Sprite.lasttexture = null;
		Sprite.lastVBO = null;
		currentSpriteBatch = batch;
		spriteBatchCount[currentSpriteBatch] = 0; // jede spritebatch nutzen
													// wir so nur einmal
	}

	/**
	 * Forwards the four color components to the renderer's solid color; drawSpriteBatch calls it
	 * before each non-Begin entry.
	 */
	void setColor(Color input)
	{
		GameActivity.Renderer.setSolidColor(input.r, input.g, input.b, input.a);
	}

	/**
	 * Records a draw of the whole texture at pos with the shared quad, scale 1, no rotation, no
	 * origin offset and no effects.
	 */
	public void Draw(Texture2D tex, Vector2 pos, Color col)
	{
		// A null texture, or one whose texture field is -9999, records nothing and returns.
		if (tex != null && tex.texture != -9999)
		{
			// The first draw of a texture loads it through makeReady. isLoaded is set afterwards
			// so later draws skip the load.
			if (tex.isLoaded == false)
			{
				tex.makeReady();
				tex.isLoaded = true;
			}
			if (spriteBatchCount[currentSpriteBatch] < maxSprites)
			{
				// The static GameActivity.pixelPerfect value is taken into the slot when the
				// command is recorded.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				// Clearing the custom vertex buffer matters because this slot may still hold one
				// from an earlier destination-rectangle draw.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = tex;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = pos.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = pos.Y;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				// The color goes through copyColorFrom into the slot's own Color object; col
				// itself is not stored in the slot.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(col);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
				spriteBatchCount[currentSpriteBatch]++;
			}
		}
		else
		{
			return;
		}

	}

	/**
	 * Scales the unit quad to the destination size; a 48 wide dest on a 32 wide texture gives
	 * scale 1.5.
	 */
	public void Draw(Texture2D tex, CRectangle dest, Color col)
	{
		if (tex != null && tex.texture != -9999)
		{
			if (tex.isLoaded == false)
			{
				tex.makeReady();
				tex.isLoaded = true;
			}
			if (spriteBatchCount[currentSpriteBatch] < maxSprites)
			{
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = tex;
				// dest.X and dest.Y become the anchor point, and the zero origin keeps the scaled
				// quad anchored there.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = dest.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = dest.Y;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				// scale we got must be scaled one the texture width and height
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = dest.Width
						/ tex.Width;
				// Height follows the same rule as width; for example, dest.Height 16 on a 32-high
				// texture gives 0.5.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = dest.Height
						/ tex.Height;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(col);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
				spriteBatchCount[currentSpriteBatch]++;
			}
		}
		else
		{
			return;
		}
	}

	/**
	 * Replays batch 0 in recording order, then empties it. currentSpriteBatch is set to 0 first,
	 * so recording continues into batch 0 afterwards.
	 */
	public void drawSpriteBatch()
	{
		currentSpriteBatch = 0;
		// The loop stops at the smaller of maxSprites and the recorded count; with 3 recorded
		// commands it draws slots 0, 1 and 2.
		for (int i = 0; i < maxSprites && i < spriteBatchCount[currentSpriteBatch]; i++)
		{
			// Begin entries skip setColor, so the renderer keeps the solid color left by the
			// previous entry, or the constructor's white.
			if (spritebatch[currentSpriteBatch][i].type != Sprite.EType.Begin)
			{
				setColor(spritebatch[currentSpriteBatch][i].color);
			}
			spritebatch[currentSpriteBatch][i].draw();
		}
		// Empties batch 0 and clears Sprite's static texture and VBO fields after the replay, so
		// the next frame's commands start at slot 0.
		activeBatch(currentSpriteBatch);
	}

	/**
	 * Records a draw at position, using a region of the texture when sourceRectangle is given.
	 * scale applies to both axes, and rotation is taken in radians.
	 */
	public void Draw(Texture2D tex, Vector2 position, CRectangle sourceRectangle, Color color, float rotation, Vector2 origin, float scale, int effects, int layerDepth)
	{
		if (tex != null && tex.texture != -9999) // Wenn kein texture da ist ->
												// return
		{
			// Load texture if not in memory
			if (tex.isLoaded == false)
			{
				tex.makeReady();
				tex.isLoaded = true;
			}

			// If the sprite is packed inside a larger texture:

			if (spriteBatchCount[currentSpriteBatch] < maxSprites) // wenn
																	// genug
																	// sprites
																	// da sind
			{
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;

				if (sourceRectangle != null)
				{
					// The source rectangle owns a VBO holding its texture coordinates. It is
					// rebuilt only when none exists yet or needUpdate reports a change, so
					// repeated draws of the same region reuse it.
					if (sourceRectangle.tmpvbo == null
							|| sourceRectangle.needUpdate())
					{
						sourceRectangle.beginUpdate();
						sourceRectangle.tmpvbo = new VBO();
						sourceRectangle.tmpvbo.createQuad();

						// Texture coordinates are pixel values divided by the hardware texture
						// size. X 64 and Width 32 on a 256-wide hardware texture give a u of 0.25
						// and a width of 0.125.
						sourceRectangle.tmpvbo.setQuadWithTexCoords(
								sourceRectangle.X / (float) tex.hardwareWidth,
								sourceRectangle.Y / (float) tex.hardwareHeight,
								sourceRectangle.Width
										/ (float) tex.hardwareWidth,
								sourceRectangle.Height
										/ (float) tex.hardwareHeight);
						sourceRectangle.endUpdate();
					}

					// The slot keeps a reference to the rectangle's current VBO. A later rebuild
					// assigns a new VBO to the rectangle and leaves this slot's reference
					// unchanged.
					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;

					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
				}
				else
				{
					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				}

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = tex;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = position.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = position.Y;

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(color);

				// rotation arrives in radians and is stored in degrees, so 1.5708 becomes about
				// 90.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
						.toDegrees(rotation);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = scale;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = scale;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;

				spriteBatchCount[currentSpriteBatch]++;
			}
		}
		else
		{
			return;
		}

	}

	/**
	 * Like the position overload, but x and y come from dest, and the scale comes from dest's size
	 * divided by the hardware texture size.
	 */
	public void Draw(Texture2D tex, CRectangle dest,
			CRectangle sourceRectangle, Color color, float rotation,
			Vector2 origin, float scale, int effects, int layerDepth)
	{
		if (tex != null && tex.texture != -9999) // Wenn kein texture da ist ->
												// return
		{
			// Load texture if not in memory
			if (tex.isLoaded == false)
			{
				tex.makeReady();
				tex.isLoaded = true;
			}

			// If the sprite is packed inside a larger texture:

			if (spriteBatchCount[currentSpriteBatch] < maxSprites) // wenn
																	// genug
																	// sprites
																	// da sind
			{

				if (sourceRectangle != null)
				{
					if (sourceRectangle.tmpvbo == null
							|| sourceRectangle.needUpdate())
					{
						sourceRectangle.beginUpdate();
						sourceRectangle.tmpvbo = new VBO();
						sourceRectangle.tmpvbo.createQuad();

						sourceRectangle.tmpvbo.setQuadWithTexCoords(
								sourceRectangle.X / (float) tex.hardwareWidth,
								sourceRectangle.Y / (float) tex.hardwareHeight,
								sourceRectangle.Width
										/ (float) tex.hardwareWidth,
								sourceRectangle.Height
										/ (float) tex.hardwareHeight);
						sourceRectangle.endUpdate();
					}

					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;

					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
				}
				else
				{
					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				}

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = tex;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = dest.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = dest.Y;

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(color);

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
						.toDegrees(rotation);
				// The scale divides by hardwareWidth, not Width: dest.Width 128 on a 256-wide
				// hardware texture gives 0.5.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = dest.Width
						/ (float) tex.hardwareWidth;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = dest.Height
						/ (float) tex.hardwareHeight;

				// origin is scaled along with the sprite
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X
						* spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX;
				// Each axis uses its own scale, so with scaleY 0.5 an origin.Y of 20 is stored as
				// 10.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y
						* spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;

				spriteBatchCount[currentSpriteBatch]++;

			}
		}
		else
		{
			return;
		}

	}

	/**
	 * Sizes the sprite through a vertex buffer built from dest instead of through scale, which is
	 * why scaleX and scaleY are recorded as 1.
	 */
	public void Draw(Texture2D tex, CRectangle dest,
			CRectangle sourceRectangle, Color color, float rotation,
			Vector2 origin, int effects, int layerDepth)
	{
		if (tex != null && tex.texture != -9999) // Wenn kein texture da ist ->
												// return
		{
			// Load texture if not in memory
			if (tex.isLoaded == false)
			{
				tex.makeReady();
				tex.isLoaded = true;
			}

			// If the sprite is packed inside a larger texture:

			if (spriteBatchCount[currentSpriteBatch] < maxSprites) // wenn
																	// genug
																	// sprites
																	// da sind
			{

				if (sourceRectangle != null)
				{
					if (sourceRectangle.tmpvbo == null
							|| sourceRectangle.needUpdate())
					{
						sourceRectangle.beginUpdate();
						sourceRectangle.tmpvbo = new VBO();
						sourceRectangle.tmpvbo.createQuad();

						sourceRectangle.tmpvbo.setQuadWithTexCoords(
								sourceRectangle.X / (float) tex.hardwareWidth,
								sourceRectangle.Y / (float) tex.hardwareHeight,
								sourceRectangle.Width
										/ (float) tex.hardwareWidth,
								sourceRectangle.Height
										/ (float) tex.hardwareHeight);
						sourceRectangle.endUpdate();
					}

					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;

					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
				}
				else
				{
					spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				}
				// don't use dest width/height for scale use for vbo!

				// Create a custom vertex buffer so we don't have to use a
				// matrix:
				if (dest.mCustomVertexBuffer == null || dest.needUpdate())
				{
					dest.beginUpdate();

					// dest size is scaled up to the hardware texture size
					final float imageRight = dest.Width
							* ((float) tex.hardwareWidth / tex.Width);
					// dest.Width 50 on a texture 100 wide whose hardware width is 128 gives an
					// imageRight of 64. imageTop follows the same rule with the heights.
					final float imageTop = dest.Height
							* ((float) tex.hardwareHeight / tex.Height);

					// Four corners in order (0,0), (right,0), (right,top), (0,top), each followed
					// by a third coordinate of 1.0, for 12 floats.
					final float[] temp = {
							0,
							0,
							1.0f,

							imageRight,
							0,
							1.0f,

							imageRight,
							imageTop,
							1.0f,

							0,
							imageTop,
							1.0f, };

					// Uses 4 bytes per float, 48 bytes here. The byte order must be set before
					// asFloatBuffer, because the float view takes the order in effect when it is
					// created.
					ByteBuffer byteBuf = ByteBuffer.allocateDirect(temp.length
							* 4);
					byteBuf.order(ByteOrder.nativeOrder());
					dest.mCustomVertexBuffer = byteBuf.asFloatBuffer();
					// After put the position sits at the end, so the next line rewinds it to 0 and
					// readers start at the first vertex.
					dest.mCustomVertexBuffer.put(temp);
					((Buffer) dest.mCustomVertexBuffer).position(0);

					dest.endUpdate();
				}

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				// The slot shares dest's buffer object rather than holding its own copy.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = dest.mCustomVertexBuffer;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = tex;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = dest.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = dest.Y;

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(color);

				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
						.toDegrees(rotation);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;

				spriteBatchCount[currentSpriteBatch]++;

			}
		}
		else
		{
			return;
		}

	}

	/**
	 * Records a text entry. spriteFont must be non-null because its bitMaptexture is read without
	 * a check, and a null or -9999 font texture records nothing.
	 */
	public void DrawString(SpriteFont spriteFont, String string, Vector2 pos,
			Color col)
	{
		if (spriteFont.bitMaptexture != null
				&& spriteFont.bitMaptexture.texture != -9999)
		{
			if (spriteFont.bitMaptexture.isLoaded == false)
			{
				// font textures are loaded unscaled, do not change scale!!
				float oldTextureScale = gameActivity.textureScaleFactor;
				// textureScaleFactor is forced to 1 only while makeReady runs, and the previous
				// value is restored afterwards, so other textures keep the game's factor.
				gameActivity.textureScaleFactor = 1f;

				spriteFont.bitMaptexture.makeReady();
				spriteFont.bitMaptexture.isLoaded = true;

				gameActivity.textureScaleFactor = oldTextureScale;
			}
			if (spriteBatchCount[currentSpriteBatch] < maxSprites)
			{
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				// Font entries carry the font and the string; the slot's texture and custom vertex
				// buffer fields are not written here.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = spriteFont;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = pos.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = pos.Y;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(col);
				// Java strings are immutable, so keeping the reference preserves the text exactly
				// as passed to this call.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = string;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;

				spriteBatchCount[currentSpriteBatch]++;
			}

		}
		else
		{
			return;
		}

	}

	/**
	 * Text overload with origin and effects. scaleX is used for both axes, and rotation is an int
	 * in radians.
	 */
	public void DrawString(SpriteFont spriteFont, String string, Vector2 pos,
			Color col, int rotation, Vector2 origin, float scaleX, int effects,
			int layerDepth)
	{
		if (spriteFont.bitMaptexture != null
				&& spriteFont.bitMaptexture.texture != -9999)
		{
			if (spriteFont.bitMaptexture.isLoaded == false)
			{
				// font textures are loaded unscaled, do not change scale!!
				float oldTextureScale = gameActivity.textureScaleFactor;
				gameActivity.textureScaleFactor = 1f;

				spriteFont.bitMaptexture.makeReady();
				spriteFont.bitMaptexture.isLoaded = true;

				gameActivity.textureScaleFactor = oldTextureScale;
			}
			if (spriteBatchCount[currentSpriteBatch] < maxSprites)
			{
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = spriteFont;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = pos.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = pos.Y;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
						.copyColorFrom(col);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = string;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = scaleX;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = scaleX;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
				// Because rotation is an int, only whole radians are possible; 1 is stored as
				// about 57.3 degrees.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
						.toDegrees(rotation);
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = effects;

				spriteBatchCount[currentSpriteBatch]++;
			}

		}
		else
		{
			return;
		}

	}

	/**
	 * Begin marker with no model matrix and alpha blending.
	 */
	public void Begin()
	{
		if (spriteBatchCount[currentSpriteBatch] < maxSprites)
		{
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Records nothing; recorded commands are drawn only when drawSpriteBatch runs.
	 */
	public void End()
	{
	}

}
