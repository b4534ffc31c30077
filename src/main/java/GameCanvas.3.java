import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int selectedIndex = 0;
    public static long tickCount = 0L;
    private static boolean blinking2 = false;
    public static String[] labels;
    static int choiceIndex;
    private static final boolean[] activeDays = {false, true, true, true, false, true, true};
    static int[] indexTable;
    public static byte[][] boardCells;
    private static int cursorRow;
    private static int cursorCol;

    private static int minCursorCol;
    private static int maxCursorCol;

    private static int[] buffer4 = new int[4];
    public static int screenId;
    public static int frameDelay = 101;
    private static int returnState;
    private static int editedPoint;
    private static int difficultyLevel;
    private static int playerChoice = 0;
    private static boolean cupMode = false;
    public static int level = 0;

    private static Image backgroundImage2;
    private static Image backgroundImage4;
    private static Image backgroundImage5;
    private static Image auxImage = null;

    public static int lastSelectedIndex = 0;
    private static boolean flagU = false;
    private static int gameMode = 101;
    private static int animTick;
    private static int selectedRow;
    private static int cupLevel = 1;
    private static int difficulty = 1;
    private static int depthLevel = 0;
    private static int[] indexes = new int[2];
    static int highlightIndex2 = -1;
    static int menuSubIndex;
    private static boolean flagW = false;
    private static boolean firstRun = true;
    private static boolean gameOver = false;
    private static boolean forceRedraw = false;
    public static int animFrame = 0;
    public static int[] bonusCounts = new int[5];
    private static boolean active = false;
    private static boolean flagB = false;
    private static boolean confirmPending = false;
    private static int isFirstTurn = 0;
    public static int pageIndex;
    private static int boardSizeIndex = 2;
    private static int leftHandicap = 5;
    private static int rateRight = 5;
    public static boolean busy = false;
    private static int difficultyIndex = 0;
    public static int optionValue = 0;
    private static boolean dirty = false;
    private static int selectedLink;
    private static int cursorOffsetX = -4;
    private static int cursorOffsetY = 8;
    private static RandomSource rng;
    public static int barHeight = 18;
    public static int gameMode2;
    public static int colorCurrent = 0;
    public static int highlightColor = 0;
    public static int moves = 0;
    public static int maxOptionValue = 0;

    public static int choiceOne = 1;
    public static int choiceTwo = 2;
    public static int choiceThree = 3;
    public static int choiceFour = 4;
    public static int choiceFive = 5;
    public static int choiceSix = 6;
    public static int choiceSeven = 7;
    private static byte[] playerCaptured = new byte[2];
    static boolean autoSave = true;
    public static int cameraShiftX;
    public static int cameraShiftY = 0;
    public static int boardSizeType;

    private static final byte[] durationsMinutes = {3, 5, 7, 10, 20};
    private static int saveIntervalMs = 300000;
    private static boolean hasBonusA = true;
    private static boolean hasBonusB  = true;

    private static byte[] board = new byte[32];
    /**
     * These are segment starts in board for stages 3 to 6. Each start is the previous one plus
     * powersOfTwo[7 - stage].
     */
    private static final byte[] chainOffsets = {0, 16, 24, 28, 30};
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    private static byte[] board2 = new byte[32];
    private static int clueCount = 0;
    private static int highlightIndex = 0;
    private static int candidateMove = 0;
    private static byte captureColor = 0;
    private static boolean aiEnabled;
    private static int boardSize = 0;
    private static int lastRow = 0;
    private static int gameType = 0;
    private static int difficulty2 = 0;
    private static int cupIndex;
    /**
     * There is one bit for each entry from 32 to 55, and all 24 bits start set.
     */
    private static int scoreMask = 16777215;
    private static boolean hideTiles;
    private static int colorChoice = 0;
    private static int endFlag = 0;
    /**
     * Result counters take three bytes per entry, in the order win, draw, loss.
     */
    private static byte[] backupSave = new byte[236];


/**
 * Acts on the held keys for the current screenId. Most branches switch screen and return, so each
 * call performs at most one transition.
 */
