package com.prilanor.engine;

import android.util.Pair;

/**
 * Entity that draws through the engine's sprite batch and takes images from an EFileSystem.
 */
public class EEntity extends Entity
{
	EFileSystem file_system;

	FileSystem setFileSystem(EFileSystem fs)
	{
		FileSystem old = file_system;
		file_system = fs;
		return old;
	}

	/**
	 * Mirrors Y (SCML's y axis points up, the screen's down) and turns the angle into its 360
	 * complement; 30 degrees becomes 330.
	 */
	@Override
	void convert_to_SCML_coords(float[] parent_scale, float[] position, float[] angle)
	{
		position[1] = -position[1];
		angle[0] = 360.0f - angle[0];
	}


	EEntity(final Data e, int m_id, int a_id) { super(e, m_id, a_id, 0); }
	EEntity(final Data e, int m_id) { super(e, m_id, 0, 0); }
	EEntity() {}
	EEntity(final Data e, int m_id, int a_id, int key) { super(e, m_id, a_id, key); }

	@Override
	Pair<Integer, Integer> getImageDimensions(int folder, int file)
	{
		return this.file_system.getImageDimensions(folder, file);
	}

	@Override
	void draw_internal(int folder, int file, float x, float y, float angle, float scaleX, float scaleY)
	{
		// An image that is not registered for this folder/file, such as one that failed to load,
		// is not drawn.
		Texture2D img = this.file_system.getImage(folder, file);
		if (img == null)
			return;
		float Width = img.Width * scaleX;
		float Height = img.Height * scaleY;

		GameActivity gameAct=(GameActivity)GameActivity.listener;
		// Y is negated and the angle reversed again, so drawing happens around the image's centre
		// in screen orientation.
		gameAct.spriteBatch.Draw(img,new CRectangle(x, -y, Width, Height),null, this.sceneColor, MathHelper.toRadians(360.0f - angle),new Vector2(img.halfWidth,img.halfHeight),SpriteEffects.None,0);
	}
}
