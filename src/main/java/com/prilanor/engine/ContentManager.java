/*
 * Keeps a fixed table of 1000 texture slots and hands out textures loaded from assets. Each new
 * texture goes into the first empty slot, and that index becomes its ID, which later calls use to
 * find it again. Managed textures and sprite fonts are shared by case-insensitive name with a use
 * count. Each load adds one to the count, each delete takes one away, and the object is disposed
 * only when the count drops below 1. The bulk makeReady, goSleep and clearReadyForce methods walk
 * every occupied slot and keep each texture's isLoaded flag and ID in step with its slot.
 */
package com.prilanor.engine;

import java.util.Vector;

public class ContentManager
{
	/**
	 * Size of the slot table; once all 1000 slots hold a texture, the load methods return null.
	 */
	final int maxTextureObjects=1000;
	class TextureObj
	{
		/**
		 * Set only by LoadManagedTexture2D; deleteTexture reads it to choose between disposing at
		 * once and counting down.
		 */
		boolean isManaged=false;
		Texture2D texture=null;
		
		TextureObj()
		{
			
		}
	}
	
	/**
	 * One shared texture per name; count is the number of LoadManagedTexture2D calls not yet
	 * matched by deleteTexture.
	 */
	class ManagedTexture2D
	{
		Texture2D texture;
		String name;
		int count=0;
	}
	
	class ManagedSpriteFont
	{
		SpriteFont font;
		String name;
		int count=0;		
		boolean isLoaded=true;
	}
	
	Vector<ManagedTexture2D> managedTextureList=new Vector<ManagedTexture2D>();
	Vector<ManagedSpriteFont> managedSpriteFontList=new Vector<ManagedSpriteFont>();
	/**
	 * A slot is free when its texture is null; deleteTexture nulls it again so a later load can
	 * reuse the index.
	 */
	TextureObj[] textureObjects=new TextureObj[maxTextureObjects];
	GameActivity mainGame;
	
	ContentManager(GameActivity game)
	{
		for(int i=0;i<maxTextureObjects;i++)
			textureObjects[i]=new TextureObj();
		
		mainGame=game;
	}

	public Texture2D LoadTexture2DInRAMOnly(String Textureasset)
	{
		for(int i=0;i<maxTextureObjects;i++)
		{
			if(textureObjects[i].texture==null)
			{	
				// The scale factor is forced to 1.0 for this one load and then put back, so
				// RAM-only textures keep their full size.
				float temp_scale_factor=mainGame.textureScaleFactor;
				mainGame.textureScaleFactor=1.0f;
				textureObjects[i].texture=Texture2D.loadTexture2DinRAMOnly(mainGame,Textureasset);
				mainGame.textureScaleFactor=temp_scale_factor;
				textureObjects[i].texture.file=Textureasset;
				textureObjects[i].texture.isLoaded=true;
				textureObjects[i].texture.ID=i;
				return textureObjects[i].texture;
			}
		}	
		
		return null;
	}
	
	public Texture2D LoadTexture2D(String filename)
	{
		for(int i=0;i<maxTextureObjects;i++)
		{
			if(textureObjects[i].texture==null)
			{
				textureObjects[i].texture=Texture2D.loadTexture2D(mainGame,filename);
				// A failed load leaves the slot null, so the slot stays free.
				if(textureObjects[i].texture==null)
				{
					return null;
				}
				
				textureObjects[i].texture.file=filename;
				textureObjects[i].texture.isLoaded=true;
				textureObjects[i].texture.ID=i;
				
				return textureObjects[i].texture;
			}
		}	
		
		return null;
	}

	public SpriteFont LoadSpriteFont(String Font)
	{
		//search if already exists
		for(ManagedSpriteFont mf : managedSpriteFontList)
		{
			// A name already loaded, in any letter case, returns the same font and only raises its
			// count; "Arial" after "arial" shares one font.
			if(mf.name.equalsIgnoreCase(Font))
			{
				mf.count++;
				return mf.font;
			}
		}

		//try to load font
		SpriteFont font=loadSpriteFont(Font);
		if(font==null)
			return null;
		
		//add managed spritefont
		ManagedSpriteFont mf=new ManagedSpriteFont();
		mf.font=font;
		mf.name=Font;
		mf.count=1;
		managedSpriteFontList.add(mf);
		
		return font;		 
	}
	
	//no duplicate control: should be called only if not exists
	SpriteFont loadSpriteFont(String Font)
	{
		return SpriteFont.loadSpriteFont(mainGame,this,Font);		 
	}
	
