import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This canvas drives the game screens. All state is static, and runState selects the work for each
 * frame by screenId.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int stateValue;
    private static boolean running = true;
    public static long tickCount = 0L;
    public static boolean musicOn = true;
    private static Graphics graphics;
    static boolean stateFlag;
    public static String[] labels;
    static int choiceIndex;
    /**
     * These three arrays have one entry per row of screen 125 (7 rows), indexed by selectedRow.
     */
    private static final byte[] daysPerMonth = {30, 24, 37, 23, 32, 24, 29};
    private static final byte[] glyphHeights = {75, 71, 75, 73, 78, 77, 78};
    private static final boolean[] activeDays = {false, true, true, true, false, true, true};
    static byte[][] tileData;
    static int[][] tilePixels;
    static int[] tileRows;
    static int[] tileColors;
    public static byte[][] boardCells;
    private static int cursorRow;
    private static int cursorCol;
    private static int minCursorCol;
    private static int maxCursorCol;
    private static int[] buffer4 = new int[4];
    public static int screenId;
    public static int frameDelay = 101;
    private static int editedPoint;
    private static int difficultyLevel;
    private static int playerChoice = 0;
    private static boolean cupMode = false;
    private static Image iconImage;
    private static Image iconImage2;
    private static Image frameImage;
    private static Image arrowImage;
    private static Image backgroundImage5;
    private static Image auxImage = null;
    private static Image[] bgImages = new Image[2];
    public static int selectedIndex = 0;
    private static int gameMode = 101;
    private static int animTick;
    private static int selectedRow;
    private static int cupLevel = 1;
    private static int depthLevel = 0;
    private static int[] indexes = new int[2];
    /**
     * A value of -1 means no row is highlighted, which makes screen 105 skip the comparison that
     * builds flagByte.
     */
    static int highlightIndex2 = -1;
    static int frameCounter = 0;
    public static byte[] colorIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private static int listY = 0;
    private static String statusText2;
    /**
     * This is read once, when the class loads, from the standard MIDlet-Version application
     * property of GloftRS06.instance.
     */
    private static final String appVersion = ((MIDlet) GloftRS06.instance).getAppProperty("MIDlet-Version");
    private static boolean trackedChanged = true;
    private static boolean forceRedraw = false;
    static byte[][][] mapLayers;
    public static int animFrame = 0;
    private static int headerY;
    public static int[] bonusCounts = new int[5];
    public static byte flagByte = 0;
    private static boolean active = false;
    private static int isFirstTurn = 0;
    public static int pageIndex;
    private static int boardSizeIndex = 2;
    private static int leftHandicap = 5;
    private static int rateRight = 5;
    public static String[] playerNames = new String[2];
    public static boolean busy = false;
    private static int difficultyIndex = 0;
    private static boolean dirty = false;
    public static int panelOffsetX = 200;
    public static int cardsPerHand = 13;
    private static int linkIndex;
    public static int matchType;
    public static int matchPhase;
    public static int matchRound;
    protected static int cameraX;
    protected static int cameraY;
    private static boolean needsRedraw;
    static int extraState;
    public static int hudLeft = 6;
    public static int barY = 180;
    public static int panelWidth = 41;
    private static boolean helperEnabled = true;
    private static boolean vibrationFlag = true;
    static final byte[] barHeights = {17, 9};
    public static int lastEvent;
    public static int barX = 7;
    public static int barY2 = 195;
    public static int dirtyFlag;
    public static int maxScore;
    public static int curScore;
    public static boolean replayReady = true;
    public static int gameVariant;
    public static int screenHeight = 480;
    public static int maxOptionValue = 0;
    public static int choiceFour = 4;
    public static int choiceSix = 6;
    public static int choiceSeven = 7;
    public static int hitIdx = 8;
    public static int index9 = 9;
    public static short[][] counters = new short[2][statCount];
    /**
     * Holds 100 goal records of 5 bytes, read by the statistics list of screen 106.
     */
    private static byte[] commandBuffer = new byte[500];
    private static String[] labels2 = new String[72];
    static String[] hintTexts = new String[2];
    public static String[][] itemNames = new String[2][16];
    public static byte[][] scoreData = new byte[2][4];
    public static byte[] tableData = new byte[320];
    static boolean autoSave = true;
    public static int optionIndex;
    public static int blinkTimer = 0;
    private static final byte[] barThresholds = {3, 5, 7, 10, 20};
    private static byte[] board2 = new byte[32];
    private static int clueCount = 0;
    private static int highlightIndex = 0;
    private static int gameType = 0;
    private static int difficulty2 = 0;
    private static int cupIndex;
    private static boolean hideTiles;
    private static int colorChoice = 0;
    public static int pageIndex2 = 0;
    private static byte[] backupSave = new byte[236];
    private static byte[] seatData = new byte[14];
    private static boolean resumeNeeded;

    /**
     * Runs one frame of the current screen. It draws while dirty or every frame, reads keys, and
     * may switch screens before animTick advances.
     */
    private static void runState() {
        if (screenId != 101) {
            musicOn = true;
        }
        switch (screenId) {
            case 3 -> {
                boolean vsMode = matchType == 99;
                // The full 6-row menu is shown only outside vs mode, variants 2 and 5, and the end
                // of phase 9. Otherwise 4 rows are shown.
                int count = !vsMode
                        && gameVariant != 2
                        && gameVariant != 5
                        && (Contestants.phase != 9 || !isAtPhaseEnd()) ? 6 : 4;

                if (dirty) {
                    drawMap(cameraX, cameraY);
                    refreshScene();
                    drawOverlay();
                    prepareScreen(true, true);

                    drawMenuBox(70, 70, 180, count, 30, 120, false, true);
                    for (int i = 0; i < count; i++) {
                        int labelIndex = i;
                        if ((vsMode || gameVariant == 2) && labelIndex > 0) {
                            // In vs mode or variant 2 only 4 rows are shown, and rows after the
                            // first skip two label entries. Row 1 then shows labels[79].
                            labelIndex += 2; // shift past the two hidden entries
                        }
                        drawText(graphics, labels[76 + labelIndex], 85, headerY + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    }
                    // resumeNeeded keeps dirty set for one more frame, so the menu is drawn again
                    // on the next frame as well.
                    if (resumeNeeded) {
                        resumeNeeded = false;
                    } else {
                        dirty = false;
                    }
                }
                updateTicker();
                drawSoftKeys(labels[113], true, true);
                moveCursor(count);
                int sel = selectedRow;
                // This applies the same remapping as the labels, so the actions below always use
                // the 6-row numbering. With 4 rows, sel takes the values 0, 3, 4 and 5.
                if ((vsMode || gameVariant == 2) && sel > 0) {
                    sel += 2;
                }

                if (isKeyHeld2(8448)) {
                    if (sel == 0) {
                        setState(4); busy = false;
                    } else if (sel == 3) {
                        setState(2); setScreen(120);
                    } else if (sel == 4) {
                        difficultyIndex = 0; setScreen(124);
                    } else if (sel == 5) {
                        difficultyIndex = 1; setScreen(124);
                    } else if (sel == 1) {
                        setState(2); setScreen(105);
                    } else if (sel == 2) {setState(2); setScreen(107);}
                } else if (isKeyHeld2(4096)) { setState(4); busy = false; }
            }
            case 5 -> {
                replayReady = false;
                runState2();
                graphics.setColor(255, 0, 0);
                graphics.drawString(labels[77], 0, 0, 0);
                if (isKeyHeld2(256) || isKeyHeld2(8192)) { replayReady = true; setScreen(3); busy = true; }
            }
            case 50 -> {
                runState2();
                // Key 256 toggles between paused and playing.
                if (isKeyHeld2(256)) replayReady = !replayReady;
                // Leaving is allowed on key 8192 at any time, or on key 256 once playback has
                // reached maxScore.
                if (isKeyHeld2(8192) || (curScore == maxScore && isKeyHeld2(256))) {
                    replayReady = true; needsRedraw = true; Contestants.resumeRequested = true; setState(4);
                } else {
                    drawTitle(104, false);
                    if (animTick % 10 < 5) {
                        drawText(graphics, "R", 5, 4, 0, 0, 0);
                    }
                    // While this direction is held, its arrow is highlighted and replayReady is
                    // cleared.
                    if (isKeyHeld2(64) || isKeyHeld(64)) {
                        graphics.setColor(251, 207, 2);
                        replayReady = false;
                    } else {
                        graphics.setColor(0xffffff);
                    }
                    drawText(graphics, "4", 5 + panelOffsetX, 225, 1, 0, 0);

                    graphics.setClip(0, 0, 320, 240);
                    graphics.fillTriangle(20 + panelOffsetX, 226, 20 - 8 + panelOffsetX, 226 + 4, 20 + panelOffsetX, 226 + 8);
                    graphics.fillRect(20 + panelOffsetX, 226, 3, 8);
                    graphics.setColor(0xffffff);
                    graphics.drawRect(24 + panelOffsetX, 227, 36, 5);
                    graphics.setColor(228, 140, 6);
                    int sectionScore, sectionAvgScore;
                    // The score counter wraps at 2580, so a value behind the section start
                    // dirtyFlag is unwrapped by adding 2580. For example, dirtyFlag 2500 and
                    // curScore 40 give 40 + 2580 - 2500 = 120.
                    if (curScore - dirtyFlag < 0) {
                        sectionScore = curScore + 2580 - dirtyFlag;
                    } else {
                        sectionScore = curScore - dirtyFlag;
                    }

                    if (maxScore - dirtyFlag <= 0) {
                        sectionAvgScore = maxScore + 2580 - dirtyFlag;
                    } else {
                        sectionAvgScore = maxScore - dirtyFlag;
                    }

                    // The bar is filled in proportion to progress within a 35 px track. For
                    // example, 120 of 240 gives 35 * 120 / 240 = 17 px.
                    graphics.fillRect(25 + panelOffsetX, 228, 35 * sectionScore / sectionAvgScore, 4);
                    if (isKeyHeld2(4) || isKeyHeld(4)) {
                        graphics.setColor(251, 207, 2);
                        replayReady = false;
                    } else {
                        graphics.setColor(0xffffff);
                    }
                    graphics.fillRect(62 + panelOffsetX, 226, 2, 8);
                    graphics.fillTriangle(64 + panelOffsetX, 226, 64 + 8 + panelOffsetX, 226 + 4, 64 + panelOffsetX, 226 + 8);
                    drawText(graphics, "6", 75 + panelOffsetX, 225, 1, 0, 0);

                    // The indicator shows a solid square at the end of playback. Otherwise it
                    // blinks a pause sign while replayReady is set, or a green triangle while it
                    // is clear, 5 frames on and 5 off.
                    if (curScore == maxScore) {
                        graphics.setColor(0xff0000);
                        graphics.fillRect(90 + panelOffsetX, 226, 8, 8);
                    } else if (replayReady) {
                        if (animTick % 10 < 5) {
                            graphics.setColor(0xff0000);
                            graphics.fillRect(90 + panelOffsetX, 226, 4, 8);
                            graphics.fillRect(96 + panelOffsetX, 226, 4, 8);
                        }
                    } else {
                        if (animTick % 10 < 5) {
                            graphics.setColor(0x00ff00);
                            graphics.fillTriangle(90 + panelOffsetX + 1, 226, 90 + panelOffsetX + 1 + 8, 226 + 4, 90 + panelOffsetX + 1, 226 + 8);
                        }
                    }
                    drawText(graphics, "5", 105 + panelOffsetX, 225, 1, 0, 0);
                }
            }
            // Playback is rewound to the section start dirtyFlag before entering screen 50.
            case 51 -> { needsRedraw = true; curScore = dirtyFlag; setScreen(50); }
            case 52 -> {
                replayFrame(); prepareScreen(true, true);
                drawMenuBox(70, 70, 180, 3, 30, 120, false, true);
                for (int i = 0; i < 3; i++) {
                    // Rows 0, 1 and 2 map to n = 0, 4 and 5, which are the same labels as rows 0,
                    // 4 and 5 of screen 3.
                    int n = i > 0 ? i + 3 : i;
                    drawText(graphics, labels[76 + n], 85, headerY + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                }
                statusText2 = labels[149]; updateTicker();
                drawSoftKeys(labels[113], false, true);
                moveCursor(3);
                if (isKeyHeld2(8448)) {
                    if (selectedRow == 0) { replayFrame(); setScreen(50); }
                    else if (selectedRow == 1) { setScreen(53); difficultyIndex = 0; }
                    else if (selectedRow == 2) { setScreen(53); difficultyIndex = 1; }
                }
            }
            case 53 -> {
                replayFrame(); prepareScreen(true, true);
                drawMenuBox(70, 70, 180, 2, 30, 120, false, true);
                for (int i = 0; i < 2; i++) {
                    drawText(graphics, labels[109 + i], 160, headerY + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3);
                }
                statusText2 = labels[149]; updateTicker();
                drawSoftKeys(labels[80 + difficultyIndex], false, true);
                moveCursor(2);
                if (isKeyHeld2(8448)) {
                    if (selectedRow == 0) {
                        if (difficultyIndex == 0) {
                            // Only difficultyIndex 0 starts a new game here. Index 1 stops the
                            // loop.
                            initGame();
                            replayFrame();
                            prepareScreen(false, true);
                            statusText2 = labels[149]; updateTicker();
                            drawSoftKeys(labels[113], false, false);
                            musicOn = true; frameDelay = 101;
                        } else stopLoop();
                    } else setScreen(52);
                }
            }
            case 101 -> {
                // The auxiliary image is dropped and collected, with a 200 ms pause, before the
                // menu draws. Any exception from the sleep is ignored.
                if (auxImage != null) { try { auxImage = null; System.gc(); Thread.sleep(200L); } catch (Exception ignored) {} }
                if ((promoUrls[0].equals("") || promoUrls[0].equals("DEL") || promoUrls[0].equals("del") || promoUrls[0].equals("Del")) &&
                        (promoUrls[1].equals("") || promoUrls[1].equals("DEL") || promoUrls[1].equals("del") || promoUrls[1].equals("Del")) &&
                        (promoUrls[2].equals("") || promoUrls[2].equals("DEL") || promoUrls[2].equals("del") || promoUrls[2].equals("Del")) &&
                        !promoUrls[3].equals("") && !promoUrls[3].equals("DEL") && !promoUrls[3].equals("del")) {
                    promoUrls[3].equals("Del");
                }
                // The sound plays on the frame where animTick is 1, or when forceRedraw is set.
                // With autoSave on, musicOn is cleared so the sound does not repeat until musicOn
                // is re-armed.
                if (animTick == 1 && musicOn || forceRedraw) { playSound(11); if (autoSave) musicOn = false; forceRedraw = false; }
                if (dirty) {
                    prepareScreen(true, false);
                    if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                    drawMenu(graphics, 74, 78, 4, selectedRow, 17, 18);
                    drawArrows(160, 122, 55, 0);
                }
                updateTicker();
                drawSoftKeys(labels[0], false, true);
                handleInput();
                handleMainMenu();
            }
            case 102 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                // The gameMode 120 check comes before cupMode, so a menu entered from options
                // always has 2 rows.
                int optCount = gameType == 0 ? 4 : 2;
                if (gameMode == 120) {
                    optCount = 2;
                } else if (cupMode) {
                    optCount = 3;
                }
                // Shorter menus are centred, with 22 px per row. For example, 2 rows give y = (260
                // - 44) >> 1 = 108 and 3 rows give 97.
                int boxY = optCount == 4 ? 65 : (260 - 22 * optCount) >> 1;
                drawMenuBox(46, boxY, 230, optCount, 132, 85, true, true);

                for (int i = 0; i < optCount; i++) {
                    if (i == selectedRow) {
                        drawArrows(220, headerY + 3 + i * 23, 44, 1);
                    }
                    // Only the first 2 rows in cup mode, or the first 3 otherwise, take labels
                    // from labels[48 + i]. Later rows are labelled below.
                    if (i < (cupMode ? 2 : 3)) {
                        drawText(graphics, labels[48 + i], 49, headerY + i * 23 + 5, 1, 0, selectedRow == i ? 2 : 3);
                    }
                }
                drawText(graphics, barThresholds[cupLevel] + "", 220, headerY + 5, 1, 1, 2);
                drawText(graphics, labels[54 + optionIndex], 220, headerY + 23 + 5, 1, 1, 2);
                if (gameType == 0 && gameMode != 120) {
                    drawText(graphics, labels[109 + isFirstTurn], 220, headerY + 46 + 5, 1, 1, 2);
                    drawText(graphics, labels[274], 49, headerY + 69 + 5, 1, 0, selectedRow == 3 ? 2 : 3);
                    drawText(graphics, choiceIndex == 0 ? labels[272] : labels[273], 220, headerY + 69 + 5, 1, 1, 2);
                    fillBox(46, 157, 230, 50, 0x999999, 1);
                    graphics.drawImage(bgImages[choiceIndex], 122, 161, 0);
                } else if (cupMode) {
                    drawText(graphics, labels[51], 49, headerY + 46 + 5, 1, 0, selectedRow == 2 ? 2 : 3);
                    drawText(graphics, labels[52 + playerChoice], 220, headerY + 46 + 5, 1, 1, 2);
                }
                drawSoftKeys(labels[1], true, gameMode != 120);
                moveCursor(optCount);

                if (isKeyHeld2(64)) {
                    if (selectedRow == 0) { cupLevel = wrapIndex(--cupLevel, 5); }
                    else if (selectedRow == 1) { optionIndex = wrapIndex(--optionIndex, 3); }
                    else if (selectedRow == 2) {
                        // Row 2 edits playerChoice in cup mode and isFirstTurn otherwise. Both
                        // flip between 0 and 1.
                        if (cupMode) playerChoice = 1 - playerChoice;
                        else isFirstTurn = 1 - isFirstTurn;
                    } else if (selectedRow == 3) { choiceIndex = 1 - choiceIndex; }
                }
                if (isKeyHeld2(4)) {
                    if (selectedRow == 0) { cupLevel = wrapIndex(++cupLevel, 5); }
                    else if (selectedRow == 1) { optionIndex = wrapIndex(++optionIndex, 3); }
                    else if (selectedRow == 2) {
                        if (cupMode) playerChoice = 1 - playerChoice;
                        else isFirstTurn = 1 - isFirstTurn;
                    } else if (selectedRow == 3) { choiceIndex = 1 - choiceIndex; }
                }
                handleInput();
            }
            case 103 -> {
                int hide = 0;
                if (dirty) {
                    prepareScreen(true, false);
                    flagByte = 0;
                    if (depthLevel > 0 && gameType == 0) {
                        if (scoreData[0][3] > scoreData[1][3]) flagByte = 8;
                        if (scoreData[0][2] > scoreData[1][2]) flagByte += 2;
                        if (scoreData[0][1] > scoreData[1][1]) flagByte += 4;
                        if (scoreData[0][0] > scoreData[1][0]) flagByte++;
                    }

                    dirty = false;
                }

                if (!busy) {
                    graphics.setClip(0, 0, 320, 240);
                    drawBackdrop();
                }

                for (int i = 0; i < (gameType == 0 ? 2 : 1); i++) {
                    graphics.setColor(0xffffff);
                    graphics.drawRect(13 + i * 200 - 9, 54, 109, 54);
                    graphics.setColor(0x000000);
                    // 下，右
                    graphics.drawLine(14 + i * 200 - 9, 109, 123 + i * 200 - 9, 109);
                    graphics.drawLine(123 + i * 200 - 9, 55, 123 + i * 200 - 9, 108);
                    graphics.setColor(6381153);
                    graphics.fillRect(14 + i * 200 - 9, 55, 108, 19);
                    graphics.setColor(8355711);
                    graphics.fillRect(14 + i * 200 - 9, 74, 108, 34);
                }
                byte cell = boardCells[cursorRow][cursorCol];
                // count is 1 when tiles are shown and the cell under the cursor is free. While
                // nothing is picked (depthLevel 0), player info is then masked with "???".
                int count = (gameType == 2 || gameType == 1 || gameType == 0) && !hideTiles && isSlotFree(cell) ? 1 : 0;

                drawIcon(graphics, count != 0 && depthLevel == 0 ? -1 : indexes[0], 9, 56);
                drawIconFrame(graphics, indexes[0], 9, 56, 0);
                drawText(graphics, count != 0 && depthLevel == 0 ? "???" : hintTexts[0], 24, 58, 1, 0, 0);
                drawText(graphics, labels[103], 20, 76, 1, 0, 0);
                drawText(graphics, count != 0 && depthLevel == 0 ? "?-?-?-?" : playerNames[0], 20, 94, 1, 0, 3);

                if (gameType == 0) {
                    drawIcon(graphics, count == 0 && depthLevel != 0 ? indexes[1] : -1, 209, 56);
                    drawIconFrame(graphics, count == 0 && depthLevel != 0 ? indexes[1] : -1, 209, 56, 0);
                    drawText(graphics, count == 0 && depthLevel != 0 ? hintTexts[1] : "???", 224, 58, 1, 0, 0);
                    drawText(graphics, labels[103], 220, 76, 1, 0, 0);
                    drawText(graphics, count == 0 && depthLevel != 0 ? playerNames[1] : "?-?-?-?", 220, 94, 1, 0, 3);
                }

                graphics.setClip(0, 0, 320, 240);
                fillBox(117, 50, 85, 61, 0xA7A2A7, 0);

                drawRadar(count != 0 ? (byte) 0 : flagByte, 159, 80, 15, false);

                if (gameType == 0) {
                    boolean togetherPlacement = indexes[0] == indexes[1];
                    if (count == 0 || depthLevel != 0) {
                        // The value v is drawn at distance (5 - v) * 2 from the centre, so 5 lies
                        // on the centre and 0 lies 10 px out.
                        drawStatShape(159, 80, (5 - scoreData[0][3]) * 2, (5 - scoreData[0][2]) * 2, (5 - scoreData[0][1]) * 2, (5 - scoreData[0][0]) * 2, false, false);
                    }
                    if (depthLevel > 0 && count == 0) {
                        drawStatShape(159, 80, (5 - scoreData[1][3]) * 2, (5 - scoreData[1][2]) * 2, (5 - scoreData[1][1]) * 2, (5 - scoreData[1][0]) * 2, true, togetherPlacement);
                        // Connecting lines are drawn only when the two picks differ. When they are
                        // the same, the flag passed above lets drawStatShape handle the overlap.
                        if (!togetherPlacement) {
                            drawStatLine(159, 80, (5 - scoreData[0][3]) * 2, -(5 - scoreData[0][0]) * 2, (5 - scoreData[1][3]) * 2, -(5 - scoreData[1][0]) * 2);
                            drawStatLine(159, 80, -(5 - scoreData[0][2]) * 2, -(5 - scoreData[0][0]) * 2, -(5 - scoreData[1][2]) * 2, -(5 - scoreData[1][0]) * 2);
                            drawStatLine(159, 80, -(5 - scoreData[0][2]) * 2, (5 - scoreData[0][1]) * 2, -(5 - scoreData[1][2]) * 2, (5 - scoreData[1][1]) * 2);
                            drawStatLine(159, 80, (5 - scoreData[0][3]) * 2, (5 - scoreData[0][1]) * 2, (5 - scoreData[1][3]) * 2, (5 - scoreData[1][1]) * 2);
                        }
                    }
                }
                if ((gameType == 1 || gameType == 2) && count == 0) {
                    drawStatShape(159, 80, (5 - scoreData[0][3]) * 2, (5 - scoreData[0][2]) * 2, (5 - scoreData[0][1]) * 2, (5 - scoreData[0][0]) * 2, false, false);
                }
                updateTicker();

                graphics.setClip(0, 0, 320, 240);
                fillBox(55, 115, 203, 70, 0xA7A2A7, 1);
                graphics.setColor(0xffffff);
                graphics.drawRect(16, 188, 290, 10);
                graphics.setColor(8355711);
                graphics.fillRect(15, 189, 289, 19);
                graphics.setColor(0x000000);
                graphics.drawLine(16, 209, 304, 209);
                graphics.drawLine(305, 189, 305, 209);
                if (count != 0) {
                    drawText(graphics, labels[137], 160, 193, 1, 1, 0);
                } else {
                    // backupSave holds three bytes per cell value, read at 3 * cell, 3 * cell + 1
                    // and 3 * cell + 2.
                    drawText(graphics, backupSave[3 * cell] + " " + labels[138] + " " + backupSave[3 * cell + 1] + " " + labels[139] + " " + backupSave[3 * cell + 2] + " " + labels[140], 160, 193, 1, 1, 0);
                }
                if (maxCursorCol - minCursorCol > 7) {
                    drawArrows(158, 146, 89, 1);
                }

                // The board shows 8 columns at a time. For example, cursorCol 13 lies in block 1
                // and is drawn at x = 77 + 5 * 21 = 182.
                int displayColBlock = cursorCol >> 3;
                // with hidden tiles the third row of the second block ends the drawing
                for (int x = 0; x < 4 && (!hideTiles || displayColBlock != 1 || x != 2); x++) {
                    for (int y = 0; y < 8; y++) {
                        byte b;
                        if ((b = boardCells[x][displayColBlock * 8 + y]) != -1) {
                            if (hideTiles || !isSlotFree(b)) {
                                drawIcon(graphics, b, 77 + y * 21, 121 + x * 16);
                                drawIconOverlay(graphics, b, 77 + y * 21, 121 + x * 16);
                            } else {
                                drawIcon(graphics, b, 77 + y * 21, 121 + x * 16);
                                drawIconOverlay(graphics, b, 77 + y * 21, 121 + x * 16);
                                // For a free slot, the tile is drawn normally and then icon 72 is
                                // drawn over it, clipped to the 13x10 tile cell.
                                graphics.setClip(77 + y * 21, 121 + x * 16, 13, 10);
                                drawIcon(graphics, 72, 77 + y * 21, 121 + x * 16);
                            }
                        }
                    }
                }
                graphics.setColor(0xffffff);
                for (int arrayIndex = 0; arrayIndex < 2; arrayIndex++) {
                    // Pick i is stored as the row and column pair buffer4[2i], buffer4[2i + 1]. It
                    // is framed only once depthLevel > i and the pick lies in the visible block.
                    if (depthLevel > arrayIndex && buffer4[1] / 8 == cursorCol / 8) {
                        graphics.setClip(0, 0, 320, 240);
                        graphics.drawRect(77 + ((buffer4[arrayIndex * 2 + 1]) % 8) * 21 - 1, 121 + ((buffer4[arrayIndex * 2]) % 8) * 16 - 1, 14, 11);
                    }
                }

                // The cursor frame is drawn on 6 of every 7 frames while fewer than two picks are
                // made. The top and left edges and the bottom and right edges switch colour on
                // different frames, so the frame appears to move.
                if (depthLevel < 2 && animTick % 7 < 6) {
                    int j = animTick % 7;
                    int colorA = (j == 1 || j == 4) ? 0xFF9933 : 0xFFFF00;
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setColor(colorA);
                    graphics.drawLine(
                            77 + cursorCol % 8 * 21 - 1,
                            121 + cursorRow * 16 - 1,
                            77 + cursorCol % 8 * 21 - 1,
                            121 + cursorRow * 16 + 10
                    );
                    graphics.drawLine(
                            77 + cursorCol % 8 * 21 - 1,
                            121 + cursorRow * 16 - 1,
                            77 + cursorCol % 8 * 21 + 13,
                            121 + cursorRow * 16 - 1
                    );

                    int colorB = (j == 0 || j == 3) ? 0xFF9933 : 0xFFFF00;
                    graphics.setColor(colorB);
                    graphics.drawLine(
                            77 + cursorCol % 8 * 21 - 1,
                            121 + cursorRow * 16 + 10,
                            77 + cursorCol % 8 * 21 + 13,
                            121 + cursorRow * 16 + 10
                    );
                    graphics.drawLine(
                            77 + cursorCol % 8 * 21 + 13,
                            121 + cursorRow * 16 - 1,
                            77 + cursorCol % 8 * 21 + 13,
                            121 + cursorRow * 16 + 10
                    );
                }
                drawSoftKeys(labels[2], true, count == 0);
                handleInput();
                handleBoardInput();
            }
            case 104 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                drawBand(47, 30);
                if (gameType == 0) {
                    drawIcon(graphics, indexes[0], 15, 57);
                    drawIconOverlay(graphics, indexes[0], 15, 57);
                } else {
                    drawIcon(graphics, board2[indexes[0]], 15, 57);
                    drawIconOverlay(graphics, board2[indexes[0]], 15, 57);
                }
                drawText(graphics, hintTexts[0], 33, 57, 1, 0, 0);
                if (gameType == 0) {
                    drawIcon(graphics, indexes[1], 292, 57);
                    drawIconOverlay(graphics, indexes[1], 292, 57);
                } else {
                    drawIcon(graphics, board2[indexes[1]], 292, 57);
                    drawIconOverlay(graphics, board2[indexes[1]], 292, 57);
                }
                drawText(graphics, hintTexts[1], 287, 57, 1, 2, 0);
                updateTicker();

                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawRect(59, 118, 201, 59);
                graphics.setColor(0xA7A2A7);
                graphics.fillRect(60, 119, 200, 58);
                graphics.setColor(0xFF9E00);
                graphics.fillRect(60, 177, 200, 20);
                graphics.setColor(0xffffff);
                graphics.drawRect(59, 177, 201, 20);
                graphics.setColor(0xEB5E01);
                graphics.drawRect(60, 178, 199, 18);
                graphics.setColor(0x000000);
                graphics.drawLine(60, 198, 260, 198);
                graphics.drawLine(261, 119, 261, 198);
                // pageIndex is split into two bits, one per side. For example, 2 shows labels 66
                // and 65, and 3 shows 66 and 66.
                drawText(graphics, labels[65 + pageIndex / 2], 100, 183, 1, 1, 2);
                drawText(graphics, labels[65 + pageIndex % 2], 220, 183, 1, 1, 2);
                drawArrows(160, 181, 88, 1);
                graphics.setClip(0, 0, 320, 240);
                // The sprite animation advances only on every second frame.
                if (animTick % 2 == 0) {
                    RandomSource.current.advance();
                }
                RandomSource.current.setAnimation(87, false);
                RandomSource.current.sprite.drawFrame(graphics, 100, 159, ((RandomSource) RandomSource.current).animId, ((RandomSource) RandomSource.current).frameIndex, RandomSource.current.flags, 0);
                RandomSource.current.sprite.drawFrame(graphics, 220, 159, ((RandomSource) RandomSource.current).animId, ((RandomSource) RandomSource.current).frameIndex, RandomSource.current.flags, 1);
                drawSoftKeys(labels[3], true, true);
                handleInput();
            }
            case 105 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    drawOverlay();
                    frameCounter = 0;
                    dirty = false;

                    flagByte = 0;
                    if (highlightIndex2 != -1) {
                        // tableData holds 10-byte records, so 320 bytes give 32 records. The
                        // selected record is compared with the highlighted one, and a
                        // highlightIndex2 of -1 leaves flagByte at 0.
                        int currentIndex = 0 + selectedRow * 10;
                        int cmdIndex = 0 + highlightIndex2 * 10;
                        // Each field in which the selected record is lower sets one bit of
                        // flagByte: field 0 sets 8, field 1 sets 2, field 3 sets 4 and field 2
                        // sets 1.
                        if (tableData[currentIndex + 0] < tableData[cmdIndex + 0]) flagByte = 8;
                        if (tableData[currentIndex + 1] < tableData[cmdIndex + 1]) flagByte += 2;
                        if (tableData[currentIndex + 3] < tableData[cmdIndex + 3]) flagByte += 4;
                        if (tableData[currentIndex + 2] < tableData[cmdIndex + 2]) flagByte++;
                    }
                }

                if (!busy) {
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(backgroundImage5, 0, 70, 0);
                }
                drawPieceList();
                drawArrows(36, 129, 74, 0);
                drawBoard();
                updateTicker();
                drawSoftKeys(labels[11], true, false);
                handleInput();
            }
            case 106 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawBand(90, 160);
                if (gameType == 0) {
                    drawText(graphics, labels2[indexes[0]], 20, 108, 1, 0, 3);
                    drawText(graphics, labels2[indexes[1]], 300, 108, 1, 2, 3);
                } else {
                    drawText(graphics, labels2[board2[indexes[0]]], 20, 108, 1, 0, 3);
                    drawText(graphics, labels2[board2[indexes[1]]], 300, 108, 1, 2, 3);
                }

                if (gameType == 0) {
                    drawIcon(graphics, indexes[0], 49, 107);
                    drawIconFrame(graphics, indexes[0], 49, 107, 0);
                    drawIcon(graphics, indexes[1], 256, 107);
                    drawIconFrame(graphics, indexes[1], 256, 107, 0);
                } else {
                    drawIcon(graphics, board2[indexes[0]], 49, 107);
                    drawIconFrame(graphics, board2[indexes[0]], 49, 107, 0);
                    drawIcon(graphics, board2[indexes[1]], 256, 107);
                    drawIconFrame(graphics, board2[indexes[1]], 256, 107, 0);
                }
                drawText(graphics, "" + Contestants.home.score + " : " + Contestants.away.score, 160, 105, 0, 1, 1);

                int rowCount;
                // Rows are 8 fixed statistic rows plus one per goal, capped at 100 goals. The cap
                // matches commandBuffer's 500 bytes, which hold 100 five-byte records.
                if (Contestants.home.score + Contestants.away.score > 100) {
                    rowCount = 8 + 100;
                } else {
                    rowCount = 8 + Contestants.home.score + Contestants.away.score;
                }

                // The list scrolls up one pixel per frame. Once the bottom of the last row passes
                // above y 125, listY jumps back to 225 so the list re-enters from below.
                listY--;
                // For example, with rowCount 10 the list is 200 px tall, so the wrap happens once
                // listY + 203 < 125, that is once listY < -78.
                int currentTitleOffset = listY + rowCount * 20 + 3;
                if (currentTitleOffset < 125) {
                    listY = 125 + 100;
                }

                for (int i = 0; i < rowCount; i++) {
                    int colorA = i % 2 * 3;
                    int plotY = listY + i * 20 + 3;
                    // Only rows whose y falls between 135 and 225 are drawn. The rest still
                    // advance the layout.
                    if (plotY < 125 + 10 || plotY > 125 + 100) {
                        continue;
                    }

                    if (i < 8) {
                        drawText(graphics, labels[129 + i], 160, plotY, 1, 1, colorA);
                    }

                    if (i == choiceSix) {
                        // This is a percentage of counters[.][choiceSeven]. For example, 3 of 12
                        // shows 25%. A zero count shows 0% instead of dividing. The higher side
                        // gets colour 1.
                        int value1 = counters[0][choiceSeven] == 0 ? 0 : 100 * counters[0][choiceSix] / counters[0][choiceSeven];
                        int value2 = counters[1][choiceSeven] == 0 ? 0 : 100 * counters[1][choiceSix] / counters[1][choiceSeven];
                        drawText(graphics, value1 + "%", 20, plotY, 1, 0, (value1 > value2 ? 1 : colorA));
                        drawText(graphics, value2 + "%", 300, plotY, 1, 2, (value2 > value1 ? 1 : colorA));
                    } else if (i == 7) {
                        int value1 = counters[0][hitIdx] == 0 ? 0 : 100 * counters[0][hitIdx] / counters[0][index9];
                        int value2 = counters[1][hitIdx] == 0 ? 0 : 100 * counters[1][hitIdx] / counters[1][index9];
                        drawText(graphics, value1 + "%", 20, plotY, 1, 0, (value1 > value2 ? 1 : colorA));
                        drawText(graphics, value2 + "%", 300, plotY, 1, 2, (value2 > value1 ? 1 : colorA));
                    } else if (i > 7) {
                        String button;
                        button = "";
                        // Each goal record is 5 bytes at (i - 8) * 5. When bytes 0 and 2 differ
                        // the line is prefixed "OG " and the side comes from byte 2; otherwise it
                        // comes from byte 0.
                        if (commandBuffer[(i - 8) * 5] != commandBuffer[(i - 8) * 5 + 2]) {
                            button += "OG ";
                            if (commandBuffer[(i - 8) * 5 + 2] == 0) {
                                // For side 0, byte 1 is matched against the id at offset 8 of each
                                // of the 16 ten-byte tableData records. If none matches, no name
                                // is added.
                                for (int j2 = 0; j2 < 16; j2++) {
                                    if (commandBuffer[(i - 8) * 5 + 1] == tableData[0 + j2 * 10 + 8]) {
                                        button += itemNames[0][j2] + " ";
                                        break;
                                    }
                                }
                            } else {
                                // For side 1, byte 1 is used directly as an index into
                                // itemNames[1].
                                button += itemNames[1][commandBuffer[(i - 8) * 5 + 1]] + " ";
                            }
                        } else {
                            if (commandBuffer[(i - 8) * 5] == 0) {
                                for (int j2 = 0; j2 < 16; j2++) {
                                    if (commandBuffer[(i - 8) * 5 + 1] == tableData[0 + j2 * 10 + 8]) {
                                        button += itemNames[0][j2] + " ";
                                        break;
                                    }
                                }
                            } else {
                                button += itemNames[1][commandBuffer[(i - 8) * 5 + 1]] + " ";
                            }
                        }
                        // In byte 3, -1 appends labels[100], -2 appends nothing, and any other
                        // value is printed followed by an apostrophe.
                        if (commandBuffer[(i - 8) * 5 + 3] == -1) {
                            button += labels[100];
                        } else if (commandBuffer[(i - 8) * 5 + 3] != -2) {
                            button += " " + commandBuffer[(i - 8) * 5 + 3] + "'";
                        }
                        drawText(graphics, button + "", 160, plotY, 1, 1, 0);
                    } else {
                        drawText(graphics, counters[0][i] + "", 30, plotY, 1, 0, (counters[0][i] > counters[1][i] ? 1 : colorA));
                        drawText(graphics, counters[1][i] + "", 290, plotY, 1, 2, (counters[1][i] > counters[0][i] ? 1 : colorA));
                    }
                }

                drawSoftKeys(labels[7], false, true);
                handleInput();
            }
            case 107 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    drawOverlay();
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                fillBox(55, 60, 210, 100, 0xA7A2A7, 1);
                drawPortrait(65, 85);
                graphics.setColor(0x000000);
                graphics.drawLine(67, 136, 156, 136);
                graphics.drawLine(156, 86, 156, 136);
                updateTicker();
                drawMenuBox(55, 160, 210, 2, 40, 130, true, true);
                drawArrows(160, 160 + 23 * selectedRow + 6, 69, 1);
                drawText(graphics, playerNames[0], 163, headerY + 5, 1, 1, 2);
                drawText(graphics, labels[67 + boardSizeIndex], 163, headerY + 23 + 5, 1, 1, 2);

                drawGauge(183, 97, 1, leftHandicap);
                drawText(graphics, labels[70], 175, 80, 1, 0, 2);
                // Gauge values are shown multiplied by 10, so a value of 5 reads 50.
                drawText(graphics, (leftHandicap * 10) + "", 255, 80, 1, 2, 2);

                drawGauge(183, 138, 0, rateRight);
                drawText(graphics, labels[68], 175, 120, 1, 0, 2);
                drawText(graphics, (rateRight * 10) + "", 255, 120, 1, 2, 2);

                drawSoftKeys(labels[75], true, false);
                handleInput();
            }
            case 108 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawMenuBox(80, 125, 160, 4, 30, 100, false, true);

                for (int i = 0; i < 4; i++) {
                    if (i == 3) {
                        drawText(graphics, labels[0], 90, headerY + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    } else {
                        drawText(graphics, labels[73 + i], 90, headerY + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    }
                }

                drawSoftKeys(labels[10], true, true);
                handleInput();
            }
            case 109 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                drawPieceList();
                drawBoard();
                updateTicker();
                drawSoftKeys(labels[9], true, true);
                handleInput();
            }
            case 110 -> {
                if (dirty) {
                    prepareScreen(true, false);
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }

                if (dirty) {
                    fillBox(50, 120, 220, 87, 0x999999, 1);
                    if (selectedRow == 1) {
                        if (hideTiles) {
                            drawWrappedText(labels[126], 53, 130, 15, 1, 0, 2, -1);
                        } else {
                            drawText(graphics, labels[120 + (gameType - 1) * 2], 53, 130, 1, 0, 2);
                        }
                        drawText(graphics, labels[124], 53, 160, 1, 0, 2);
                        drawWrappedText(labels[125], 53, 175, 15, 1, 0, 2, -1);
                    } else {
                        if (clueCount == 0 && (!hideTiles || colorChoice != 1)) {
                            if (hideTiles) {
                                drawWrappedText(labels[127], 53, 140, 15, 1, 0, 2, -1);
                            } else {
                                drawWrappedText(labels[121 + (gameType - 1) * 2], 53, 140, 15, 1, 0, 2, -1);
                            }
                        } else {
                            drawIcon(graphics, board2[indexes[0]], 40, 135);
                            loadPlayer(0, board2[indexes[0]], 0);
                            drawText(graphics, hintTexts[0], 60, 139, 1, 0, 2);
                            if (gameType == 1) {
                                // As an example, with tiles shown, cupIndex 2 and difficulty2 0,
                                // clues = clueCount - 3 out of 4 questions. With difficulty2 1 and
                                // clueCount 5, it is 4 out of 6.
                                int clues = !hideTiles && cupIndex != 4
                                        ? clueCount - (difficulty2 == 0 ? 3 : (clueCount <= 3 ? 0 : 1))
                                        : clueCount - (clueCount < 3 ? 0 : difficulty2 % 2);
                                // With hidden tiles and colorChoice 1, the score is raised by 6
                                // against a total of 13. For example, clueCount 5 with difficulty2
                                // 1 gives 4 + 6 = 10.
                                if (hideTiles && colorChoice == 1) { clues += 6; }
                                int questions = (hideTiles ? 13 : (cupIndex == 4 ? 7 : 4 + difficulty2 % 2 * 2));
                                drawText(graphics, labels[128] + ":  " + clues + " " + labels[302] + " " + (questions), 160, 160, 1, 1, 2);
                            } else {
                                // The total is 31 for an even difficulty2 and 15 for an odd one.
                                drawText(graphics, labels[128] + ":  " + clueCount + " " + labels[302] + " " + (31 - difficulty2 % 2 * 16), 160, 160, 1, 1, 2);
                            }
                        }
                    }
                }

                updateTicker();
                drawChoiceMenu(graphics, 74, 60, 2, selectedRow, 83, 60);
                drawSoftKeys(labels[83], true, true);
                handleInput();
            }
            case 111, 122 -> handleInput();
            case 112 -> { drawLoading(); handleInput(); }
            case 113 -> {
                // The sound plays only on the frame where animTick is 1, so it is heard once per
                // entry.
                if (animTick == 1 && ((clueCount == 7 && gameType == 1) || (gameType == 2 && clueCount != 0))) { playSound(11); }
                if (gameType == 1) {
                    if (clueCount == 7) {
                        if (hideTiles && colorChoice == 0) { showMessage(labels[28]); } else { showResult(); }
                    } else {
                        if (hideTiles && colorChoice == 0) { showMessage(labels[29] + '^' + labels[161]); } else {
                            if (cupIndex == 0) { showMessage(labels[30]); }
                            else if (cupIndex == 1) { showMessage(labels[31]); }
                            else if (cupIndex == 2) { showMessage(labels[32]); }
                            else if (cupIndex == 3) { showMessage(labels[33]); }
                            else { showMessage(labels[28]); }
                        }
                    }
                } else {
                    if (clueCount == 0) { showMessage(labels[21]); } else { showResult(); }
                }
                handleInput();
            }
            case 114 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) {
                    clearScreen(0xffffff);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(backgroundImage5, 0, 70, 0);
                }
                updateTicker();
                if (clueCount >= 3 && gameType != 2) {
                    drawBoxPanelTall();
                } else {
                    drawBoard2Panel();
                }
                if (hideTiles && colorChoice == 0) {
                    drawSoftKeys(labels[144], true, true);
                } else {
                    drawSoftKeys(labels[5 + gameType - 1], true, true);
                }
                handleInput();
            }
            case 115 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawRoundList();
                drawSoftKeys(labels[8], false, true);
                handleInput();
            }
            case 116 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawRoundList();
                if (hideTiles && colorChoice == 0) {
                    drawSoftKeys(labels[144], true, true);
                } else {
                    drawSoftKeys(labels[5 + gameType - 1], true, true);
                }
                handleInput();
            }
            case 119 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                showPopup(labels[162], 26);
                drawSoftKeys(labels[26], true, false);
                handleInput();
            }
            case 120 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    drawOverlay();
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                int optCount = !busy ? 6 : 4;
                // Variants 2 and 6 show only 2 rows, and their labels start two entries later, at
                // labels[38].
                int middleTrigger = (gameVariant == 2 || gameVariant == 6) ? 1 : 0;
                if (middleTrigger != 0) { optCount = 2; }
                drawMenuBox(45, 53 + (!busy ? 15 : 32), 230, optCount, 132, 85, true, true);
                for (int i = 0; i < optCount; i++) {
                    drawText(graphics, labels[36 + i + (middleTrigger != 0 ? 2 : 0)], 49, headerY + i * 23 + 5, 1, 0, selectedRow == i ? 2 : 3);
                }
                if (selectedRow < (middleTrigger != 0 ? 1 : 3)) { drawArrows(220, headerY + selectedRow * 23 + 3, 44, 1); }
                // The first row's value is autoSave in the short menu and helperEnabled in the
                // full one.
                drawText(graphics, labels[114 + ((middleTrigger != 0 ? autoSave : helperEnabled) ? 0 : 1)], 220, headerY + 5, 1, 1, 2);
                if (middleTrigger == 0) {
                    // In the full menu, row 2 shows autoSave and row 1 shows vibrationFlag, one
                    // row height of 23 px apart.
                    drawText(graphics, labels[114 + (autoSave ? 0 : 1)], 220, headerY + 5 + 46, 1, 1, 2);
                    drawText(graphics, labels[114 + (vibrationFlag ? 0 : 1)], 220, headerY + 5 + 23, 1, 1, 2);
                }

                drawSoftKeys(labels[24], true, true);
                handleInput();
                moveCursor(optCount);
                // Confirming on one of the value rows leaves options: back to screen 3 during play
                // (busy), otherwise to the main menu.
                if (isKeyHeld2(8448) && (middleTrigger != 0 && selectedRow == 0 || (middleTrigger == 0 && selectedRow < 3))) {
                    if (busy) { setScreen(3); } else { setScreen(101); }
                }
                if (middleTrigger != 0) {
                    if (selectedRow == 0) {
                        if (isKeyHeld2(68)) { autoSave = !autoSave; if (!autoSave) { try { stopPlayers(); } catch (Exception ignored) {} } }
                    } else if (selectedRow == 1) {
                        if (isKeyHeld2(8448)) { setScreen(121); }
                    }
                    // This break leaves the switch, so the full-menu row handling below never runs
                    // for the short menu.
                    break;
                }

                if (selectedRow == 0) {
                    if (isKeyHeld2(68)) { helperEnabled = !helperEnabled; }
                } else if (selectedRow == 1) {
                    if (isKeyHeld2(68)) {
                        vibrationFlag = !vibrationFlag;
                        // Toggling vibrationFlag also moves the HUD bars between the left and
                        // upper positions (on) and the right and lower positions (off).
                        if (vibrationFlag) {
                            barX = 7; barY2 = 195;
                            hudLeft = 6; barY = 180;
                        } else {
                            barX = 125; barY2 = 228;
                            hudLeft = 124; barY = 213;
                        }
                    }
                } else if (selectedRow == 2) {
                    if (isKeyHeld2(68)) {
                        autoSave = !autoSave;
                        if (!autoSave) {
                            try { stopPlayers(); } catch (Exception ignored) {}
                        } else {
                            playSound(10);
                        }
                    }
                } else if (selectedRow == 3) {
                    if (isKeyHeld2(8448)) { setScreen(121); }
                } else if (selectedRow == 4) {
                    if (isKeyHeld2(8448)) { setScreen(125); }
                } else if (selectedRow == 5) {
                    if (isKeyHeld2(8448)) { setScreen(102); gameMode = 120; }
                }
            }
            case 121 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                showPopup(labels[183], 39);
                drawSoftKeys(labels[39], true, false);
                handleInput();
            }
            case 124 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    drawOverlay();
                    dirty = false;
                }
                if (!busy) drawBackdrop();
                drawMenuBox(80, 125, 160, 2, 30, 100, false, true);
                for (int i = 0; i < 2; i++) { drawText(graphics, labels[109 + i], 160, headerY + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3); }
                updateTicker();
                drawSoftKeys(labels[80 + difficultyIndex], false, true);
                handleInput();
            }
            case 125 -> {
                graphics.setClip(0, 0, 320, 240);
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { drawBackdrop(); }
                fillBox(60, 45, 200, 150, 0x999999, 1);
                fillBox(60, 177, 200, 18, 0xFF9900, 1);
                drawArrows(159, 181, 80, 1);

                int selectedRankIndex = selectedRow;
                // Rows 0 to 3 use labels 30 to 33, row 4 uses labels[28], row 5 uses labels[35]
                // and row 6 uses labels[34].
                String selectedRankString = labels[selectedRankIndex < 4 ? 30 + selectedRankIndex : selectedRankIndex == 4 ? 28 : 40 - selectedRankIndex];
                drawText(graphics, selectedRankString, 160, 182, 1, 1, 2);
                updateTicker();

                listY = 73;
                int colorIndex;
                // seatData holds 2 bytes per row. Byte 0 equal to 1 marks a filled seat whose
                // player id is byte 1. Any other value gives colorIndex 1 and the empty text.
                if ((colorIndex = (seatData[selectedRow * 2] == 1 ? 0 : 1)) == 1) {
                    graphics.setColor(0xffffff);
                    drawWrappedText(labels[119], 160, 50, 14, 1, 1, 0, -1);
                } else {
                    loadPlayer(0, seatData[selectedRow * 2 + 1], 0);
                    String playerName = hintTexts[0];
                    drawText(graphics, playerName, 160, 53, 1, 1, 0);
                    drawIcon(graphics, seatData[selectedRow * 2 + 1], 75, 52);
                    String scoreStr = labels[47];
                    drawText(graphics, scoreStr, 160, 68, 1, 1, 0);
                }
                // The per-row arrays all have 7 entries, so selectedRow must stay within 0 to 6.
                // That is why the row is cycled over 7 below.
                drawSprite(tilePixels[selectedRow], tileData[selectedRow], 160, 85, daysPerMonth[selectedRow], glyphHeights[selectedRow], tileColors[selectedRow], selectedRow, colorIndex, tileRows[selectedRow]);
                if (isKeyHeld2(64)) {//left
                    selectedRow = wrapIndex(--selectedRow, 7);
                    loadPlayer(0, seatData[selectedRow * 2 + 1], 0);
                    dirty = true;
                } else if (isKeyHeld2(4)) {//right
                    selectedRow = wrapIndex(++selectedRow, 7);
                    loadPlayer(0, seatData[selectedRow * 2 + 1], 0);
                    dirty = true;
                }
                drawSoftKeys(labels[40], true, false);
                handleInput();
            }
            case 126 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawBoard2Panel();
                drawSoftKeys(labels[5], false, true);
                handleInput();
            }
            case 127 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                updateTicker();
                drawMenuBox(80, 125, 160, 2, 30, 100, true, true);
                drawText(graphics, labels[274] + " " + labels[272], 160, headerY + 0 + 5, 1, 1, 2);
                drawText(graphics, labels[273], 160, headerY + 23 + 5, 1, 1, 2);
                drawSoftKeys(labels[274], true, true);
                handleInput();
            }
            case 128 -> {
                if (dirty) {
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 320, 240);
                    prepareScreen(true, false);
                    dirty = false;
                }
                drawBackdrop();
                drawText(graphics, labels[104], 8, 224, 1, 2, 2);
                updateTicker();
                drawSoftKeys(labels[143], false, true);
                handleInput();
            }
            case 129 -> {
                // difficultyLevel 1 shows 4 options and any other level shows 2. The box height is
                // 28, 30 or 34, and a height of 30 uses 11 px spacing instead of 15.
                int options = difficultyLevel == 1 ? 4 : 2;
                int textBoxHeight = (difficultyLevel == 0 ? 28 : (difficultyLevel == 1 ? 30 : 34));

                if (dirty) {
                    prepareScreen(true, false);
                    if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                    drawMenu(graphics, 74, 85, options, selectedRow, textBoxHeight, textBoxHeight == 30 ? 11 : 15);
                }
                updateTicker();
                drawSoftKeys(labels[19 + difficultyLevel], true, true);
                moveCursor(options);
                handleInput();
            }
            case 130 -> {
                clearScreen(0xffffff);

                if (!busy) { graphics.setClip(0, 0, 320, 240); drawBackdrop(); }
                fillBox(42, 100, 236, 100, 0x999999, 1);
                drawPanel(graphics, 42, 100, 237, 30);
                // labels[157] is shown when the edited point differs from the stored one, and
                // labels[158] when it matches.
                drawText(graphics, labels[157 + (editedPoint != board2[highlightIndex] ? 0 : 1)], 160, 107, 0, 1, 0);

                if (editedPoint != board2[highlightIndex]) {
                    drawWrappedText(labels[232], 160, 140, 15, 1, 1, 2, -1);
                    // animFrame cycles from 0 to 9 here, and the icon is shown on the first 5
                    // frames, so it blinks.
                    if (animFrame % 10 < 5) {
                        drawIcon(graphics, editedPoint, 117, 169);
                        drawIconFrame(graphics, editedPoint, 117, 169, 0);
                    }
                    animFrame++;
                    if (animFrame == 10) { animFrame = 0; }
                    drawText(graphics, hintTexts[1], 142, 170, 1, 0, 0);
                } else {
                    drawText(graphics, hintTexts[0], 160, 135, 1, 1, 1);
                    drawWrappedText(labels[159], 52, 150, 15, 1, 0, 2, -1);
                }
                drawText(graphics, labels[104], 8, 224, 1, 0, 2);
                handleInput();
            }
            case 131 -> {
                if (dirty) {
                    prepareScreen(!busy, busy);
                    dirty = false;
                }
                if (!busy) { drawBackdrop(); }
                drawMenuBox(80, 125, 160, 3, 30, 100, false, true);
                for (int i = 0; i < 3; i++) { drawText(graphics, labels[42 + i], 160, headerY + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3); }
                updateTicker();
                drawSoftKeys(labels[23], true, true);
                handleInput();
                moveCursor(3);
            }
            case 132 -> {
                int lastRow = selectedRow;
                // Entries that are empty or marked "DEL" in any of the three spellings are
                // skipped, wrapping over four slots. At least one of the four entries must be
                // non-empty and not deleted, or this loop never ends.
                while (promoUrls[selectedRow].equals("") || promoUrls[selectedRow].equals("DEL") || promoUrls[selectedRow].equals("del") || promoUrls[selectedRow].equals("Del")) {
                    animTick = 0;
                    selectedRow = wrapIndex(++selectedRow, 4);
                }
                // The image is reloaded only when the selection actually moved. The old image is
                // dropped and collected before "/<n>.png" is loaded, and a failed load is ignored,
                // leaving backgroundImage5 null.
                if (lastRow != selectedRow) {
                    try {
                        backgroundImage5 = null;
                        System.gc();
                        Thread.sleep(200L);
                        backgroundImage5 = Image.createImage("/" + selectedRow + ".png");
                    } catch (Exception ignored) {}
                }

                // animFrame is reused here to hold the measured label width plus 30 px of padding,
                // measured on the first two frames only.
                if (animTick < 2) {
                    animFrame = measureText(labels[300 + (selectedRow < 3 ? 1 : 0)], 1) + 30;
                }
                clearScreen(0xffffff);

                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(auxImage, 160, 120, 3);
                graphics.drawImage(backgroundImage5, 160, 120 - (selectedRow < 3 ? 25 : 10), 3);
                drawArrows(160, 100, 150, 1);
                drawWrappedText(labels[295 + selectedRow], 160, 100 + (selectedRow < 3 ? 90 : -15), 15, 1, 1, 2, -1);
                // The highlight is shown on 10 of every 15 frames once two frames have passed, and
                // only for an entry that is non-null and non-empty.
                if (animTick >= 2 && animTick % 15 < 10 && promoUrls[selectedRow] != null && !promoUrls[selectedRow].equals("")) {
                    graphics.setColor(0xff0000);
                    // 320 - animFrame >> 1 parses as (320 - animFrame) >> 1 because shift binds
                    // looser than minus, which centres the bar. For example, a width of 130 gives
                    // x = 95. Its height is barHeights[1] + 10 = 19.
                    graphics.fillRect(320 - animFrame >> 1, 100 + (selectedRow < 3 ? -3 : 60), animFrame, barHeights[1] + 10);
                    drawWrappedText(labels[300 + (selectedRow < 3 ? 1 : 0)], 160, 100 + (selectedRow < 3 ? 2 : 65), 10, 1, 1, 0, -1);
                }
                drawFooter();

                drawText(graphics, labels[0], 312, 225, 1, 2, 3);
                if (promoUrls[selectedRow] != null && !promoUrls[selectedRow].equals("")) {
                    graphics.setColor(0xcccccc);
                    graphics.setClip(20, 200, 50, 40);
                    graphics.drawLine(20, 127, 25, 132);
                    graphics.drawLine(33, 124, 25, 132);
                }

                handleInput();
            }
            case 133 -> {
                if (animTick < 2) {
                    // As in screen 132, animFrame holds the label width plus 30, which sizes the
                    // centred bar below.
                    animFrame = measureText(labels[300 + (linkIndex < 3 ? 1 : 0)], 1) + 30;
                }
                clearScreen(0xffffff);

                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(backgroundImage5, 0, 16, 0);
                drawArrows(160, 100, 150, 1);
                drawWrappedText(labels[295 + linkIndex], 160, 100 + (linkIndex < 3 ? 115 : -15), 15, 1, 1, 2, -1);
                if (animTick >= 2 && animTick % 15 < 10 && promoUrls[linkIndex] != null && !promoUrls[linkIndex].equals("")) {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(320 - animFrame >> 1, 100 + (linkIndex < 3 ? -3 : 60), animFrame, barHeights[1] + 10);
                    drawWrappedText(labels[300 + (linkIndex < 3 ? 1 : 0)], 160, 100 + (linkIndex < 3 ? 2 : 65), 10, 1, 1, 0, -1);
                }
                drawFooter();

                drawText(graphics, labels[0], 312, 225, 1, 2, 3);
                if (promoUrls[linkIndex] != null && !promoUrls[linkIndex].equals("")) {
                    graphics.setColor(0xcccccc);
                    graphics.setClip(20, 200, 50, 40);
                    graphics.drawLine(20, 127, 25, 132);
                    graphics.drawLine(33, 124, 25, 132);
                }
                updateTicker();
                drawSoftKeys(labels[81], false, true);
                fillBox(26, 56, 268, 68, 0x555555, 1);
                drawWrappedText(labels[299], 160, 61, 15, 1, 1, 0, -1);
                drawMenuBox(26, 123, 268, 2, 10, 248, false, true);
                for (int i = 0; i < 2; i++) {
                    drawText(graphics, labels[109 + i], 160, headerY + i * 24 + 5, 1, 1, selectedRow == i ? 2 : 3);
                }
                moveCursor(2);
                // Row 1 returns to the list with linkIndex as its selection. Row 0 stops the loop
                // before asking the platform to open the entry, and any failure of that request is
                // ignored.
                if (isKeyHeld2(8448)) {
                    if (selectedRow == 1) {
                        setScreen(132);
                        selectedRow = linkIndex;
                    } else {
                        stopLoop();
                        try {
                            ((MIDlet) GloftRS06.instance).platformRequest(promoUrls[linkIndex]);
                        } catch (Exception exception) {
                        }
                    }
                }
            }
            default -> {
            }
        }
        // animTick counts handled frames. Screens use it for one-shot events (== 1) and for
        // blinking (% 10 < 5 gives 5 frames on and 5 off).
        animTick++;
    }
}
