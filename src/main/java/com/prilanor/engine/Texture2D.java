/*
 * Loads images into Android bitmaps and uploads them as OpenGL textures, keeping sizes in unscaled
 * units. A bitmap is read from external storage, the expansion zip or the assets and shrunk by the
 * activity's textureScaleFactor. loadBitMapInVRAM then pads it to a power-of-two size where
 * needed, records hardwareWidth and hardwareHeight, builds a vertex quad and frees the bitmap.
 * loadInRAMOnly and createQuad instead keep a mutable bitmap for getPixel or drawString, and
 * createTextureFromString renders text into one before uploading it. texture holds -9999 whenever
 * no GL texture exists; goSleep drops the GL texture and makeReady reloads it from the remembered
 * file.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Texture2D {


	public  Bitmap bitmap;
	public  int ID;
	public FloatBuffer mVertexBuffer;
	IntBuffer VertexVBOID;
	public int Width;
	public int Height;
	/**
	 * Padded GPU texture size divided by the scale factor, used as the divisor for texture
	 * coordinates.
	 */
	public int hardwareWidth;
	public int hardwareHeight;
	public int halfWidth;
	public int halfHeight;
	/**
	 * Current filter state, so setNearest skips calls that would not change it.
	 */
	private boolean nearest = false;
	GameActivity mGame = null;
	boolean isLoaded = false;
	boolean loadFromSDCard = false;
	private final String TAG = "PrilaNor Game Engine";
	/**
	 * GL texture name, or -9999 when nothing is in VRAM.
	 */
	int texture = -9999;
	/**
	 * Name from the last load or loadInRAMOnly, used by makeReady to reload.
	 */
	String file;

	public Texture2D(GameActivity game) {
		mGame = game;
	}

	/**
	 * Returns null when no image is found; the SD card flag comes from the static
	 * GameActivity.onSDCard and is kept for makeReady.
	 */
	public static Texture2D loadTexture2D(GameActivity game,
			String imageFilename) {
		Texture2D tex = new Texture2D(game);

		if (tex.load(imageFilename, GameActivity.onSDCard) == false)
			return null;

		tex.loadFromSDCard = GameActivity.onSDCard;
		return tex;
	}

	/**
	 * Keeps the image only in a mutable bitmap; no GL texture is created.
	 */
	public static Texture2D loadTexture2DinRAMOnly(GameActivity game,
			String graphicName) {
		Texture2D tex = new Texture2D(game);

		tex.loadInRAMOnly(graphicName);

		return tex;
	}

	public boolean isInVRam() {
		return texture != -9999;
	}

	public void makeReady() {
		this.load(file, loadFromSDCard);
	}

	/**
	 * Converts the bitmap size back to unscaled units: with factor 0.5, a 256 pixel bitmap reports
	 * 256 / 0.5 = 512.
	 */
	int getBitMapHeight() {
		return (int) (bitmap.getHeight() / mGame.textureScaleFactor);
	}

	int getBitMapWidth() {
		return (int) (bitmap.getWidth() / mGame.textureScaleFactor);
	}

	public Bitmap loadBitMap(int id, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		 
		try {
			// Integer subsampling: factor 0.5 gives 2, but 0.75 gives 1 because 1.33 truncates.
			opts.inSampleSize = (int) (1.0f / mGame.textureScaleFactor);
			bitmap = BitmapFactory.decodeResource(mGame.getResources(), id,
					opts);
			// Reset so a reused options object does not keep the subsample size.
			opts.inSampleSize = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Tries the name as given, then with an extension: .png then .jpg on external storage and in
	 * the zip, but .jpg then .png in the assets. Returns null when nothing opens or decoding
	 * fails.
	 */
	Bitmap loadBitMap(String name, BitmapFactory.Options opts, boolean isOnSDCard) {
		Bitmap bitmap = null;
		 
		InputStream aset = null;
		if (isOnSDCard) {
			String file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			try {
				aset = new FileInputStream(file_path + "/" + mGame.SDCardDirectory + name);
			} catch (Exception e) {
			}

			if (aset == null) {
				try {
					aset = new FileInputStream(file_path + "/" + mGame.SDCardDirectory + name + ".png");
				} catch (Exception e) {
				}

			}
			if (aset == null) {
				try {
					aset = new FileInputStream(file_path + "/" + mGame.SDCardDirectory + name + ".jpg");
				} catch (Exception e) {
				}

			}
			
		} else if (mGame.dataIsInZip) {
			try {
				aset = mGame.expansionFile.getInputStream(name);
			} catch (Exception e) {
			}

			if (aset == null) {
				try {
					aset = mGame.expansionFile
							.getInputStream(name + ".png");
				} catch (Exception e) {
				}

			}
			if (aset == null) {
				try {
					aset = mGame.expansionFile
							.getInputStream(name + ".jpg");
				} catch (Exception e) {
				}

			}

		} else {
			
			try {
				aset = mGame.getAssets().open(name);
		
			} catch (Exception e2) {
				try {
					aset = mGame.getAssets().open(name + ".jpg");
			  	} catch (Exception e) {
					try {
						aset = mGame.getAssets().open(name + ".png");
				 	} catch (Exception e1) {
						aset = null;
					}
				}
			}
			
		}
		
		if (aset != null) {
			float scale = 1 / mGame.textureScaleFactor;
			 
			// Factors between 0.5 and 1 cannot be reached by integer subsampling, so the image is
			// decoded at full size and resized: factor 0.75 turns 100 by 60 into 75 by 45,
			// rounding up.
			if (scale > 1 && scale < 2) { // only if it is between 1 and 2
				Bitmap tempbitmap;
				tempbitmap = BitmapFactory.decodeStream(aset, null, opts);
				 
				// Images 4 pixels or smaller on either side stay at full size.
				if (tempbitmap != null && tempbitmap.getWidth() > 4 && tempbitmap.getHeight() > 4 ) {
					 
					bitmap = Bitmap.createScaledBitmap(tempbitmap,
							(int) Math.ceil(tempbitmap.getWidth()
									* mGame.textureScaleFactor), (int) Math
									.ceil(tempbitmap.getHeight()
											* mGame.textureScaleFactor), true);
					// createScaledBitmap can hand back the same bitmap, which must not be
					// recycled.
					if (bitmap != tempbitmap) {
						tempbitmap.recycle();
					}
				} else {
					bitmap = tempbitmap;
				}
			} else {
				// Factor 1 gives 1 and 0.5 gives 2; a factor above 1 gives 0, which BitmapFactory
				// treats as 1.
				opts.inSampleSize = (int) (1.0f / mGame.textureScaleFactor);
				bitmap = BitmapFactory.decodeStream(aset, null, opts);
				opts.inSampleSize = 1;
			}
			try {
				aset.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;

	}

	public void loadInRAMOnly(String graphicName) {
		this.file = graphicName;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;

			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap temp_bitmap;
			temp_bitmap = this.loadBitMap(graphicName, opts,
					GameActivity.onSDCard);
			if (temp_bitmap != null) {
				this.bitmap = temp_bitmap.copy(Bitmap.Config.ARGB_8888, true); // make it mutable
				temp_bitmap.recycle();
			}

			if (this.bitmap == null) {
				Log.e(TAG, graphicName + " not found");
			} else {
				// Sizes are stored in unscaled units, as in load.
				this.Height = this.getBitMapHeight();
				this.Width = this.getBitMapWidth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no bitmap is held, as after an upload frees it.
	 */
	public int getPixel(int x, int y) {
		if (this.bitmap != null)
			return this.bitmap.getPixel(x, y);
		return 0;
	}

	public void createTextureFromString(String builtString, Paint testPaint) {
		// An empty string becomes "-" so the text bounds and the bitmap are not zero-sized.
		if (builtString.length() == 0) builtString = "-";
		
		String[] strings = builtString.split("\n");
		Rect rect = new Rect();
		
		// The whole string's bounds set the first line's height, and each further line adds 1.3
		// times that: a 20 pixel bound and two lines give 20 + 26 = 46.
		testPaint.getTextBounds(builtString, 0, builtString.length(), rect);

		int height = rect.height();
		int y_offset = (int) (rect.height() + rect.height() * 0.3f);
		boolean is_first_line = true;
		int width = 0;

		// Width is that of the widest single line.
		for (String string : strings) {
			if (!is_first_line)
				height += y_offset;
			else
				is_first_line = false;
			testPaint.getTextBounds(string, 0, string.length(), rect);
			if (width < rect.width())
				width = rect.width();
		}

		createQuad(width, height);
		drawString(builtString, 0, 0, testPaint);
		loadBitMapInVRAM(true); // bitmap is still unscaled, so scale it on upload
	}

	/**
	 * Replaces any bitmap and GL texture with a fully transparent ARGB bitmap; Width and Height
	 * are its raw pixel size, not divided by the scale factor.
	 */
	public void createQuad(int width, int height) {
		

		if (this.bitmap != null)
			this.bitmap.recycle();
			
		// The old GL texture no longer matches the new bitmap, so it is released before a later
		// upload creates a fresh one.
		goSleep();
		this.bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		this.bitmap.eraseColor(0);
		this.Height = this.bitmap.getHeight();
		this.Width = this.bitmap.getWidth();
		isLoaded = true;
	}

	public void drawString(String builtString, int cursor_x, int cursor_y,
			Paint testPaint) {
		if (this.bitmap == null) {
			Log.e(TAG, file + ".png not in RAM");
		}

		try {
			Rect r = new Rect();
			// The whole string's bounds give the offset used for every line.
			testPaint.getTextBounds(builtString, 0, builtString.length(), r);

			Canvas c = new android.graphics.Canvas(this.bitmap);
			String[] strings = builtString.split("\n");
			for (String string : strings) {
				// Subtracting the bounds' left and top puts the top-left of the drawn text at the
				// cursor instead of its baseline.
				c.drawText(string, cursor_x - r.left, cursor_y - r.top,
						testPaint);
				cursor_y += testPaint.getTextSize() + testPaint.getTextSize()	* 0.3f; // add line_height
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image, stores unscaled sizes and uploads it to VRAM, which frees the bitmap;
	 * returns false when the image is missing or an exception occurs.
	 */
	public boolean load(String graphicName, boolean isOnSDCard) {
		file = graphicName;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			this.bitmap = this.loadBitMap(graphicName, opts, isOnSDCard);

			if (this.bitmap == null) {
				Log.e(TAG, graphicName + " not found");
				return false;
			} else {
				this.Height = this.getBitMapHeight();
				this.Width = this.getBitMapWidth();
				this.loadBitMapInVRAM(false); // at this point scaling should already be done
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void setNearest(boolean use) {

		// The software renderer always gets nearest filtering, and the renderer is called only
		// when the stored state changes.
		if (mGame.softwareRenderer || use == true) {
			if (this.nearest == false) {
				GameActivity.Renderer.setTextureFiltering(		
						GLES10.GL_NEAREST,
						GLES10.GL_NEAREST);
				this.nearest = true;
			}
		} else {
			if (this.nearest) {
				GameActivity.Renderer.setTextureFiltering(		
						GLES10.GL_LINEAR,
						GLES10.GL_LINEAR);
				this.nearest = false;
			}
		}
	}

	/**
	 * isFromRAMandOnlyOnce is true for bitmaps built at full size in memory, which are scaled by
	 * textureScaleFactor here; images from load were already scaled in loadBitMap.
	 */
	public void loadBitMapInVRAM(boolean isFromRAMandOnlyOnce) {

		try {			
			int textureWidth;
			int textureHeight;

			if (isFromRAMandOnlyOnce == true) {
				if ( mGame.textureScaleFactor != 1.0f && Height > 4 && Width > 4)  {
					int scaled_width = (int) Math.ceil(bitmap.getWidth()	* mGame.textureScaleFactor);
					int scaled_height = (int) Math.ceil(bitmap.getHeight() * mGame.textureScaleFactor);
				
					Bitmap tempbitmap = Bitmap.createScaledBitmap(	bitmap, scaled_width, scaled_height, true);
					if (tempbitmap != bitmap) {
						bitmap.recycle();
					}

					bitmap = tempbitmap;
				}

			}

			texture = GameActivity.Renderer.createTextureID();

			GameActivity.Renderer.bindTexture(this);

			if (mGame.softwareRenderer == false && GameActivity.bDontFilterTexture == false) {
				GameActivity.Renderer.setTextureFiltering(	GameActivity.Renderer.LINEAR,
						GameActivity.Renderer.LINEAR);
				nearest = false;
			} else {
				GameActivity.Renderer.setTextureFiltering(	GameActivity.Renderer.NEAREST,
						GameActivity.Renderer.NEAREST);
				nearest = true;
			}

			GameActivity.Renderer.setTextureWrapMode(										
					GameActivity.Renderer.CLAMP_TO_EDGE,
					GameActivity.Renderer.CLAMP_TO_EDGE);

			// Power-of-two sizes, at least 4, used when the GPU does not accept other sizes.
			textureWidth = getNextOGLSize(bitmap.getWidth());
			textureHeight = getNextOGLSize(bitmap.getHeight());
			
			
		
			// With non-power-of-two support the bitmap is uploaded as it is; a GL error turns the
			// flag off for all later textures and the upload is redone.
			if (mGame.npotSupported) {
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 
						0, bitmap, 0);
				int err = GLES10.glGetError();
				if (err != 0) {
					mGame.npotSupported = false;
					if (textureWidth != bitmap.getWidth()
							|| textureHeight != bitmap.getHeight()) {
						// An empty padded texture is allocated first, then the image is copied
						// into its top-left corner and the rest stays transparent.
						Bitmap temp = Bitmap.createBitmap(
								textureWidth, textureHeight,
								Bitmap.Config.ARGB_8888);
						GLUtils.texImage2D(
								GLES10.GL_TEXTURE_2D, 0, temp, 0);
						temp.recycle();

						GLUtils.texSubImage2D(
								GLES10.GL_TEXTURE_2D, 0, 0, 0,
								bitmap);
						// The padded sizes become the hardware size used for UV division.
					} else {
						GLUtils.texImage2D(
								GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

					}
				} else {

					// No padding was used, so the hardware size is the bitmap size.
					textureWidth = bitmap.getWidth();
					textureHeight = bitmap.getHeight();

				}
			} else {

				if (textureWidth != bitmap.getWidth()
						|| textureHeight != bitmap.getHeight()) {
					Bitmap temp = Bitmap.createBitmap(	textureWidth,	textureHeight,
							Bitmap.Config.ARGB_8888);

					GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0,	temp, 0);
					temp.recycle();

					GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0,
							bitmap);
				} else {
					GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0,
							bitmap, 0);
				}

			}

			halfHeight = Height / 2;
			halfWidth = Width / 2;
			float tx = textureWidth;
			float ty = textureHeight;
			// Converts the hardware size to unscaled units, like Width: at factor 0.5, a 600 by
			// 400 image loads as 300 by 200, pads to 512 by 256, and gives hardware 1024 by 512.
			if (mGame.textureScaleFactor != 1.0f && Height > 4 && Width > 4 ) {
				tx /= mGame.textureScaleFactor;
				ty /= mGame.textureScaleFactor;
			}
			hardwareWidth = (int) tx;
			hardwareHeight = (int) ty;

			// A quad covering the whole padded texture, as x,y,z with z=1, in unscaled units.
			float[] vertices = { 	0, 0, 
									1, tx, 0, 
									1, tx, ty, 
									1, 0, ty, 
									1 };
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			mVertexBuffer = vbb.asFloatBuffer();
			mVertexBuffer.put(vertices);
			mVertexBuffer.position(0);
			
			// The RAM copy is freed after upload, so getPixel returns 0 from here on.
			bitmap.recycle();
			bitmap = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public void saveBitMap(String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG keeps transparency; JPEG is used for opaque bitmaps.
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
		} catch (Exception e) {
			try { if (out != null) out.close(); } catch (Exception e2) { }
		}
	}

	/**
	 * Frees only the GL texture; file name, sizes and vertex buffer remain so makeReady can reload
	 * it.
	 */
	public void goSleep()
	{
		if (texture == -9999) return;
		GameActivity.Renderer.deleteTexturID(texture);
		texture = -9999;
	}
	
	/**
	 * Returns null so a caller can clear its reference in one assignment, as in tex =
	 * tex.dispose().
	 */
	public Texture2D dispose() {
		goSleep();
		
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		this.bitmap = null;
		isLoaded = false;
		this.mVertexBuffer = null;

		return null;
	}

	/**
	 * Smallest power of two that is at least a, with a floor of 4: 3 gives 4, 256 stays 256 and
	 * 300 gives 512.
	 */
	int getNextOGLSize(int a) {
		if (a<4)
			return 4;
		
		int i =4;
		while (true)
		{
			if (a == i)
				return a;
			if (a < i)
				return i;
			i*=2;
		}
	}

}