private static void handleInput() {
        switch (screenId) {
            case 15: {
                if (isKeyHeld2(8448)) {
                    autoSave = (selectedRow == 0);
                    setScreen(101);
                    return;
                }
                break;
            }
            case 101: {
                gameMode = 101;
                if (isKeyHeld2(16)) {
                    // scroll the visible window of menu entries along with the cursor
                    if (selectedRow == level + 4 - 1) {
                        if (level == 7) {
                            level = 0;
                        } else {
                            level++;
                        }
                    }
                    // The menu has 11 rows and shows four at a time, starting at level (0..7).
                    // Moving down from the window's bottom row (level + 3) shifts the window. From
                    // level 7, whose window covers rows 7..10, the cursor wraps to 0 and the
                    // window resets to 0 with it.
                    selectedRow = wrapIndex(++selectedRow, 11);
                    return;
                }
                if (isKeyHeld2(1)) {
                    if (selectedRow == level) {
                        if (level == 0) {
                            level = 7;
                        } else {
                            level--;
                        }
                    }
                    // Moving up from the window's top row shifts the window up. At level 0 it
                    // jumps to 7, which matches the cursor wrapping from 0 to 10.
                    selectedRow = wrapIndex(--selectedRow,  11);
                    return;
                }
                if (isKeyHeld2(8448)) {
                    lastSelectedIndex = selectedRow;
                    flagB = false;
                    if (selectedRow == 0) {
                        flagB = true;
                        cupLevel = 0;
                        gameType = 0;
                        // pick two distinct entries from the same group
                        do {
                            // The first pick is redrawn while isSlotFree reports true for it. The
                            // range 0..71 covers two groups, 0..55 and 56..71.
                            indexes[0] = randomRange(0, 71);
                        } while (isSlotFree(indexes[0]));
                        // The second pick comes from the same group as the first, and it must
                        // differ from the first and fail isSlotFree. The group needs at least one
                        // other entry like that, or this loop keeps drawing.
                        do {
                            if (indexes[0] < 56) {
                                indexes[1] = randomRange(0, 55);
                            } else {
                                indexes[1] = randomRange(56, 71);
                            }
                        } while (indexes[0] == indexes[1] || isSlotFree(indexes[1]));
                        loadEntry(0, indexes[0], 0);
                        loadEntry(1, indexes[1], 0);
                        hasBonusA = false;
                        hasBonusB = false;
                        pageIndex = 0;
                        // If loadEntry leaves equal playerCaptured values for both sides, the
                        // second side is reloaded with variant 1. pageIndex starts at 1 to match
                        // the encoding used on screen 104.
                        if (playerCaptured[0] == playerCaptured[1]) {
                            pageIndex = 1;
                            loadEntry(1, indexes[1], 1);
                        }
                        setScreen(104);
                        return;
                    } else if (selectedRow == 1) {
                        setScreen(102);
                        gameType = 0;
                        return;
                    } else if (selectedRow == 2) {
                        cupMode = true;
                        difficultyLevel = 0;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 3) {
                        difficultyLevel = 1;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 4) {
                        clueCount = 0;
                        gameType = 2;
                        hasBonusA = false;
                        hasBonusB = false;
                        difficultyLevel = 2;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 5) {
                        confirmPending = true;
                        gameType = 0;
                        // 3 minutes gives 3 * 60 * 1000 = 180000 ms.
                        saveIntervalMs = durationsMinutes[0] * 60 * 1000;
                        hasBonusB = hasBonusA = true;
                        setScreen(103);
                        return;
                    } else if (selectedRow == 6) {
                        setScreen(131);
                        return;
                    } else if (selectedRow == 7) {
                        setScreen(120);
                        return;
                    } else if (selectedRow == 8) {
                        // Both image references are cleared and a collection requested before
                        // loading, so the old images can be released first. If loading fails, the
                        // exception is swallowed and the fields stay null.
                        try {
                            backgroundImage5 = null;
                            auxImage = null;
                            System.gc();
                            Thread.sleep(200L);
                            backgroundImage5 = Image.createImage("/0.png");
                            auxImage = Image.createImage(labels[307]);
                        } catch (Exception ex) {
                        }
                        setScreen(132);
                        // The game is persisted only on the first visit, which blinking2 records.
                        if (!blinking2) {
                            blinking2 = true;
                            persistGame(true);
                            backgroundImage2 = null;
                            return;
                        }
                        break;
                    }else if (selectedRow == 8) {
                        setScreen(120);
                        return;
                    }else if (selectedRow == 9) {
                        setScreen(119);
                        return;
                    }else if (selectedRow == 10) {
                    	difficultyIndex = 1;
                    	setScreen(124);
                    	return;
                    }
                }

                break;
            }
            case 102: {
                // The confirm path below runs when key 256 is held, or key 8192 unless gameMode is
                // 120. Otherwise only key 4096 acts, returning to gameMode.
                if (!isKeyHeld2(256) && (gameMode == 120 || !isKeyHeld2(8192))) {
                    if (isKeyHeld2(4096)) {
                        setScreen(gameMode);
                        if (gameMode == 110) {
                            if (difficultyLevel == 0) {
                                if (!hideTiles) {
                                    // Each mode saves under its own name: one per cupIndex for
                                    // cups, a single "go2006_sav" when hideTiles is set, and one
                                    // per difficulty2 for leagues.
                                    persistState(false, "cup_sav" + cupIndex);
                                } else {
                                    persistState(false, "go2006_sav");
                                    difficulty2 = ((colorChoice == 0) ? 1 : 0);
                                }
                            } else if (difficultyLevel == 1) {
                                persistState(false, "cup_sav" + cupIndex);
                            } else {
                                persistState(false, "league_sav" + difficulty2);
                            }
                        }
                        if (gameMode == 120) {
                            cameraShiftY = cameraShiftX;
                            difficulty = cupLevel;
                            persistGame(true);
                            return;
                        }
                    }
                    break;
                }
                if (gameMode == 120) {
                    cameraShiftY = cameraShiftX;
                    difficulty = cupLevel;
                    persistGame(true);
                    setScreen(gameMode);
                    return;
                }
                setScreen(103);
                // cupLevel indexes durationsMinutes, so it must stay within 0..4.
                saveIntervalMs = durationsMinutes[cupLevel] * 60 * 1000;
                if (gameType == 0) {
                    // In a gameType 0 match both bonuses depend on isFirstTurn being 0.
                    hasBonusB = hasBonusA = (isFirstTurn == 0);
                    return;
                }
                break;
            }
            case 103: {
                if (isKeyHeld2(8448)) {
                    if (hideTiles || ((gameType != 1 && gameType != 0) || !isSlotFree(boardCells[cursorRow][cursorCol]))) {
                        dirty = true;
                        if (gameType == 1 && depthLevel == 0) {
                            byte piece = boardCells[cursorRow][cursorCol];
                            if (hideTiles || !(cupIndex == 0 || cupIndex == 3)) {
                                boolean shuffled = false;
                                if (!hideTiles && cupIndex == 4 && playerChoice == 0) {
                                    shuffleLayout(false, boardSize);
                                    shuffled = true;
                                } else {
                                    shuffleLayout((boardSizeType == 0), boardSize);
                                }
                                boolean found = false;
                                // Only the first position holding piece is used. When none holds
                                // it, placeCard puts the piece into the layout instead.
                                for (int k = 0; k < boardSize; k++) {
                                    if (board2[k] == piece) {
                                    	indexes[0] = k;
                                        highlightIndex = k;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    placeCard(piece, shuffled);
                                }
                                // Positions are grouped in fours, so the group is the index
                                // shifted right by two. For example, position 13 is in group 3.
                                lastRow = highlightIndex >> 2;
                                setScreen(113);
                                return;
                            }
                            difficulty2 = 0;
                            clueCount = 3;
                            shuffleLayout((boardSizeType == 0), boardSize);
                            boolean found = false;
                            // There is no break here because the loop also fills board with
                            // 0..boardSize-1. If piece appears more than once, the last match sets
                            // highlightIndex.
                            for (int k = 0; k < boardSize; k++) {
                                board[k] = (byte) k;
                                if (board2[k] == piece) {
                                	indexes[0] = k;
                                    highlightIndex = k;
                                    found = true;
                                }
                            }
                            if (!found) {
                                placeCard(piece, false);
                            }
                            setScreen(113);
                            return;
                        }
                        if (gameType == 2 && depthLevel == 0) {
                            shuffleLayout(boardSizeType == 0, boardSize);
                        	 byte piece;
                            if (isSlotFree(piece = boardCells[cursorRow][cursorCol])) {
                                return;
                            }
                            boolean found = false;
                            for (int k = 0; k < boardSize; k++) {
                                if (board2[k] == piece) {
                                	indexes[0] = k;
                                    highlightIndex = k;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                placeCard(piece, false);
                            }
                            setScreen(113);
                        } else {
                            // buffer4 keeps the cursor for each pick: pick 0 in slots 0 and 1,
                            // pick 1 in slots 2 and 3. The back key restores from the same slots.
                            buffer4[depthLevel * 2] = cursorRow;
                            buffer4[depthLevel * 2 + 1] = cursorCol;
                            indexes[depthLevel] = boardCells[cursorRow][cursorCol];
                            if (depthLevel == 0) {
                                depthLevel++;
                                // The second pick starts on row 0, in column 1 when the first
                                // pick's value is 0 and in column 0 otherwise. Its position is
                                // stored at once so that stepping back can restore it.
                                cursorCol = ((indexes[0] == 0) ? 1 : 0);
                                cursorRow = 0;
                                buffer4[2] = cursorRow;
                                buffer4[3] = cursorCol;
                                indexes[1] = boardCells[cursorRow][cursorCol];
                                loadEntry(depthLevel, indexes[1], 0);
                            } else {
                                pageIndex = 0;
                                if (playerCaptured[0] == playerCaptured[1]) {
                                    pageIndex = 1;
                                    loadEntry(1, indexes[1], 1);
                                }
                                setScreen(104);
                            }
                        }
                    }
                } else if (isKeyHeld2(4096)) {
                    dirty = true;
                    if (depthLevel > 0) {
                        depthLevel--;
                        // Going back returns to the previous pick's stored cursor and reloads that
                        // entry. At depth 0 it leaves the screen instead.
                        cursorRow = buffer4[depthLevel * 2];
                        cursorCol = buffer4[depthLevel * 2 + 1];
                        loadEntry(depthLevel, boardCells[cursorRow][cursorCol], 0);
                    } else {
                        setScreen(confirmPending ? 101 : 102);
                    }
                }
                if (depthLevel < 2) {
                    if (isKeyHeld2(85)) {
                        dirty = true;
                        if (isKeyHeld2(4)) {
                            if (++cursorCol > maxCursorCol) {
                                cursorCol = minCursorCol;
                            }
                            // A cell holding -1 has no entry. After a horizontal move lands on
                            // one, the cursor falls back to row 0.
                            if (boardCells[cursorRow][cursorCol] == -1) {
                                cursorRow = 0;
                            }
                        } else if (isKeyHeld2(64)) {
                            if (--cursorCol < minCursorCol) {
                                cursorCol = maxCursorCol;
                            }
                            if (boardCells[cursorRow][cursorCol] == -1) {
                                cursorRow = 0;
                            }
                        } else if (isKeyHeld2(1)) {
                            if (cursorRow > 0) {
                                cursorRow--;
                            }
                        } else if (isKeyHeld2(16)) {
                            // With hideTiles set, columns 8..15 only have rows 0 and 1.
                            if (hideTiles && cursorCol >> 3 == 1) {
                            	if (cursorRow < 1) {
									cursorRow++; 
								}                          
                            } else if (cursorRow < 3) {
                                // Moving down never enters a -1 cell, and the row stays within
                                // 0..3.
                                if (boardCells[cursorRow + 1][cursorCol] != -1) {
                                    cursorRow++;
                                }
                            }
                        }
                        loadEntry(depthLevel, boardCells[cursorRow][cursorCol], 0);
                        indexes[depthLevel] = boardCells[cursorRow][cursorCol];
                        return;
                    }
                }
                break;
            }
            case 104: {
                if (isKeyHeld2(8448)) {
                    updateTeamColors();
                    // When the two colors are equal, highlightColor and moves are overwritten with
                    // fixed values.
                    if (colorCurrent == highlightColor) {
                        highlightColor = 8421504;
                        moves = 4210752;
                    }
                    if (confirmPending || flagB) {
                        gameMode2 = 0;
                        choiceIndex = randomRange(0, 1);
                        setState(6);
                        return;
                    }
                    setScreen(109);
                    return;
                }
                if (isKeyHeld2(4096)) {
                    if (gameType == 0) {
                        setScreen(flagB ? 101 : 103);
                        return;
                    } else if (gameType == 1 || gameType == 2) {
                        setScreen(116);
                        return;
                    }
                    break;
                }
                if (isKeyHeld2(68)) {
                    if (isKeyHeld2(64)) {
                        pageIndex--;
                    } else {
                        pageIndex++;
                    }
                    // pageIndex 0..3 packs two variants: pageIndex / 2 is side 0's variant and
                    // pageIndex % 2 is side 1's. For example, 2 means side 0 uses variant 1 and
                    // side 1 uses variant 0.
                    pageIndex = wrapIndex(pageIndex, 4);
                    // When gameType is 0, indexes already hold entry ids. In the cup and league
                    // modes they hold board positions, so they are translated through board2.
                    loadEntry(0, ((gameType == 0) ? indexes[0] : board2[indexes[0]]), pageIndex / 2);
                    loadEntry(1, ((gameType == 0) ? indexes[1] : board2[indexes[1]]), pageIndex % 2);
                    return;
                }
                break;
            }
            case 105: {
                if (isKeyHeld2(4096)) {
                    setScreen(busy ? 3 : 108);
                    highlightIndex2 = -1;
                    menuSubIndex = 0;
                }
                if (isKeyHeld2(16)) {
                    // scroll the visible window of rows along with the cursor
                    if (selectedRow == menuSubIndex + 10) {
                        if (menuSubIndex == 5) {
                            menuSubIndex = 0;
                        } else {
                            menuSubIndex++;
                        }
                    }
                    // There are 16 rows, and the window shows rows menuSubIndex..menuSubIndex +
                    // 10, with menuSubIndex in 0..5. At 5 the window ends on row 15, and the next
                    // step down wraps both the cursor and the window to 0.
                    selectedRow = wrapIndex(++selectedRow, 16);
                    dirty = true;
                } else if (isKeyHeld2(1)) {
                    if (selectedRow == menuSubIndex) {
                        if (menuSubIndex == 0) {
                            menuSubIndex = 5;
                        } else {
                            menuSubIndex--;
                        }
                    }
                    selectedRow = wrapIndex(--selectedRow, 16);
                    dirty = true;
                }
                if (isKeyHeld2(256)) {
                    // first press marks a row, second press on another row swaps the two
                    if (highlightIndex2 == -1) {
                        highlightIndex2 = selectedRow;
                    } else if (highlightIndex2 != selectedRow) {
                        // swapSlots receives the two distinct rows, and the mark is then cleared.
                        swapSlots(highlightIndex2, selectedRow);
                        highlightIndex2 = -1;
                    } else if (highlightIndex2 == selectedRow) {
                        highlightIndex2 = -1;
                        dirty = true;
                    }
                    dirty = true;
                }
                if (isKeyHeld2(512) && highlightIndex2 > 0) {
                    highlightIndex2 = -1;
                    dirty = true;
                    return;
                }
                break;
            }
            case 106: {
                if (isKeyHeld2(8448)) {
                    if (gameType == 0) {
                        setScreen(101);
                        // win / draw / loss counters, three bytes per entry
                        if (Contestants.home.goals > Contestants.away.goals && backupSave[3 * indexes[0]] < 255) {
                            // Counters sit at 3 * entry for a win, + 1 for a draw and + 2 for a
                            // loss. For example, entry 10 uses bytes 30, 31 and 32.
                            backupSave[3 * indexes[0]]++;
                        } else if (Contestants.home.goals == Contestants.away.goals && backupSave[3 * indexes[0] + 1] < 255) {
                            backupSave[3 * indexes[0] + 1]++;
                        } else if (backupSave[3 * indexes[0] + 2] < 255) {
                            backupSave[3 * indexes[0] + 2]++;
                        }
                    } else {
                        if (Contestants.home.goals > Contestants.away.goals) {
                            captureColor = 3;
                        } else if (Contestants.home.goals == Contestants.away.goals) {
                            captureColor = 2;
                        } else {
                            captureColor = 1;
                        }
                        // Same three-byte layout as the gameType 0 branch. captureColor 3, 2 and 1
                        // select offsets 0, 1 and 2. For entry 10 with captureColor 3, the offset
                        // is 3 * 10 + 3 - 3 = 30.
                        if (backupSave[3 * board2[indexes[0]] + 3 - captureColor] < 255) {
                            backupSave[3 * board2[indexes[0]] + 3 - captureColor]++;
                        }
                        if (gameType == 1) {
                            advanceCup();
                            clueCount++;
                            // When difficulty2 is 1, clueCount moves from 2 straight to 4 and
                            // skips stage 3. This is why the checks on screens 113 and 115 compare
                            // against 3 + difficulty2 % 2.
                            if (clueCount == 3 && difficulty2 == 1) {
                                clueCount++;
                            }
                            // The cup is saved after each result only while stages remain
                            // (clueCount below 7) and aiEnabled is false.
                            if (clueCount < 7 && !aiEnabled) {
                                persistState(true, "cup_sav" + cupIndex);
                            }
                        } else {
                            updateLeague();
                            persistState(true, "league_sav" + difficulty2);
                        }
                    }
                    if (gameType == 1) {
                        // This branch applies only to a win (captureColor 3) against an entry in
                        // the 32..55 range, which has a bit in scoreMask.
                        if (hideTiles && captureColor == 3 && board2[indexes[1]] >= 32 && board2[indexes[1]] < 56) {
                            if (isSlotFree(board2[indexes[1]])) {
                                // Entries 32..55 map to bits 0..23 of scoreMask, which starts with
                                // all 24 bits set (16777215 = 2^24 - 1). For example, entry 40
                                // clears bit 8. The entry is stored in editedPoint so screen 130
                                // can show it, and returnState sets where screen 130 goes next.
                                scoreMask &= ~(1 << board2[indexes[1]] - 32);
                                syncLockRecord(true);
                                editedPoint = board2[indexes[1]];
                                returnState = 115;
                                loadEntry(1, editedPoint, 0);
                                setScreen(130);
                            } else if (clueCount == 7) {
                                byte piece = board2[highlightIndex];
                                scoreMask &= ~(1 << piece - 32);
                                syncLockRecord(true);
                                editedPoint = piece;
                                returnState = 111;
                                loadEntry(1, editedPoint, 0);
                                setScreen(130);
                            } else {
                                setScreen(115);
                            }
                        } else {
                            setScreen(115);
                        }
                    } else if (gameType == 2) {
                        setScreen(122);
                    } else {
                        setScreen(101);
                    }
                    persistGame(true);
                    return;
                }
                break;
            }
            case 107: {
                if (isKeyHeld2(4352)) {
                    if (boardSizeIndex == 2) {
                        Contestants.home.attackShift = cursorOffsetX;
                        Contestants.home.defenceShift = cursorOffsetY;
                    } else {
                        // Subtraction binds tighter than the shift, so this is (5 - leftHandicap)
                        // * 2. leftHandicap 7 gives -4, and rateRight 3 gives (3 - 5) * 2 = -4.
                        // Preset 2 uses the fixed cursor offsets instead.
                        Contestants.home.attackShift = 5 - leftHandicap << 1;
                        Contestants.home.defenceShift = rateRight - 5 << 1;
                    }
                    setScreen(busy ? 3 : 108);
                }
                if (selectedRow == 0 && isKeyHeld2(68)) {
                    if (isKeyHeld2(4)) {
                        optionValue++;
                    } else {
                        optionValue--;
                    }
                    optionValue = wrapIndex(optionValue, maxOptionValue);
                    Contestants.home.setFormation(optionValue);
                    dirty = true;
                }
                if (selectedRow == 1) {
                    if (isKeyHeld2(4)) {
                        boardSizeIndex = wrapIndex(++boardSizeIndex, 5);
                    } else if (isKeyHeld2(64)) {
                        boardSizeIndex = wrapIndex(--boardSizeIndex, 5);
                    }
                    // presets for the two values, which always add up to 10
                    if (boardSizeIndex == 4) {
                        // Every preset keeps leftHandicap + rateRight equal to 10, from 10/0
                        // through 0/10.
                        rateRight = 0;
                        leftHandicap = 10;
                    } else if (boardSizeIndex == 3) {
                        rateRight = 3;
                        leftHandicap = 7;
                    } else if (boardSizeIndex == 2) {
                        leftHandicap = 5;
                        rateRight = 5;
                    } else if (boardSizeIndex == 1) {
                        rateRight = 7;
                        leftHandicap = 3;
                    } else if (boardSizeIndex == 0) {
                        rateRight = 10;
                        leftHandicap = 0;
                    }
                }
                if (selectedRow == 2) {
                    if (isKeyHeld2(4) && leftHandicap < 10) {
                        leftHandicap++;
                    } else if (isKeyHeld2(64) && leftHandicap > 0) {
                        leftHandicap--;
                    }
                    // Editing one value recomputes the other, so the sum stays 10 and each value
                    // stays within 0..10.
                    rateRight = 10 - leftHandicap;
                } else if (selectedRow == 3) {
                    if (isKeyHeld2(4) && rateRight < 10) {
                        rateRight++;
                    } else if (isKeyHeld2(64) && rateRight > 0) {
                        rateRight--;
                    }
                    leftHandicap = 10 - rateRight;
                }
                moveCursor(2);
                return;
            }
            case 108: {
                moveCursor(4);
                if (isKeyHeld2(8448)) {
                    if (selectedRow == 0) {
                        if (gameType != 0) {
                            choiceIndex = randomRange(0, 1);
                        }
                        gameMode2 = 0;
                        setState(6);
                        return;
                    }
                    if (selectedRow == 1) {
                        setScreen(105);
                        return;
                    }
                    if (selectedRow == 2) {
                        setScreen(107);
                        return;
                    }
                    setScreen(101);
                    return;
                }
                if (isKeyHeld2(4096)) {
                    setScreen(109);
                    return;
                }
                break;
            }
            case 109: {
                if (isKeyHeld2(8448)) {
                    setScreen(108);
                    return;
                }
                if (isKeyHeld2(4096)) {
                    setScreen(104);
                    return;
                }
                break;
            }
            case 110: {
                moveCursor(2);
                if (isKeyHeld2(4096)) {
                    setScreen(129);
                    return;
                }
                if (isKeyHeld2(8448)) {
                    if (hideTiles) {
                        if (selectedRow == 1) {
                            colorChoice = 0;
                            boardSize = 16;
                            resetBoard();
                            setScreen(102);
                            gameMode = 110;
                            flagW = false;
                            difficulty2 = ((colorChoice == 0) ? 1 : 0);
                            return;
                        }
                        if (colorChoice == 0 && clueCount > 0 || colorChoice == 1 && clueCount >= 0) {
                            setScreen(111);
                            loadEntry(0, board2[highlightIndex], 0);
                            difficulty2 = ((colorChoice == 0) ? 1 : 0);
                            return;
                        }
                        break;
                    }
                    if (gameType == 1) {
                        if (selectedRow == 1) {
                            boardSize = cupIndex == 4 ? 32 : 16;
                            resetBoard();
                            setScreen(102);
                            gameMode = 110;
                            flagW = false;
                            return;
                        }
                        if (clueCount > 0) {
                            setScreen(111);
                            loadEntry(0, board2[highlightIndex], 0);
                            return;
                        }
                        break;
                    }
                    if (selectedRow == 1) {
                        gameMode = 110;
                        // difficulty2 1 gives a 16-entry league and 0 gives a 32-entry league.
                        // This value replaces the boardSize set on screen 129 before allocateGraph
                        // runs.
                        boardSize = 32 - difficulty2 * 16;
                        allocateGraph();
                        prepareLeagueTeams();
                        prepareLeagueFixtures();
                        prepareLeagueTable();
                        setScreen(102);
                        return;
                    }
                    if (clueCount > 0) {
                        setScreen(122);
                        loadEntry(0, board2[highlightIndex], 0);
                        return;
                    }
                }
                break;
            }
            case 111: {
                if (clueCount == 0) {
                    // Stage 0 pairs adjacent slots: an even index takes the next one and an odd
                    // index the previous one, so 4 pairs with 5 and 5 with 4.
                    candidateMove = highlightIndex + ((highlightIndex % 2 == 0) ? 1 : -1);
                } else if (clueCount == 1) {
                    if (highlightIndex % 4 / 2 == 0) {
                        // Stage 1 pairs within each block of four. Positions 0 and 1 of the block
                        // take +2, and positions 2 and 3 take -2. For example, 5 (block position
                        // 1) pairs with 7, and 7 pairs back with 5.
                        candidateMove = (byte) (highlightIndex + 2);
                    } else {
                        candidateMove = (byte) (highlightIndex - 2);
                    }
                } else if (clueCount == 2) {
                    // Stage 2 mirrors the slot inside its block of four: block start + 3 -
                    // position. For example, 5 gives 4 + 3 - 1 = 6, and 6 gives 4 + 3 - 2 = 5, so
                    // the pairing is symmetric.
                    candidateMove = (byte) ((highlightIndex >> 2) * 4 + 3 - highlightIndex % 4);
                } else if (clueCount < 7) {
                    if (aiEnabled) {
                        setScreen(112);
                        return;
                    }
                    // Stages 3 to 6 look up highlightIndex in one segment of board. Stage s starts
                    // at chainOffsets[s - 3] and spans powersOfTwo[7 - s] slots, so stage 3 covers
                    // 0..15, stage 4 covers 16..23, stage 5 covers 24..27 and stage 6 covers
                    // 28..29. Each length equals the gap to the next offset, so the segments never
                    // overlap.
                    int i = 0;
                    while (i < powersOfTwo[7 - clueCount] && board[chainOffsets[clueCount - 3] + i] != highlightIndex) i++;
                    // The partner is the other half of the pair that position i sits in: an even i
                    // takes i + 1 and an odd i takes i - 1. For example, i = 6 pairs with 7 in the
                    // same segment.
                    candidateMove = board[chainOffsets[clueCount - 3] + i + ((i % 2 == 0) ? 1 : -1)];
                } else if (clueCount == 7) {
                    if (captureColor == 1) {
                        setScreen(112);
                        return;
                    }
                    setScreen(113);
                    persistGame(true);
                    return;
                }
                indexes[1] = candidateMove;
                loadEntry(1, board2[indexes[1]], 0);
                hasBonusB = hasBonusA = (clueCount > 2);
                if (clueCount == 0 || clueCount > 2) {
                    if (hideTiles || (!(cupIndex == 2 || cupIndex == 3))) {
                        setScreen(128);
                        return;
                    }
                }
                setScreen(114);
                return;
            }
            case 112: {
                if (isKeyHeld2(8448)) {
                    if (!active) {
                        active = true;
                        resetAnimation();
                    } else {
                        resetScreen();
                    }
                    return;
                }
                break;
            }
            case 113: {
                if (isKeyHeld2(8448)) {
                    if (gameType == 1) {
                        if (clueCount == 7) {
                            if (!hideTiles || colorChoice != 0) {
                                if (!active) {
                                    active = true;
                                    resetAnimation();
                                } else {
                                    saveGame();
                                }
                                return;
                            } else {
                                byte piece = board2[highlightIndex];
                                setScreen(111);
                                colorChoice = 1;
                                gameType = 1;
                                difficulty2 = 0;
                                clueCount = 0;
                                boardSize = 32;
                                resetBoard();
                                flagW = false;
                                dirty = true;
                                boolean shuffled = false;
                                if (playerChoice == 0) {
                                    shuffleLayout(false, boardSize);
                                    shuffled = true;
                                } else {
                                    shuffleLayout((boardSizeType == 0), boardSize);
                                }
                                placeCard(piece, shuffled);
                                lastRow = highlightIndex >> 2;
                                persistState(true, "go2006_sav");
                            }
                        } else if (clueCount == 3 + difficulty2 % 2) {
                            setScreen(111);
                        } else if (clueCount == 0) {
                            setScreen(111);
                        }
                    } else if (clueCount != 0) {
                        if (!active) {
                            active = true;
                            resetAnimation();
                        } else {
                            saveGame();
                        }
                        return;
                    } else {
                        setScreen(122);
                    }
                    // When active is still false, the branch clears indexTable and leaves the
                    // method.
                    if (active) {
                        break;
                    }
                    indexTable = null;
                    return;
                }
                break;
            }
            case 114: {
                if (isKeyHeld2(8448)) {
                    if (gameType == 1) {
                        if (hideTiles && colorChoice != 1 || 0 < clueCount && clueCount < 3) {
                            setScreen(116);
                        } else {
                            setScreen(116);
                        }
                        stopLoop();
                        // flagW is set once the stage counter has reached 3.
                        flagW = (clueCount >= 3);
                    } else {
                        setScreen(116);
                        if (flagU) {
                            clueCount = 0;
                            persistState(true, "league_sav" + difficulty2);
                            setScreen(101);
                            flagU = false;
                        } else {
                            findMoves();
                        }
                    }
                } else if (isKeyHeld2(4096)) {
                    setScreen(101);
                }
                if (gameType == 1) {
                    if (isKeyHeld2(4)) {
                        // The selection cycles through the groups of four: boardSize 32 gives 8
                        // groups and 16 gives 4.
                        selectedRow = wrapIndex(++selectedRow, (boardSize >> 2));
                        return;
                    }
                    if (isKeyHeld2(64)) {
                        selectedRow = wrapIndex(--selectedRow, (boardSize >> 2));
                        return;
                    }
                    break;
                }
                moveCursor(boardSize - 3);
                return;
            }
            case 115: {
                if (isKeyHeld2(8448)) {
                    if (clueCount == 3 + difficulty2 % 2 && gameType == 1) {
                        setScreen(126);
                        return;
                    }
                    setScreen((gameType == 1) ? 111 : 114);
                    return;
                }
                break;
            }
            case 116: {
                if (isKeyHeld2(4096)) {
                    setScreen(114);
                    return;
                }
                if (isKeyHeld2(8448)) {
                    setScreen(104);
                    return;
                }
                break;
            }
            case 119: {
                if (isKeyHeld2(4352)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 120: {
                if (isKeyHeld2(4096)) {
                    if (busy) {
                        setScreen(3);
                        return;
                    }
                    setScreen(101);
                    return;
                }
                break;
            }
            case 121: {
                if (isKeyHeld2(4352)) {
                    setScreen(120);
                    return;
                }
                break;
            }
            case 122: {
                // The league finishes once clueCount reaches boardSize - 1, so 15 for 16 entries
                // and 31 for 32. rankPlayers runs before endFlag is read.
                if (clueCount == boardSize - 1) {
                    rankPlayers();
                    if (endFlag == 0) {
                        setScreen(113);
                    } else {
                        setScreen(114);
                        flagU = true;
                    }
                    return;
                }
                clueCount++;
                // The first step only computes moves. Every later step ranks the players before
                // showing the results.
                if (clueCount == 1) {
                    findMoves();
                    setScreen(114);
                } else {
                    rankPlayers();
                    setScreen(115);
                }
                return;
            }
            case 124: {
    	        if (isKeyHeld2(8448)) {
    	            if (selectedRow == 0) {
    	                if (difficultyIndex == 0) {
    	                    initGame();
    	                    frameDelay = gameMode2 == 2 ? 131 : 101;
    	                    busy = false;
    	                } else {
    	                    quitGame();
    	                }
    	            } else {
    	                setScreen(busy ? 3 : 101);
    	            }
    	        }
    	        moveCursor(2);
    	        return;
    		}
            case 125: {
                if (isKeyHeld2(4352)) {
                    setScreen((lastSelectedIndex == 7) ? 120 : 101);
                    return;
                }
                break;
            }
            case 126: {
                if (isKeyHeld2(8448)) {
                    setScreen((aiEnabled ? 112 : 111));
                    return;
                }
                if (isKeyHeld2(4)) {
                    selectedRow = wrapIndex(++selectedRow, (boardSize >> 2));
                    return;
                }
                if (isKeyHeld2(64)) {
                    selectedRow = wrapIndex(--selectedRow, (boardSize >> 2));
                }
                break;
            }
            case 127: {
            	moveCursor(2);
                if (isKeyHeld2(8448)) {
                    choiceIndex = selectedRow;
                    setState(6);
                }
                if (isKeyHeld2(4096)) {
                    setScreen(flagB ? 104 : 108);
                    return;
                }
                break;
            }
            case 128: {
                if (isKeyHeld2(8448)) {
                    setScreen(114);
                    return;
                }
                break;
            }
            case 129: {
                if (isKeyHeld2(8448)) {
                    if (difficultyLevel == 0) {
                        if (selectedRow == 0) {
                            gameType = 1;
                            difficulty2 = 0;
                            cupIndex = 4;
                            clueCount = 0;
                            boardSize = 32;
                            persistState(false, "cup_sav" + cupIndex);
                        } else if (selectedRow == 1) {
                            hideTiles = true;
                            gameType = 1;
                            clueCount = 0;
                            persistState(false, "go2006_sav");
                            difficulty2 = ((colorChoice == 0) ? 1 : 0);
                        }
                    } else if (difficultyLevel == 1) {
                        gameType = 1;
                        cupIndex = selectedRow;
                        // Cups 1 and 2 set difficulty2 to 1, which makes the stage counter skip
                        // stage 3 after each result. All other cups use 0.
                        difficulty2 = ((cupIndex == 1 || cupIndex == 2) ? 1 : 0);
                        clueCount = 0;
                        persistState(false, "cup_sav" + cupIndex);
                    }else {
                        // Row 0 sets difficulty2 to 1 and row 1 sets it to 0. Each value has its
                        // own save name.
                        difficulty2 = 1 - selectedRow;
                        clueCount = 0;
                        boardSize = 32;
                        endFlag = 0;
                        allocateGraph();
                        persistState(false, "league_sav" + difficulty2);
                    }
                    setScreen(110);
                }
                if (isKeyHeld2(4096)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 130: {
                if (isKeyHeld2(8448)) {
                    // When clueCount is 7, the screen reappears once for the highlighted entry if
                    // it was not the one just shown, and only then returns to returnState.
                    if (clueCount == 7 && editedPoint != board2[highlightIndex]) {
                        scoreMask &= ~(1 << board2[highlightIndex] - 32);
                        syncLockRecord(true);
                        editedPoint = board2[highlightIndex];
                        returnState = 111;
                        loadEntry(1, editedPoint, 0);
                        return;
                    }
                    setScreen(returnState);
                    animFrame = 0;
                    return;
                }
                break;
            }
            case 131: {
                if (isKeyHeld2(8448)) {
                    if (selectedRow == 2) {
                        gameMode2 = 2;
                    } else {
                        gameMode2 = 6;
                        Contestants.mode = selectedRow;
                    }
                    choiceIndex = randomRange(0, 1);
                    setState(6);
                    return;
                }
                if (isKeyHeld2(4096)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 132: {
                if (isKeyHeld2(64)) {
                    animTick = 0;

                    // skip empty or deleted entries
                    selectedRow = wrapIndex(--selectedRow, 4);
                    // Names that are empty or "DEL" in any of the three spellings are skipped
                    // while wrapping over the four slots. At least one slot must hold another
                    // name, or the loop keeps turning.
                    while (backgroundNames[((int) selectedRow)].equals("") || backgroundNames[((int) selectedRow)].equals("DEL") || backgroundNames[((int) selectedRow)].equals("del") || backgroundNames[((int) selectedRow)].equals("Del")) {
                        selectedRow = wrapIndex(--selectedRow, 4);
                    }
                    try {
                        backgroundImage5 = null;
                        System.gc();
                        Thread.sleep(200L);
                        // The image for slot n is loaded from "/n.png". It is reloaded on every
                        // step, after the old one has been released.
                        backgroundImage5 = Image.createImage(new StringBuffer().append("/").append(selectedRow).append(".png").toString());
                    } catch (Exception ex) {
                    }
                    return;
                } else if (isKeyHeld2(4)) {
                    animTick = 0;

                    selectedRow = wrapIndex(++selectedRow, 4);
                    while (backgroundNames[((int) selectedRow)].equals("") || backgroundNames[((int) selectedRow)].equals("DEL") || backgroundNames[((int) selectedRow)].equals("del") || backgroundNames[((int) selectedRow)].equals("Del")) {
                        selectedRow = wrapIndex(++selectedRow, 4);
                    }
                    try {
                        backgroundImage5 = null;
                        System.gc();
                        Thread.sleep(200L);
                        backgroundImage5 = Image.createImage(new StringBuffer().append("/").append(selectedRow).append(".png").toString());
                    } catch (Exception ex) {
                    }
                    return;
                } else if (backgroundNames[((int) selectedRow)] != null) {
                    if (!backgroundNames[((int) selectedRow)].equals("") && isKeyHeld2(8448)) {
                        selectedLink = selectedRow;
                        setScreen(133);
                        return;
                    }
                }
                if (isKeyHeld2(4096)) {
                	try {
                		backgroundImage5 = null;
                		System.gc();
                		Thread.sleep(200L);
                		frameDelay = 101;
                		setState(5);
                	}catch(Exception ex) {
                	}
                	setScreen(101);
                	return;
                }
                break;
                
            }
            default:
                break;
        }
    }
}
