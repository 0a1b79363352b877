/*
 * Loads one sound clip into the game's shared SoundPool and plays it, keeping the returned sample
 * ID in sound. The constructors try several file names in turn: from external storage when
 * GameActivity.onSDCard is set, otherwise from assets or the expansion zip. Play calls return -1
 * when sound is off or there is no pool, 0 when held back by the spacing check, and otherwise the
 * pool's stream ID, which stop takes.
 */
package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

//Die Klasse "CSound" wird benutzt um Sounds zu laden und abzuspielen
public class CSound 
{
	GameActivity mainGame;
	int sound;
	float pitch;// je niedriger der Wert, desto langsamer wird der Sound abgespielt
	public int loop; // -1 = endlos, 0 = keine Wiederholung
	
	private int loadSound(String filename,int p) throws IOException
	{
	   AssetFileDescriptor fileDescriptor;
	  int soundid;
	  
		  // Asset or zip sounds load through a file descriptor that is closed right after load
		  // returns; on external storage a missing file throws IOException, so the caller moves on
		  // to the next name.
		  if(!GameActivity.onSDCard)
		  {	  
			  if(mainGame.dataIsInZip)
			  {
				  fileDescriptor = mainGame.expansionFile.getAssetFileDescriptor(filename);
			  }
			  else
			  {
				  fileDescriptor = mainGame.getAssets().openFd(filename);
			  }
			  soundid = mainGame.soundPool.load(fileDescriptor,p);
			  fileDescriptor.close();
		  }
		  else
		  {
			  //normal File
			  
			  if(new File(filename).exists())
			  {
				  soundid = mainGame.soundPool.load(filename,p);
			  }
			  else
			  {
				  throw new java.io.IOException();
		 	  }
		  }

	  return soundid;
	}

	public CSound( GameActivity mainGame,String name)
	{
		this.mainGame = mainGame;
		
		// Without a pool the object stays unloaded, with sound, pitch and loop all at 0.
		if ( this.mainGame.soundPool == null )
			return;

			String sdCardPath;
			sdCardPath  = Environment.getExternalStorageDirectory().getAbsolutePath();

			try
			{
				if(GameActivity.onSDCard)
				 sound = loadSound(sdCardPath + "/" + GameActivity.SDCardDirectory + name + ".wav", 1);
				else
					sound = loadSound(name + ".wav", 1);
			}
			catch ( Exception e1 )
			{
				// Fallback order is name.wav, then the bare name, then name.ogg, all at priority
				// 1; if all three fail the trace is printed and sound stays 0. Any Exception moves
				// on to the next name.
				try
				{
					if ( GameActivity.onSDCard )
						sound = loadSound(sdCardPath + "/" + GameActivity.SDCardDirectory + name, 1);
					else
						sound = loadSound(name, 1);
				}
				catch ( Exception e2 )
				{
					try
					{
						if ( GameActivity.onSDCard )
							sound = loadSound(sdCardPath + "/" + GameActivity.SDCardDirectory + name + ".ogg", 1);
						else
							sound = loadSound(name + ".ogg", 1);
					}
					catch ( Exception e3	)
					{
						e3.printStackTrace();
					}
				}
			}
		

		pitch = 1;
		loop = 0;
	}
	
	public CSound(GameActivity mainGame,String name,int priority)
	{
		this.mainGame = mainGame;
		
		if(this.mainGame.soundPool == null)
			return;

		    String sdCardPath;
		    sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		    
		  	try
		  	{
			  	if(GameActivity.onSDCard)
			  		sound = loadSound(sdCardPath+"/"+ GameActivity.SDCardDirectory + name + ".wav",priority);
			  	else
			  		sound = loadSound( name + ".wav",priority);
		  	}
			catch(IOException e)
			{
				// This variant tries only name.wav and the bare name, and only an IOException
				// triggers the fallback.
				try
				{
					if(GameActivity.onSDCard)
						sound = loadSound(sdCardPath + "/" + GameActivity.SDCardDirectory + name,priority);
					else
						sound = loadSound(name,priority);
				}
				catch (IOException e1) 
				{
					e1.printStackTrace();
				}
			}
		pitch = 1;
		loop = 0;
	}
	// Sound wird gestoppt
	public void stop(int streamID )
	{
		if ( mainGame.soundPool == null )
			return;
		mainGame.soundPool.stop(streamID);
	}
	
	//Sound wird abgespielt
	public int play()
	{		
		if(mainGame.noSound || mainGame.soundPool == null) return -1;
		pitch = 1.0f;
		loop = 0;
		
		if(mainGame.soundPoolWorkaround)
		{
			// A play goes through only when nextSoundPlay exceeds 0.1, and resetting it to 0 holds
			// back further plays until it passes 0.1 again.
			if(mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0.0f;// Mindestabstand zwischen zwei Sounds abwarten
			else return 0;
		}
		// Full volume on both channels, priority 1, no repeat and normal rate; the loop field is
		// not passed.
		return mainGame.soundPool.play(sound, 1, 1, 1, 0, 1);
	}
	// Wie schnell soll der Sound abgespielt werden
	public int play(float pitch)
	{
	
		if(mainGame.noSound || mainGame.soundPool == null) return -1;
		
		this.pitch = pitch;
		loop = 0;
		
		if(mainGame.soundPoolWorkaround)
		{
			if(mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0.0f;
			else return 0;
		}
		return mainGame.soundPool.play(sound, 1, 1, 1, 0, pitch);
	}
	
	// Wie oft soll der Sound wiederholt werden
	public int play(int loop, float pitch)
	{
		
		if(mainGame.noSound || mainGame.soundPool == null) return -1;
		this.pitch = pitch;
		this.loop = loop;
		if(mainGame.soundPoolWorkaround)
		{
			if(mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0.0f;
			else return 0;
		}
		// A loop of -1 repeats until stopped, and n repeats n extra times; SoundPool clamps the
		// rate to 0.5 to 2.0.
		return mainGame.soundPool.play(sound, 1, 1, 1, loop, pitch);
	}
	
}
