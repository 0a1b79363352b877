/*
 * Maps each folder/file id pair to a texture loaded through the game's ContentManager as a
 * managed, reference-counted texture. It overrides the base loader hooks, so FileSystem.load fills
 * the map and EEntity draws from it. clear releases every texture it holds and empties the map.
 */
package com.prilanor.engine;

import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class EFileSystem extends FileSystem
{
	/**
	 * Key is the folder id and file id pair; a pair that was never loaded has no entry.
	 */
	Map<Pair<Integer/*folder*/, Integer/*file*/>, Texture2D> images = new HashMap<Pair<Integer, Integer>, Texture2D>();

	@Override
	Pair<Integer, Integer> getImageDimensions(int folder, int file)
	{
		Texture2D t = this.images.get(Pair.create(folder, file));
		if (t == null)
		{
			// A pair that is not loaded reports a size of 0 by 0 instead of null.
			return Pair.create(0, 0);
		}
		return Pair.create(t.Width, t.Height);
	}

	Texture2D getImage(int folder, int file)
	{
		return this.images.get(Pair.create(folder, file));
	}

	@Override
	boolean loadImageFile(int folder, int file, final String filename)
	{
		boolean should_free = true;

		// The last four characters are dropped before the ContentManager lookup, so "hero.png"
		// asks for "hero".
		String name=filename.substring(0, filename.length() - 4);
		GameActivity gameAct=(GameActivity)GameActivity.listener;
		Texture2D img = gameAct.Content.LoadManagedTexture2D(name);

		if (img == null)
			return false;

		try
		{
			// A pair that is already taken does not replace the first image; the new texture is
			// counted as a failure instead.
			if (this.images.putIfAbsent(Pair.create(folder, file), img) != null)
				throw new IllegalStateException();
			should_free = false;
		}
		catch (Exception ec)
		{
			Log.w("PrilaNorEngine", "FileSystem failed to load image: Loading " + filename + " duplicates a folder/file id (" + folder + "/" + file + ")\n");			
		}
		
		// On a duplicate, the extra reference taken by LoadManagedTexture2D is given back, so the
		// shared count returns to what it was.
		if(should_free)
			gameAct.Content.deleteTexture(img); 

		return !should_free;
	}

	void clear()
	{
		GameActivity gameAct=(GameActivity)GameActivity.listener;
		for (Texture2D v : this.images.values())
		{
			gameAct.Content.deleteTexture(v);
		}
		this.images.clear();
	}
}
