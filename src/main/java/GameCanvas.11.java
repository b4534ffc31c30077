import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int cursorX;
    public static int selectedIndex;
    public static int screenId;

	public static int screenState = 1;
	private static Graphics graphics;

	// ---------------------------------------------------------------
	// Flags
	public static boolean isPaused;
	static boolean active2;
	private static boolean blinking2 = false;

	// ---------------------------------------------------------------
	// Text resources
	public static String[] labels;

	private static final boolean activeDays[] = {
		false, true, true, true, false, true, true
	};
	static byte tileData[][];

	static int gridTable[][];

	public static int frameDelay = 101;

	private static boolean cupMode = false;
	private static Image backgroundImage3;
	private static Image backgroundImage4;
	private static Image iconImage2;
	private static Image frameImage;
	private static Image[] glyphImages = new Image[16];

	public static int lastSelectedIndex = 0;
	static boolean narrowMode;
	private static boolean drawingText = false;
	public static byte colorIndices[] = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
		10, 11, 12, 13, 14, 15
	};
	public static String statusText;
	public static int cursorX2 = 0;
	static byte mapLayers[][][];

	public static int animFrame = 0;
	public static int targetValue = 0;
    private static boolean active = false;
	public static String[] playerNames = new String[2];
    public static int cardsPerHand = 13;
    public static int lastEvent;
    public static int minutes;
	protected static int cameraX;
	protected static int cameraY;
	public static String pendingMessage = null;

	public static int hudLeft = 6;
	public static int barWidthPx = 92;
	public static int panelHeight = 160;
	public static int rowHeight = 100;
	public static int panelWidth = 41;
	public static int barLength2 = 310;

	static byte[][] glyphWidths;
    final static byte barHeights[] = {
        17, 9
    };
    final static byte glyphSpacing[] = {
        2, 1
    };
    final static byte spaceWidth[] = {
        6, 3
    };
    final static byte clipHeights[] = {
        4, 3
    };
    final static byte clipWidths[] = {
        15, 7
    };
    final static byte charCodeMap[] = {
		65, 79, 85, 65, 65, 69, 69, 73, 73, 79, 
		79, 85, 85, 65, 65, 69, 79, 79, 67, 78
	};
    final static byte shadowOffsets[] = {
		0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 
		2, 1, 2, 4, 3, 4, 3, 4, 5, 3
	};
    final static boolean flags[] = {
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, false, true
	};
    public static int blinkCounter;
	public static int introFrame = 0;
	public static boolean sliderDirUp = true;
	public static int barX = 7;
	public static int barY2 = 195;
	public static boolean introPlaying = false;

	// ----------------------------------------------------------------
	// Replay recording: ring buffer of recorded frames and the frame being built
	private static short[] ringBuffer;

	public static int dirtyFlag;
	public static int maxScore;
	public static int curScore;
    public static boolean isDirty;
	private static short[] frameBuffer = new short[228];
	private static int frameLength;
	public static boolean replayReady = true;
	private static int replayDepth = 0;	// frames that can be stepped back
	private static int heldKeys = 0;	// held buttons
	private static int keysPressed = 0;	// newly-pressed this frame
	private static int keysReleased = 0;	// newly-released this frame
	private static int keysPrev = 0;

    public static int gameMode2;

    static String[] hintTexts = new String[2];
	public static String[][] itemNames = new String[2][16];
    public static byte[] tableData = new byte[320];

	private static int clueCount = 0;
	private static int gameType = 0;
	private static boolean hideTiles;
	private static int colorChoice = 0;

	private static void drawStatusPanel(int phase)
	{
		if(phase != 0)
		{
			drawTopBar(104, false);

			if((Contestants.timer > 5 && Contestants.timer < 172) || (Contestants.timer > 192 && Contestants.timer < 358))
			{
				graphics.setClip(0, 0, 320, 240);
                graphics.setColor(127, 127, 127);
				graphics.fillRect(0, 180, 320, 24);
                graphics.setColor(255, 255, 255);
				graphics.drawRect(-1, 180, 322, 23);
			}

			if(Contestants.timer > 5 && Contestants.timer < 186)
			{
				drawSlideLine(50, 192, 0, 3, 161);
			}

			if(Contestants.timer - 186 == 0)
			{
				resetAnimation();
			}

			if(Contestants.timer > 192)
			{
				drawSlideLine(50, 192, 0, 3, 161);
			}
		}

		// Phase 1 runs for timer 10..176 and phase 2 for 197..361. Outside those windows nothing
		// more is drawn.
		if((Contestants.timer < 10 || Contestants.timer > 176) && phase != 0)
		{
			if(Contestants.timer <= 196 || Contestants.timer >= 362)
			{
				return;
			}

			phase = 2;
		}

		if(phase == 0)
		{
			if(Contestants.timer >= 20 && Contestants.timer < 100)
			{
				drawWipeBar(100, 95, 50, 6, 8355711);

				if(animFrame > 8)
				{
					if(Contestants.timer < 30 && animFrame < 45)
					{
						// Slides in at 20 px per frame, e.g. x goes from 294 at timer 20 to 114 at
						// timer 29.
						drawText(graphics, hintTexts[0], (254 - ((Contestants.timer - 20) * 20)) + 40, 110, 0, 0, 0);
						drawText(graphics, hintTexts[1], (-14 + ((Contestants.timer - 20) * 20)) + 40, 172, 0, 2, 0);
						return;
					}

					if(animFrame < 45)
					{
						drawText(graphics, hintTexts[0], 50, 108, 0, 0, 0);
						drawText(graphics, hintTexts[1], 270, 170, 0, 2, 0);
					}

					if(animFrame < 47)
					{
						graphics.setClip(139, 138, 43, 19);
						graphics.drawImage(iconImage2, (99 - barWidthPx) + 40, 138, 0);
					}
				}
			} else
			{
				if(Contestants.timer == 100)
				{
					resetAnimation();
					return;
				}

				if(Contestants.timer > 100)
				{
					drawWipeBar(165, 50, 80, 3, 8355711);

					if(animFrame > 8 && animFrame < 75)
					{
						int row = animFrame - 4;

						// Each period of 20 or 15 frames scrolls one 13 px line and then holds.
						// With 15, frames 0..12 scroll and 13..14 rest at 13.
						int linesPerPage = 62 / (targetValue == 235 ? 3 : 4);

						
						int yOffset = row <= 10 ? 0 : (((row - 10) % linesPerPage < 13 ? (row - 10) % linesPerPage + ((row - 10) / linesPerPage) * 13 : ((row - 10) / linesPerPage) * 13 + 13));

						graphics.setClip(0, 170, 320, 38);
                        graphics.setColor(127, 127, 127);
						graphics.fillRect(0, 180, 320, 38);
						cursorX2 = 172;
						drawMenuText(pendingMessage, 50, 172 - yOffset, 13, 1, 0, 0, 3);
						drawCursorIcon(5, 145, 0);
					}
				}
			}
			return;
		}

		graphics.setClip(0, 0, 320, 240);

		drawTiledFrame(12, 60, 296, 120);

		int row;

		// Every 12 frames the text moves on: the hint, then the player name, then member 0, then
		// members 1..10.
		if((row = phase == 1 ? Contestants.timer - 10 : Contestants.timer - 196) >= 0 && row < 12)
		{
			drawText(graphics, hintTexts[phase - 1], 70, 177 + barHeights[1], 1, 0, 0);
		}

		if(row >= 12 && row < 24)
		{
			drawText(graphics, (new StringBuffer()).append(GameCanvas.labels[103]).append(": ").append(playerNames[phase - 1]).toString(), 70, 177 + barHeights[1], 1, 0, 0);
		}

		graphics.setClip(0, 0, 320, 240);

        graphics.setColor(255, 255, 255);

		int color = 0;

		graphics.drawRect(110, 143, 100, 37);
		graphics.drawArc(134, 34, 52, 52, 180, 180);

		drawMarker(160, 170, color, (Contestants.timer >= 34 && Contestants.timer < 46) || (Contestants.timer < 236 && Contestants.timer > 218));

		if(row >= 24 && row < 36)
		{
			// tableData holds 160 bytes per team and 10 per member, and byte 7 offsets the label
			// from 105.
			drawText(graphics, new StringBuffer().append(labels[105 + tableData[(phase - 1) * 80 * 2 + 0 * 10 + 7]]).append("  ").append(itemNames[phase - 1][0]).toString(), 70, 177 + barHeights[1], 1, 0, 0);
		}

		for(int currentSprite = 1; currentSprite < 11; currentSprite++)
		{
			PlayerSprite obj = Contestants.teams[phase - 1].members[currentSprite];

			int yy;

			if(obj.state == 3)
			{
				yy = obj.airY - 6;
			} else
			if(obj.state == 2)
			{
				yy = obj.posY;
			} else
			{
				yy = obj.groundY;
			}

			// Scales field units to the 296×120 panel. For example, posX 10 gives (320·296)/672 =
			// 140 px. y is flipped so larger values sit higher.
			int tempY =  ((yy << 5) * 120) / 1056;

			int tempX = ((obj.posX << 5) * 296) / 672;

			drawMarker((tempX - 1) + 148 + 12, (120 - (tempY + 15 + 60)) + 60, obj.state, ((row - 24) / 12 == currentSprite) && ((phase == 1 ? Contestants.timer % 12 < 6 : (Contestants.timer - 186) % 12 < 6)));

			if((row - 24) / 12 != currentSprite)
			{
				continue;
			}

			drawText(graphics, new StringBuffer().append(labels[105 + tableData[(phase - 1) * 80 * 2 + currentSprite * 10 + 7]]).append("  ").append(itemNames[phase - 1][currentSprite]).toString(), 70, 177 + barHeights[1], 1, 0, 0);
		}

		if(Contestants.gameState - 101 > 0 && row < 24 * 6 + 12)
		{
			drawMap(phase - 1, 50, 185);

			graphics.setClip(50, 185, 14, 11);
			graphics.setColor(0);
			graphics.drawRect(50, 185, 13, 10);

			drawCursorIcon(5, 170, 0);
		}
	}

	private static void drawMarker(int x, int y, int kind, boolean flag)
	{
		graphics.setClip(x - 2, y, 10, 10);

		if(kind == 0 || kind == 1)
		{
			graphics.setColor(48177);
		} else
			if(kind == 2)
		{
			graphics.setColor(3645659);
		} else
		{
			graphics.setColor(13381181);
		}
		graphics.fillRect(x - 2, y, 4, 4);

		if((flag & (Contestants.timer % 2) == 0))
		{
			graphics.setColor(16768904);
			graphics.fillRect(x - 2, y, 4, 4);
		}
	}

	/**
	 * Letters map to 0..25 with lowercase folded onto uppercase, and digits map to 26..35.
	 * Anything else gives −1.
	 */
	private static int glyphIndex(char c)
	{
		if(c >= 'A' && c <= 'Z')
		{
			return c - 65;
		}

		if(c >= '0' && c <= '9')
		{
			return 26 + (c - 48);
		}

		return c < 'a' || c > 'z' ? -1 : c - 97;
	}

	/**
	 * Must keep the same advance rules as drawText, or centred and right-justified text shifts.
	 * Letters and digits add glyphSpacing, the symbols in the punctuation string add 1, and
	 * unknown characters add spaceWidth.
	 */
	private static int measureText(String s, int fontid)
	{
		int pixelWidth = 0;
		int length = s.length();

		for(int i = 0; i < length; i++)
		{
			char ch = s.charAt(i);
			int index;

			if((index = glyphIndex(ch)) != -1)
			{
				pixelWidth += glyphWidths[fontid][index] + glyphSpacing[fontid];

				continue;
			}

			int ind;

			if((ind = ":.-',%#?\u00bf/!\u00a1@\u00a9()".indexOf(ch)) != -1)
			{
				pixelWidth += glyphWidths[fontid][36 + ind] + 1;
				continue;
			}

			if((ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch)) == -1)
			{
				ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch - 32);
			}

			if(ind == -1)
			{
				pixelWidth += spaceWidth[fontid];
				continue;
			}

			int baseGlyph = charCodeMap[ind] - 65;

			pixelWidth += glyphWidths[fontid][baseGlyph] + glyphSpacing[fontid];
		}

		return pixelWidth;
	}

	/**
	 * justify 0 is left, 1 centres on x and 2 ends at x. Glyphs come from vertical strips: each
	 * glyph sits at y − index·cell height, so the clip must be exactly one cell tall. Returns the
	 * measured width, or 0 when nothing is drawn.
	 */
	private static int drawText(Graphics g, String s, int x, int y, int fontid, int justify, int variant)
	{
		if(s == null)
		{
			return 0;
		}

		// On screens 119 and 121 text outside y 78..193 is skipped while drawingText is set.
		if(drawingText && (screenId == 119 || screenId == 121) && (y > 193 || y < 78))
		{
			return 0;
		}

		int textWidth = measureText(s, fontid);

		int cursorX = x;

		if(justify == 1)
		{
			cursorX = x - (textWidth >> 1);
		} else
		if(justify == 2)
		{
			cursorX = x - textWidth;
		}

		if(narrowMode)
		{
			g.setClip(167, y, 110, barHeights[fontid]);
		}else if(screenId != 113 || ((gameType != 1 || clueCount != 7) && (gameType != 2 || clueCount == 0)) || (hideTiles && colorChoice == 0))
		{
			g.setClip(cursorX, y, textWidth + 20, barHeights[fontid]);
		}

		int length = s.length();

		for(int i = 0; i < length; i++)
		{
			char ch = s.charAt(i);

			int index;

			if((index = glyphIndex(ch)) != -1)
			{
				// Anchor 20 is TOP|LEFT. The image index is fontid·4 + variant, and +8 selects the
				// matching mark strip.
				g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - index * barHeights[fontid], 20);

				cursorX += glyphWidths[fontid][index] + glyphSpacing[fontid];

				continue;
			}

			int ind;

			if((ind = ":.-',%#?\u00bf/!\u00a1@\u00a9()".indexOf(ch)) != -1)
			{
				g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - (36 + ind) * barHeights[fontid], 20);

				cursorX += glyphWidths[fontid][36 + ind] + 1;
				continue;
			}

			// If ch is not found, ch − 32 turns a lowercase accented Latin-1 letter into its
			// uppercase form.
			if((ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch)) == -1)
			{
				ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch - 32);
			}

			if(ind == -1)
			{
				cursorX += spaceWidth[fontid];
				continue;
			}

			// charCodeMap holds letter codes, so subtracting 65 ('A') gives the glyph of the
			// unaccented letter.
			int baseGlyph = charCodeMap[ind] - 65;

			g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - baseGlyph * barHeights[fontid], 20);

			// accent mark, drawn above the letter or below it
			if(flags[ind])
			{
				// For font 0 on base glyph 8 the mark clip is one pixel wider on each side and
				// matches the glyph width instead of clipWidths.
				int widen = fontid != 0 || baseGlyph != 8 ? 0 : 1;

				g.setClip(narrowMode ? 167 : cursorX - (widen != 0 ? 1 : 0), y - clipHeights[fontid], narrowMode ? 110 : (widen != 0 ? glyphWidths[fontid][baseGlyph] + 2 : clipWidths[fontid]), clipHeights[fontid]);

				g.clipRect(narrowMode ? 167 : cursorX - (widen != 0 ? 1 : 0), y - clipHeights[fontid], narrowMode ? 110 : (widen != 0 ? glyphWidths[fontid][baseGlyph] + 2 : clipWidths[fontid]), clipHeights[fontid]);

				// shadowOffsets picks which mark row of the strip is shown.
				g.drawImage(glyphImages[fontid * 4 + variant + 8], cursorX - (widen != 0 ? 1 : 0), (y - clipHeights[fontid]) - clipHeights[fontid] * shadowOffsets[ind], 20);
			} else {
				g.setClip(narrowMode ? 167 : cursorX, y + barHeights[fontid], narrowMode ? 110 : clipWidths[fontid], clipHeights[fontid]);

				g.clipRect(narrowMode ? 167 : cursorX, y + barHeights[fontid], narrowMode ? 110 : clipWidths[fontid], clipHeights[fontid]);

				g.drawImage(glyphImages[fontid * 4 + variant + 8], cursorX, (y + barHeights[fontid]) - clipHeights[fontid] * shadowOffsets[ind], 20);
			}

			g.setClip(narrowMode ? 167 : cursorX, y, narrowMode ? 110 : textWidth + 20, barHeights[fontid]);

			g.clipRect(narrowMode ? 167 : cursorX, y, narrowMode ? 110 : textWidth + 20, barHeights[fontid]);

			cursorX += glyphWidths[fontid][baseGlyph] + glyphSpacing[fontid];
		}

		// Always leaves a full-screen clip, so callers must set their own clip again.
		g.setClip(0, 0, 320, 240);

		return textWidth;
	}

	/**
	 * Counts '^'-separated segments; an empty string gives 1. A '^' at index 0 or right after
	 * another '^' is not counted because the search restarts two characters on.
	 */
	public static final int countSegments(String s)
	{
		int count = 1;
		int index = -1;

		while((index = s.indexOf(94, index + 2)) > 0)
		{
			count++;
		}

		return count;
	}

	private static void drawTitleBanner()
	{
		drawTopBar(lastSelectedIndex >= 2 ? 46 : 45, false);

		if(blinkCounter != 0)
		{
			drawText(graphics, labels[148], 160, 8, 1, 1, 1);
		}

		blinkCounter++;

		if(blinkCounter > 15)
		{
			blinkCounter = 0;
		}

		String title = labels[Contestants.messageIndex];

		// Three segments give 3·15 + 5 = 50 px of height.
		int yj = countSegments(title) * 15 + 5;

		if(animFrame < 44)
		{
			drawWipeBar((175 - yj) + 22, yj, 50, 4, 8355711);

			if(animFrame >= 44)
			{
				animFrame = 43;
			}
		}

		drawMenuText(labels[Contestants.messageIndex], 50, (180 - yj) + 22, 15, 1, 0, 0, -1);

		drawCursorIcon(5, 145, 0);
	}

	private static void drawTopBar(int labelIndex, boolean doubleHeight)
	{
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 24);
		// The bottom bar is 24 px tall when doubleHeight is true and 19 px otherwise, and the
		// label is drawn inside it.
		graphics.fillRect(0, 240 - (doubleHeight ? 24 : 19), 320, doubleHeight ? 24 : 19);

		if(labelIndex != -1)
		{
			drawText(graphics, labels[labelIndex], 8, 224, 1, 0, 0);
		}
	}

	private static void drawOverlay()
	{
		if(Contestants.gameState == 101 || Contestants.gameState == 103)
		{
			drawTopBar(-1, true);
			return;
		}
		if(Contestants.gameState == 102)
			drawTopBar(-1, false);
	}

	private static void drawProgressBar2()
	{
		// This also stores introPlaying for other code. The range check keeps both divisions below
		// from dividing by zero.
		introPlaying = (Contestants.gameState == 0 && lastEvent != 99 || Contestants.barVisible) && (PlayerSprite.backgroundImage == null || PlayerSprite.backgroundImage.source.mode == 0) && PlayerSprite.mapImage != null && PlayerSprite.mapImage.floorLog2() && PlayerSprite.rangeStart != PlayerSprite.rangeEnd;

		if(!introPlaying)
		{
			return;
		}

		int zero = 0;
		// A 15360-unit window maps onto the 67 px bar. For range −30720..30720 this gives width 16
		// and offset barX + 25.
		int width = 1029120 / (PlayerSprite.rangeEnd - PlayerSprite.rangeStart);
		int progressOffset = barX + ((-7680 - PlayerSprite.rangeStart) * 67) / (PlayerSprite.rangeEnd - PlayerSprite.rangeStart);
		int progressWidth = progressOffset + width <= barX + 67 ? width : barX + 67 - progressOffset;

		if(progressOffset < barX)
		{
			progressWidth = progressOffset + progressWidth - barX;
			progressOffset = barX;
		}

		graphics.setClip((barX - 1) + cardsPerHand, barY2 - 2, 70, 10);

        graphics.setColor(0, 0, 0);

		graphics.fillRect(barX + cardsPerHand, barY2 - 1, 67, 8);

        graphics.setColor(255, 255, 255);

		graphics.drawRect((barX - 1) + cardsPerHand, barY2 - 2, 68, 9);

		graphics.setClip(barX + 69 + cardsPerHand, barY2 - 1, 23, 9);

		graphics.drawImage(backgroundImage3, barX + 2 + cardsPerHand, barY2 - 32, 0);

		graphics.setClip(0, 0, 320, 240);

		graphics.setColor(16754250);

		graphics.fillRect(progressOffset + cardsPerHand, barY2 - 1, progressWidth, 8);

		if(PlayerSprite.stage != 3 && (PlayerSprite.mapImage == null || PlayerSprite.mapImage.action != 4) || Contestants.gameState != 0 && Contestants.gameSubState != 8)
		{
			// Bounces between barX and barX + 67.
			introFrame += sliderDirUp ? PlayerSprite.mapImage.speed : -PlayerSprite.mapImage.speed;

			if(introFrame >= barX + 67)
			{
				introFrame = barX + 67;
				sliderDirUp = false;
			} else if(introFrame <= barX)
			{
				introFrame = barX;
				sliderDirUp = true;
			}
		}

		graphics.setClip(introFrame - 3 + cardsPerHand, barY2 - 1, 9, 10);

		graphics.drawImage(backgroundImage3, introFrame - 3 - 109 + cardsPerHand, barY2 - 17, 0);
	}

	public static final boolean isRecordingEnabled()
	{
		if(screenState == 4 && (Contestants.gameState == 0 || Contestants.gameSubState == 9 || (Contestants.gameState == 1 && Contestants.gameSubState == 0 && Contestants.timer <= 14)))
		{
			return false;
		}

		return true;
	}

	public static final void beginRecord()
	{
		if(isRecordingEnabled())
		{
			return;
		}
		// Words 1 and 2 hold the camera, and records start at 3. With frameBuffer at 228 shorts,
		// at most 56 records fit (3 + 56·4 + 1 = 228).
		frameLength = 3;
		frameBuffer[1] = (short)cameraX;
		frameBuffer[2] = (short)cameraY;
	}

	/**
	 * Appends one sprite record of 4 shorts: (sheet << 8) + frame, (x << 1) | flip, (y << 1) |
	 * flip, effect. frame must fit in 0..255, and x and y in −16384..16383, or they corrupt
	 * neighbouring fields.
	 */
	public static final void recordEvent(int frameCount, int currentFrame, int direction, boolean flipColor, boolean activated, int effect, int frame)
	{
		if(isRecordingEnabled())
		{
			return;
		}
		frameBuffer[frameLength++] = (short)((frameCount << 8) + frame);
		frameBuffer[frameLength++] = (short)((currentFrame << 1) + (flipColor ? 1 : 0));
		frameBuffer[frameLength++] = (short)((direction << 1) + (activated ? 1 : 0));
		frameBuffer[frameLength++] = (short)effect;
	}

	/**
	 * Stores the built frame in the ring of 2580 shorts. maxScore is the write position and
	 * dirtyFlag the start of the oldest frame. The method returns early whenever
	 * isRecordingEnabled() is true.
	 */
	public static final void commitRecord()
	{
		if(isRecordingEnabled())
		{
			return;
		}
		int freeSpace;
		// Once anything has been written (isDirty), tail at or after head means the gap tail −
		// head is free. Otherwise the free space wraps, e.g. head 2500, tail 100 gives 2580 − 2500
		// + 100 = 180.
		if(dirtyFlag >= maxScore && isDirty)
		{
			freeSpace = dirtyFlag - maxScore;
		} else
		{
			freeSpace = 2580 - maxScore + dirtyFlag;
		}
		
		// Reserves the trailing length word.
		frameLength++;
		// drop the oldest frames until the new one fits
		while(freeSpace <= frameLength)
		{
			// ringBuffer[dirtyFlag] is the leading length word of the oldest frame, so adding it
			// skips that whole frame.
			freeSpace += ringBuffer[dirtyFlag];
			dirtyFlag += ringBuffer[dirtyFlag];

			if(dirtyFlag >= 2580)
			{
				dirtyFlag -= 2580;
			}
		}

		// The length is stored at both ends so playback can walk frames forward from the head word
		// or backward from the tail word.
		frameBuffer[0] = (short)frameLength;
		frameBuffer[frameLength - 1] = (short)frameLength;
		// When the frame ends exactly at 2580 the split branch runs with an empty second copy, so
		// maxScore wraps to 0 rather than staying at 2580.
		if(maxScore + frameLength < 2580)
		{
			System.arraycopy(frameBuffer, 0, ringBuffer, maxScore, frameLength);
			maxScore += frameLength;
		} else
		{
			int firstPart = 2580 - maxScore;
			System.arraycopy(frameBuffer, 0, ringBuffer, maxScore, firstPart);
			System.arraycopy(frameBuffer, firstPart, ringBuffer, 0, frameLength - firstPart);
			maxScore = frameLength - firstPart;
		}

		isDirty = true;
        
	}

	/**
	 * With replayReady the recording plays forward automatically, about 80 ms per frame. Otherwise
	 * key mask 68 must be held, with 4 stepping forward and 64 stepping back. It returns true only
	 * on reaching the newest frame (curScore == maxScore).
	 */
	public static final boolean playRecording()
	{
        try{
			if(!replayReady && !isKeyHeld2(68) && !isKeyHeld(68))
			{
				return false;
			}

			if(replayReady)
			{
				// Busy-waits to pace playback.
				for(long until = System.currentTimeMillis() + 80L; System.currentTimeMillis() < until;);
			}

			if(replayReady || (!replayReady && (isKeyHeld2(4) || isKeyHeld(4))))
			{
				if(curScore == maxScore)
				{
					return true;
				}

				frameLength = ringBuffer[curScore];

				replayDepth++;
				if(curScore + frameLength < 2580)
				{
					System.arraycopy(ringBuffer, curScore, frameBuffer, 0, frameLength);
				} else
				{
					int off = 2580 - curScore;
					System.arraycopy(ringBuffer, curScore, frameBuffer, 0, off);
					System.arraycopy(ringBuffer, 0, frameBuffer, off, frameLength - off);
				}
				curScore += frameLength;

				if(curScore >= 2580)
				{
					curScore -= 2580;
				}
			} else if(!replayReady && (isKeyHeld2(64) || isKeyHeld(64)))
			{
				if(curScore == dirtyFlag)
				{
					return false;
				}

				// Back-stepping stops at the oldest frame or after undoing as many steps as were
				// played forward.
				if (replayDepth <= 0) {
					return false;
				}

				replayDepth--;

				int previous = curScore - 1;
				// Reads the previous frame's trailing length word, wrapping below index 0.
				frameLength = ringBuffer[previous < 0 ? previous + 2580 : previous];

				if(curScore - frameLength >= 0)
				{
					System.arraycopy(ringBuffer, curScore - frameLength, frameBuffer, 0, frameLength);
				} else
				{
					// A frame split across the wrap is reassembled in order. For curScore 10 and
					// length 25, ring[0..10) goes to frameBuffer[15..25) and ring[2565..2580) goes
					// to frameBuffer[0..15).
					System.arraycopy(ringBuffer, 0, frameBuffer, frameLength - curScore, curScore);
					System.arraycopy(ringBuffer, 2580 - (frameLength - curScore), frameBuffer, 0, frameLength - curScore);
				}

				curScore -= frameLength;

				if(curScore < 0)
				{
					curScore += 2580;
				}
			}

			drawBackground(frameBuffer[1], frameBuffer[2]);

			// Stops before the trailing length word.
			for(int i = 3; i < frameLength - 1; i += 4)
			{
				int spriteIndex = frameBuffer[i] >> 8;
				int frame = frameBuffer[i] & 255;
				int x = frameBuffer[i + 1] >> 1;
				int y = frameBuffer[i + 2] >> 1;
				boolean flipH = (frameBuffer[i + 1] & 1) == 1;
				boolean flipV = (frameBuffer[i + 2] & 1) == 1;
				short value = frameBuffer[i + 3];
				SpriteSheet.sheets[spriteIndex].draw(graphics, x, y, flipH, flipV, value, frame);
			}
        }catch(Exception ignore){
			return false;
		}
        return false;
	}
    
    /**
     * Redraws the frame already in frameBuffer without moving the playback position.
     */
    private static void replayFrame()
	{
		drawBackground(frameBuffer[1], frameBuffer[2]);

		for(int i = 3; i < frameLength - 1; i += 4)
		{
			int spriteIndex = frameBuffer[i] >> 8;
			int frame = frameBuffer[i] & 255;
			int x = frameBuffer[i + 1] >> 1;
			int y = frameBuffer[i + 2] >> 1;
			boolean flipH = (frameBuffer[i + 1] & 1) == 1;
			boolean flipV = (frameBuffer[i + 2] & 1) == 1;
			short value = frameBuffer[i + 3];
			SpriteSheet.sheets[spriteIndex].draw(graphics, x, y, flipH, flipV, value, frame);
		}
	}
    
	private static void updateKeys()
	{
		// Edge detection: prev 0110 with held 0011 gives pressed 0001 and released 0100.
		keysPressed = ~keysPrev & heldKeys;
		keysReleased = keysPrev & ~heldKeys;
		keysPrev = heldKeys;
	}

}
