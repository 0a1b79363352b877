/*
 * Holds one sprite particle that moves, can expire, and fades. init resets the preallocated
 * vectors so a particle can be reused, update advances it and clears isThere when its lifetime
 * runs out, and draw renders it centred on its position.
 */
package com.prilanor.tapblox;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticle
{
	public boolean isThere = false;
	float lifeTime;
	float maxLifeTime;
	Vector2 pos;
	Vector2 origin;
	float scale;
	Vector2 velocity;
	Texture2D mTexture;
	GameActivity mGame;
	Color sceneColor;
	
	public CParticle(GameActivity gameActivity)
	{
		mGame = gameActivity;
		pos = new Vector2();
		origin = new Vector2();
		velocity = new Vector2();
		sceneColor = new Color(Color.White);
	}
	
	public void init(Texture2D tex, Vector2 position, Vector2 velo)
	{
		init(tex, position, velo, 1.0f, 0.0f);
	}
	
	public void init(Texture2D tex, Vector2 position, Vector2 velo, float sceneScale, float maxLifeTimeNew)
	{
		mTexture = tex;
		pos.X = position.X;
		pos.Y = position.Y;
		origin.X = mTexture.halfWidth;
		origin.Y = mTexture.halfHeight;
		velocity.X = velo.X;
		velocity.Y = velo.Y;
		isThere = true;
		scale = sceneScale;
		lifeTime = 0.0f;
		maxLifeTime = maxLifeTimeNew;
		
	}
	
	public boolean update(float gt)
	{
		lifeTime += gt;
		if (maxLifeTime > 0.0f && lifeTime > maxLifeTime)
		{
			isThere = false;
			return false;
		} else
		{
			// With maxLifeTime 0 the particle never expires, and its step grows with lifeTime, so
			// it speeds up: at velocity 100, gt 0.1 and lifeTime 2 it moves 20 units in that
			// frame.
			if (maxLifeTime > 0.0f)
			{
				pos.X += velocity.X * gt;
				pos.Y += velocity.Y * gt;
			} else {
				pos.X += (velocity.X * lifeTime) * gt;
				pos.Y += (velocity.Y * lifeTime) * gt;
			}
		}

		
		return true;
	}
	
	public void draw(Color sceneColorNew)
	{
		sceneColor.a = sceneColorNew.a;
		// Alpha falls linearly to zero over the lifetime, so halfway through it is halved; r, g
		// and b are then set to that same value.
		if (maxLifeTime > 0.0f) sceneColor.a -= sceneColor.a * (lifeTime / maxLifeTime);
		sceneColor.r = sceneColor.g = sceneColor.b = sceneColor.a;
		GameActivity.spriteBatch.Draw(mTexture, pos, null, sceneColor, 0.0f, origin, scale, SpriteEffects.None, 0);
	}
	
}