	public Texture2D LoadManagedTexture2D(String filename)
	{
		//search if already exists
		for (ManagedTexture2D mt : managedTextureList)
		{
			// Found by name, so the file is decoded only once however many callers ask for it.
			if(mt.name.equalsIgnoreCase(filename))
			{
				mt.count++;
				return mt.texture;
			}
		}
			
		//try to load
		Texture2D texture= LoadTexture2D(filename);	
		if(texture==null)
			return null;
		
		//add new
		ManagedTexture2D mt=new ManagedTexture2D();
		mt.texture=texture;
		mt.name=filename;
		mt.count=1;
		managedTextureList.add(mt);

		// The texture's ID is its slot index, which marks that slot as managed.
		textureObjects[texture.ID].isManaged=true;
		
		return texture;
	}
	
	
	
	public void deleteSpriteFont(SpriteFont font)
	{
		for(ManagedSpriteFont mf : managedSpriteFontList)
		{
			if(mf.font==font)
			{
				mf.count--;
				// Disposal happens only on the last release; with a count of 2, the first delete
				// leaves it at 1 and the font stays alive.
				if(mf.count<1)
				{
					if(mf.font!=null)
					{
						mf.font.dispose();
					}

					mf.font=null;
					managedSpriteFontList.remove(mf);
					return;
				}
			}
		}		
	}
	
	
	public void deleteTexture(Texture2D texture)
	{
		if(texture==null)
			return; 

		// Cached bind state is cleared so that no renderer cache keeps pointing at a texture that
		// may be disposed below.
		Sprite.lasttexture=null;
		Sprite.lastVBO=null;
		mainGame.currentTexture0=null;
		mainGame.currentTexture1=null;
		mainGame.currentTexture2=null;
		
		
		//unmanaged object
		if(textureObjects[texture.ID].isManaged==false)
		{
			textureObjects[texture.ID].texture.dispose();
			textureObjects[texture.ID].texture=null;
		}
		else   //managed object
		{
			// The entry is found by the texture's file name, which is the same case-insensitive
			// key LoadManagedTexture2D used.
			for (ManagedTexture2D mt : managedTextureList)
			{
				if(mt.name.equalsIgnoreCase(texture.file))
				{
					mt.count--;
					// Until the count drops below 1, the slot and the texture stay as they are.
					if(mt.count<1)
					{
						textureObjects[texture.ID].texture.dispose();
						textureObjects[texture.ID].texture=null;									
						managedTextureList.remove(mt);
						return;
					}
				}	
			}
		}

	}
	
	public void makeReady(final Texture2D texture)
	{
		//only if needed
		if(textureObjects[texture.ID].texture.isLoaded==false)
		{
			textureObjects[texture.ID].texture.makeReady();
			textureObjects[texture.ID].texture.isLoaded=true;
		}		
	}
	
	public void goSleep(final Texture2D texture)
	{
		if(textureObjects[texture.ID].texture.isLoaded==true)
		{		
			textureObjects[texture.ID].texture.goSleep();
			textureObjects[texture.ID].texture.isLoaded=false;			
		}
	}
	
	public void makeReady()
	{
		for(int i=0;i<maxTextureObjects;i++)
		{
			if(textureObjects[i].texture==null)
				continue;
			
			if(textureObjects[i].texture.isLoaded==false)
			{
				textureObjects[i].texture.makeReady();
				textureObjects[i].texture.isLoaded=true;
				// The ID is written again from the slot index so that it matches the table after a
				// reload.
				textureObjects[i].texture.ID=i;
			}
		}
	}
	
	public void clearReadyForce() //mark all textures as not loaded so the next makeReady reloads them
	{
		for(int i=0;i<maxTextureObjects;i++)
		{
			if(textureObjects[i].texture==null)
				continue;
			
			textureObjects[i].texture.isLoaded=false;
			textureObjects[i].texture.ID=i;
		}
	}
	
	/**
	 * Only textures marked loaded are put to sleep, so calling this twice does nothing the second
	 * time.
	 */
	public void goSleep()
	{
		for(int i=0;i<maxTextureObjects;i++)
		{
			if(textureObjects[i].texture==null)
				continue;
			
			if(textureObjects[i].texture.isLoaded==true)
			{		
				textureObjects[i].texture.goSleep();
				textureObjects[i].texture.isLoaded=false;			
			}				
		}		
	}
}
