/*
 * Wraps Android's SoundPool on the music stream. Sounds load from a resource id, from an asset
 * inside the expansion zip or the APK assets, or from a file path. play returns the SoundPool
 * stream id that stop takes.
 */
package com.prilanor.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;

//SoundPool implementation in Java
public class JavaSoundPool implements SoundPoolIf
{
	SoundPool pool;
	GameActivity gameActivity;

	public JavaSoundPool(int count,GameActivity game)
	{
		gameActivity=game;
		// 0 is the sample-rate quality.
		pool=new SoundPool(count, AudioManager.STREAM_MUSIC, 0);
	}

	public void onResume()
	{

	}

	public void onPause()
	{		

	}

	public void stop(int idSound)
	{
		pool.stop(idSound);
	}

	public int play(int idSound,float vol)
	{
		// Uses the same volume on the left and right channels, priority 0, loop 0 so the sound
		// plays once, and rate 1.
		return pool.play(idSound,vol,vol,0,0,1);
	}

	public int play(int idSound,float vol,int loop)
	{
		return pool.play(idSound,vol,vol,0,loop,1);
	}

	public int play(int idSound,float vol,int loop,float speed)
	{
		return pool.play(idSound,vol,vol,0,loop,speed);
	}

	public int load(Context c,int id)
	{
		// The final argument is the SoundPool priority.
		return pool.load(c, id, 1);
	}

	public int load(Context c,String filename,boolean systemPath) throws IOException
	{
		if(!systemPath)
		{
			AssetFileDescriptor afd=null;
			// dataIsInZip chooses whether assets come from the expansion file or from the APK's
			// own assets.
			if(gameActivity.dataIsInZip)
			{
				afd = gameActivity.expansionFile.getAssetFileDescriptor(filename);
			}
			else
			{
				afd = c.getAssets().openFd(filename);
			}

			int id=pool.load(afd, 1);			
			afd.close();
			return id;
		}
		else
		{
			File f=new File(filename);
			// A missing file raises IOException before SoundPool is asked to load it.
			if(!f.exists())
				throw new IOException();
			return pool.load(filename, 1);
		}
	}

	public void release()
	{		
		pool.release();
		// After release the pool is null, so this instance cannot load or play again.
		pool=null;	
	}

}
