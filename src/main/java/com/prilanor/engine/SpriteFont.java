/*
 * Loads a bitmap font in one of two layouts and measures text with it. load tries loadIni first.
 * loadIni reads a texture cut into a 16 by 16 grid of equal cells and a text list of per-character
 * widths, then builds one shared quad in mVertexBuffer and one UV buffer per character code. If
 * the .ini cannot be opened, loadXml instead reads a texture name and per-character rectangles and
 * builds one VBO per key. Both paths fill charWidth and Height, which MeasureString uses, and
 * makeReady re-uploads the atlas after its GPU copy has been released.
 */
package com.prilanor.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpriteFont {
	
	/**
	 * Font atlas, loaded with the scale factor forced to 1 so glyph cells keep their pixel sizes.
	 */
	Texture2D bitMaptexture;
	GameActivity gameActivity;
	/**
	 * Line height in pixels: one grid row for the ini layout, or the tallest glyph for the xml
	 * layout.
	 */
	public int Height = 0;
	public FloatBuffer mVertexBuffer = null;
	/**
	 * Per-character UV quads indexed by character code, built by loadIni.
	 */
	public FloatBuffer[] mTexBuffer = null;
	/**
	 * Per-key quads with texture coordinates, built by loadXml.
	 */
	public VBO[] m_VBOs = null;
	/**
	 * Reused result of MeasureString, so each call overwrites the vector returned by the previous
	 * call.
	 */
	Vector2 Measure;
	CMatrix backupFontMatrix = new CMatrix();
	int rectSize;
	/**
	 * Advance width per character code; MeasureString stops at any code outside this array.
	 */
	int[] charWidth;

	public SpriteFont(GameActivity game) {
		gameActivity = game;
		Measure = new Vector2();
	}

	public void dispose() {
		if (bitMaptexture != null) {
			bitMaptexture.dispose();
		}
		bitMaptexture = null;
	}

	/**
	 * Sums character widths per line, keeps the widest line and adds one Height per line. Example:
	 * with widths a=5, b=6, c=7, d=8 and Height 10, "ab\ncd" gives line widths 11 and 15, so the
	 * result is (15, 20). Empty text returns the shared Vector2.Zero instead of Measure.
	 */
	public Vector2 MeasureString(String text) {
		Measure.X = 0.0f;
		Measure.Y = 0.0f;
		int length = text.length();

		if (length < 1)
			return Vector2.Zero;

		int index = 0;
		float lineWidth = 0.0f;
		float fontHeight = 0;
		while (index < length) {
			int sc = -1;
			try {
				// A code past the end of charWidth, or a null table before loading, throws here
				// and ends measuring at that character.
				sc = charWidth[text.charAt(index)];
			} catch (Exception e) {
			}

			if (sc == -1) {
				break;
			}
			lineWidth += sc;

			index++;

			// The newline test looks at the character after the one just added, so a newline is
			// consumed without being measured; only a newline at index 0 is looked up as a
			// character.
			if (index == length)
				break;

			if (text.charAt(index) == '\n') {
				if (Measure.X < lineWidth) {
					Measure.X = lineWidth;
				}
				fontHeight += Height;
				// skip the line break itself
				index++;
				lineWidth = 0;
			}
		}

		if (Measure.X < lineWidth) {
			Measure.X = lineWidth;
		}
		// Adds the height of the last line, which has no trailing newline to count it.
		Measure.Y = fontHeight + Height;

		return Measure;
	}

	/**
	 * Returns false when the .ini cannot be opened from the zip, the assets or external storage,
	 * which makes load fall back to loadXml.
	 */
	public boolean loadIni(GameActivity gameActivity, String astrFontName) {

		if (charWidth == null)
			charWidth = new int[256];

		if (mTexBuffer == null)
			mTexBuffer = new FloatBuffer[256];

		InputStream inStream = null;
		try {
			if (this.gameActivity.dataIsInZip) {
				inStream = this.gameActivity.expansionFile
						.getInputStream(astrFontName+".ini");
			} else
				inStream = gameActivity.getAssets().open(astrFontName+".ini");
		} catch (Exception e) {
			// Any failure to open from the zip or assets falls back to the same name under
			// SDCardDirectory on external storage.
			String file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			try {
				inStream = new FileInputStream(file_path
						+ "/"+GameActivity.SDCardDirectory
						+ astrFontName +".ini");
			} catch (Exception e2) {
				return false;
			}
		}

		if (inStream == null) {
			return false;
		}

		// Forcing the factor to 1 keeps the atlas at full size so cell sizes match the widths in
		// the .ini; the old value is restored right after.
		float factor = gameActivity.textureScaleFactor;
		gameActivity.textureScaleFactor = 1.0f;
		bitMaptexture = gameActivity.Content.LoadTexture2D(astrFontName);
		gameActivity.textureScaleFactor = factor;
		// The atlas is a 16 by 16 grid, so a 512 by 256 texture gives cells 32 pixels wide and 16
		// high.
		Height = bitMaptexture.Height / 16;
		rectSize = Height;
		int texelWidth = bitMaptexture.Width / 16;

		byte[] buffer = new byte[4096];
		try {

			// A single read of at most 4096 bytes is made, so width entries beyond that point are
			// not seen.
			inStream.read(buffer);
			inStream.close();

			String content = new String(buffer, "ASCII");

			String stagInfo = "[Char Widths]";
			int int_character = 0;
			if (content.indexOf(stagInfo) != -1) {
				int i = 0;
				int posStart = 0;
				int posEnd;
				// Parses entries "0=" to "254=" in order, each search resuming after the previous
				// key; code 255 is never read.
				while (i < 255) {
					posStart = content.indexOf(String.valueOf(int_character)
							+ "=", posStart);
					posEnd = content.indexOf("\n", posStart);
					// Drops the character just before the newline, the CR of a CRLF line ending,
					// so the value parses as an integer.
					posEnd--;
					posStart += (String.valueOf(int_character) + "=").length();
					char[] dst = new char[posEnd - posStart];
					content.getChars(posStart, posEnd, dst, 0);
					int len = Integer.parseInt(String.copyValueOf(dst));
					charWidth[int_character] = len;
					i++;
					int_character++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		}

		// One cell-sized quad as x,y,z with z=1, shared by every character; only the UV buffer
		// differs per character.
		float[] vertices = { 0, 0, 1, texelWidth, 0, 1, texelWidth,
				Height, 1, 0, Height, 1 };

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length
				* 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		for (int i = 0; i < 16; i++) {
			for (int o = 0; o < 16; o++) {
				// Codes map to cells row by row: code 65 is column 1, row 4, so its cell starts at
				// (texelWidth, 4 * Height).
				int num = o + i * 16;
				float tx = ((o * texelWidth));
				float ty = (Height * i);
				float sx = ((o * texelWidth) + texelWidth);
				float sy = (ty + rectSize);

				float x1 = tx / bitMaptexture.Width;
				float y1 = ty / bitMaptexture.Height;
				float x2 = sx / bitMaptexture.Width;
				float y2 = sy / bitMaptexture.Height;

				// Corners follow the vertex quad's order: top-left, top-right, bottom-right,
				// bottom-left.
				float[] UV = { x1, y1, x2, y1, x2, y2, x1, y2 };

				ByteBuffer bb = ByteBuffer.allocateDirect(UV.length * 4);
				bb.order(ByteOrder.nativeOrder());
				mTexBuffer[num] = bb.asFloatBuffer();
				mTexBuffer[num].put(UV);
				mTexBuffer[num].position(0);

			}
		}
		return true;
	}

	/**
	 * Reads from external storage when onSDCard is set, else from the expansion zip or the assets;
	 * on any read or parse error doc1 stays null and nothing is loaded.
	 */
	public void loadXml(GameActivity gameActivity, String astrFontName) {
		String fname = astrFontName+".xml";

		InputStream fileStream = null;
		Document doc1 = null;

		DocumentBuilder docBuilder = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities
			try {
				// Turning off external entities stops the parser from fetching files named in the
				// document; a parser without these features is used as it is.
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}

			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (Exception e) {
		}

		ByteArrayInputStream s = null;
		try {
			if (!gameActivity.onSDCard) {
				if (gameActivity.dataIsInZip) {
					fileStream = gameActivity.expansionFile
							.getInputStream(fname);
				} else
					fileStream = gameActivity.getAssets().open(fname);
			} else {
				String file_path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				fileStream = new FileInputStream(file_path + "/"+gameActivity.SDCardDirectory + fname);
			}

			// Lines are joined without their line breaks before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fileStream));
			StringBuilder out = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				out.append(line);
			}

			s = new ByteArrayInputStream(out.toString().getBytes("UTF8"));
			fileStream.close();
			doc1 = docBuilder.parse(s);

		} catch (Exception e) {
			e.printStackTrace();
		}

		xmlDoc doc = new xmlDoc();
		doc.document = doc1;
		float u;
		float v;

		if (doc1 != null) {
			Element rootElement = MiscHelper.loadDoc(doc);
			String textureName = MiscHelper.parseStringOfNodeAttribute(
					rootElement, "file");
			if (textureName.length() > 0) {
				float factor = gameActivity.textureScaleFactor;
				gameActivity.textureScaleFactor = 1.0f;
				bitMaptexture = gameActivity.Content.LoadTexture2D(textureName);
				gameActivity.textureScaleFactor = factor;

				NodeList characters = rootElement
						.getElementsByTagName("character");
				int x = 0;
				int y = 0;
				int width = 0;
				int height = 0;
				// A first pass finds the largest key so every key fits as an index into the
				// arrays.
				int maxKey = 0;
				for (int m = 0; m < characters.getLength(); ++m) {
					Node node = characters.item(m);
					NamedNodeMap attributes = node.getAttributes();
					maxKey = Math.max(MiscHelper
							.parseIntegerOfNamedNodeMapItem(attributes, "key"),
							maxKey);
				}

				charWidth = new int[maxKey + 1];
				mTexBuffer = new FloatBuffer[maxKey + 1];
				m_VBOs = new VBO[maxKey + 1];

				for (int i = 0; i < characters.getLength(); ++i) {
					Node node = characters.item(i);
					NamedNodeMap attributes = node.getAttributes();

					// x, y, width and height keep the previous character's values when an element
					// leaves one of them out.
					int key = MiscHelper.parseIntegerOfNamedNodeMapItem(
							attributes, "key");

					Node nextchild;
					nextchild = node.getFirstChild();
					while (nextchild != null) {
						if (nextchild.getNodeName().equalsIgnoreCase("x")) {
							x = Integer.parseInt(nextchild.getFirstChild()
									.getNodeValue());
						}
						if (nextchild.getNodeName().equalsIgnoreCase("y")) {
							y = Integer.parseInt(nextchild.getFirstChild()
									.getNodeValue());
						}
						if (nextchild.getNodeName().equalsIgnoreCase("width")) {
							width = Integer.parseInt(nextchild.getFirstChild()
									.getNodeValue());
						}
						if (nextchild.getNodeName().equalsIgnoreCase("height")) {
							height = Integer.parseInt(nextchild.getFirstChild()
									.getNodeValue());
						}
						nextchild = nextchild.getNextSibling();
					}

					// UVs divide by the padded hardware size, since the image sits in the top-left
					// of a possibly larger GPU texture.
					u = ((float) x / (float) bitMaptexture.hardwareWidth);
					v = ((float) y / (float) bitMaptexture.hardwareHeight);
					float right = ((float) width / (float) bitMaptexture.hardwareWidth);
					float bottom = ((float) height / (float) bitMaptexture.hardwareHeight);
					// Height ends up as the tallest glyph.
					if (Height < height)
						Height = height;
					m_VBOs[key] = new VBO();
					m_VBOs[key].createQuadWithTextureCoords(width, height, u,
							v, right, bottom);
					charWidth[key] = width;
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void load(GameActivity game, ContentManager content,
			String astrFontName) {
		// The xml layout is tried only when the .ini cannot be opened.
		if (!loadIni(game, astrFontName))
			loadXml(game, astrFontName);
	}

	/**
	 * Returns a font object even when neither layout loaded.
	 */
	public static SpriteFont loadSpriteFont(GameActivity game,
			ContentManager content, String astrFontName) {
		SpriteFont font = new SpriteFont(game);
		font.load(game, content, astrFontName);

		return font;

	}

	/**
	 * Reloads the atlas from its stored file name after its GPU copy has been released.
	 */
	public void makeReady() {
		bitMaptexture.makeReady();

	}
}
