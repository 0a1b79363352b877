/*
 * Builds, draws and updates a tree of 2D screen elements (images, frame animations and text)
 * described by an XML layout file. load picks the file from the expansion zip, the app assets or
 * external storage, parses it with DOM and hands the root element to loadNode, which fills this
 * object and creates one linked object per child node; init then walks the finished tree. Objects
 * are joined by childobj (first child), nextobj/prevobj (siblings) and parentobj, and most All
 * variants follow both child and sibling links where the plain variants stay below this object. An
 * optional listener supplies new instances and is called on load, init, draw and dispose. Drawing
 * goes through the shared mainGame.spriteBatch, which must already be begun.
 */
package com.prilanor.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class hold all simple frontend elements
 * It can load and manipulate them
 * 
 */
public class CLayoutObj 
{
	/**
	 * Multipliers applied to offsets passed to addOffset/addOffsetAll and to the pagex/pagey page
	 * shift; children receive the parent's values during load unless their own attributes override
	 * them.
	 */
	public float xspeed = 1.0f;
	public float yspeed = 1.0f;
	public float rotation;//Rotation in radians, read as degrees from the layout file
	public String name;
	public int Left;//Left position of Obj
	public int Top;//Top position of Obj
	public int Width;//Width of the Obj if it is an image 0 or empty values are ignored and image-size will used
	public int Height;//Height of the Obj if it is an image 0 or empty values are ignored and image-size will used
	/**
	 * Supplies new instances and receives element events; loadNode calls the listener of the
	 * object it runs on for every element it builds, while init calls the listener of each visited
	 * object.
	 */
	CLayOutObjListener listener;
	public String text=null;//static Text which will be used in Game if there is no other...
	public float XOffset;//XOffset for Graphictransformation
	public float ParentXOffset;//XOffset for parentObject
	public float YOffset;//YOffset for Graphictransformation
	public float ParentYOffset;//YOffset for parentObject
	/**
	 * Set by loadNode when the layout gives a non-zero width or height, so setImage and setAnim
	 * keep the given size instead of the texture's.
	 */
	public boolean dontSetWidth=false;
	public boolean dontSetHeight=false;
	public float alpha=1;
	/**
	 * Unaligned anchor from the layout; setupAlignment always derives pos from it, so calling it
	 * repeatedly never drifts. setPos does not update it.
	 */
	public Vector2 backupPos=new Vector2();
	public Texture2D image=null;
	public CAnimObject anim;
	public SpriteFont font=null;
	public int spriteEffects=SpriteEffects.None;
	public BlendState blendState=BlendState.AlphaBlend;
	public boolean visible=true;
	/**
	 * loadNode sets at most one flag per axis and never clears them; setupAlignment checks center
	 * before bottom/right.
	 */
	boolean vCenter=false;
	boolean hCenter=false;
	boolean vBottom=false;
	boolean hRight=false;
	/**
	 * Copied into the static GameActivity.pixelPerfect just before this object draws, so each
	 * object's value holds for its own draw until the next object overwrites it.
	 */
	boolean pixelPerfect=GameActivity.bDontFilterTexture;
	/**
	 * Scratch origin and tint reused on every draw call instead of allocating per frame.
	 */
	Vector2 tmpVector2=new Vector2();
	Color tmpColor=new Color(Color.White);
	public boolean dontScaleOrigin=false;//If true, RotationOrigin will be defined DrawRectangle
	public Vector2 pos;//Absolute position on Screen or current parentposition
	/**
	 * Scratch position holding pos plus XOffset/YOffset for drawAll.
	 */
	Vector2 posi=new Vector2();
	public CLayoutObj nextobj=null;//Next CLayoutObj
	public CLayoutObj prevobj=null;//Prev CLayoutObj
	public CLayoutObj childobj=null;//Child Object
	public CLayoutObj parentobj=null;//Parentobj at the top of current CLayoutObj
	public GameActivity mainGame;
	/**
	 * Destination rectangle reused for each sprite draw.
	 */
	public CRectangle rectangle;
	/**
	 * Creates an unlinked, empty object; pos and rectangle are allocated here because load and
	 * draw write into them directly.
	 */
	public CLayoutObj(GameActivity newMainGame)
	{
		mainGame=newMainGame;
		pos=new Vector2();
		rectangle=new CRectangle();
	}
	public void setAnim(CAnimObject newAnim)
	{
		anim=newAnim;
		// A null animation only clears the field; size and position stay as they were.
		if(anim!=null)
		{
			// Size comes from the animation's current texture unless fixed by the layout;
			// alignment is redone because center, bottom and right positions depend on the size.
			if(dontSetWidth==false) Width=anim.getTexture().Width;
			if(dontSetHeight==false) Height=anim.getTexture().Height;
			setupAlignment(this);
		}
	}
	public void setImage(Texture2D newImage)
	{
		image=newImage;
		if(image!=null)
		{
			if(dontSetWidth==false) Width=image.Width;
			if(dontSetHeight==false) Height=image.Height;
			setupAlignment(this);
		}
	}
	public void setAlphaAll(float alpha_)
	{
		// Reaches every child and every following sibling recursively, each at any depth.
		if(childobj!=null) childobj.setAlphaAll(alpha_);
		if(nextobj!=null) nextobj.setAlphaAll(alpha_);
		alpha=alpha_;
	}
	public void setAlpha(float alpha_)
	{
		// Covers this object and every descendant (childobj.setAlphaAll also walks the child's
		// siblings) but not this object's own siblings.
		if(childobj!=null) childobj.setAlphaAll(alpha_);
		alpha=alpha_;
	}
	public void setText(String text_)
	{
		text=text_;
		// text must not be null, since length() is called on it. Empty text or a missing font
		// keeps the old size; a measured (120.6, 32.0) gives Width 120 and Height 32.
		if(text.length()>0 && font!=null)
		{
			Vector2 v=font.MeasureString(text);
			Width=(int)v.X;
			Height=(int)v.Y;
			setupAlignment(this);
		}
	}
	public void setListener(CLayOutObjListener newListener)
	{
		listener=newListener;
	}
	public boolean pointInObj(float x,float y)
	{
		// The hit box includes the current offsets, and the point is tested as a 1x1 box.
		return MathHelper.collision2D(x, y, 1, 1,pos.X+XOffset,pos.Y+YOffset,Width,Height);
	}
	public boolean quadInObj(float x,float y,float w,float h)
	{
		return MathHelper.collision2D(x, y, w-1, h,pos.X+XOffset,pos.Y+YOffset,Width,Height);
	}
	public boolean objInObj(CLayoutObj obj)
	{
		return MathHelper.collision2D(obj.pos.X+obj.XOffset, obj.pos.Y+obj.YOffset, obj.Width, obj.Height,pos.X+XOffset,pos.Y+YOffset,Width,Height);
	}
	/**
	 * Attribute order matters here: sizes and alignment flags first, then content, speeds,
	 * position, text, a final alignment, the listener call and last the children.
	 */
	void loadNode(CLayoutObj currentbaseLayoutobject,Node node,int OffsetLeft,int OffsetTop,float xspeed1,float yspeed1,boolean dontScaleOrigin)
	{		
		String nodeName=node.getNodeName();
		currentbaseLayoutobject.xspeed=xspeed1;
		currentbaseLayoutobject.yspeed=yspeed1;
		// A missing or zero width leaves dontSetWidth false, so a later image or animation
		// supplies the width.
		currentbaseLayoutobject.Width=MiscHelper.parseIntegerOfNodeAttribute(node, "width");
		if(currentbaseLayoutobject.Width!=0) currentbaseLayoutobject.dontSetWidth=true;
		currentbaseLayoutobject.Height=MiscHelper.parseIntegerOfNodeAttribute(node, "height");
		if(currentbaseLayoutobject.Height!=0) currentbaseLayoutobject.dontSetHeight=true;	
		currentbaseLayoutobject.dontScaleOrigin=dontScaleOrigin;
		String str_=MiscHelper.parseStringOfNodeAttribute(node,"visible");
		// Only the value 0 hides the object. A non-numeric value makes Integer.parseInt throw,
		// which load catches, ending the load of the rest of the tree; pixelperfect and fontsize
		// behave the same.
		if(str_.length()>0 && Integer.parseInt(str_)==0)
		{
			currentbaseLayoutobject.visible=false;
		}
		str_=MiscHelper.parseStringOfNodeAttribute(node,"pixelperfect");
		if(str_.length()>0 && Integer.parseInt(str_)==1)
		{
			currentbaseLayoutobject.pixelPerfect=true;
		}
		// Read before the font because it overrides the font's Height right after loading.
		int fontsize=0;
		str_=MiscHelper.parseStringOfNodeAttribute(node,"fontsize");
		if(str_.length()>0)
		{
			fontsize=Integer.parseInt(str_);
		}
		str_=MiscHelper.parseStringOfNodeAttribute(node,"font");
		if(str_.length()>0)
		{
			// The font is loaded by name through the content manager; fontsize 0 keeps its own
			// height.
			currentbaseLayoutobject.font=mainGame.Content.LoadSpriteFont(str_);
			if(fontsize!=0) currentbaseLayoutobject.font.Height=fontsize;
		}
		str_=MiscHelper.parseStringOfNodeAttribute(node,"valign");
		if(str_.length()>0)
		{
			// Only center and bottom are recognised; any other value keeps top alignment, and
			// halign below works the same with center and right.
			if(str_.equalsIgnoreCase("center"))
			{
				currentbaseLayoutobject.vCenter=true;
			}
			else if(str_.equalsIgnoreCase("bottom"))
			{
				currentbaseLayoutobject.vBottom=true;
			}
		}
		str_=MiscHelper.parseStringOfNodeAttribute(node,"halign");
		if(str_.length()>0)
		{
			if(str_.equalsIgnoreCase("center"))
			{
				currentbaseLayoutobject.hCenter=true;
			}
			else if(str_.equalsIgnoreCase("right"))
			{
				currentbaseLayoutobject.hRight=true;
			}
		}
		// The element name selects the content: image, media or include. Any other name, including
		// DOM text nodes, yields an object that only carries attributes.
		if(nodeName.equalsIgnoreCase("image"))
		{
			String filename=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"source");
			if(filename.length()>0)
			{
				// A failing texture load is printed and the object stays without an image; loading
				// continues.
				try 
				{
					currentbaseLayoutobject.setImage(mainGame.Content.LoadManagedTexture2D(filename));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		else if(nodeName.equalsIgnoreCase("media"))
		{
			String filename=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"source");
			if(filename.length()>0)
			{
				int fps=MiscHelper.parseIntegerOfNamedNodeMapItem(node.getAttributes(),"fps");
				// The animation belongs to the same game and is attached through setAnim, so its
				// texture sets the size unless the layout fixed it.
				CAnimObject anim=new CAnimObject(currentbaseLayoutobject.mainGame);
				anim.init(filename, fps, -1);
				currentbaseLayoutobject.setAnim(anim);
			}
		}
		else if(nodeName.equalsIgnoreCase("include"))
		{
			String filename=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"source");
			if(filename.length()>0)//create a new clayoutobject and add it to childs
			{
				// The included file becomes a complete tree of its own under a fresh child object,
				// created by the listener when one is set.
				if(listener!=null)
				{
					currentbaseLayoutobject.childobj=listener.getNewInstance(mainGame);
				}
				else
				{
					currentbaseLayoutobject.childobj=new CLayoutObj(mainGame);
				}
				currentbaseLayoutobject.childobj.load(filename,currentbaseLayoutobject.Left,currentbaseLayoutobject.Top,currentbaseLayoutobject.xspeed,currentbaseLayoutobject.yspeed);
				// Must follow load, because load clears parentobj together with the other links.
				currentbaseLayoutobject.childobj.parentobj=currentbaseLayoutobject;
			}
		}
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"xspeed");
		// xspeed and yspeed are read here and speed further down; speed comes last, so it
		// overrides both when present.
		if(str_.length()>0) currentbaseLayoutobject.xspeed=Float.parseFloat(str_);
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"dontScaleOrigin");
		// Accepts "1" or "true" in any case; any other value sets false.
		if(str_.length()>0) currentbaseLayoutobject.dontScaleOrigin=str_.charAt(0)=='1' || Boolean.parseBoolean(str_);
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"blitting");
		if(str_.length()>0)
		{
			// Only "Add" switches to additive blending; other values keep AlphaBlend.
			if(str_.equalsIgnoreCase("Add"))
			{
				currentbaseLayoutobject.blendState=BlendState.Additive;
			}
		}
		currentbaseLayoutobject.rotation=MiscHelper.parseFloatOfNamedNodeMapItem(node.getAttributes(),"rotate");
		// Zero is left as is; other values are treated as degrees, so 180 becomes about 3.14159.
		if(currentbaseLayoutobject.rotation!=0) currentbaseLayoutobject.rotation=MathHelper.toRadians(currentbaseLayoutobject.rotation);
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"alpha");
		// Given as a percentage: "50" gives alpha 0.5.
		if(str_.length()>0) currentbaseLayoutobject.alpha=Float.parseFloat(str_)/100.f;
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"yspeed");
		if(str_.length()>0) currentbaseLayoutobject.yspeed=Float.parseFloat(str_);
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"speed");
		if(str_.length()>0)
		{
			currentbaseLayoutobject.xspeed=Float.parseFloat(str_);
			currentbaseLayoutobject.yspeed=currentbaseLayoutobject.xspeed;
		}
		float pagex=0.0f;
		float pagey=0.0f;
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"pagex");
		// One page is 2048 units scaled by the object's speed: pagex "1.5" with xspeed 0.5 shifts
		// Left by 1536.
		if(str_.length()>0) pagex=Float.parseFloat(str_)*2048.0f*currentbaseLayoutobject.xspeed;
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"pagey");
		if(str_.length()>0) pagey=Float.parseFloat(str_)*2048.0f*currentbaseLayoutobject.yspeed;
		// Final position is the attribute plus the parent's offset plus the page shift, truncated:
		// top 100, OffsetTop 20, pagey 1024.0 gives Top 1144.
		currentbaseLayoutobject.Top=(int)(MiscHelper.parseIntegerOfNodeAttribute(node, "top")+OffsetTop+pagey);
		currentbaseLayoutobject.pos.Y=currentbaseLayoutobject.Top;
		currentbaseLayoutobject.Left=(int)(MiscHelper.parseIntegerOfNodeAttribute(node, "left")+OffsetLeft+pagex);
		currentbaseLayoutobject.pos.X=currentbaseLayoutobject.Left;
		// Snapshot of the unaligned position that setupAlignment works from.
		currentbaseLayoutobject.backupPos.copyFromVector(currentbaseLayoutobject.pos);
		str_=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"text");
		// Placed after the position so the alignment inside setText uses the new backupPos.
		if(str_.length()>0) currentbaseLayoutobject.setText(str_);
		currentbaseLayoutobject.name=MiscHelper.parseStringOfNamedNodeMapItem(node.getAttributes(),"name");
		// Alignment calls made by setImage or setAnim above ran before backupPos was filled; this
		// call computes the real aligned position.
		setupAlignment(currentbaseLayoutobject);
		// Fires after this element is configured but before any of its child elements are loaded.
		if(listener!=null) listener.onLoadElement(nodeName, currentbaseLayoutobject, node);
		if(node.hasChildNodes())
		{
			Node childnode=node.getFirstChild();		
			// Descends to the deepest first child so a tree attached by include stays in place and
			// the layout children hang below it.
			CLayoutObj actobj=currentbaseLayoutobject;
			while(actobj.childobj!=null)
			{
				actobj=actobj.childobj;
			}
			if(childnode!=null)
			{
				// The first child object is created only when a first DOM child exists; its
				// parentobj always points at the element being loaded, not at the object it hangs
				// from.
				if(listener!=null)
				{
					actobj.childobj=listener.getNewInstance(mainGame);
				}
				else
				{
					actobj.childobj=new CLayoutObj(mainGame);
				}
				actobj=actobj.childobj;
				actobj.parentobj=currentbaseLayoutobject;//ParentHandle for later addressing
			}
			// Every DOM child node, text and comment nodes included, gets its own object; each is
			// offset by this element's Left/Top and inherits its speeds and dontScaleOrigin.
			NodeList nodelist=node.getChildNodes();
			int nlen=nodelist.getLength();
			boolean didChilds=true;
			int nactchild=0;
			while(childnode!=null && didChilds)
			{
				loadNode(actobj,childnode,currentbaseLayoutobject.Left,currentbaseLayoutobject.Top,currentbaseLayoutobject.xspeed,currentbaseLayoutobject.yspeed,currentbaseLayoutobject.dontScaleOrigin);				
				nactchild++;
				// A sibling object is created only when another node follows, so the chain holds
				// exactly one object per child node with no empty object at the end.
				if(nlen>nactchild)
				{
					try
					{
						childnode=nodelist.item(nactchild);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					if(listener!=null)
					{
						actobj.nextobj=listener.getNewInstance(mainGame);
					}
					else
					{
						actobj.nextobj=new CLayoutObj(mainGame);
					}
					actobj.nextobj.prevobj=actobj;
					actobj.nextobj.parentobj=currentbaseLayoutobject;
					actobj=actobj.nextobj;
				}
				else
				{
					didChilds=false;
				}
			}
		}
	}
	/**
	 * Derives pos from backupPos: backupPos.X 400 with Width 100 gives 350 for center and 300 for
	 * right; Left/Top follow the new position.
	 */
	private void setupAlignment(CLayoutObj currentbaseLayoutobject)
	{
		if(currentbaseLayoutobject.vCenter)
		{
			// Integer division: Height 101 moves the object up by 50.
			currentbaseLayoutobject.pos.Y=currentbaseLayoutobject.backupPos.Y-currentbaseLayoutobject.Height/2;
			currentbaseLayoutobject.Top=(int)currentbaseLayoutobject.pos.Y;
		}
		else if(currentbaseLayoutobject.vBottom)
		{
			currentbaseLayoutobject.pos.Y=currentbaseLayoutobject.backupPos.Y-currentbaseLayoutobject.Height;
			currentbaseLayoutobject.Top=(int)currentbaseLayoutobject.pos.Y;
		}
		if(currentbaseLayoutobject.hCenter)
		{
			currentbaseLayoutobject.pos.X=currentbaseLayoutobject.backupPos.X-currentbaseLayoutobject.Width/2;
			currentbaseLayoutobject.Left=(int)currentbaseLayoutobject.pos.X;
		}
		else if(currentbaseLayoutobject.hRight)
		{
			currentbaseLayoutobject.pos.X=currentbaseLayoutobject.backupPos.X-currentbaseLayoutobject.Width;
			currentbaseLayoutobject.Left=(int)currentbaseLayoutobject.pos.X;
		}
	}
	/**
	 * will load an xml file which has a predefined standard structure to read all layout objects into this baseLayoutobject
	 * @param filename
	 */
	public void load(String filename,int OffsetLeft,int OffsetTop,float xspeed1,float yspeed1)
	{
		// Existing links are dropped without disposing, so a reused object forgets its previous
		// tree.
		nextobj=null;
		prevobj=null;
		childobj=null;
		parentobj=null;
		DocumentBuilder db=null;		
		try 
		{
			// On failure db stays null; parse then throws and the outer catch handles it.
			db=DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} 
		catch (Exception e) {
			
		}
		InputStream inputStream=null;
		try 
		{			
			BufferedReader in;				
			// Without SD card mode the file comes from the expansion zip or the app assets;
			// otherwise it is read from external storage.
			if(!GameActivity.onSDCard)
			{
				if(mainGame.dataIsInZip)
				{
					inputStream=mainGame.expansionFile.getInputStream(filename);//May be something like in Zip with path structure
				}
				else
				{
					inputStream=mainGame.getAssets().open(filename);//May be something like in ZIP with paths...
				}
			}
			else
			{			
				String ExtStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			    // SDCardDirectory is joined directly to filename with no separator added between
			    // them.
			    inputStream=new FileInputStream(ExtStorageDirectory + "/" + GameActivity.SDCardDirectory + filename);				
			}
			in = new BufferedReader(new InputStreamReader(inputStream));
			String str;			
			StringBuilder buf = new StringBuilder();
			// Lines are joined without separators, so line breaks inside text content are lost.
			while((str = in.readLine()) != null) 
			{
			    buf.append(str);
			}					
			Document doc=db.parse(new InputSource(new StringReader(buf.toString())));			
			Node root = doc.getDocumentElement();
			// The whole tree is built before init, so onInitElement sees finished siblings and
			// children.
			loadNode(this,root,OffsetLeft,OffsetTop,xspeed1,yspeed1,dontScaleOrigin);	
			init(this);
			inputStream.close();
		} 
		catch (Exception e) 
		{			
			e.printStackTrace();
			// On failure the stream is closed and the tree keeps whatever was linked before the
			// exception.
			try { if(inputStream!=null) inputStream.close(); } catch (Exception e2) { }
		}		
	}
	void init(CLayoutObj actobj)
	{
		// Pre-order walk: this object, then its children, then its following siblings.
		if(listener!=null) listener.onInitElement(actobj);
		if(actobj.childobj!=null) actobj.childobj.init(actobj.childobj);
		if(actobj.nextobj!=null) actobj.nextobj.init(actobj.nextobj);			
	}
	
	/**
	 * Moves the object without touching backupPos or the offsets, so a later setImage, setAnim or
	 * setText realigns from the old anchor.
	 */
	public void setPos(Vector2 newpos)
	{
		pos.X=newpos.X;
		pos.Y=newpos.Y;
		Left=(int)newpos.X;
		Top=(int)newpos.Y;
	}
	/**
	 * Add a new CLayoutObj at the end of current obj to avoid lost of childs put new objects as last one and if you load a obj always first the wanted
	 * parent obj
	 * @param newObj
	 */
	public void addObject(CLayoutObj newObj)
	{
		// Inserts newObj right after this object; an existing successor moves behind it. newObj's
		// parentobj is not changed.
		if(nextobj!=null)
		{
			newObj.nextobj=nextobj;
			nextobj.prevobj=newObj;
		}
		nextobj=newObj;
		newObj.prevobj=this;
		// The new object adds this object's current offset to its own.
		newObj.XOffset+=XOffset;
		newObj.YOffset+=YOffset;
		// Sizes only grow to at least the texture size, never shrink.
		if(newObj.image!=null)
		{
			if(newObj.Width<newObj.image.Width) newObj.Width=newObj.image.Width;
			if(newObj.Height<newObj.image.Height) newObj.Height=newObj.image.Height;
		}
		if(newObj.anim!=null)
		{
			Texture2D tex=newObj.anim.getTexture();
			if(tex!=null)
			{
				if(newObj.Width<tex.Width) newObj.Width=tex.Width;
				if(newObj.Height<tex.Height) newObj.Height=tex.Height;
			}
		}
	}
	/**
	 * Will remove current obj from chain without internal disposing of obj
	 */
	public void removeObject()
	{
		// Without a predecessor the object can only be a first child, so the parent's childobj
		// moves on to the next sibling.
		if(prevobj!=null) prevobj.nextobj=nextobj;
		else if(parentobj!=null && parentobj.childobj==this) parentobj.childobj=nextobj;
		// The removed object keeps its own links and its child subtree, and nothing is disposed.
		if(nextobj!=null) nextobj.prevobj=prevobj;
	}
	public void drawAll(Color brightnessColor)
	{	
		// Draws this object, then its children, then all following siblings, each with the same
		// brightnessColor.
		GameActivity.pixelPerfect=pixelPerfect;
		if(listener!=null) listener.onDrawElement(this, brightnessColor);
		// Off-screen culling keeps a 256 unit margin above and below the screen but none left and
		// right; the vertical test uses the texture height, not Height.
		if(image!=null && visible)
		{
			if(pos.Y+YOffset<mainGame.nativeHeight+256.f && pos.Y+image.Height+YOffset>-256.f)
			{
				if(pos.X+XOffset<mainGame.nativeWidth && pos.X+Width+XOffset>0.f)
				{
					tmpColor.copyColorFrom(Color.White);
					// Alpha is written to all four channels: 0.5 gives (0.5, 0.5, 0.5, 0.5) before
					// brightnessColor is applied via copyColorIfLighter.
					if(alpha!=1)
					{
						tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
					}	
					tmpColor.copyColorIfLighter(brightnessColor);					
					posi.X=pos.X+XOffset;
					posi.Y=pos.Y+YOffset;
					// A non-default blend ends the running batch, draws in its own BackToFront
					// batch and then restarts a default batch.
					if(blendState!=BlendState.AlphaBlend)
					{		
						mainGame.spriteBatch.End();
						mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
					}
					// The pivot is the texture center unless dontScaleOrigin; the same origin is
					// added to the rectangle's corner.
					if(dontScaleOrigin==false)
					{
						tmpVector2.X=image.halfWidth;
						tmpVector2.Y=image.halfHeight;
					}
					else
					{
						tmpVector2.X=0;
						tmpVector2.Y=0;
					}
					rectangle.X=(int)(posi.X+tmpVector2.X);
					rectangle.Y=(int)(posi.Y+tmpVector2.Y);
					rectangle.Width=Width;
					rectangle.Height=Height;
					
					mainGame.spriteBatch.Draw(image, rectangle, null, tmpColor, rotation, tmpVector2, spriteEffects, 0);
					if(blendState!=BlendState.AlphaBlend)
					{		
						mainGame.spriteBatch.End();
						mainGame.spriteBatch.Begin();
					}									
				}
			}
		}
		if(anim!=null && visible)
		{
			// Animations are culled only vertically.
			if(pos.Y+YOffset<mainGame.nativeHeight+256.f && pos.Y+anim.getTexture().Height+YOffset>-256.f)
			{
				tmpColor.copyColorFrom(Color.White);
				if(alpha!=1)
				{
					tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
				}
				tmpColor.copyColorIfLighter(brightnessColor);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
				}
				if(dontScaleOrigin==false)
				{
					tmpVector2.X=anim.getTexture().halfWidth;
					tmpVector2.Y=anim.getTexture().halfHeight;
				}
				else
				{
					tmpVector2.X=0;
					tmpVector2.Y=0;
				}
				posi.X=pos.X+XOffset+tmpVector2.X;
				posi.Y=pos.Y+YOffset+tmpVector2.Y;
				rectangle.X=(int)posi.X;
				rectangle.Y=(int)posi.Y;
				rectangle.Width=Width;
				rectangle.Height=Height;
				mainGame.spriteBatch.Draw(anim.getTexture(), rectangle, null, tmpColor, rotation, tmpVector2, spriteEffects, 0);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin();
				}
			}
		}
		// Text needs a font; the culling box uses the measured Width and Height.
		if(text!=null && visible && font!=null)
		{
			if(pos.Y+YOffset<mainGame.nativeHeight+256.f && pos.Y+Height+YOffset>-256.f)
			{
				if(pos.X+XOffset<mainGame.nativeWidth && pos.X+Width+XOffset>0.f)
				{
					tmpColor.copyColorFrom(Color.White);
					if(alpha!=1)
					{
						tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
					}
					tmpColor.copyColorIfLighter(brightnessColor);
					posi.X=pos.X+XOffset;
					posi.Y=pos.Y+YOffset;
					if(blendState!=BlendState.AlphaBlend)
					{		
						mainGame.spriteBatch.End();
						mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
					}
					mainGame.spriteBatch.DrawString(font, text, posi, tmpColor);
					if(blendState!=BlendState.AlphaBlend)
					{		
						mainGame.spriteBatch.End();
						mainGame.spriteBatch.Begin();
					}
				}
			}
		}
		// An invisible object hides its children, but its siblings are still drawn.
		if(childobj!=null && visible) childobj.drawAll(brightnessColor);
		if(nextobj!=null) nextobj.drawAll(brightnessColor);
		// Runs after the whole sibling chain, so the after-draw hooks of later siblings fire
		// before this one.
		if(listener!=null) listener.onAfterDrawElement(this, brightnessColor);
	}
	/**
	 * draw all childs but only to first available next obj
	 */
	public void draw(Color brightnessColor)
	{		
		// Draws this object and its chain of first children only, never siblings; it uses pos
		// without XOffset/YOffset and does no culling.
		if(visible)
		{
			GameActivity.pixelPerfect=pixelPerfect;
			if(listener!=null) listener.onDrawElement(this, brightnessColor);
			if(image!=null)
			{
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
				}
				tmpColor.copyColorFrom(Color.White);
				if(alpha!=1)
				{
					tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
				}
				tmpColor.copyColorIfLighter(brightnessColor);				
				if(dontScaleOrigin==false)
				{
					tmpVector2.X=image.halfWidth;
					tmpVector2.Y=image.halfHeight;
				}
				else
				{
					tmpVector2.X=0;
					tmpVector2.Y=0;
				}
				rectangle.X=(int)(pos.X+tmpVector2.X);
				rectangle.Y=(int)(pos.Y+tmpVector2.Y);
				rectangle.Width=Width;
				rectangle.Height=Height;
				mainGame.spriteBatch.Draw(image, rectangle, null, tmpColor, rotation, tmpVector2, spriteEffects, 0);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin();
				}
			}
			if(anim!=null)
			{
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
				}
				tmpColor.copyColorFrom(Color.White);
				if(alpha!=1)
				{
					tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
				}
				tmpColor.copyColorIfLighter(brightnessColor);				
				if(dontScaleOrigin==false)
				{
					tmpVector2.X=anim.getTexture().halfWidth;
					tmpVector2.Y=anim.getTexture().halfHeight;
				}
				else
				{
					tmpVector2.X=0;
					tmpVector2.Y=0;
				}
				rectangle.X=(int)(pos.X+tmpVector2.X);
				rectangle.Y=(int)(pos.Y+tmpVector2.Y);
				rectangle.Width=Width;
				rectangle.Height=Height;
				mainGame.spriteBatch.Draw(anim.getTexture(), rectangle, null, tmpColor, rotation, tmpVector2, spriteEffects, 0);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin();
				}
			}
			if(text!=null && font!=null)
			{
				tmpColor.copyColorFrom(Color.White);
				if(alpha!=1)
				{
					tmpColor.r=tmpColor.g=tmpColor.b=tmpColor.a=alpha;
				}
				tmpColor.copyColorIfLighter(brightnessColor);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin(SpriteSortMode.BackToFront,blendState);
				}
				mainGame.spriteBatch.DrawString(font, text, pos, tmpColor);
				if(blendState!=BlendState.AlphaBlend)
				{		
					mainGame.spriteBatch.End();
					mainGame.spriteBatch.Begin();
				}
			}
			if(childobj!=null && visible) childobj.draw(brightnessColor);
			if(listener!=null) listener.onAfterDrawElement(this, brightnessColor);
		}
	}
	/**
	 * will set an offset to an elements childs and register the difference of offset to next parent
	 * @param newXOffset
	 * @param newYOffset
	 */
	public void setOffsetIgnoreSpeed(CLayoutObj actObj,float newXOffset,float newYOffset)
	{		
		// Clears the current offset, then sets the new one. With all speeds 1, XOffset 30 set to
		// 50 ends at 50 and the children move by the same +20.
		actObj.addOffsetIgnoreSpeed(actObj, -actObj.XOffset, -actObj.YOffset);
		actObj.XOffset+=newXOffset;
		actObj.YOffset+=newYOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, newYOffset);
	}
	/**
	 * will set an offset to an elements childs and register the difference of offset to next parent
	 * @param newXOffset
	 * @param newYOffset
	 */
	public void setOffsetIgnoreSpeedAll(CLayoutObj actObj,float newXOffset,float newYOffset)
	{		
		// Same as setOffsetIgnoreSpeed but also shifts the following siblings and their subtrees.
		actObj.addOffsetIgnoreSpeedAll(actObj, -actObj.XOffset, -actObj.YOffset);
		actObj.XOffset+=newXOffset;
		actObj.YOffset+=newYOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, newYOffset);
		if(actObj.nextobj!=null) actObj.nextobj.addOffsetAll(actObj.nextobj, newXOffset, newYOffset);
	}
	/**
	 * will set an offset only at xAxis to an elements childs and next elements of parentobjects(yAxis)
	 * @param newXOffset
	 */
	public void setXOffsetIgnoreSpeedAll(CLayoutObj actObj,float newXOffset)
	{
		// X-only form of setOffsetIgnoreSpeedAll; YOffset stays unchanged throughout.
		actObj.addOffsetIgnoreSpeedAll(actObj, -actObj.XOffset, 0);
		actObj.XOffset+=newXOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, 0);
		if(actObj.nextobj!=null) actObj.nextobj.addOffsetAll(actObj.nextobj, newXOffset, 0);
	}
	/**
	 * will set an offset to an elements childs and register the difference of offset to next parent
	 * @param newXOffset
	 */
	public void setXOffsetIgnoreSpeed(CLayoutObj actObj,float newXOffset)
	{		
		// X-only form of setOffsetIgnoreSpeed; siblings are not touched.
		actObj.addOffsetIgnoreSpeed(actObj, -actObj.XOffset, 0);
		actObj.XOffset+=newXOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, 0);
	}
	/**
	 * will add an offset to without any multiplication of offset
	 * @param xOffset
	 * @param yOffset
	 */
	public void addOffsetIgnoreSpeed(CLayoutObj actObj,float xOffset,float yOffset)
	{		
		// This object and its first child take the offset unscaled; deeper descendants and the
		// child's siblings go through addOffsetAll and scale it by their own speeds.
		actObj.XOffset+=xOffset;
		actObj.YOffset+=yOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetIgnoreSpeedAll(actObj.childobj, xOffset, yOffset);			
	}
	/**
	 * will add an offset to without any multiplication of offset
	 * @param xOffset
	 * @param yOffset
	 */
	public void addOffsetIgnoreSpeedAll(CLayoutObj actObj,float xOffset,float yOffset)
	{		
		// Unscaled for this object; children and following siblings scale it by their own speeds.
		actObj.XOffset+=xOffset;
		actObj.YOffset+=yOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, xOffset, yOffset);			
		if(actObj.nextobj!=null) actObj.nextobj.addOffsetAll(actObj.nextobj, xOffset, yOffset);
	}
	/**
	 * will add an offset to an elements childs and register the difference of offset to next parent
	 * @param newXOffset
	 * @param newYOffset
	 */
	public void addOffset(CLayoutObj actObj,float newXOffset,float newYOffset)
	{		
		// Scaled by this object's speed, so xspeed 0.5 turns addOffset(10, 0) into +5; each child
		// scales by its own speed.
		actObj.XOffset+=actObj.xspeed*newXOffset;
		actObj.YOffset+=actObj.yspeed*newYOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, newYOffset);		
	}
	/**
	 * will add an offset to an elements childs and register the difference of offset to next parent
	 * @param newXOffset
	 * @param newYOffset
	 */
	public void addOffsetAll(CLayoutObj actObj,float newXOffset,float newYOffset)
	{		
		// Same as addOffset but also reaches all following siblings recursively.
		actObj.XOffset+=actObj.xspeed*newXOffset;
		actObj.YOffset+=actObj.yspeed*newYOffset;
		if(actObj.childobj!=null) actObj.childobj.addOffsetAll(actObj.childobj, newXOffset, newYOffset);
		if(actObj.nextobj!=null) actObj.nextobj.addOffsetAll(actObj.nextobj, newXOffset, newYOffset);
	}
	/**
	 * search the current CLayoutObj till first object there is no other object in use
	 * @param searchName test with name
	 * @return
	 */
	public CLayoutObj getObjByName(String searchName)
	{
		// Case-insensitive; an unnamed object never matches. Searches this object and its whole
		// child subtree but not its own siblings.
		if(name!=null && name.length()>0 && name.equalsIgnoreCase(searchName) ) return this;
		if(childobj!=null)
		{
			return childobj.getObjByNameAll(searchName);
		}
		return null;
	}
	/**
	 * search the whole CLayoutObj till first object there is no other object in use
	 * @param searchName name to compare to objectnames 
	 * @return
	 */
	CLayoutObj getObjByNameAll(String searchName)
	{
		// Depth first: this object, then its subtree, then the following siblings; null when
		// nothing matches.
		if(name!=null && name.length()>0 && name.equalsIgnoreCase(searchName) ) return this;
		if(childobj!=null)
		{
			CLayoutObj child=childobj.getObjByNameAll(searchName);
			if(child!=null) return child;
		}
		if(nextobj!=null)
		{
			return nextobj.getObjByNameAll(searchName);
		}
		return null;
	}
	/**
	 * will iterate through childs and dispose them all from memory
	 * @param actobj
	 */
	public void disposeAll(CLayoutObj actobj)
	{				
		// Releases animation and image for this object, its descendants and its following
		// siblings; listener.dispose is not called and the links stay intact.
		if(actobj.anim!=null)
		{
			actobj.anim=actobj.anim.dispose();
		}
		if(actobj.image!=null)
		{
			actobj.mainGame.Content.deleteTexture(actobj.image);
			actobj.image=null;
		}				
		if(actobj.childobj!=null)
		{
			actobj.childobj.disposeAll(actobj.childobj);
		}
		if(actobj.nextobj!=null)
		{
			actobj.nextobj.disposeAll(actobj.nextobj);
		}
	}
	public void dispose(CLayoutObj actobj)
	{		
		if(actobj.anim!=null)
		{
			// The field is set to whatever dispose returns.
			actobj.anim=actobj.anim.dispose();
		}
		if(actobj.image!=null)
		{
			actobj.mainGame.Content.deleteTexture(actobj.image);
			actobj.image=null;
		}
		// Only this object's listener is told; children are released through disposeAll without
		// listener calls.
		if(actobj.listener!=null) actobj.listener.dispose(actobj);
		if(actobj.childobj!=null)
		{
			actobj.childobj.disposeAll(actobj.childobj);
		}
	}
	/**
	 * will update the current object and all childs and next objects
	 * @param deltaTime
	 */
	public void updateAll(float deltaTime)
	{
		// Advances animations of this object, its descendants and its following siblings.
		if(anim!=null)
		{
			anim.update(deltaTime);
		}
		if(childobj!=null)
		{
			childobj.updateAll(deltaTime);
		}
		if(nextobj!=null)
		{
			nextobj.updateAll(deltaTime);
		}
	}
	public void update(float deltaTime)
	{
		// Advances this object and every descendant, but not its siblings.
		if(anim!=null)
		{
			anim.update(deltaTime);
		}
		if(childobj!=null)
		{
			childobj.updateAll(deltaTime);
		}
	}
	public int getLeft()
	{
		// Layout position plus offset, truncated: Left 100 with XOffset 12.7 gives 112.
		return (int)(Left+XOffset);
	}
	public int getTop()
	{
		return (int)(Top+YOffset);
	}
}
