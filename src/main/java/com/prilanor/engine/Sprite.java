/*
 * Draws one queued 2D command: a Begin entry, an image quad, or a text string, chosen by type. For
 * Begin, draw() switches the renderer to 2D mode, loads the stored model matrix and sets the blend
 * state. For the other types it saves the shared model matrix, adds position, rotation, scale,
 * origin and flip steps, draws through drawImage or drawString/drawChar, then restores the matrix.
 * The static lastVBO lets drawImage skip rebinding texture coordinates, so paths that bind other
 * buffers reset it to null.
 */
package com.prilanor.engine;

import java.nio.FloatBuffer;

public class Sprite {
	static VBO lastVBO = null;
	static Texture2D lasttexture = null;
	public float originX;
	public float originY;

	enum EType {
		None, Begin, Draw, Font

	};

	public float angle;
	public float scaleX;
	public float scaleY;
	public float x;
	public float y;
	public Color color;
	public Texture2D texture;
	public VBO vbo;
	public BlendState blend;
	CMatrix modelMatrix = null;
	GameActivity gameActivity;
	public EType type;
	public SpriteFont spriteFont;
	String string;
	int spriteEffects = 0;

	public VBO tmpVbo = null;
	FloatBuffer mCustomVertexBuffer = null;
	boolean pixelPerfect = false;

	public Sprite(GameActivity g) {
		gameActivity = g;
		color = new Color(0.0F, 0.0F, 0.0F, 0.0F);
		modelMatrix = null;
	}

	void drawChar(int c) {

		if (spriteFont.mVertexBuffer != null) {
			// The index below works out to c itself, e.g. 'A' is 65 and gives 1 + 4 * 16 = 65.
			c &= 0xFF;

			// This matches both 32 and 160, so neither is drawn.
			if ((c & 0x7f) == ' ') {
				return;
			}

			// This y is the sprite's own field, not the line offset used in drawString.
			if (y <= -spriteFont.Height) {
				return;
			}

			lastVBO = null;
			GameActivity.Renderer
					.setTexCoordBuffer(spriteFont.mTexBuffer[((c & 0xF)
							+ (c >> 4) * 16)]);
			GameActivity.Renderer.calcProjectionModelViewMatrixAndDrawTriangles(6, vbo.mIndexBuffer);
		} else {
			lastVBO = null;
			// In this path c is not masked and indexes m_VBOs directly.
			GameActivity.Renderer.setVertexPositionsBuffer(spriteFont.m_VBOs[c].mVertexBuffer);
			GameActivity.Renderer.setTexCoordBuffer(spriteFont.m_VBOs[c].mTexBuffer);
			GameActivity.Renderer.calcProjectionModelViewMatrixAndDrawTriangles(6,
					spriteFont.m_VBOs[c].mIndexBuffer);
		}
	}

	public void drawString(String str) {
		float firstx = 0;
		// With a shared vertex buffer, glyph quads are centered in a rectSize cell, so each step
		// is half this glyph's width plus half the next glyph's width.
		boolean center = spriteFont.mVertexBuffer != null;

		GameActivity.Renderer.bindTexture(spriteFont.bitMaptexture);
		if (spriteFont.mVertexBuffer != null) {
			GameActivity.Renderer
					.setVertexPositionsBuffer(spriteFont.mVertexBuffer);
		}
		lasttexture = null;

		int length = str.length();
		if (length < 1) {
			return;
		}
		// Leading line breaks move the first line down.
		int first = 0;
		while (first < length && str.charAt(first) == '\n')
			first++;

		try {
			if (center) {
				// Example: rectSize 32 and width 10 give firstx -11. A character beyond charWidth
				// throws here and nothing is drawn.
				firstx = -(float) (spriteFont.rectSize - spriteFont.charWidth[str.charAt(first)]) / 2;
			}
		} catch (Exception err) {
			return;
		}

		// Each glyph is translated from this saved matrix, which is restored at the end of each
		// pass, so x and y are absolute offsets from the string origin.
		gameActivity.copyMatrix(gameActivity.modelMatrix,
				spriteFont.backupFontMatrix);

		float x = firstx;
		float y = first * spriteFont.Height;
		for (int i = first; i < length;) {
			float wi = 0;
			try {
				// A character outside charWidth leaves wi at 0, so it is neither drawn nor
				// advanced over.
				wi = spriteFont.charWidth[str.charAt(i)];
			} catch (Exception err) {
			}

			CMatrix.translateM(gameActivity.modelMatrix, x, y, 0);
			if (wi > 0) {
				drawChar(str.charAt(i));
				if (center) {
					x += spriteFont.charWidth[str.charAt(i)] / 2f;
				} else {
					x += spriteFont.charWidth[str.charAt(i)];
				}
			}

			if (++i == length) {
				break;
			}

			// Abstand

			if (center && wi > 0) {
				try {
					// Example: widths 10 then 12 advance x by 5 + 6 = 11.
					x += spriteFont.charWidth[str.charAt(i)] / 2f;
				} catch (Exception err) {
				}
			}
			// Both branches step past each newline itself, so it is never drawn. The next line
			// starts under the first line's origin.
			while (i < length && str.charAt(i) == '\n') {
				// neue Zeile
				if (center) {
					if (i < length - 1) {
						int nextw = 0;
						try {
							nextw = spriteFont.charWidth[str.charAt(i + 1)];
						} catch (Exception err) {
						}
						// The first glyph of the new line gets the same offset as firstx, for
						// example -11 for width 10 in a 32 cell.
						x = -(float) (spriteFont.rectSize - nextw) / 2;
					} else
						x = 0;
					y += spriteFont.Height;
					i++;
				} else {
					i++;
					y += spriteFont.Height;
					x = 0;
				}

			}

			gameActivity.copyMatrix(spriteFont.backupFontMatrix,
					gameActivity.modelMatrix);
		}
	}

	

