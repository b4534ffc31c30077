import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static int counter;
    public static int screenState = 1;
    private static Graphics graphics;
    private static boolean soundOn = false;
    private static final byte[] daysPerMonth = {30, 24, 37, 23, 32, 24, 29};
    private static final boolean[] activeDays = {false, true, true, true, false, true, true};
    private static int[] buffer4 = new int[4];
    public static int screenId;
    private static int playerChoice = 0;
    private static Image iconImage2;
    private static Image backImage;
    private static Image[] glyphImages = new Image[16];
    private static int gameMode = 101;
    private static int animTick;
    private static int selectedRow;
    private static int cupLevel = 1;
    private static int difficulty = 1;
    private static int[] indexes = new int[2];
    private static boolean firstRun = true;
    private static boolean gameOver = false;
    private static boolean forceRedraw = false;
    public static int[] bonusCounts = new int[5];
    public static short[][] shortTable;
    public static boolean busy = false;
    private static boolean dirty = false;
    public static int lastEvent;
    private static boolean helperEnabled = true;
    static final boolean[] flags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            true, true, true, true, false, true};
    public static int maxScore;
    public static int curScore;
    private static int heldKeys = 0;
    public static int gameMode2;
    public static int maxOptionValue = 0;
    public static int maxLevels = 10;
    public static int index0 = 0;
    public static int choiceOne = 1;
    public static int choiceTwo = 2;
    public static int choiceThree = 3;
    public static int choiceFour = 4;
    public static int choiceFive = 5;
    public static int choiceSix = 6;
    public static int choiceSeven = 7;
    public static int hitIdx = 8;
    public static int index9 = 9;
    private static String[] labels2 = new String[72];
    private static Player[] players = null;
    public static int cameraShiftX;
    public static int cameraShiftY = 0;
    public static int boardSizeType;
    private static final byte[] durationsMinutes = {3, 5, 7, 10, 20};
    private static int saveIntervalMs = 300000;
    private static byte[][] cardData = new byte[32][7];
    private static byte[] board = new byte[32];
    static final short[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256};
    private static byte[] board2 = new byte[32];
    private static int clueCount = 0;
    private static int highlightIndex = 0;
    private static byte[] moveLog = new byte[64];
    private static int lastMove = 0;
    private static byte captureColor = 0;
    private static boolean aiEnabled;
    private static int boardSize = 0;
    private static int gameType = 0;
    private static int difficulty2 = 0;
    private static int cupIndex;
    private static int scoreMask = 16777215;
    private static boolean hideTiles;
    private static int colorChoice = 0;
    static RecordStore recordStore = null;
    private static byte[] saveBuffer;
    private static byte[][] adjacency;
    private static byte[] ranking;
    private static int endFlag = 0;
    private static int savedSlot = 0;
    public static int hiScoreSlot = 0;
    private static byte[] gameSave = new byte[236];
    private static byte[] backupSave = new byte[236];
    private static byte[] seatData = new byte[14];
    private static int cheatStep;
    private static boolean cheatOn;
    private static boolean debugMenuOn;
    private static int unlockStep;
    private static boolean allTeamsUnlocked;
    private static boolean hidden;
    private static boolean resumeNeeded;

    private static void drawPlayerBoard() {
        drawBand(68, 140);
        int variant = difficulty2 % 2;
        // Variant 0 lists 8 entries a side from board 0..15, 16 px apart from y 78. Variant 1
        // lists 4 a side from board 16..23, 32 px apart from y 86.
        for (int slot = 0; slot < 8 / (1 + variant); slot++) {

            // Left

            final int y = 70 + 8 * (1 + variant) + slot * (16 + variant * 16);
            int x = 55 + variant * 10;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x555555);
            graphics.fillRect(x - 1, y - 1, 31, 12);
            drawText(graphics, labels2[board2[board[variant * 16 + slot]]], x - 11, y + 1, 1, 0, 0);
            // The entry equal to indexes[0] blinks, drawn for 5 ticks of every 10.
            if (board[variant * 16 + slot] != indexes[0]
                    || animTick % 10 < 5) {
                drawFontChar(graphics, board2[board[variant * 16 + slot]], x + 16, y);
                drawFrameBox(graphics, board2[board[variant * 16 + slot]], x + 16, y);
            }

            // Right

            int rightX = 271 - variant * 10;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x555555);
            graphics.fillRect(rightX - 30, y - 1, 31, 12);
            drawText(graphics, labels2[board2[board[variant * 16 + slot + 8 / (1 + variant)]]], rightX - 10, y + 1, 1,
                    0, 0);
            if (board[variant * 16 + slot + 8 / (1 + variant)] != indexes[0]
                    || animTick % 10 < 5) {
                drawFontChar(graphics, board2[board[variant * 16 + slot + 8 / (1 + variant)]], rightX - 30, y);
                drawFrameBox(graphics, board2[board[variant * 16 + slot + 8 / (1 + variant)]], rightX - 30, y);
            }
        }

        // Grid

        graphics.setClip(0, 0, 320, 240);
        for (int level = 4; level > 0; level--) { // Levels
            // With difficulty2 1 there is no first round, matching the 4-per-side list.
            if (difficulty2 == 1 && level == 4)
                continue;

            // 2 << level - 1 parses as 2 << (level - 1), so a level has 2^level stubs: 16, 8, 4
            // and 2 for levels 4 to 1.
            for (int k = 0; k < (2 << level - 1); k++) {
                final int sign = (k % 4 > 1 ? -1 : 1);
                final int side = k % 2;
                final int dir = side * 2 - 1;

                // A stub lights once clueCount passes 6 - level: after 3 rounds for level 4, after
                // 6 for level 1. board holds the bracket by round at 0..15, 16..23, 24..27 and
                // 28..29. This stub's entry sits at 0, 16 or 24, plus side times half that round's
                // size, plus k / 2.
                if (clueCount > 6 - level) {
                    if (level == 1) {
                        if (board[28 + side] == indexes[0])
                            graphics.setColor(0xFF3000);
                        else
                            graphics.setColor(0xFFFF00);
                    } else if (board[(4 - level) * (10 - 2 * (4 - level)) * 2
                            + side * powersOfTwo[level - 1] + k / 2] == indexes[0])
                        graphics.setColor(0xFF3000);
                    else
                        graphics.setColor(0xFFFF00);
                } else
                    graphics.setColor(0x336666);

                // offA is this stub's y offset and offB its parent's. At level 4, k / 2 steps by
                // 16 px to match the slot rows. At level 3 the rows start 8 px lower and step by
                // 32.
                int offA = 8 * (powersOfTwo[4 - level] - 1)
                        + (k / 2) * powersOfTwo[4 + (4 - level)];
                int offB = 8 * (powersOfTwo[4 - (level - 1)] - 1)
                        + ((k / 2) / 2) * powersOfTwo[4 + (4 - (level - 1))];

                for (int j = 0; j < 2; j++)
                    graphics.drawLine(55 + 216 * side - 35 * dir
                                    - 10 * (4 - level) * dir + 1 * dir, 82
                                    + offA + j * sign, 55 + 216 * side - 35 * dir
                                    - 10 * (4 - level + 1) * dir,
                            82 + offA + j * sign);
                if (level == 1)
                    continue;

                // The vertical link is lit only when the entry one round on equals this stub's
                // entry, so only an entry that advanced is lit. Level 3 compares 16..23 with
                // 24..27.
                if (board[16 + (4 - level) * (10 - 2 * (4 - level)) + side * powersOfTwo[level - 2]
                        + (k / 2) / 2] == board[
                        (4 - level) * (10 - 2 * (4 - level)) * 2 + side * powersOfTwo[level - 1] + k
                                / 2]
                        && clueCount > 6 - level + 1) {
                    if (board[16 + (4 - level) * (10 - 2 * (4 - level))
                            + side * powersOfTwo[level - 2] + (k / 2) / 2] == indexes[0])
                        graphics.setColor(0xFF3000);
                    else
                        graphics.setColor(0xFFFF00);
                } else
                    graphics.setColor(0x336666);

                for (int j = 0; j < 2; j++)
                    graphics.drawLine(55 + 216 * side - 35 * dir - 10 * (4 - level + 1)
                            * dir + j * dir, 82 + offA, 55 + 216 * side - 35
                            * dir - 10 * (4 - level + 1) * dir + j * dir, 82
                            + offB);
            }
        }

        int col = hideTiles ? 4 : cupIndex;

        // The clip shows one 20-px frame of backImage, and shifting by col * 20 picks it. For
        // example, col 2 draws the image from x 115.
        graphics.setClip(155, 87, 20, 22);
        graphics.drawImage(backImage, 155 - col * 20, 87, 0);
    }

    private static void syncLockRecord(boolean save) {
        try {
            // This uses one byte per bit of the 24-bit scoreMask. 16777215 is 2^24 - 1, so all 24
            // bits start set.
            byte[] bits = new byte[24];
            recordStore = RecordStore.openRecordStore("lockinfo", true);

            if (save) {
                for (int bit = 0; bit < bits.length; bit++)
                    if ((scoreMask & 1 << bit) != 0)
                        bits[bit] = 1;
                    else
                        bits[bit] = 0;
                // Record id 1 is the id of the first record added to a new store.
                recordStore.setRecord(1, bits, 0, bits.length);
            } else if (recordStore.getNumRecords() > 0) {
                // The read comes before scoreMask is cleared, so a failed read keeps the old mask.
                recordStore.getRecord(1, bits, 0);
                scoreMask = 0;
                for (int bit = 0; bit < bits.length; bit++)
                    if (bits[bit] == 1)
                        scoreMask |= 1 << bit;
            } else {
                // With no record yet, the current mask becomes the first record.
                for (int bit = 0; bit < bits.length; bit++)
                    if ((scoreMask & 1 << bit) != 0)
                        bits[bit] = 1;
                    else
                        bits[bit] = 0;
                recordStore.addRecord(bits, 0, bits.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    private static boolean isSlotFree(int slot) {
        // Only slots 32..55 map to bits, with slot 40 testing bit 8. Any other slot gives false.
        if (slot >= 32 && slot < 56 && (scoreMask & 1 << slot - 32) != 0)
            return true;
        return false;
    }

    /**
     * The layout is: 0 clueCount, 1 highlightIndex, 2 boardSize, 3..226 cardData as 32 rows of 7,
     * 227..258 board, 259..322 moveLog, 323 cupLevel, 324 cameraShiftX, 325..356 board2, 357
     * aiEnabled, 358 captureColor. From 359 come the adjacency bytes for gameType 2, and at 359
     * and 360 the two hideTiles bytes. Every value is narrowed to a byte and must fit -128..127.
     */
    private static void packSaveState() {
        saveBuffer[0] = (byte) clueCount;
        saveBuffer[1] = (byte) highlightIndex;
        saveBuffer[2] = (byte) boardSize;
        for (int i = 0; i < 32; i++)
            System.arraycopy(cardData[i], 0, saveBuffer, 3 + i * 7, 7);
        System.arraycopy(board, 0, saveBuffer, 227, 32);
        System.arraycopy(moveLog, 0, saveBuffer, 259, 64);
        saveBuffer[323] = (byte) cupLevel;
        saveBuffer[324] = (byte) cameraShiftX;
        for (int i = 0; i < 32; i++)
            saveBuffer[325 + i] = board2[i];
        if (aiEnabled)
            saveBuffer[357] = 1;
        else
            saveBuffer[357] = 0;
        saveBuffer[358] = captureColor;
        if (gameType == 2) {
            for (int i = 0; i < boardSize; i++)
                System.arraycopy(adjacency[i], 0, saveBuffer, 359 + i * boardSize,
                        boardSize);
        }
        if (hideTiles) {
            saveBuffer[359] = (byte) colorChoice;
            saveBuffer[360] = (byte) playerChoice;
        }
    }

    private static void unpackSaveState() {
        clueCount = saveBuffer[0];
        // indexes[0] is restored together with highlightIndex.
        indexes[0] = highlightIndex = saveBuffer[1];
        boardSize = saveBuffer[2];
        for (int i = 0; i < 32; i++)
            System.arraycopy(saveBuffer, 3 + i * 7, cardData[i], 0, 7);
        System.arraycopy(saveBuffer, 227, board, 0, 32);
        System.arraycopy(saveBuffer, 259, moveLog, 0, 64);
        cupLevel = saveBuffer[323];
        // cupLevel indexes durationsMinutes, so it must be 0..4. Level 1 gives 5 * 60 * 1000 =
        // 300000 ms. An index outside that range throws here, and the catch in persistState ends
        // the load with earlier fields already replaced.
        saveIntervalMs = durationsMinutes[cupLevel] * 60 * 1000;
        cameraShiftX = saveBuffer[324];
        for (int i = 0; i < 32; i++)
            board2[i] = saveBuffer[325 + i];
        aiEnabled = (saveBuffer[357] == 1);
        captureColor = saveBuffer[358];
        if (gameType == 2) {
            // boardSize was just read, so the arrays are reallocated before the copy.
            allocateGraph();
            for (int i = 0; i < boardSize; i++)
                System.arraycopy(saveBuffer, 359 + i * boardSize, adjacency[i], 0,
                        boardSize);
        }
        if (hideTiles) {
            colorChoice = saveBuffer[359];
            playerChoice = saveBuffer[360];
        }
    }

    private static void persistState(boolean save, String name) {
        try {
            // Buffer sizes: 359 bytes stop at captureColor for gameType 1. 1383 = 359 + 32 * 32
            // leaves room for a 32 x 32 table. hideTiles uses its own store and 361 bytes.
            if (hideTiles)
                name = "go2006_sav";
            else if (gameType == 1) {
                saveBuffer = new byte[359];
            } else
                saveBuffer = new byte[1359 + 24];
            if (hideTiles)
                saveBuffer = new byte[361];
            recordStore = RecordStore.openRecordStore(name, true);
            if (save) {
                packSaveState();
                recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                unpackSaveState();
            } else {
                // On a first load, the current state is written instead of read.
                packSaveState();
                recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
            }
            recordStore.closeRecordStore();
            // saveBuffer exists only inside this call, so pack and unpack depend on it.
            saveBuffer = null;
        } catch (Exception ex) {
        }
    }

    private static void allocateGraph() {
        adjacency = new byte[boardSize][boardSize];
        ranking = new byte[boardSize];
    }

    private static void clearStats() {
        clueCount = 0;
        for (int i = 0; i < boardSize; i++)
            for (int j = 0; j < 7; j++)
                cardData[i][j] = 0;
    }

    private static void initOrder() {
        for (int i = 0; i < boardSize; i++)
            board2[i] = (byte) i;
    }

    // Fills adjacency[row][col] with the round in which row meets col, avoiding clashes within a column.
    private static void buildAdjacency() {
        for (int row = 0; row < boardSize; row++)
            for (int col = 0; col < boardSize; col++)
                adjacency[row][col] = 0;

        // Row 0 meets each col in round col, so rounds run 1..boardSize-1. Only cells with col >
        // row are ever filled; the diagonal and lower half stay 0.
        for (byte start = 1; start < boardSize; start++)
            adjacency[0][start] = start;

        for (byte start = 1; start < boardSize - 1; start++) {
            for (int col = start + 1; col < boardSize; col++) {
                // This starts from the round the row above used for this col, plus one. It wraps
                // back into 1..boardSize-1 and bumps while an earlier row already meets start in
                // that round. With boardSize 4 the rounds are 1: 0-1 and 2-3, 2: 0-2 and 1-3, 3:
                // 0-3 and 1-2.
                byte value = (byte) (adjacency[start - 1][col] + 1);
                int done = 0;
                while (done == 0) {
                    // The wrap is only checked at the top of the loop, so a value bumped to
                    // boardSize by a clash returns to 1 on the next pass.
                    if (value > boardSize - 1)
                        value -= boardSize - 1;
                    int clash = 0;
                    for (int k = 0; k < start; k++) {
                        if (adjacency[k][start] == value) {
                            clash = 1;
                            value++;
                            break;
                        }
                    }
                    if (clash == 0)
                        done = 1;
                }
                adjacency[start][col] = value;
            }
        }
    }

    private static void findMoves() {
        // Only the first boardSize * 2 bytes are reset. Each match uses 4 bytes, row then col, so
        // boardSize / 2 matches end at byte 2 * boardSize - 3.
        for (int i = 0; i < boardSize * 2; i++)
            moveLog[i] = -1;

        int found = 0;
        for (byte row = 0; row < boardSize; row++) {
            for (byte col = 0; col < boardSize; col++) {
                // With clueCount 0 every cell on the diagonal and lower half would match, not just
                // one round.
                if (adjacency[row][col] == clueCount) {
                    moveLog[4 * found] = row;
                    moveLog[4 * found + 1] = col;
                    // indexes[1] becomes the opponent of indexes[0] this round.
                    if (moveLog[found * 4] == indexes[0])
                        indexes[1] = moveLog[found * 4 + 1];
                    else if (moveLog[found * 4 + 1] == indexes[0])
                        indexes[1] = moveLog[found * 4];
                    found++;
                }
            }
        }

        syncLockRecordEntry(1, board2[indexes[1]], 0);
    }

    private static void countStats() {
        lastMove = 0;
        for (int row = 0; row < boardSize; row++) {
            for (int col = 0; col < boardSize; col++) {
                if (adjacency[row][col] != clueCount)
                    continue;
                byte resolved = resolvePair(row, col);
                // resolved 3 gives row the win and 2 a draw for both; any other value gives col
                // the win. Column 1 collects points, 3 per win and 1 per draw. With resolved 3,
                // row's column 2 and col's column 4 rise; with 1, the reverse.
                cardData[row][5 - resolved]++;
                cardData[col][1 + resolved]++;

                if (resolved == 3)
                    cardData[row][1] += 3;
                else if (resolved == 2) {
                    cardData[row][1]++;
                    cardData[col][1]++;
                } else
                    cardData[col][1] += 3;
            }
        }
        lastMove = lastMove;
    }

    /**
     * Sorts by points in column 1, highest first, breaking ties by the higher big-endian short
     * from bytes 5 and 6. Points are signed bytes, so a total above 127 wraps negative and sorts
     * last.
     */
    private static void rankPlayers() {
        byte[] scores = new byte[boardSize];
        short[] keys = new short[boardSize];

        for (int i = 0; i < boardSize; i++) {
            ranking[i] = (byte) i;
            scores[i] = cardData[i][1];
            keys[i] = readShortBE(cardData[i], 5);
        }

        for (int i = 0; i < boardSize; i++) {
            for (int j = i + 1; j < boardSize; j++) {
                if (scores[i] < scores[j]
                        || (scores[i] == scores[j] && keys[i] < keys[j])) {
                    short swapScore = (short) scores[i];
                    scores[i] = scores[j];
                    scores[j] = (byte) swapScore;
                    short swapRank = (short) ranking[i];
                    ranking[i] = ranking[j];
                    ranking[j] = (byte) swapRank;
                    short swapKey = keys[i];
                    keys[i] = keys[j];
                    keys[j] = swapKey;
                }
            }
        }

        // endFlag becomes the 0-based place of indexes[0].
        for (int i = 0; i < boardSize; i++)
            if (ranking[i] == indexes[0])
                endFlag = i;
    }

    /**
     * The 236-byte record holds 0..215 backupSave, 216 savedSlot, 217..230 seatData as 7 pairs and
     * 231 hiScoreSlot. Bytes 232..235 hold helper, cameraShiftY, difficulty and sound.
     */
    private static void packGameData() {
        // gameMode 120 keeps the progress bytes already in gameSave and refreshes only the
        // settings.
        if (gameMode != 120) {
            for (int i = 0; i < 216; i++)
                gameSave[i] = backupSave[i];
            gameSave[216] = (byte) savedSlot;
            System.arraycopy(seatData, 0, gameSave, 217, 7 * 2);
            gameSave[231] = (byte) hiScoreSlot;
        }

        gameSave[232] = (byte) (helperEnabled ? 1 : 0);
        gameSave[233] = (byte) cameraShiftY;
        gameSave[234] = (byte) difficulty;
        gameSave[235] = (byte) (soundOn ? 1 : 0);
    }

    private static void unpackGameData() {
        for (int i = 0; i < 216; i++)
            backupSave[i] = gameSave[i];
        savedSlot = gameSave[216];
        System.arraycopy(gameSave, 217, seatData, 0, 7 * 2);
        hiScoreSlot = gameSave[231];
        helperEnabled = (gameSave[232] == 1);
        cameraShiftY = gameSave[233];
        difficulty = gameSave[234];
        soundOn = (gameSave[235] == 1);
    }

    private static void persistGame(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packGameData();
                recordStore.setRecord(1, gameSave, 0, gameSave.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                // On a new store, the first load writes the current values as record 1.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, gameSave, 0);
                    unpackGameData();
                } else {
                    packGameData();
                    recordStore.addRecord(gameSave, 0, gameSave.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    private static void clearCache() {
        // seatData has 7 pairs, so index must be 0..6. hideTiles uses 4, gameType 1 uses cupIndex,
        // and the rest use 5 or 6 by difficulty2.
        int index = hideTiles ? 4 : (gameType == 1 ? cupIndex : 5 + difficulty2);
        // Each pair is a set flag plus the board2 entry of indexes[0], and it is saved at once.
        seatData[index * 2] = 1;
        seatData[index * 2 + 1] = board2[indexes[0]];
        savedSlot = index;

        persistGame(true);
    }

    // A four-key sequence turns cheat mode on.
    private static void updateCheatCode() {
        if (!cheatOn) {
            // Progress resets when animTick is 1. A matching key advances one step; any other key
            // starts over.
            if (animTick == 1)
                cheatStep = 0;

            if ((cheatStep == 0 && isKeyHeld2(1024))
                    || (cheatStep == 1 && isKeyHeld2(64))
                    || (cheatStep == 2 && isKeyHeld2(128))
                    || (cheatStep == 3 && isKeyHeld2(32))) {
                cheatStep++;
            } else if (isAnyKeyPressed())
                cheatStep = 0;

            if (cheatStep == 4)
                cheatOn = true;
        }

        // Once cheat mode is on, the sequence is no longer read and the banner is drawn every
        // call.
        if (cheatOn) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.drawString("Cheat mode enabled", 0, 0, 0);
        }
    }

    private static void updateDebugMenu() {
        // The menu runs only with Match.mode 0 and gameMode2 not 2, and key 2048 toggles it.
        if (Match.mode != 0)
            return;
        if (gameMode2 == 2)
            return;

        if (isKeyHeld2(2048))
            debugMenuOn = !debugMenuOn;

        if (debugMenuOn) {
            fillScreen(0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("*: back", 0, 0, 0);
            graphics.drawString("1: power cut", 0, 15, 0);
            graphics.drawString("2: forza milan", 0, 15 * 2, 0);
            graphics.drawString("3: qiao inter", 0, 15 * 3, 0);

            // Each action closes the menu and returns, so it fires once.
            if (isKeyHeld2(128)) {
                lastEvent = 4;
                nextPhase();
                debugMenuOn = false;
                return;
            } else if (isKeyHeld2(1)) {
                Match.showEvent(103, 1, 0, 0xF00);
                Match.teams[0].goals++;
                drawScoreBoard();
                queueRecord(0);
                Match.phase = 2;
                Match.phaseChanged = true;
                debugMenuOn = false;
                return;
            } else if (isKeyHeld2(2)) {
                Match.showEvent(1, 0, 0, 0xF00);
                Match.teams[1].goals++;
                drawScoreBoard();
                queueRecord(1);
                Match.phase = 2;
                Match.phaseChanged = true;
                debugMenuOn = false;
                return;
            }
        }
    }

    // A four-key sequence clears every lock bit and saves it.
    private static void updateTeamUnlock() {
        if (!allTeamsUnlocked) {
            if (animTick == 1)
                unlockStep = 0;

            if ((unlockStep == 0 && isKeyHeld2(1024))
                    || (unlockStep == 1 && isKeyHeld2(128))
                    || (unlockStep == 2 && isKeyHeld2(2))
                    || (unlockStep == 3 && isKeyHeld2(1024))) {
                unlockStep++;
            } else if (isAnyKeyPressed())
                unlockStep = 0;

            if (unlockStep == 4) {
                allTeamsUnlocked = true;
                // Clearing scoreMask clears all 24 bits, so isSlotFree is false for every slot.
                // The mask is written at once so it survives a restart.
                scoreMask = 0;
                syncLockRecord(true);
            }
        }

        if (allTeamsUnlocked) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.drawString("All team unlocked!", 0, 0, 0);
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. heldKeys is cleared so no key stays down
     * on return.
     */
    protected final void hideNotify() {
        stopSounds();
        forceRedraw = true;
        hidden = true;
        resumeNeeded = true;
        heldKeys = 0;
        if (screenState == 4) {
            setState(2);
            setScreen(3);
            busy = true;
        } else if (screenState == 2 && screenId == 50)
            setScreen(52);
        // stopPlayers may throw, and hiding must not fail on that.
        try {
            stopPlayers();
        } catch (Exception ex) {
        }
    }

    protected final void showNotify() {
        // Sounds reload only if players was released.
        if (players == null)
            loadSounds();
        hidden = false;
        resumeNeeded = true;
        dirty = true;
        // Returning in state 5 after the first run sets gameOver.
        if (screenState == 5 && !firstRun)
            gameOver = true;
        if (screenState == 2 && (screenId == 124 || screenId == 53) && selectedRow == 0
                || screenState == 9)
            selectedRow = 1;
    }
}
