import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static int keyAction;
	public static long tickCount = 0;
	public static boolean musicOn = true;
	private static Graphics graphics;
	public static String[] labels;
	private static final boolean[] activeDays = {false, true, true, true, false, true, true};
	static int[] indexTable;
	public static byte[][] boardCells;
	private static int cursorRow;                        //cursor row index
	private static int cursorCol;                        //cursor col index
	private static int minCursorCol;                        //MIN indices bound
	private static int maxCursorCol;                        //MAX indices bound
	public static int currentScreen;                            //current screen interface
	private static boolean cupMode = false;
	private static Image backgroundImage4;
	private static Image cursorImage;
	private static Image iconImage2;
	private static Image frameImage;
	private static Image backdropImage;
	public static int lastSelectedIndex = 0;
	private static int animTick;
	private static int selectedRow;
	private static int cupLevel = 1;
	private static int difficulty = 1;
	private static int depthLevel = 0;
	private static int[] indexes = new int[2];
	static int highlightIndex2 = -1;
	static int frameCounter = 0;
	private static boolean drawingText = false;
	static int menuSubIndex;
	public static byte[] colorIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	public static boolean boardChanged = false;
	public static byte[] removedIndexes = {-1, -1, -1, -1, -1, -1};
	public static int baseCount = 3;
	private static int visibleCount = 0;
	private static int listY = 130;
	private static int rowY = 0;
	private static boolean flagW = false;
	public static String statusText;
	public static int selectedIndex2 = -1;
	private static int listHeight = 0;
	private static String statusText2;
	public static int animFrame = 0;
	public static byte flagByte = 0;
	private static boolean active = false;
	private static boolean confirmPending = false;
	public static int pageIndex;
	public static String[] playerNames = new String[2];
	public static boolean busy = false;
	private static boolean dirty = false;
	public static int cardsPerHand = 13;
	public static int timerValue;
	public static int minutes;
	protected static int cameraX;
	protected static int cameraY;
	static int renderMode;
	static final byte[] barHeights = {17, 9};
	public static int gameMode2;

	/**
	 * Five bytes per entry; byte 3 holds the minute.
	 */
	private static byte[] commandBuffer = new byte[500];

	private static String[] labels2 = new String[72];
	static String[] hintTexts = new String[2];
	public static String[][] itemNames = new String[2][16];
	public static byte[][] scoreData = new byte[2][4];
	public static byte[] tableData = new byte[320];
	private static byte[] playerCaptured = new byte[2];
	public static int cameraShiftX;
	public static int cameraShiftY = 0;
	private static byte[] board2 = new byte[32];
	private static int clueCount = 0;
	private static int highlightIndex = 0;
	private static byte[] moveLog = new byte[64];
	private static boolean aiEnabled;
	private static int boardSize = 0;
	private static int lastRow = 0;
	private static int gameType = 0;
	private static int difficulty2 = 0;
	private static int cupIndex;
	private static boolean hideTiles;
	private static int endFlag = 0;
	private static int savedSlot = 0;
	private static byte[] seatData = new byte[14];

	/**
	 * Switches to the given screen and resets its state.
	 *
	 * @param screenType  screen to show
	 */
	public static final void setScreen(int screenType) {

		// The reset is skipped when leaving or entering screen 3, so switching to or from it keeps
		// the running animation.
		if ((GameCanvas.currentScreen != 3) && (screenType != 3))
			GameCanvas.resetAnimation();
		active = false;
		GameCanvas.currentScreen = screenType;
		dirty = true;
		selectedRow = 0;
		animTick = 0;
		// Every screen switch restarts the scroll: showPopup and drawRoundList move listY and wrap
		// it themselves.
		listHeight = 320;
		GameCanvas.listY = 130;

		// initialize the cursor
		if (GameCanvas.currentScreen == 103) {

			// Cursor columns run 0 to 23; minCursorCol and maxCursorCol bound the range the cursor
			// may use on this screen.
			cursorRow = 0;
			if (gameType == 0)
			{
				cursorCol = 0;
				maxCursorCol = 23;
			} else if (gameType == 1)
			{
				if ((cupIndex == 2) || (cupIndex == 3))
				{
					cursorCol = 16;
					maxCursorCol = 23;
				} else
				{
					cursorCol = 0;
					maxCursorCol = 15;
				}
			} else if (gameType == 2)
			{
				cursorCol = difficulty2 == 0 ? 0 : 16;
				maxCursorCol = difficulty2 == 0 ? 15 : 23;
			}
			// This overrides the column range chosen by gameType above.
			if (hideTiles) {
				cursorCol = 8;
				maxCursorCol = 15;
			}
			minCursorCol = cursorCol;
			depthLevel = 0;

			indexes[0] = indexes[1] = boardCells[cursorRow][cursorCol];
			loadTeamKit(depthLevel, indexes[0], 0);

		} else if ((screenType == 124) || (screenType == 53))
		{
			selectedRow = 1;
		} else if (screenType == 106)
		{
			listY = 225;
		} else if ((screenType == 114) || (screenType == 126))
		{
			if (gameType == 1)
			{
				// Four entries per row, so highlightIndex 9 gives row 2.
				lastRow = highlightIndex >> 2;
				selectedRow = lastRow;
			} else {
				selectedRow = endFlag;

				// Keeps four rows below the selection, e.g. boardSize 8 and endFlag 6 give 4.
				if (selectedRow > boardSize - 4) {
					selectedRow = boardSize - 4;
				}
			}
		} else if (screenType == 101)
		{
			selectedRow = GameCanvas.lastSelectedIndex;
            confirmPending = false;
			cupMode = false;
			hideTiles = false;
		} else if (screenType == 130)
		{
			animFrame = 0;
		} else if (screenType == 125)
		{
			// A fresh table is allocated on each entry to this screen, so earlier contents are
			// never carried over.
			indexTable = new int[2886];
			if (savedSlot == 0) {
				Assets.sendEvent(0, -3, 0, 0, 0, 0, 0);
			} else {
				selectedRow = savedSlot;
				loadTeamKit(0, seatData[selectedRow * 2 + 1], 0);
			}
		} else if (screenType == 113)
		{
			indexTable = new int[2886];
		} else if ((screenType == 104) && (gameType != 0))
		{
			// Starts with kit variant 0 for both sides (0 / 2 and 0 % 2).
			pageIndex = 0;
			loadTeamKit(0, board2[indexes[0]], pageIndex / 2);
			loadTeamKit(1, board2[indexes[1]], pageIndex % 2);
			// both sides got the same kit: switch the second one
			if (playerCaptured[0] == playerCaptured[1]) {
				pageIndex = 1;
				loadTeamKit(1, board2[indexes[1]], 1);
			}
		} else if (screenType == 129)
		{
			hideTiles = false;
		} else if (screenType == 102)
		{
			cupLevel = difficulty;
			GameCanvas.cameraShiftX = GameCanvas.cameraShiftY;
		} else if (screenType == 110)
		{
			aiEnabled = false;
		}
	}

	 /**
	  * Wraps an index into 0..count-1; needs count > 0 and index >= -count, e.g. -1 with count 5
	  * gives 4.
	  */
	 private static int wrapIndex(int index,int count)
	 {
		return (index+count)%count;
	 }
	 /**
	  * Key code 16 moves forward and 1 moves back, wrapping at both ends.
	  */
	 private static void moveCursor(int count) {
		if (isKeyHeld2(16)) {
			selectedRow=wrapIndex(++selectedRow,count);
			dirty=true;
		}else if (isKeyHeld2(1)) {
			selectedRow=wrapIndex(--selectedRow,count);
			dirty=true;
		} 
	}

	private static void drawBoard() {
		graphics.setClip(0, 0, 320, 240);
		fillPanel(166, 50, 110, 166, 0xa7a2a7, 0);
		if (GameCanvas.busy) {
			GameCanvas.drawBlankCrest(0, 171, 57);
		} else {
			GameCanvas.drawCrest(GameCanvas.graphics,
					gameType == 0 ? indexes[0] : board2[indexes[0]], 171, 57);
			GameCanvas.drawCrestFrame(GameCanvas.graphics,
					gameType == 0 ? indexes[0] : board2[indexes[0]], 171, 57, 0);
		}
		GameCanvas.drawText(GameCanvas.graphics, hintTexts[0], 192, 58, 1, 0, 2);

		if (GameCanvas.currentScreen == 105)
		{
			GameCanvas.drawMiniPitch(GameCanvas.flagByte, 220, 175, 15, (selectedRow == 0)
					|| (selectedRow == 11));
			// Each tableData value v becomes an offset (5 - v) * 2, so 5 maps to 0 and 3 maps to
			// 4; negated offsets mirror to the other side.
			GameCanvas.drawPositionArea(220, 175, (5 - GameCanvas.tableData[0 + selectedRow * 10+ 0]) * 2, (5 - GameCanvas.tableData[0 + selectedRow * 10
									+ 1]) * 2, (5 - GameCanvas.tableData[0 + selectedRow * 10 + 3]) * 2,
					(5 - GameCanvas.tableData[0 + selectedRow * 10 + 2]) * 2, false, false);
			if (GameCanvas.highlightIndex2 != -1) {
				GameCanvas.drawPositionArea(220, 175, (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 0]) * 2,
						 (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2
								* 10 + 1]) * 2, (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10
									+ 3]) * 2,
						 (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 2]) * 2, true,
						(selectedRow == GameCanvas.highlightIndex2));
				if (selectedRow != GameCanvas.highlightIndex2) {
					// connect the marked position with the selected one
					GameCanvas.drawPositionLine(220, 175, (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 0]) * 2,
							 -(5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 2]) * 2, (5 - GameCanvas.tableData[0
									+ selectedRow * 10 + 0]) * 2, -(5 -
											GameCanvas.tableData[0 + selectedRow * 10 + 2]) * 2);
					GameCanvas.drawPositionLine(220, 175, -(5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 1]) * 2,
							 -(5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 2]) * 2, -(5 - GameCanvas.tableData[0
									+ selectedRow * 10 + 1]) * 2, -(5 -
											GameCanvas.tableData[0 + selectedRow * 10 + 2]) * 2);
					GameCanvas.drawPositionLine(220, 175, -(5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 1]) * 2,
							(5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 3]) * 2, -(5 -
									GameCanvas.tableData[0 + selectedRow * 10 + 0]) * 2, (5 -
									GameCanvas.tableData[0 + selectedRow * 10 + 3]) * 2);
					GameCanvas.drawPositionLine(220, 175, (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 0]) * 2,
							 (5 - GameCanvas.tableData[0 + GameCanvas.highlightIndex2 * 10 + 3]) * 2,
							 (5 - GameCanvas.tableData[0 + selectedRow * 10 + 0]) * 2, (5 -
									GameCanvas.tableData[0 + selectedRow * 10
									+ 3]) * 2);
				}
			}

			graphics.setColor(0);
			graphics.drawLine(177, 125, 266, 125);
			graphics.drawLine(266, 75, 266, 125);
			graphics.setColor(0);
			for(int i=1;i<5;i++)
				graphics.drawLine(210+i, 125+i, 266, 125+i);

			// Counts only the frames drawn while screen 105 is shown.
			GameCanvas.frameCounter++;
		} else if (GameCanvas.currentScreen == 109)
		{
			GameCanvas.drawText(GameCanvas.graphics, labels[103], 221, 129, 1, 1, 2);
			GameCanvas.drawText(GameCanvas.graphics, playerNames[0], 221, 143, 1, 1, 2);

			GameCanvas.flagByte = 0;
			GameCanvas.drawMiniPitch(GameCanvas.flagByte, 220, 185, 15, false);
			GameCanvas.drawPositionArea(220, 185, (5 - GameCanvas.scoreData[0][3]) * 2, (5 - GameCanvas.scoreData[0][2]) * 2,
					 (5 - GameCanvas.scoreData[0][1]) * 2, (5 - GameCanvas.scoreData[0][0]) * 2, true, false);

		}
		drawPositionMap(175,74);
	}

	/**
	 * Draws a scrolling text box.
	 *
	 * @param message message
	 * @param flag unused
	 */    
	private static void showPopup(String message, int flag) {
		graphics.setClip(0,0,320,240);
		fillPanel(60, 68, 200, 141, 0xa7a2a7, 1);
		graphics.setClip(60, 70, 200, 139);
		graphics.setColor(0x0ffffff);
		drawingText = true;

		// 0x10 | 1 is TOP | HCENTER around x 160, the middle of the 320-wide screen; 0x10 | 4 is
		// TOP | LEFT from x 65.
		int rows = drawWrappedText(message,
				GameCanvas.currentScreen == 119 ? 160 : 65, listY, 14, 1,
				0x10 | (GameCanvas.currentScreen == 119 ? 1 : 4), 0, -1);

		drawingText = false;

		// Scrolls 2 pixels per frame; with 5 rows of 14 pixels the text restarts once listY drops
		// below -12.
		listY -= 2;
		// restart the scroll once the text has left the box
		if (listY + rows * 14 < 58) {
			listY = 228;
		}
	}

	private static void drawPieceList() {
		int y = 54;

		int as = 0;

		// Always draws eleven rows starting at menuSubIndex; each row advances y by 15, since the
		// -2 and +2 cancel.
		for (int i = menuSubIndex; i < menuSubIndex + 11; i++) {
			graphics.setClip(0, 0, 320, 240);

			// Only rows below 11 get the striped background; later rows are painted only on screen
			// 105.
			if (i < 11) {
				graphics.setColor((i % 2 == 0) ? 0xcbc9c9 : 0xbbbbbb);
				graphics.fillRect(44, y - 3, 125, 16);

				graphics.setColor(0xe0dddd);
				graphics.drawLine(61, y - 3, 61, 215);
				graphics.drawLine(78, y - 3, 78, 215);
			}

			if (GameCanvas.currentScreen == 105) {
				if (i == highlightIndex2) {
					graphics.setColor(0xeb5e01);
					graphics.fillRect(44, y - 2, 125, 14);
				} else if (i == selectedRow) {
					graphics.setColor(0xff9a3e);
					graphics.fillRect(44, y - 2, 125, 14);

					graphics.setColor(0xeb5e01);
					graphics.drawRect(44, y - 2, 124, 13);

					graphics.setColor(0xffffff);
					graphics.drawLine(43, y - 2, 43, y + 15 - 2);
				} else if (i > 10) {
					// Entries marked by resetRemainingPieces hold 20 or more and are shown in red.
					graphics.setColor((colorIndices[i] >= 20)
							? 0x990000
							: (i % 2 == 1) ? 0x898989 : 0x727171);
					graphics.fillRect(44, y - 3, 125, 16);

					graphics.setColor(0x565656);
					graphics.drawLine(61, y - 3, 61, 215);
					graphics.drawLine(77, y - 3, 77, 215);
				}
			}
			if (GameCanvas.currentScreen == 105) {
				if (i == selectedRow){
					graphics.setColor(0xffffff);
					graphics.drawLine(44,y - 3,168,y - 3);
					
				}
				else if(i == selectedRow+1)
				{
					graphics.setColor(0xffffff);
					graphics.drawLine(44,y - 3,168,y - 3);
				}
			}
			y = y - 2;
			drawText(graphics,
					GameCanvas.labels[i < 11
							? (105 + Match.homeTeam.players[i].position)
							: (105 + GameCanvas.tableData[0 + i * 10 + 7])], 62,
					 y + 3, 1, 0, 2);
	
			drawText(graphics,  itemNames[0][i], 83,
					 y + 3, 1, 0, 2);
			// 12x12 icon picked from a vertical strip
			graphics.setClip(47, y + 1, 12, 12);
			graphics.setColor(0);
			graphics.fillRect(47, y + 1, 12, 12);
			// The icon strip holds 12-pixel frames stacked vertically; values 0 to 2 pick their
			// own frame, and any other value picks the fourth.
			if ((as = GameCanvas.tableData[0 + i * 10 + 4]) == 0) {
				graphics.drawImage(backdropImage, 47,
						y + 1, 20);
			} else if (as == 1) {
				graphics.drawImage(backdropImage, 47,
						y + 1 - 12, 20);
			} else if (as == 2) {
				graphics.drawImage(backdropImage, 47,
						y + 1 - 2 * 12, 20);
			} else {
				graphics.drawImage(backdropImage, 47,
						y + 1 - 3 * 12, 20);
			}
			y = y + 2;

			y += 15;
			
		}

		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0xffffff);
		graphics.drawRect(44, 50, 125, 166);
		graphics.setColor(0x000000);
		graphics.drawLine(170, 51, 170, 216);
		graphics.drawLine(45, 217, 170, 217);
	}

	/**
	 * Swaps two entries of the list.
	 * @param i1 first index
	 * @param i2 second index
	 */
	static final void swapPieces(int i1, int i2) {

		int i = 0, j = 0, k = 0;
		String s;
		byte tmp;
		// An entry whose higher slot is marked (20 or more) may not be swapped into the first
		// eleven.
		if ((i1 == i2)
				|| ((colorIndices[(i1 < i2) ? i2 : i1]) >= 20) && ((i1 < i2) ? i1 : i2) < 11)        	{return;
		}else if((i1*i2)%11==0&&((i1+11)*(i2+11))%121!=0) {
			return;
		
		}
		if (busy) {
			int count = 0;
			tmp = colorIndices[i1];
			colorIndices[i1] = colorIndices[i2];
			colorIndices[i2] = tmp;

			count = 0;
			// Counts slots 11 to 15 that hold a first-eleven entry or a marked one; a fourth such
			// slot rolls the swap back at once.
			for (int w = 0; w < 5; w++) {
				if ((colorIndices[11 + w] < 11)
						|| (colorIndices[11 + w] >= 20)) {
					count++;
				}
				// too many changes: undo the swap
				if (count > 3) {

					tmp = colorIndices[i2];
					colorIndices[i2] = colorIndices[i1];
					colorIndices[i1] = tmp;
					return;
				}
			}
		}

		// tableData holds ten bytes per entry, so all ten are swapped along with the name.
		i = 0 + i1 * 10;
		j = 0 + i2 * 10;
		for (k = 0; k < 10; k++) {
			tmp = tableData[i + k];
			tableData[i + k] = tableData[j + k];
			tableData[j + k] = tmp;
		}
		s = itemNames[0][i1];
		itemNames[0][i1] = itemNames[0][i2];
		itemNames[0][i2] = s;
		
		// boardChanged is set only in the busy state; otherwise the swap is silent.
		if (busy) {
			GameCanvas.boardChanged = true;
		}

	}

	/**
	 * Records the swapped slots in removedIndexes and resets the first eleven entries of colorIndices.
	 */
	public final static void resetRemainingPieces() {

		// Nothing is recorded once all three changes have been used.
		if (GameCanvas.baseCount == 0) {
			return;
		}
		int k = baseCount;
		// Slots 0 to 2 of removedIndexes get the 11..15 entries in order, and each entry is marked
		// by adding 20. For example, with baseCount 3 and colorIndices[12] == 4, slot 0 becomes 12
		// and the value becomes 24.
		for (int i = 0; i < 5; i++) {
			if (colorIndices[11 + i] < 11) {
				GameCanvas.removedIndexes[3 - baseCount] = (byte) (11 + i);
				GameCanvas.colorIndices[11 + i] += 20;
				GameCanvas.baseCount--;
			}
		}
		// Slots 3 to 5 get the first-eleven positions that now hold an entry above 10, counting
		// from the baseCount held on entry.
		for (int i = 0; i < 11; i++) {
			if (GameCanvas.colorIndices[i] > 10) {
				GameCanvas.removedIndexes[6 - k] = (byte) (i);
				k--;
			}
		}
		for (int i = 0; i < 11; i++) {
			GameCanvas.colorIndices[i] = (byte) i;
		}
	}

	private static void drawRoundList() {
		graphics.setClip(0, 0, 320, 240);
		fillPanel(62, 50, 196, 160, 0xa7a2a7, 1);

		drawPanel(graphics, 62, 191, 197, 20);

		// title bar
		String s;
		if (gameType == 1) {
			int i = 0;
			
			if (GameCanvas.currentScreen == 115)
				i = 4;
			else
				i = 3;
			if (!flagW) {
				s = labels[91];
			} else {
				s = labels[92 + GameCanvas.clueCount - i];
			}
		} else s = labels[21];
		drawText(graphics,s  , 160, 197, 1, 1, 2);

		visibleCount = 0;
		// moveLog holds four bytes per match: two board2 indices, then two scores. Counting stops
		// at -1 or at boardSize / 2.
		while ((visibleCount < (boardSize >> 1))
				&& (moveLog[visibleCount * 4] != -1)) {
			visibleCount++;
		}

		rowY = GameCanvas.listY;
		for (int i = 0; i < GameCanvas.visibleCount; i++) {
			// In this mode every pair of matches gets a heading with a letter: entries 0 and 1
			// give 'A', and entries 2 and 3 give 'B'.
			if ((i % 2 == 0) && (!flagW) && (gameType == 1))
			{rowY += 30;
				if ((rowY > 50 + barHeights[1])
						&& (rowY < 180 - barHeights[1])) {
					drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.labels[90]).append(" ").append((char) (65 + (i >> 1))).toString(),
							92, rowY + 3, 1, 0, 2);
				}
				rowY += 4
					;
			}
			rowY += 21;

			if ((rowY > 62) && (rowY < 176)) {
				// the selected entry blinks
				if ((moveLog[i * 4] != GameCanvas.indexes[0]) || (GameCanvas.animTick % 10 < 5)) {
					drawCrest(GameCanvas.graphics, board2[moveLog[(i * 4)]], 92, rowY + 2);
					drawCrestOutline(GameCanvas.graphics, board2[moveLog[(i * 4)]], 92,
							rowY + 2);
				}
				drawText(GameCanvas.graphics, labels2[board2[moveLog[(i * 4)]]], 114, rowY + 3, 1, 0,
						2);
				if ((moveLog[i * 4 + 1] != GameCanvas.indexes[0]) || (GameCanvas.animTick % 10 < 5)) {
					drawCrest(GameCanvas.graphics, board2[moveLog[(i * 4 + 1)]], 219, rowY + 2);
					drawCrestOutline(GameCanvas.graphics, board2[moveLog[(i * 4 + 1)]], 219,
							rowY + 2);
				}
				drawText(GameCanvas.graphics, labels2[board2[moveLog[(i * 4 + 1)]]], 185, rowY + 3, 1, 0,
						2);
				if (GameCanvas.currentScreen == 115) {
					drawText(GameCanvas.graphics,
							new StringBuffer().append(" ").append(
							moveLog[i * 4 + 2]).append("-").append(
							moveLog[i * 4 + 3]).toString(), 161, rowY + 3,
							1, 1, 2);
				} else {
					drawText(GameCanvas.graphics, "    -   ", 161, rowY + 3, 1, 1,
							2);
				}
			}
		}

		--GameCanvas.listY;
		// restart the scroll once the list has left the box
		if (GameCanvas.listY + GameCanvas.visibleCount * ((!flagW) && (gameType == 1) ? 3 : 2) * 24 / 2 < 82) {
			GameCanvas.listY = 122
			;
		}
	}

	public static final void updateGoalText() {
		int index;
		// Needs at least one goal, because a total of 0 gives index -1, which throws
		// ArrayIndexOutOfBoundsException. The cap of 99 keeps index * 5 + 4 within the 500-byte
		// buffer.
		if ((index = Match.homeTeam.goals + Match.awayTeam.goals - 1) > 99) {
			index = 99;
		}
		// When bytes 0 and 2 differ, byte 2 picks whose names to use and the text gets " OG".
		if (commandBuffer[index * 5] != commandBuffer[index * 5 + 2]) {
			if (commandBuffer[index * 5 + 2] == 0) {
				selectedIndex2 = 0;
				statusText = scorerName(index, selectedIndex2);
			} else {
				selectedIndex2 = 1;
				statusText = itemNames[1][commandBuffer[index * 5 + 1]];
			}
			statusText = new StringBuffer().append(statusText).append(" OG ").toString();
		} else if (commandBuffer[index * 5] == 0) {
			selectedIndex2 = 0;
			statusText = scorerName(index, selectedIndex2);
		} else {
			selectedIndex2 = 1;
			statusText = itemNames[1][commandBuffer[index * 5 + 1]];
		}
		statusText = new StringBuffer().append(statusText).append(" ").append(commandBuffer[index * 5 + 3]).append("'").toString();
	}

	/**
	 * Matches byte 1 of the entry against byte 8 of each tableData entry. It returns the name plus
	 * a space, or "" when no entry matches.
	 */
	public static final String scorerName(int entry, int side) {
		for (int i = 0; i < 16; i++) {
			if (commandBuffer[entry * 5 + 1] == tableData[0 + i * 10 + 8]) {
				return new StringBuffer().append(itemNames[side][i]).append(" ").toString();
			}
		}
		return "";
	}

	private static void drawCursorIcon(int x, int y, int dir) {
		graphics.setClip(x, y, 40, 45);
		graphics.drawImage(cursorImage, x, y, 0);
	}

	private static void drawFrame(boolean doRepaint, boolean drawBg) {

		Graphics g = graphics;

		g.setClip(0, 0, 320, 240);
		if ((!doRepaint) && (busy)) {

			drawFieldView(GameCanvas.cameraX, GameCanvas.cameraY);

			drawMatchOverlay();
		}
		if ((drawBg) && (GameCanvas.backgroundImage4 != null)) {
			g.setClip(0, 0, 320, 240);
			// Tiles are 12 pixels high, drawn from y 45 in two columns at x 0 and x 176.
			for (int i = 45; i < 240; i = i + 12) {
				g.drawImage(backgroundImage4, 0, i, 0);
				g.drawImage(backgroundImage4, 176, i, 0);
			}
		}

		/* status line text */
		if (GameCanvas.currentScreen == 108) {

			statusText2 = new StringBuffer().append(hintTexts[0]).append(" ").append(
					labels[304]).append(" ").append(hintTexts[1]).toString();
			return;
		} else if (GameCanvas.currentScreen == 3) {
			if (GameCanvas.gameMode2 == 2) {
				statusText2 = labels[23];
			} else {
				statusText2 = new StringBuffer().append(hintTexts[0]).append(" ").append(
						labels[304]).append(" ").append(hintTexts[1]).append(
								"    ").append(GameCanvas.minutes).append("'").append(
										"    ").append(Match.homeTeam.goals).append(
												" : ").append(Match.awayTeam.goals).append(
														"    ").toString();

				int n = Match.homeTeam.goals + Match.awayTeam.goals;
				// The buffer holds 100 five-byte entries, so at most 100 goals are listed.
				if (n > 100) {
					n = 100;
				}
				for (int i = 0; i < n; i++) {
					if (GameCanvas.commandBuffer[i * 5] != GameCanvas.commandBuffer[i * 5 + 2]) {
						statusText2 = new StringBuffer().append(statusText2).append(
								"OG ").toString();
						if (GameCanvas.commandBuffer[i * 5 + 2] == 0) {
							for (int j = 0; j < 16; j++) {
								if (GameCanvas.commandBuffer[i * 5 + 1] == GameCanvas.tableData[0 + j * 10
										+ 8]) {
									statusText2 = new StringBuffer().append(statusText2).append(
											GameCanvas.itemNames[0][j]).append(" ").toString();
									break;
								}
							}
						} else {
							statusText2 = new StringBuffer().append(statusText2).append(
									GameCanvas.itemNames[1][GameCanvas.commandBuffer[i * 5 + 1]]).append(
											" ").toString();
						}
					} else if (GameCanvas.commandBuffer[i * 5] == 0) {
						for (int j = 0; j < 16; j++) {
							if (GameCanvas.commandBuffer[i * 5 + 1] == GameCanvas.tableData[0 + j * 10
									+ 8]) {
								statusText2 = new StringBuffer().append(statusText2).append(
										GameCanvas.itemNames[0][j]).append(" ").toString();
								break;
							}
						}
					} else {
						statusText2 = new StringBuffer().append(statusText2).append(
								GameCanvas.itemNames[1][GameCanvas.commandBuffer[i * 5 + 1]]).append(
										" ").toString();
					}
					// Minute values -1 and -2 are shown as "--".
					statusText2 = new StringBuffer().append(statusText2).append(
							" ").append(
									((GameCanvas.commandBuffer[i * 5 + 3] != -1)
											&& (GameCanvas.commandBuffer[i * 5 + 3] != -2)
											? new StringBuffer().append("").append(
													GameCanvas.commandBuffer[i * 5 + 3]).append("'  ").toString()
													: "--  ")).toString();
				}
			}
		} else {
			if ((GameCanvas.currentScreen == 101) || (GameCanvas.currentScreen == 110)
					|| (GameCanvas.currentScreen == 124)
					|| ((GameCanvas.currentScreen == 114) && (gameType == 2))
					|| (GameCanvas.currentScreen == 131)) {
				statusText2 = labels[149];
			} else if ((GameCanvas.currentScreen == 114) && (clueCount < 3)
					&& (gameType == 1))
			{
				statusText2 = labels[150];
			} else if ((GameCanvas.currentScreen == 102) || (GameCanvas.currentScreen == 107))
			{
				statusText2 = labels[151];
			} else if (GameCanvas.currentScreen == 103) {
				// Columns 8 to 15 pick label 277 for rows 0 and 1, otherwise 278.
				if ((cursorCol > 7) && (cursorCol < 16)) {
					statusText2 = labels[
							277 + ((cursorRow < 2) ? 0 : 1)];
				} else {
					statusText2 = labels[
							154];
				}
			} else if (GameCanvas.currentScreen == 104) {
				statusText2 = labels[
						155];
			} else if ((GameCanvas.currentScreen == 121) || (GameCanvas.currentScreen == 119)) {
				statusText2 = labels[153];
			} else if (GameCanvas.currentScreen == 125) {
				statusText2 = labels[
						156];
			} else if (GameCanvas.currentScreen == 105)
			{
				statusText2 = replace(
						labels[275], '~',
						"" + GameCanvas.baseCount);
			} else {
				statusText2 = labels[148];
			}
		}
	}

	/**
	 * drawing dialog
	 *
	 * @param message message
	 * @param cancelEnabled whether to draw the right soft key label
	 * @param canCancel whether to draw the left soft key label
	 */
	public static final void drawMessageScreen(String message,
			boolean cancelEnabled, boolean canCancel) {
		drawTitleBar(graphics, null);

		drawText(graphics, message, 160, 7, 0, 1, 0);

		if (cancelEnabled) {
			drawText(graphics,
					(currentScreen == 114) ? labels[0] : labels[142],
					 315, 225, 1, 2, 3);
		}

		if (canCancel) {

			drawText(graphics,
					(currentScreen == 120) ? labels[12] : labels[141], 5, 225, 1,
					0, 3);
		}
	}
}
