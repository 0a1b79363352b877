/*
 * Plays a sequence of textures, either at a fixed frame rate or through a keyframe table that
 * pairs a texture index with a duration. An init overload sets up textures and timing, update
 * advances the clock, and getTexture picks the current texture; play, reset, stop and pause change
 * the state between updates. The path-based init loads managed textures from external storage, an
 * expansion file or assets. The copy constructor shares another animation's textures and raises
 * their managed counts, and dispose releases textures through the content manager.
 */
package com.prilanor.engine;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CAnimObject 
{
	public int currentloop;
	GameActivity mainGame;
	public Texture2D[] texture;
	int count;
	/**
	 * frameTime is the time per frame; animTime is frameTime × count on the frame-rate path and
	 * the sum of the row durations on the keyframe path.
	 */
	double frameTime;
	float animTime;
	public boolean stopped;
	/**
	 * -1 repeats without end; on the frame-rate path a value n ≥ 0 plays n cycles, so 0 never
	 * advances.
	 */
	int loop;
	/**
	 * Each row holds a texture index in [0] and a duration in [1], in the same units as update's
	 * gameTime; when this is null, the frame-rate path is used.
	 */
	float[][] keyframe=null;
	int keyFrameCount;
	public int currentKeyFrame;
	float currentKeyFrameTime;
	float currentFrameTime;
	public BlendState blend;
	public boolean isBlend;
	/**
	 * True only for the update call in which an end or wrap happens; the next update clears it.
	 */
	boolean bIsEnd=false;
	
	/**
	 * Deletes the first count textures through the content manager, then always returns null.
	 */
	public CAnimObject dispose()
	{
		if(texture!=null)
		{
			for(int i=0;i<count;i++)
			{
				if(texture[i]!=null)
				{
					mainGame.Content.deleteTexture(texture[i]);
					texture[i]=null;
				}
			}
			texture=null;
		}
		return null;
	}
	public CAnimObject(GameActivity mainGame)
	{
		this.mainGame=mainGame;
	}
	/**
	 * Shares the source's Texture2D objects and keyframe table. For each texture marked managed,
	 * it adds one to the count of every managed entry whose name matches the texture's file,
	 * ignoring case.
	 */
	public CAnimObject(CAnimObject cloneObject,GameActivity mainGame) {
		this.texture=new Texture2D[cloneObject.count];
		for(int i=0;i<cloneObject.count;i++) {
			this.texture[i]=cloneObject.texture[i];
		
			if(mainGame.Content.textureObjects[this.texture[i].ID].isManaged==true){
				for(ContentManager.ManagedTexture2D managedTexture : mainGame.Content.managedTextureList)
				{
					if(managedTexture.name.equalsIgnoreCase(this.texture[i].file))
					{
						managedTexture.count++;
					}
				}
			}
		}
		this.count=cloneObject.count;
		this.frameTime=cloneObject.frameTime;
		this.animTime=cloneObject.animTime;
		this.stopped=false;
		this.loop=cloneObject.loop;
		this.blend=cloneObject.blend;
		this.isBlend=cloneObject.isBlend;
		this.keyframe=cloneObject.keyframe;
		this.keyFrameCount=cloneObject.keyFrameCount;
		reset();
		this.mainGame=mainGame;
	}
	
	/**
	 * Like the four-argument overload, but also records blend and sets isBlend; fps 20 with 10
	 * textures gives frameTime 0.05 and animTime 0.5.
	 */
	public void init(Texture2D[] tex, int TexCount, int fps, int Loop, BlendState blend){
		this.blend=blend;
		
		this.isBlend=true;
		
		this.texture=new Texture2D[TexCount];
		for(int i=0;i<TexCount;i++) {
			texture[i]=tex[i];
		}
		
		this.count=TexCount;
		this.frameTime=(1.0f/fps);
		this.animTime = (float)(this.frameTime * this.count);
		this.loop=Loop;
		this.currentloop=0;
	}
	
	public void init(Texture2D[] tex,int TexCount,int fps,int Loop)
	{
		this.texture=new Texture2D[TexCount];
		for(int i=0;i<TexCount;i++)
		{
			texture[i]=tex[i];
		}
		this.count=TexCount;
		this.frameTime=(float)(1.0/fps);
		this.animTime = (float)(this.frameTime * this.count);
		this.loop=Loop;
		this.currentloop=0;
	}
	

	
	/**
	 * count becomes the largest texture index in column 0 plus one, so tex must hold at least that
	 * many textures; rows with indices 0, 2 and 1 give count 3. Playback starts on row 0 with that
	 * row's duration.
	 */
	public void init(float diffuseKeyframe[][],int numberOfKeyFrames,Texture2D[] tex, boolean doLoop)
	{
		count=0;
		for(int i=0;i<numberOfKeyFrames;i++)
		{
			if(count<diffuseKeyframe[i][0])
				count=(int)diffuseKeyframe[i][0];
		}
		count++;
		this.texture=new Texture2D[count];
		for(int i=0;i<count;i++)
			this.texture[i]=tex[i];
		this.keyframe = diffuseKeyframe;
		
		this.keyFrameCount=numberOfKeyFrames;
		
		if(doLoop==true)
			loop=-1;
		else
			loop=0;
		
		if(this.keyframe!=null){
			for(int i = 0; i < this.keyFrameCount; i++)
			{
				this.animTime += this.keyframe[i][1];
			}
			this.currentKeyFrameTime = this.keyframe[0][1];
			this.currentKeyFrame=0;
		}
	}
	/**
	 * The next update steps onto index keyFrameCount-1, which counts as the end: it wraps to row 0
	 * when looping and otherwise stays on row keyFrameCount-2.
	 */
	public void setToEnd()
	{
		currentKeyFrame=keyFrameCount-2;
		currentKeyFrameTime=0;
	}
	/**
	 * On the SD card, it lists the folder, sorts it by path name (so 10.png comes before 2.png)
	 * and keeps only the textures that loaded. Otherwise it reads one file name per line from
	 * files.txt. Errors are printed rather than thrown.
	 */
	public void init(String path,int fps,int loop)
	{		
		if(GameActivity.onSDCard==true)
		{
		try
		{			
			String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			File folder = new File(extStorageDirectory +"/"+GameActivity.SDCardDirectory+ path);
			File listOfFiles[] = folder.listFiles();
			Arrays.sort(listOfFiles);
			int files=listOfFiles.length;
			Texture2D[] tex=new Texture2D[files];
			int num=0;
			for(File child:listOfFiles)
			{	
				tex[num]=mainGame.Content.LoadManagedTexture2D(path+"/"+child.getName());
				num++;	
			}
			int texCount=0;
			for(int i=0;i<files;i++)
				if(tex[i]!=null)
					texCount++;
			Texture2D[] tex2=new Texture2D[texCount];		
			texCount=0;
			for(int i=0;i<files;i++)
				if(tex[i]!=null)
				{
					tex2[texCount]=tex[i];
					texCount++;
				}
			init(tex2, texCount, fps, loop);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		}
		else
		{
		AssetManager assetManager = mainGame.getAssets();
		try
		{
			InputStream is=null;
			
			if(mainGame.dataIsInZip){
				is=mainGame.expansionFile.getInputStream(path+"/files.txt");
			}else{
				is=assetManager.open(path+"/files.txt");
			}
			
			
            if (is == null)
            {
                //  No files.txt, this means there should be exactly one file inside the folder
                Texture2D[] tex=new Texture2D[1];
                tex[0]= mainGame.Content.LoadManagedTexture2D(path+"/1.png");
                init(tex, 1, fps, loop);
            }
            else
            {
            	BufferedReader reader =
            			new BufferedReader(new InputStreamReader(is, Charset.forName("US-ASCII")));
            	List<String> list = new LinkedList<String>();
            	String line=reader.readLine();
            	while(line!=null){
            		if(line.compareTo("files.txt")==0){
            			//skip
            		}else{
            			list.add(line);
            		}
            		line=reader.readLine();
            	}
            	reader.close();
            	
            	int files=list.size();
				Texture2D[] tex=new Texture2D[files];
				int num=0;
            	for(String s:list)
            	{
            		tex[num]=mainGame.Content.LoadManagedTexture2D(path+"/"+s);
            		num++;
            	}
                
                init(tex, files, fps, loop);
            }			
		}
		catch(IOException e)
		{
			try
			{
	            
	            if (mainGame.dataIsInZip==true)
	            {
	                //  No files.txt, this means there should be exactly one file inside the folder
	                Texture2D[] tex=new Texture2D[1];
	                tex[0]= mainGame.Content.LoadManagedTexture2D(path+"/1.png");
	                init(tex, 1, fps, loop);
	            }
	            else
	            {
					String[] list=assetManager.list(path);
					
					int files=list.length;
					Texture2D[] tex=new Texture2D[files];
					int num=0;
					for(String child:list)
					{
						if(child.compareTo("files.txt")==0){
							//skip
							files--;
						}else{
							tex[num]= mainGame.Content.LoadManagedTexture2D(path+"/"+child);
							num++;
						}	
					}
					// tex keeps the full list length, but init copies only the first files
					// entries, which are the ones filled.
					init(tex, files, fps, loop);
	            }			
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		}
		
	}
	
	/**
	 * Keyframe timing comes from the table; otherwise frameTime and animTime are recomputed
	 * without moving the current position.
	 */
	public void setFps(int fps)
	{
		if(this.keyframe!=null)
			return;
		this.frameTime=(float)(1.0/fps);
		this.animTime = (float)(this.frameTime * this.count);
	}
	
	
	
	/**
	 * stop rewinds the position through reset before halting, while pause leaves it, so getTexture
	 * keeps returning the paused frame.
	 */
	public void stop()
	{
		reset();
		currentloop=0;
		stopped=true;
	}
	public void pause()
	{
		currentloop=0;
		stopped=true;
	}
	public void reset()
	{
		if(this.keyframe == null){
			currentFrameTime=0;
		}else{
			this.currentKeyFrame = 0;
			this.currentKeyFrameTime = this.keyframe[0][1];
		}
		currentloop=0;
		stopped=false;
		bIsEnd=false;
	}
	/**
	 * The loop count is set after reset, which has already zeroed currentloop.
	 */
	public void play(int loop)
	{
		reset();
		this.loop=loop;
	}
	public void play()
	{
		reset();
	}
	public void update(float gameTime)
	{
		bIsEnd=false;
		// stop and pause hold both kinds of animation; play resumes them with their loop setting.
		if(stopped)
			return;
		if(keyframe==null)
		{
			if(loop>-1 && currentloop>=loop)
				{
					return;
				}
			currentFrameTime+=gameTime;
			// Example: frameTime 0.1, 5 frames and loop 2 give animTime 0.5. The first time the
			// total reaches 0.5, currentloop becomes 1 and the time restarts at 0, dropping any
			// excess. The second time, playback stops with the time held at animTime.
			if(currentFrameTime>=animTime)
			{
				if(loop>-1){
					currentloop++;
					if(currentloop>=loop)
					{
						currentFrameTime=animTime;
						
						stopped=true;
						bIsEnd=true;
						return;
					}
				}
				currentFrameTime=0;
			}
		}else{
			// A single update advances at most one row, however large gameTime is. Without
			// looping, the animation stays on row keyFrameCount-2, so the last row's texture is
			// never shown, and isEnd turns true each time that row runs out.
			currentKeyFrameTime -= gameTime;
			if(currentKeyFrameTime <= 0)
			{
				currentKeyFrame++;
				if(currentKeyFrame == this.keyFrameCount-1)
				{
					if(loop==-1)
						currentKeyFrame = 0;
					else
						currentKeyFrame--;
					bIsEnd=true;
				}
				currentKeyFrameTime = this.keyframe[currentKeyFrame][1];
			}
		}
	}
	public Texture2D getTexture()
	{
		if(keyframe!=null)
			return texture[(int)keyframe[currentKeyFrame][0]];
		// The frame is the elapsed time divided by frameTime, clamped to [0, count-1]; 0.25 / 0.1
		// gives 2, and time held at animTime falls on the last frame.
		int frame=(int)(currentFrameTime/frameTime);
		if(frame<0) frame=0;
		if(frame>count-1)
			frame=count-1;
		return texture[frame];
		
	}
	public boolean isEnd(){
		return bIsEnd;
	}
	/**
	 * Sets only the frame-rate clock; keyframe playback does not read currentFrameTime.
	 */
	public void setFramePos(int pos) {
		this.currentFrameTime=(float) (this.frameTime*pos);
		
	}

}
