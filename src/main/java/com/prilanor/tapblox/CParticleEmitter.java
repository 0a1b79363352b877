/*
 * Manages a fixed pool of CParticle objects that are reused rather than reallocated. init sets the
 * ranges for position, velocity and scale and arms the emitter. The emitt overloads pick free
 * slots and fill them with random values from mGame. update advances the timers and the live
 * particles, and draw renders them. Callers must emit between init and the first update; otherwise
 * that update finds the pool empty and switches the emitter off.
 */
package com.prilanor.tapblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticleEmitter 
{
	/**
	 * Pool size shared by every emitter; each emitter allocates this many particles in its
	 * constructor.
	 */
	static int maxDrops=10;
	GameActivity mGame;
	Texture2D texture;
	/**
	 * The a and b vectors are opposite corners of the spawn range for position and for velocity.
	 */
	Vector2 aPosition;
	Vector2 bPosition;
	Vector2 aVelocity;
	Vector2 bVelocity;
	
	/**
	 * Scratch vectors overwritten on every spawn and handed to the particle's init.
	 */
	Vector2 tempVector1;
	Vector2 tempVector2;
	float minScale;
	float maxScale;
	public boolean isThere;
	/**
	 * Counted down by update; once it reaches zero or below, the timed emitt() stops spawning.
	 */
	float emittTime;
	float deltaEmitt;
	/**
	 * Seconds since the last emission, compared against deltaEmitt to limit the emission rate.
	 */
	float lastEmitt;
	float maxLifeTime;
	
	CParticle drops[];
	
	public CParticleEmitter(GameActivity game) 
	{
		aPosition = new Vector2(0,0);
		bPosition = new Vector2(0,0);
		aVelocity = new Vector2(0,0);
		bVelocity = new Vector2(0,0);
		tempVector1 = new Vector2(0,0);
		tempVector2 = new Vector2(0,0);
		
		// The pool is allocated once here; init only clears the flags, so an emitter can be
		// re-armed without new allocation.
		drops = new CParticle[maxDrops];
		
		for (int i = 0; i < maxDrops; i++) 
		{
			drops[i] = new CParticle(game);
		}
		
		mGame = game;
	}
	
	public void init(Texture2D texture,
			Vector2 aPosition, Vector2 bPosition,
			Vector2 aVelocity, Vector2 bVelocity,
			float minScale, float maxScale,
			float existenceTime, float emittTime, float deltaEmitt)
	{
		for (int i = 0; i < maxDrops; i++) 
		{
			drops[i].isThere = false;
		}
		
		maxLifeTime = existenceTime;
		this.texture = texture;
		this.aPosition.X = aPosition.X;
		this.aPosition.Y = aPosition.Y;
		this.bPosition.X = bPosition.X;
		this.bPosition.Y = bPosition.Y;
		this.aVelocity.X = aVelocity.X;
		this.aVelocity.Y = aVelocity.Y;
		this.bVelocity.X = bVelocity.X;
		this.bVelocity.Y = bVelocity.Y;
		this.minScale = minScale;
		this.maxScale = maxScale;
		isThere = true;
		// Starting at deltaEmitt lets the first rate-limited emitt call pass its check at once.
		lastEmitt = deltaEmitt;
		this.emittTime = emittTime;
		this.deltaEmitt = deltaEmitt;
	}
	
	public void emitt(Vector2 position)
	{
		if (!isThere) {
			return;
		}
		
		// This overload ignores the rate limit but still resets the timer, which delays the next
		// timed emission.
		lastEmitt = 0;
		
		for (int i = 0; i < maxDrops; i++) 
		{
			if (!drops[i].isThere)
			{
				// Velocity is twice the truncated aVelocity plus a random offset bounded by
				// bVelocity; only the first free slot is used.
				tempVector1.X = (int)aVelocity.X * 2 + mGame.randomNext(
						(int)bVelocity.X);
				tempVector1.Y = (int)aVelocity.Y * 2 + mGame.randomNext(
						(int)bVelocity.Y);
				// Scale is worked out in thousandths: with minScale 0.5 the base is 1000, so the
				// result is 1.0 plus randomNext(1000 * maxScale)/1000.
				float scale = (mGame.randomNext(
						(int)(1000 * maxScale)) + 
						(int)(1000 * minScale) * 2) / 1000.0f;
				
				drops[i].init(texture, position, tempVector1, scale, maxLifeTime);
				break;
			}
		}
	}
	
	public void emitt(int count)
	{
		if (!isThere) 
		{
			return;
		}
		
		if (lastEmitt < deltaEmitt)
		{
			return;
		}
		
		lastEmitt = 0;
		
		// Only the first count slots are scanned, and live ones are skipped, so fewer than count
		// particles may spawn.
		if (count > maxDrops) 
		{
			count = maxDrops;
		}
		
		for (int i = 0; i < count; i++) 
		{
			if (!drops[i].isThere)
			{
				// Equal bounds skip the random call. Values are truncated to int before use, so
				// fractional ranges lose precision.
				if (aVelocity.X != bVelocity.X)
				{
					tempVector2.X = mGame.randomNext(
							(int)MathHelper.Min(aVelocity.X, bVelocity.X), 
							(int)MathHelper.Max(aVelocity.X, bVelocity.X));
				}
				else 
				{
					tempVector2.X = aVelocity.X;
				}
				if (aVelocity.Y != bVelocity.Y)
				{
					tempVector2.Y = mGame.randomNext(
							(int)MathHelper.Min(aVelocity.Y, bVelocity.Y), 
							(int)MathHelper.Max(aVelocity.Y, bVelocity.Y));
				}
				else 
				{
					tempVector2.Y = aVelocity.Y;
				}
				if (aPosition.X != bPosition.X)
				{
					tempVector1.X = mGame.randomNext(
							(int)MathHelper.Min(aPosition.X, bPosition.X), 
							(int)MathHelper.Max(aPosition.X, bPosition.X));
				}
				else 
				{
					tempVector1.X = aPosition.X;
				}
				if (aPosition.Y != bPosition.Y)
				{
					tempVector1.Y = mGame.randomNext(
							(int)MathHelper.Min(aPosition.Y, bPosition.Y), 
							(int)MathHelper.Max(aPosition.Y, bPosition.Y));
				}
				else 
				{
					tempVector1.Y = aPosition.Y;
				}
				float scale = maxScale;
				if (minScale != maxScale)
				{
					// For minScale 0.5 and maxScale 1.5 this is randomNext(500, 1500) / 1000.
					scale = mGame.randomNext(
							(int)(1000 * MathHelper.Min(minScale, maxScale)), 
							(int)( 1000 * MathHelper.Max(minScale, maxScale))) / 1000.0f;
				}  
				drops[i].init(texture, tempVector1, tempVector2, scale, maxLifeTime);
			}
		}
	}
	
	public void emittAll()
	{
		emitt(maxDrops);
	}
	
	public void emitt()
	{
		if (!isThere) 
		{
			return;
		}
		
		// Spawns at most one particle per call, because of the break below, and only while
		// emittTime remains.
		if (emittTime <= 0)
		{
			return;
		}
		
		if (lastEmitt < deltaEmitt)
		{
			return;
		}
		
		lastEmitt = 0;
		
		for (int i = 0; i < maxDrops; i++) 
		{
			if (!drops[i].isThere)
			{
				if (aVelocity.X != bVelocity.X)
				{
					tempVector2.X = mGame.randomNext(
							(int)MathHelper.Min(aVelocity.X, bVelocity.X), 
							(int)MathHelper.Max(aVelocity.X, bVelocity.X));
				}
				else 
				{
					tempVector2.X = aVelocity.X;
				}
				if (aVelocity.Y != bVelocity.Y)
				{
					tempVector2.Y = mGame.randomNext(
							(int)MathHelper.Min(aVelocity.Y, bVelocity.Y), 
							(int)MathHelper.Max(aVelocity.Y, bVelocity.Y));
				}
				else 
				{
					tempVector2.Y = aVelocity.Y;
				}
				if (aPosition.X != bPosition.X)
				{
					tempVector1.X = mGame.randomNext(
							(int)MathHelper.Min(aPosition.X, bPosition.X), 
							(int)MathHelper.Max(aPosition.X, bPosition.X));
				}
				else 
				{
					tempVector1.X = aPosition.X;
				}
				if (aPosition.Y != bPosition.Y)
				{
					tempVector1.Y = mGame.randomNext(
							(int)MathHelper.Min(aPosition.Y, bPosition.Y), 
							(int)MathHelper.Max(aPosition.Y, bPosition.Y));
				}
				else 
				{
					tempVector1.Y = aPosition.Y;
				}
				float scale = maxScale;
				if (minScale != maxScale)
				{
					scale = mGame.randomNext(
							(int)(1000 * MathHelper.Min(minScale, maxScale)), 
							(int)( 1000 * MathHelper.Max(minScale, maxScale))) / 1000.0f;
				}  
				drops[i].init(texture, tempVector1, tempVector2, scale, maxLifeTime);
				break;
			}
		}
	}
	
	public void update(float delta)
	{
		if (!isThere) 
		{
			return;
		}
		
		// Both timers advance only while the emitter is armed.
		emittTime -= delta;
		lastEmitt += delta;
		
		boolean isEmpty;
		isEmpty = true;
		for (int i = 0; i < maxDrops; i++) 
		{
			if (drops[i].isThere) 
			{
				isThere = true;
				drops[i].update(delta);
				isEmpty = false;
			}
		}
		
		// With no live particles the emitter disarms itself, and every emitt call returns early
		// until init is called again.
		if (isEmpty)
		{
			isThere = false;
		}
	}
	
	public void draw(Color backgroundColor)
	{
		if (!isThere) 
		{
			return;
		}
		
		for (int i = 0; i < maxDrops; i++) 
		{
			if (drops[i].isThere)
			{
				drops[i].draw(backgroundColor);
			}
		}
	}
}
