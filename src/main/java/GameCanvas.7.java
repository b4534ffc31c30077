import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so only one intro/outro sequence can run at a time.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static int selectedIndex;
	public static long elapsedTime = 0;
	private static Graphics graphics;
	private static final int fontHeight = Font.getDefaultFont().getHeight();
	public static String[] labels;
	private static final byte[] spriteWidths = {30, 24, 37, 23, 32, 24, 29};
	private static final byte[] glyphHeights = {75, 71, 75, 73, 78, 77, 78};
	static byte[][] tileData;
	static int[][] cupPixels;
	static int[] cupRows;
	static int[] colorTable;
	static int[] indexTable;
	public static int screenId;
	public static int frameDelay = 101;
	private static int returnState;
	private static int editedPoint;
	public static int level = 0;
	private static Image backgroundImage4;
	private static Image backgroundImage5;
	public static int animFrame = 0;
	public static int animOffsetY = 0;
	public static int animOffsetX = 0;
	public static int[] bonusCounts = new int[5];
	private static boolean active = false;
	static final byte[] barHeights = {17, 9};
	public static int cameraShiftX;
	private static int clueCount = 0;
	private static int gameType = 0;
	private static int difficulty2 = 0;
	private static int cupIndex;
	private static int scoreMask = 16777215;
	private static boolean hideTiles;
	private static int colorChoice = 0;
	
	/**
	 * Timeline while active: sprite on white from frame 18, text scrolls 43-956, bands close
	 * 957-966, banner wipes in 967-998, then saveGame after 999.
	 */
	public static final void drawFrame() {
		animFrame++;
		fillScreen(16777215);
		if ((!active) || (animFrame < 967)) {
			int bandSize = animOffsetY * 200 / 10;
			graphics.drawImage(backgroundImage5, 0, 20, 0);
			if ((active) && (animFrame >= 18)) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 20, 320, 200);
				int spriteIndex = hideTiles ? 4 : gameType == 1 ? cupIndex : 5 + difficulty2;
				// Subtraction binds before the shift, so y is (240 - height) / 2, e.g. height 75
				// gives 82.
				drawSprite(cupPixels[spriteIndex], tileData[spriteIndex], 160, 240 - glyphHeights[spriteIndex] >> 1,
						spriteWidths[spriteIndex], glyphHeights[spriteIndex], colorTable[spriteIndex], spriteIndex, 2, cupRows[spriteIndex]);
				if ((animFrame > 43) && (animFrame < 957)) {
					screenId = -1;
					int lineCount = drawMenuText(labels[162], 20, 220 - 4 * (animFrame - 18 - 25), 10, 1, 0, 2, -1);
					screenId = 113;
					// Skip ahead once the scrolling text has left the top of the screen
					if (220 - 4 * (animFrame - 18 - 25) + lineCount * (fontHeight + 4) < 10) {
						animFrame = 957;
					}
				}
			} else {
				for (int row = 0; row < 200; row += 3) {
					// While active, each grid line is drawn 1 to 3 pixels thick, and the thickness
					// changes every 6 frames.
					for (int copy = 0; copy <= ((!active) ? 0 : animFrame / 6 % 3); copy++) {
						graphics.drawLine(0, 20 + row + copy, 240, 20 + row + copy);
					}
				}
				for (int col = 0; col < 240; col += 3) {
					for (int copy = 0; copy <= ((!active) ? 0 : animFrame / 6 % 3); copy++) {
						graphics.drawLine(0 + col + copy, 20, 0 + col + copy, 220);
					}
				}
				if (active) {
					int spriteIndex = hideTiles ? 4 : gameType == 1 ? cupIndex : 5 + difficulty2;
					drawSprite(cupPixels[spriteIndex], tileData[spriteIndex], 160, 240 - glyphHeights[spriteIndex] >> 1,
							spriteWidths[spriteIndex], glyphHeights[spriteIndex],
							colorTable[spriteIndex], spriteIndex, 2, cupRows[spriteIndex]);
				} else {
					int spriteIndex = hideTiles ? 4 : gameType == 1 ? cupIndex : 5 + difficulty2;
					drawSprite(cupPixels[spriteIndex], tileData[spriteIndex], 160, 240 - glyphHeights[spriteIndex] >> 1,
							spriteWidths[spriteIndex], glyphHeights[spriteIndex],
							colorTable[spriteIndex], spriteIndex, 0, cupRows[spriteIndex]);
				}
			}
			graphics.setClip(0, 20, 320, 200);
			updateParticles();
			graphics.setColor(16777215);
			if ((!active) || (animFrame < 218)) {
				int phase = animFrame >> 1;
				phase %= 14;
				// Type-in over frames 0-8: (step + 1) / 3 letters are fixed and the next letter
				// lands at x 267, 214 or 161. labels[160] needs at least 3 characters.
				if ((!active) && (animFrame < 9)) {
					int step = animFrame - 0;
					step /= 1;
					graphics.setClip(0, 115, 320, barHeights[0]);
					if ((step + 1) / 3 > 0) {
						drawText(graphics, labels[160].substring(0, (step + 1) / 3), 160, 115, 0, 1, 1);
					}
					graphics.setClip(0, 115, 320, barHeights[0]);
					if ((step + 1) % 3 != 0) {
						drawText(graphics, labels[160].substring(0 + step / 3, 1 + step / 3), 320 - 53 * (1 + (animFrame - 0) / 1 % 3), 115, 0, 1, 1);
					}
				} else {
					// Idle: phase 0..13 gives a triangle offset, and copies at ±1 make a shadow.
					// Active: the title leaves 53 px per frame.
					graphics.setClip(0, 115, 320, barHeights[0]);
					drawText(graphics, labels[160], 157 + (!active ? phase < 7 ? phase - 1 : 16 - phase : 0 - 53 * animFrame), 115, 0, 1, 2);
					graphics.setClip(0, 115, 320, barHeights[0]);
					drawText(graphics, labels[160], 157 + (!active ? phase < 7 ? phase + 1 : 15 - phase : 1 - 53 * animFrame), 115, 0, 1, 2);
					graphics.setClip(0, 115, 320, barHeights[0]);
					drawText(graphics, labels[160], 157 + (!active ? phase < 7 ? phase : 14 - phase : 0 - 53 * animFrame), 115, 0, 1, 1);
				}
			}
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 320, 240);
			// bandSize grows 20 px per animOffsetY step, so at animOffsetY 5 both bands reach y
			// 120 and meet.
			graphics.fillRect(0, 0, 320, 20 + bandSize);
			graphics.fillRect(0, 220 - bandSize, 320, 20 + bandSize);
			graphics.setColor(16752128);
			graphics.drawLine(0, 20 + bandSize, 320, 20 + bandSize);
			graphics.drawLine(0, 220 - bandSize, 320, 220 - bandSize);
			graphics.setClip(0, 224, 320, 9);
			drawText(graphics, labels[104], 8, 224, 1, 0, 2);
		}
		if (!active) {
			return;
		}
		if ((animFrame >= 957) && (animFrame < 967) && (animFrame % 2 == 0)) {
			animOffsetY++;
		}
		if ((animFrame >= 967) && (animFrame < 999)) {
			graphics.setColor(16752128);
			// The clip widens 32 px per frame, so the wipe covers 320 px in 10 frames.
			graphics.setClip(0, 120 - barHeights[0] / 2, 0 + animOffsetX, barHeights[0]);
			drawText(graphics, labels[118], 160, 120 - barHeights[0] / 2, 0, 1, 1);
			graphics.setClip(0, 120 - barHeights[0] / 2, 320, barHeights[0]);
			graphics.drawLine(0 + animOffsetX, 120, 320, 120);
			animOffsetX += 32;
		}
		if (animFrame > 999) {
			saveGame();
		}
	}
	
	public static final void saveGame() {
		int found = 0;
		// Take the first slot in 48..55 that is free and clear its bit in the mask
		for (int slot = 16; slot < 24; slot++) {
			if (!isSlotFree(32 + slot)) {
				continue;
			}
			// Shift binds before XOR, so this clears only bit slot of the 24-bit mask.
			scoreMask &= (1 << slot ^ 0xFFFFFFFF);
			editedPoint = 32 + slot;
			loadEntry(1, editedPoint, 0);
			syncLockRecord(true);
			found = 1;
			break;
		}
		clearCache();
		indexTable = null;
		if (found != 0) {
			returnState = 125;
			setScreen(130);
		} else {
			setScreen(125);
		}
		clueCount = 0;
		colorChoice = 0;
		persistState(true, gameType == 1 ? new StringBuffer().append("cup_sav").append(cupIndex).toString() : new StringBuffer().append("league_sav").append(difficulty2).toString());
		resetAnimation();
		// Cleared last, so the next drawFrame runs the inactive intro from frame 0.
		active = false;
	}
	
	public static final void resetAnimation() {
		animFrame = 0;
		animOffsetX = 0;
		animOffsetY = 0;
	}
	
	/**
	 * Replaces the first occurrence only, and returns source unchanged if target is absent.
	 */
	public static final String replaceChar(String source, char target, String replacement) {
		StringBuffer buffer = new StringBuffer(source);
		int index;
		if ((index = source.indexOf(target)) != -1) {
			buffer.deleteCharAt(index);
			return buffer.insert(index, replacement).toString();
		}
		return source;
	}
	
	/**
	 * Intersection of lines with intercepts (k,0) and (0,m). Integer division truncates: (4,2)
	 * with (2,4) gives 1, not 4/3. Parallel lines divide by zero and throw ArithmeticException.
	 */
	public static final int intersectX(int k1, int m1, int k2, int m2) {
		return k1 * k2 * (m1 - m2) / (k2 * m1 - k1 * m2);
	}
	
	public static final int intersectY(int k1, int m1, int k2, int m2) {
		return m1 * m2 * (k2 - k1) / (k2 * m1 - k1 * m2);
	}
}
