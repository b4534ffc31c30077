import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public static int selectedIndex;

    // --- Game loop / state ---
    public static long tickCount = 0L;
    public static int screenState = 1;
    private static Graphics graphics;

    private static final boolean[] activeDays = {false, true, true, true, false, true, true};

    static int[] colorTable;
    static int[] indexTable;
    static int[][] gridTable;
    public static byte[][] boardCells;

    public static int screenId;

    public static int frameDelay = 0x65;

    public static int level = 0;

    private static Image backgroundImage1;
    private static Image backgroundImage2;
    private static Image backgroundImage3;

    private static Image[] glyphImages = new Image[16];

    private static boolean flagU = false;

    static boolean narrowMode;

    private static boolean flagV = false;
    public static boolean boardChanged = false;

    private static boolean flagW = false;
    private static final String appVersion = ((MIDlet) GloftRS06.instance).getAppProperty("MIDlet-Version");

    static byte[][][] mapLayers;
    public static byte flagByte = 0;

    public static short[][] shortTable;

    private static boolean flagB = false;
    private static boolean confirmPending = false;
    public static int optionValue = 0;
    public static int playerIndexC = 0;

    // --- Font ---
    private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int lastEvent;
    public static int minutes;
    public static int seconds;

    private static RandomSource rng;

    static short[] cellOrder = new short[1400];

    static Image[] animFrames;

    public static int barX = 7;
    public static int barY2 = 195;
    public static int dirtyFlag;
    public static int pendingFlag;

    // --- Input edge detection ---
    private static long lastPressTime[] = new long[14];
    private static long pressDuration[] = new long[14];

    private static int heldKeys = 0;
    private static int keysPressed = 0;
    private static int keysReleased = 0;

    public static int rounds;

    private static final int radarCenterX = 169 + GameCanvas.screenOffsetX;

    public static int colorCurrent = 0;
    public static int highlightColor = 0;
    public static int moves = 0;
    // --- Radar ---
    private static boolean radarBlink;
    private static Random random = new Random();

    public static int formCount = 0;
    public static byte[] formData;

    public static short[][] counters = new short[2][GameCanvas.counterCount];

    private static byte[] commandBuffer = new byte[500];

    // --- Unit database ---
    static byte[] cardValues;
    private static String[] labels2 = new String[72];
    static String[] hintTexts = new String[2];
    public static String[][] itemNames = new String[2][16];
    public static String[] unitNames = new String[11];
    public static byte[][] scoreData = new byte[2][4];
    public static byte[] tableData = new byte[320];
    private static byte[] playerCaptured = new byte[2];

    private static Player[] players = null;
    private static byte[][] cardData = new byte[32][7];
    private static byte[] board2 = new byte[32];
    private static int boardSize = 0;

    /**
     * Only the first key of a chord is recorded; while any key is held, further presses are
     * ignored. The gap since this key's previous press is stored before lastPressTime is
     * overwritten.
     */
    protected final void keyPressed(int keyCode) {
        int keyAction = keyToAction(keyCode);
        if (heldKeys == 0) {
            heldKeys = keyAction;
            int counterIndex = GameCanvas.floorLog2(keyAction);
            GameCanvas.pressDuration[counterIndex] = GameCanvas.tickCount - GameCanvas.lastPressTime[counterIndex];
            GameCanvas.lastPressTime[counterIndex] = GameCanvas.tickCount;
            return;
        }
    }

    protected final void keyReleased(int keyCode) {
        int keyAction = keyToAction(keyCode);
        heldKeys &= ~keyAction;
    }

    public static final boolean isKeyHeld(int keyMask) {
        if ((GameCanvas.heldKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isKeyHeld2(int keyMask) {
        // In screenState 2, every matching call made while keysPressed holds bit 8, 12 or 13
        // (0x3100) calls playSound(10).
        if (GameCanvas.screenState == 2 && (GameCanvas.keysPressed & keyMask) != 0 && (GameCanvas.keysPressed & 0x3100) != 0) {
            playSound(10);
        }
        if ((GameCanvas.keysPressed & keyMask) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isKeyReleased(int keyMask) {
        if ((GameCanvas.keysReleased & keyMask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Despite the name, this is a double-press test. It is true only when the key is newly pressed
     * and its previous press came less than 12 ticks earlier for mask 256, or less than 5 ticks
     * for other keys. Pass a single bit, because floorLog2 keeps only the highest one.
     */
    public static final boolean isKeyRepeated(int keyMask) {
        if (!isKeyHeld2(keyMask)) {
            return false;
        }
        int counterIndex = GameCanvas.floorLog2(keyMask);
        if (keyMask == 256) {
            if (GameCanvas.pressDuration[counterIndex] < 12L) {
                return true;
            }
        } else {
            if (GameCanvas.pressDuration[counterIndex] < 5L) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isAnyKeyPressed() {
        // Bits 12 and 13 are left out, so their keys never count as any key.
        return isKeyHeld2(1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024 | 2048);
    }

    // Maps a device key code to the game's key bitmask
    private static int keyToAction(int keyCode) {
        // Each result is a single bit from 0 to 13, so floorLog2 turns it into an index for the
        // 14-entry timing arrays. Bits 0 to 7 go clockwise around the digit keypad from 2 (2, 3,
        // 6, 9, 8, 7, 4, 1). Bit 8 is shared by 5 and the codes -20, -5 and 20. Lower-case ASCII
        // letters repeat digit actions, and unmapped codes give 0.
        switch (keyCode) {
            case -22:
            case -6:
            case 22:
                return 1 << 13;
            case -21:
            case -7:
            case 21:
                return 1 << 12;
            case -20:
            case -5:
            case 20:
                return 1 << 8;
            case -4:
            case 54:
            case 104:
                return 1 << 2;
            case -3:
            case 52:
            case 102:
                return 1 << 6;
            case -2:
            case 56:
            case 98:
                return 1 << 4;
            case -1:
            case 50:
            case 116:
                return 1;
            case 35:
            case 106:
                return 1 << 9;
            case 42:
            case 117:
                return 1 << 11;
            case 48:
            case 109:
                return 1 << 10;
            case 49:
            case 114:
                return 1 << 7;
            case 51:
            case 121:
                return 1 << 1;
            case 53:
            case 103:
                return 1 << 8;
            case 55:
            case 118:
                return 1 << 5;
            case 57:
            case 110:
                return 1 << 3;
        }
        return 0;
    }

    public static final void updateTeamColors() {
        // Captures -1 and -2 have no palette entry and become white. moves holds the darker second
        // colour, which outlines both teams' dots.
        int i1 = 0;
        colorCurrent = playerCaptured[0] != -1 && playerCaptured[0] != -2
                ? Assets.paletteTable[playerCaptured[0]][4] : 0xFFFFFF;
        highlightColor = playerCaptured[1] != -1 && playerCaptured[1] != -2
                ? Assets.paletteTable[playerCaptured[1]][4] : 0xFFFFFF;
        moves = toBaseColor(highlightColor);
    }

    // Darker shade: each channel above 128 is lowered by 128, the others become 0
    public static final int toBaseColor(int color) {
        // Example: 0xFFC080 becomes 0x7F4000; a channel of exactly 128 also becomes 0. Alpha is
        // dropped.
        int i2 = 0;
        int redPart;
        int greenPart;
        if ((redPart = color >> 16 & 0xFF) > 128) {
            greenPart = redPart - 128;
        } else {
            greenPart = 0;
        }
        int greenValue;
        int blueValue;
        if ((greenValue = color >> 8 & 0xFF) > 128) {
            blueValue = greenValue - 128;
        } else {
            blueValue = 0;
        }
        int blueRaw;
        int blueBase;
        if ((blueRaw = color & 0xFF) > 128) {
            blueBase = blueRaw - 128;
        } else {
            blueBase = 0;
        }
        return greenPart << 16 | blueValue << 8 | blueBase;
    }

    /**
     * Positions have 8 fraction bits. >>8 then /10 gives radar pixels, so positionX 25600 lands 10
     * px right of centre. Row 201 is the middle of the frame. The second team is drawn first, so
     * the first team's dots cover it.
     */
    private static void drawRadar() {
        // frame
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, 0, 320, 240);
        graphics.drawRect(radarCenterX - 52, 168, 105, 67);

        // centre line
        graphics.drawLine(radarCenterX, 168, radarCenterX, 168 + 67 - 1);
        // areas at both ends
        graphics.drawRect(radarCenterX - 52, 183, 18 - 1, 38 - 1);
        graphics.drawRect(radarCenterX + 52 - 17, 183, 18 - 1, 38 - 1);
        // centre circle
        graphics.drawArc(radarCenterX - 10, 191, 21 - 1, 21 - 1, 0, 360);

        // second team's dots
        for (int i1 = 0; i1 < 11; i1++) {
            RandomSource sprite;
            if ((sprite = Contestants.player2.sprites[i1]) != null) {
                int dotX = radarCenterX + (sprite.positionX >> 8) / 10 - 1;
                int dotY = 201 + (sprite.positionY >> 8) / 10 - 1;
                graphics.setColor(moves);
                graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
                graphics.setColor(highlightColor);
                graphics.fillRect(dotX, dotY, 2, 2);
            }
        }

        // first team's dots
        for (int i1 = 0; i1 < 11; i1++) {
            RandomSource sprite;
            if ((sprite = Contestants.player1.sprites[i1]) != null) {
                int dotX = radarCenterX + (sprite.positionX >> 8) / 10 - 1;
                int dotY = 201 + (sprite.positionY >> 8) / 10 - 1;
                graphics.setColor(moves);
                graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
                graphics.setColor(colorCurrent);
                graphics.fillRect(dotX, dotY, 2, 2);
            }
        }

        // focused sprite, blinking between two colours
        if (radarBlink) {
            radarBlink = false;
            graphics.setColor(16768134);
        } else {
            radarBlink = true;
            graphics.setColor(15310398);
        }
        RandomSource focus = RandomSource.focusSprite;
        int focusX = radarCenterX + (focus.positionX >> 8) / 10 - 1;
        int focusY = 201 + (focus.positionY >> 8) / 10 - 1;
        graphics.fillRect(focusX, focusY, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(focusX - 1, focusY - 1, 5, 5);

        // active player dot
        if (Contestants.activePlayer != null) {
            if (radarBlink) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            int activeX = radarCenterX + (Contestants.activePlayer.positionX >> 8) / 10 - 1;
            int activeY = 201 + (Contestants.activePlayer.positionY >> 8) / 10 - 1;
            graphics.fillRect(activeX, activeY, 4, 4);
            graphics.setColor(20172);
            graphics.drawRect(activeX - 1, activeY - 1, 5, 5);
        }
    }

    /**
     * Bytes are masked because Java bytes sign-extend.
     */
    public static final int readIntBE(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8 | bytes[offset + 3] & 0xFF;
    }

    /**
     * The result is signed, so offsets read with this must stay below 0x8000.
     */
    public static final short readShortBE(byte[] bytes, int offset) {
        return (short) ((bytes[offset] & 0xFF) << 8 | bytes[offset + 1] & 0xFF);
    }

    public static final int readIntLE(byte[] bytes, int offset) {
        return (bytes[offset + 3] & 0xFF) << 24 | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 1] & 0xFF) << 8 | bytes[offset] & 0xFF;
    }

    /**
     * Widens 0xRGB to opaque 0xFFRRGGBB by repeating each nibble, so 0xF80 becomes 0xFFFF8800.
     * Zero gives 0, which is transparent rather than black.
     */
    public static final int expandColor12(short color12) {
        if (color12 == 0) {
            return 0;
        }
        return 0xFF000000 + ((color12 & 0xF00) << 12) + ((color12 & 0xF00) << 8)
                + ((color12 & 0xF0) << 8) + ((color12 & 0xF0) << 4)
                + ((color12 & 0xF) << 4) + (color12 & 0xF);
    }

    // Index of the highest set bit
    public static final int floorLog2(int value) {
        // Binary search in 16, 8, 4, 2 and 1 bit steps; 4096 gives 12. Zero and negative inputs
        // give 0.
        int log;
        int threshold;
        if (value >= 0x10000) {
            log = 16;
            threshold = 0x1000000;
        } else {
            log = 0;
            threshold = 0x100;
        }
        int step1;
        if (value >= threshold) {
            log += 8;
            step1 = threshold << 4;
        } else {
            step1 = threshold >> 4;
        }
        int step2;
        if (value >= step1) {
            log += 4;
            step2 = step1 << 2;
        } else {
            step2 = step1 >> 2;
        }
        int step3;
        if (value >= step2) {
            log += 2;
            step3 = step2 << 1;
        } else {
            step3 = step2 >> 1;
        }
        if (value >= step3) {
            log++;
        }
        return log;
    }

    public static final int clamp(int value, int low, int high) {
        if (value > high) {
            return high;
        }
        if (value < low) {
            return low;
        }
        return value;
    }

    /**
     * Both ends are inclusive and may come in either order.
     */
    public static final int randomRange(int low, int high) {
        if (high == low) {
            return low;
        }
        if (high < low) {
            int swap = low;
            low = high;
            high = swap;
        }
        return Math.abs(random.nextInt()) % (high - low + 1) + low;
    }

    /**
     * Estimates larger + 3/8 of smaller using shifts. For (300, 400) it gives 700 - 150 - 75 + 37
     * = 512 against 500; the error stays within about 7 percent.
     */
    public static final int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }

        int smaller;
        if (dx > dy) {
            smaller = dy;
        } else {
            smaller = dx;
        }
        return dx + dy - (smaller >> 1) - (smaller >> 2) + (smaller >> 3);
    }

    /**
     * Inputs and result are fixed point with 8 fraction bits. (dx >> 8) * dx is about dx²/256, and
     * isqrt roots its argument times 256. Example: 768 and 1024 (3 and 4 units) sum to 6400,
     * giving 1280 (5 units). The sum must fit in an int.
     */
    public static final int distance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        return isqrt((dx >> 8) * dx + (dy >> 8) * dy);
    }

    public static final int scaledDistance(int x, int y) {
        int scaledY;
        return approxDistance(y * 1104 / 672 + x * 1584 / 1056, (scaledY = y * 370 / 672 + x * -529 / 1056) << 1);
    }

    /**
     * With f(q) = (a - b)·(q - p), this is true when f(a) and f(b) differ in sign, that is, when p
     * projects strictly between a and b.
     */
    public static final boolean isOppositeSide(int px, int py, int ax, int ay, int bx, int by) {
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        return dx * ax + dy * ay + c > 0 ^ dx * bx + dy * by + c > 0;
    }

    /**
     * True when p equals an end, or projects between a and b within radius of their line. |cross|
     * <= radius * approxDistance avoids a division but inherits its error. A p beyond either end
     * is false even if close.
     */
    public static final boolean segmentHitsCircle(int px, int py, int ax, int ay, int bx, int by, int radius) {
        if (px == ax && py == ay || px == bx && py == by) {
            return true;
        }
        int dx = ax - bx;
        int dy = ay - by;
        int c = bx * px - ax * px + by * py - ay * py;
        if (((dx * ax + dy * ay + c > 0 ? 1 : 0) ^ (dx * bx + dy * by + c > 0 ? 1 : 0)) != 0) {
            if (Math.abs(-dy * px + dx * py + bx * ay - ax * by) <= radius * approxDistance(dx, dy)) {
                return true;
            }
            return false;
        }
        return false;
    }

    // Newton iteration for the square root of value * 256
    public static final int isqrt(int value) {
        // value / guess is truncated before the shift. The loop stops once successive guesses
        // differ by less than 256 and returns the older guess, so the result can be off by up to
        // that much. 6400 runs 6400, 3328, 1792, 1280.
        if (value == 0) {
            return 0;
        }
        int guess = value;
        int unused = 0;
        do {
            int next = guess + (value / guess << 8) >> 1;
            if ((guess >= next ? guess - next : next - guess) < 256) {
                return guess;
            }
            guess = next;
        } while (true);
    }

    public static final void logMemory(String label) {
        System.out.println(new StringBuffer().append(label).append(
                Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()).toString());
    }

    public static final void logException(String message) {
        try {
            throw new Exception(message);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The first byte is the count of 67-byte records, and a count above 127 reads negative.
     * Failures are swallowed, possibly leaving the new formCount with the old formData.
     */
    public static final void loadFormData() {
        try {
            DataInputStream stream;
            formCount = (stream = new DataInputStream("/form.bin".getClass().getResourceAsStream("/form.bin"))).readByte();
            formData = new byte[formCount * 67];
            stream.readFully(formData);
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public static final void incrementCounter(int row, int column) {
        counters[row][column]++;
    }

    /**
     * Writes a 5-byte record: value, unit id, elapsedTime, minute, seconds. The slot is both
     * teams' index summed minus 1 and must be 0 to 99; from 100 on nothing is written or scored.
     */
    public static final void queueRecord(int value) {
        PlayerSprite sprite;
        if (lastEvent == 99) {
            sprite = Contestants.fallbackPlayer;
        } else if (PlayerSprite.popupSprite != null) {
            sprite = PlayerSprite.popupSprite;
        } else {
            sprite = PlayerSprite.statusSprite;
        }
        int slot;
        if ((slot = Contestants.player1.index + Contestants.player2.index - 1) >= 100) {
            return;
        }
        commandBuffer[slot * 5] = (byte) value;
        commandBuffer[slot * 5 + 2] = (byte) sprite.record.elapsedTime;
        // Events 3 and 4 store minutes + 90. Event 99 stores -2 or -1 by confirmPending.
        if (lastEvent == 3 || lastEvent == 4) {
            commandBuffer[slot * 5 + 3] = (byte) (minutes + 90);
        } else if (lastEvent == 99) {
            if (confirmPending) {
                commandBuffer[slot * 5 + 3] = -2;
            } else {
                commandBuffer[slot * 5 + 3] = -1;
            }
        } else {
            commandBuffer[slot * 5 + 3] = (byte) minutes;
        }
        commandBuffer[slot * 5 + 4] = (byte) seconds;
        // == compares String references, so only the identical object in itemNames matches. With
        // no match, byte 1 keeps its old value.
        if (sprite.record.elapsedTime == 0) {
            for (int i3 = 0; i3 < 16; i3++) {
                if (unitNames[sprite.unitIndex] == itemNames[0][i3]) {
                    commandBuffer[slot * 5 + 1] = tableData[0 + i3 * 10 + 8];
                    break;
                }
            }
        } else {
            commandBuffer[slot * 5 + 1] = (byte) sprite.unitIndex;
        }
        // statusSprite is scored whichever sprite supplied the record.
        if (value == sprite.record.elapsedTime) {
            PlayerSprite.statusSprite.score += 5;
        } else {
            PlayerSprite.statusSprite.score -= 5;
        }
    }

    static final void loadDatabase() {
        cardValues = new byte[17900];
        readResource("/db.bin", cardValues);
        parseStringTable();
    }

    /**
     * Caches bytes 3 to 5 of each row in the default encoding.
     */
    private static void parseStringTable() {
        for (int i1 = 0; i1 < 72; i1++) {
            labels2[i1] = new String(cardValues, 72 + 16 * i1 + 3, 3);
        }
    }

    private static void fillRowTable() {
        for (int i1 = 0; i1 < boardSize; i1++) {
            cardData[i1][0] = cardValues[board2[i1]];
        }
    }

    /**
     * Each row is 16 bytes at 72 + 16 * row: [0-1] name offset, [2] name length, [3-5] label,
     * [6-11] colours A to F, [12] setValue argument, [13-14] first slot, [15] four 2-bit scores.
     */
    static final void loadEntry(int side, int row, int variant) {
        int offset = 72 + 16 * row;
        short nameOffset = readShortBE(cardValues, offset);
        offset += 2;
        byte nameLength = cardValues[offset++];
        hintTexts[side] = readString(nameOffset, nameLength);
        offset += 3;
        byte colA = cardValues[offset++];
        byte colB = cardValues[offset++];
        byte colC = cardValues[offset++];
        byte colD = cardValues[offset++];
        byte colE = cardValues[offset++];
        byte colF = cardValues[offset++];
        if (side == 0) {
            optionValue = cardValues[offset++];
            Contestants.player1.setValue(optionValue);
        } else {
            playerIndexC = cardValues[offset++];
            Contestants.player2.setValue(playerIndexC);
        }
        // Row 55, and row 47 on side 1 when rounds is 6, get capture -1 or -2, which
        // updateTeamColors shows as white. The same test repeats in the loop below, and the two
        // must stay in step.
        if (row != 55 && (rounds != 6 || row != 47 || side != 1)) {
            if (variant == 0) {
                playerCaptured[side] = (byte) colA;
                Assets.setSprite(side, 0x13, colA, colB, colC, 0x13, 0x13);
            } else {
                playerCaptured[side] = (byte) colD;
                Assets.setSprite(side, 0x13, colD, colE, colF, 0x13, 0x13);
            }
        } else if (variant == 0) {
            playerCaptured[side] = -1;
            Assets.setSprite(side, -1, colA, colB, colC, 0x13, 0x13);
        } else {
            playerCaptured[side] = -2;
            Assets.setSprite(side, -2, colD, colE, colF, 0x13, 0x13);
        }
        short attrOffset = readShortBE(cardValues, offset);
        offset += 2;
        // loadSlots must run before the loop below. It fills column 9 with packed bits, which the
        // loop decodes and then overwrites with a sprite index.
        loadSlots(side, attrOffset);
        byte slotByte = cardValues[offset];
        // Each 2-bit field is stored as 3 minus its value, so 0 becomes 3.
        scoreData[side][0] = (byte) (3 - (slotByte >> 6 & 3));
        scoreData[side][1] = (byte) (3 - (slotByte >> 4 & 3));
        scoreData[side][2] = (byte) (3 - (slotByte >> 2 & 3));
        scoreData[side][3] = (byte) (3 - (slotByte & 3));
        byte variantCount = 0;
        // Side 0 uses sprite indices 6 to 27 and side 1 uses 28 to 49.
        byte[][] variantKeys = new byte[22][2];
        for (int j = 0; j < 16; j++) {
            int cell = side * 160 + j * 10 + 9;
            if (row != 55 && (rounds != 6 || row != 47 || side != 1)) {
                // valueB is 12 plus bits 6-7 (12 to 15) and valueA is 15 plus bits 3-5 (15 to 22);
                // a valueA of 19 is replaced by valueB. Example: 0x98 gives valueB 14 and valueA
                // 18.
                byte valueB = (byte) (12 + (tableData[cell] >> 6 & 3));
                byte valueA;
                if ((valueA = (byte) (15 + (tableData[cell] >> 3 & 7))) - 15 == 4) {
                    valueA = valueB;
                }
                int found = 0;
                // A pair already stored at index 1 or later reuses that sprite index; otherwise a
                // new sprite is made.
                for (int k = 1; k < variantCount; k++) {
                    if (variantKeys[k][0] == valueA && variantKeys[k][1] == valueB) {
                        found = 1;
                        tableData[cell] = (byte) (6 + side * 22 + k);
                        break;
                    }
                }
                if (found == 0) {
                    variantKeys[variantCount][0] = valueA;
                    variantKeys[variantCount][1] = valueB;
                    if (variant == 0) {
                        Assets.setSprite(6 + side * 22 + variantCount, 0x13, colA, colB, colC, valueB, valueA);
                    } else {
                        Assets.setSprite(6 + side * 22 + variantCount, 0x13, colD, colE, colF, valueB, valueA);
                    }
                    tableData[cell] = (byte) (6 + side * 22 + variantCount);
                    variantCount++;
                }
            } else {
                tableData[cell] = (byte) side;
            }
        }
    }

    /**
     * Fills 16 ten-byte tableData rows for one side from 7-byte records at 1224; firstSlot is
     * 1-based. The record's packed byte goes to column 9, with its low 2 bits also in column 7.
     * The flags go to columns 0-3, and the next two bytes to columns 5 and 6. Column 8 keeps the
     * position 0 to 15.
     */
    static final void loadSlots(int side, int firstSlot) {
        for (int i3 = 0; i3 < 16; i3++) {
            int base = side * 160 + i3 * 10;
            int offset = 1224 + 7 * (firstSlot + i3 - 1);

            short nameOffset = readShortBE(cardValues, offset);
            offset += 2;

            byte nameLength = cardValues[offset];
            offset++;

            itemNames[side][i3] = readString(nameOffset, nameLength);

            tableData[base + 7] = (byte) (cardValues[offset] & 3);

            tableData[base + 9] = cardValues[offset];
            offset++;

            short flags = (short) cardValues[offset];
            tableData[base + 0] = (byte) (3 - (flags & 3));
            tableData[base + 1] = (byte) (3 - (flags >> 2 & 3));
            tableData[base + 2] = (byte) (3 - (flags >> 4 & 3));
            tableData[base + 3] = (byte) (3 - (flags >> 6 & 3));

            // Column 4 is rerolled only on screens 103 and 110 or when flagB is set; otherwise it
            // keeps its old value.
            if (screenId == 103 || screenId == 110 || flagB) {
                randomizeFlag(side, i3);
            }
            offset++;

            tableData[base + 5] = cardValues[offset];
            offset++;

            tableData[base + 6] = cardValues[offset];

            tableData[base + 8] = (byte) i3;
        }
    }

    /**
     * Roll 1 to 100: 1 for up to 50 (50%), 0 for 51 to 70 (20%), 2 above (30%).
     */
    public static final void randomizeFlag(int side, int index) {
        int base = side * 160 + index * 10;
        int roll;
        if ((roll = randomRange(1, 100)) <= 50) {
            tableData[base + 4] = 1;
            return;
        }
        if (roll <= 70) {
            tableData[base + 4] = 0;
            return;
        }
        tableData[base + 4] = 2;
    }

    /**
     * Returns the byte count of one read, which may not fill the buffer, or -1 on any exception,
     * including a missing resource.
     */
    public static final int readResource(String name, byte[] buffer) {
        Object unused = null;
        try {
            InputStream resourceAsStream;
            int read = (resourceAsStream = name.getClass().getResourceAsStream(name)).read(buffer);
            resourceAsStream.close();
            return read;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Strings start at 9288 in cardValues. Each byte becomes one char from 0 to 255.
     */
    static final String readString(int offset, int length) {
        char[] chars = new char[length];
        for (int i3 = 0; i3 < length; i3++) {
            chars[i3] = (char) (cardValues[offset + 9288 + i3] & 0xFF);
        }
        String text;
        return text = new String(chars);
    }

    private static final String getMimeType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return "audio/amr";
            case 6:
            case 7:
                return "audio/midi";
            case 8:
            case 9:
                return "audio/amr";
            case 10:
            case 11:
                return "audio/midi";
        }
        return null;
    }

    /**
     * Runs once. Every failure is swallowed, leaving that player null.
     */
    private static void loadSounds() {
        if (players != null) {
            return;
        }
        players = new Player[12];
        DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
        byte[] header = new byte[4];
        try {
            stream.read(header);
        } catch (Exception ex) {}
        int count;
        // A little-endian count, then count offsets. Only offset differences are used, so tracks
        // must follow the table back to back.
        byte[] offsets = new byte[(count = readIntLE(header, 0)) * 4];
        try {
            stream.readFully(offsets, 0, count * 4);
        } catch (Exception ex) {
        }
        int trackCount = count - 1;
        for (int i2 = 0; i2 < trackCount; i2++) {
            int size;
            byte[] track = new byte[size = readIntLE(offsets, (i2 + 1) * 4) - readIntLE(offsets, i2 * 4)];
            try {
                stream.read(track, 0, size);
            } catch (Exception ex) {}
            InputStream stream1 = new ByteArrayInputStream(track);
            try {
                stream1.reset();
                // String literals are interned, so == matches. AMR slots stay null.
                if (getMimeType(i2) != null && getMimeType(i2) == "audio/midi") {
                    players[i2] = Manager.createPlayer(stream1, getMimeType(i2));
                } else {
                    players[i2] = null;
                }
            } catch (Exception ex) {
            }
            try {
                stream1.close();
            } catch (Exception ex) {
            }
            System.gc();
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }
        try {
            // Slot 11 comes from mc.bin after the s.bin tracks.
            byte[] midi = new byte[5669];
            readResource("/mc.bin", midi);
            InputStream stream1;
            (stream1 = new ByteArrayInputStream(midi)).reset();
            players[11] = Manager.createPlayer(stream1, getMimeType(11));
            stream1.close();
        } catch (Exception ex) {
        }
        System.gc();
    }
}