	public void drawImage() {
		GameActivity.Renderer.bindTexture(texture);
		// The texture is still bound, but nothing is drawn.
		if (texture.mVertexBuffer == null) {
			return;
		}

		if (mCustomVertexBuffer == null) {
			this.setVertexP(texture);
		} else {
			GameActivity.Renderer.setVertexPositionsBuffer(mCustomVertexBuffer);
			// The custom buffer replaces the texture's positions, so the texture cache is cleared.
			lasttexture = null;
		}

		// The texture coordinates are sent only when this VBO differs from the last one bound by
		// any sprite.
		if (lastVBO != vbo) {
			setTexCoordP(vbo);
		}

		// The projection-model-view matrix was already set in draw(), so only the triangles are
		// issued here.
		GameActivity.Renderer.drawTriangles(6, vbo.mIndexBuffer);
	}

	void setVertexP(Texture2D newTexture) {

		GameActivity.Renderer.setVertexPositionsBuffer(newTexture.mVertexBuffer);
		
		lasttexture = newTexture;
	}

	void setTexCoordP(VBO newVbo) {
		GameActivity.Renderer.setTexCoordBuffer(newVbo.mTexBuffer);

		lastVBO = newVbo;
	}

	public void draw() {
		GameActivity.pixelPerfect = pixelPerfect;
		if (type == EType.Begin) {
			GameActivity.Renderer.set2DMode();

			gameActivity.loadModelMatrix(modelMatrix);
			GameActivity.Renderer.setBlendState(blend);
			return;
		}

		// This copy is restored at the end of draw(), so one sprite's transform never leaks into
		// the next.
		gameActivity.copyMatrix(gameActivity.modelMatrix,
				gameActivity.backupMatrix);
		// The origin is subtracted last, so rotation and scaling pivot around (originX, originY),
		// which lands at (x, y).
		CMatrix.translateM(gameActivity.modelMatrix, x, y, 0);
		if (angle != 0)
			CMatrix.rotateM(gameActivity.modelMatrix, angle, 0, 0, 1);
		if (scaleX != 1 || scaleY != 1)
			CMatrix.scaleM(gameActivity.modelMatrix, scaleX, scaleY, 0);
		if (originX != 0 || originY != 0) {

			CMatrix.translateM(gameActivity.modelMatrix, -originX, -originY, 0);
		}

		// Only this exact two-bit value counts as both flips. Values with other bits set match no
		// branch.
		if (spriteEffects == (SpriteEffects.FlipHorizontally | SpriteEffects.FlipVertically)) {
			CMatrix.scaleM(gameActivity.modelMatrix, -1, -1, 1);
			if (vbo == tmpVbo) {
				// Otherwise the shift is -hardwareWidth + (hardwareWidth - Width), which is just
				// -Width. For example, hardwareWidth 64 and Width 50 give -50.
				CMatrix.translateM(gameActivity.modelMatrix, -texture.hardwareWidth,
						-texture.hardwareHeight, 0);
			} else {
				CMatrix.translateM(
						gameActivity.modelMatrix,
						-texture.hardwareWidth + (texture.hardwareWidth - texture.Width),
						-texture.hardwareHeight
								+ (texture.hardwareHeight - texture.Height), 0);
			}
		} else {
			if (spriteEffects == SpriteEffects.FlipHorizontally) {
				CMatrix.scaleM(gameActivity.modelMatrix, -1, 1, 1);
				if (vbo == tmpVbo) {
					CMatrix.translateM(gameActivity.modelMatrix, -texture.hardwareWidth, 0, 0);
				} else {
					CMatrix.translateM(gameActivity.modelMatrix, -texture.hardwareWidth
							+ (texture.hardwareWidth - texture.Width), 0, 0);
				}
			}

			if (spriteEffects == SpriteEffects.FlipVertically) {
				CMatrix.scaleM(gameActivity.modelMatrix, 1, -1, 1);
				if (vbo == tmpVbo) {
					CMatrix.translateM(gameActivity.modelMatrix, 0,
							-texture.hardwareHeight, 0);
				} else {
					CMatrix.translateM(
							gameActivity.modelMatrix,
							0,
							-texture.hardwareHeight
									+ (texture.hardwareHeight - texture.Height), 0);
				}
			}
		}

		if (type == EType.Font) {
			// drawString sets the matrix for each glyph itself, so only the image path sets it
			// here.
			drawString(string);
		} else {
			GameActivity.Renderer.calcAndSetProjectionModelViewMatrix(gameActivity.modelMatrix,
					gameActivity.viewMatrix);
			drawImage();
		}

		gameActivity.copyMatrix(gameActivity.backupMatrix, gameActivity.modelMatrix);
	}

}
