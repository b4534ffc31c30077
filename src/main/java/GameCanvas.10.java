import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the shared static game state. It covers the depth-sorted scene, a cell-by-cell
 * reveal of up to eight frames on a 56x25 grid, text rasterising and drifting particles.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static int cursorX;
    public static int selectedIndex;
    private static boolean running;
    public static long tickCount;
    public static long elapsedTime;
    public static int frameCount;
    private static Graphics graphics;
    public static boolean isPaused;
    static boolean active2;
    private static boolean blinking2;
    public static String[] labels;
    private static final byte[] daysPerMonth;
    static byte[][] tileData;
    static int[] cupRows;
    private static int minCursorCol;
    private static int maxCursorCol;
    private static int returnState;
    private static boolean cupMode;
    public static int level;
    private static Image mapImage;
    private static Image iconImage;
    private static Image fontImage;
    private static Image arrowImage;
    private static Image barBuffer;
    private static Image backgroundImage4;
    private static Image backdropImage;
    private static Image arrowImage2;
    private static Image frameImage2;
    private static Image backgroundImage5;
    private static Image[] glyphImages;
    static Graphics barGraphics;
    private static int difficulty;
    public static byte[] colorIndices;
    private static boolean settingEnabled;
    private static String statusText2;
    private static int titleY;
    private static int panelBottom;
    private static boolean panelVisible;
    public static int minutes;
    public static int seconds;
    protected static int cameraX;
    protected static int cameraY;
    private static RandomSource rng;
    static byte[][] tileFrames;
    static int frameIndex;
    static int resumeTicks;
    static int frameSpan;
    static long nextFrameTime;
    static int imageWidth;
    static int imageHeight;
    static byte[] cellCodes;
    static short[] cellOrder;
    static int cellCount;
    static Image[] animFrames;
    static int[] alphaIndex;
    static int[] alphaLevels;
    static long nextSpawnTime;
    static final short[] particleX;
    static final short[] particleY;
    static final byte[] particleSpeed;
    static final byte[] particleDrift;
    static int barY;
    static int barLength;
    static final int[] particleColors;
    private static int skipCounter;
    static boolean chaseActive;
    public static boolean flashing;
    static byte[][] glyphWidths;
    static final byte[] barHeights;
    static final byte[] glyphSpacing;
    static final byte[] spaceWidth;
    public static int introFrame;
    public static int barX;
    public static boolean introPlaying;
    public static int gameMode2;
    public static int colorCurrent;
    public static int highlightColor;
    private static Random random;
    public static int modeBase;
    public static int modeFirst;
    public static int modeThird;
    public static int modeFourth;
    public static int modeSixth;
    public static int modeSeventh;
    public static int modeEighth;
    public static int modeNinth;
    public static int cameraShiftX;
    public static int cameraShiftY;
    public static int boardSizeType;

    private static void drawScene() {
        beginRecord();
        int sy = 0;
        int sx = 0;
        RandomSource.drawCount = 0;
        for (int i = 0; i < RandomSource.entityCount; ++i) {
            final RandomSource comp = RandomSource.entities[i];
            if (comp.state != 3) {
                comp.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                if (!comp.visible && comp.type != 2) {
                    continue;
                }
                // State 2 entities are drawn at once, so they end up beneath everything in the
                // sorted list.
                if (comp.state == 2) {
                    comp.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                else {
                    if (comp.type == 2) {
                        // The entity is sorted and drawn at the anchor position. Its own x and y
                        // go to the marker below, so with several type 2 entities only the last
                        // one's coordinates survive. With none, the marker gets (0,0).
                        sx = comp.x;
                        sy = comp.y;
                        comp.x = RandomSource.anchorX;
                        comp.y = RandomSource.anchorY;
                        if (PlayerSprite.raised) {
                            --comp.y;
                        }
                    }
                    // In game modes 1 and 2, a type 0 entity with control 1 and status 0 is
                    // updated but left out of the list. The cast needs every type 0 entity to be a
                    // PlayerSprite.
                    if ((GameCanvas.gameMode2 != 2 && GameCanvas.gameMode2 != 1) || comp.type != 0 || ((PlayerSprite)comp).stats.control != 1 || ((PlayerSprite)comp).status == 0) {
                        // insert into the draw list, kept sorted by y
                        int insIndex;
                        // The scan stops at the first entry whose y is not below, so a newcomer
                        // goes before existing entries with equal y. drawList needs room for
                        // entityCount entries.
                        for (insIndex = 0; insIndex < RandomSource.drawCount && RandomSource.drawList[insIndex].y < comp.y; ++insIndex) {}
                        for (int j = RandomSource.drawCount; j > insIndex; --j) {
                            RandomSource.drawList[j] = RandomSource.drawList[j - 1];
                        }
                        RandomSource.drawList[insIndex] = comp;
                        ++RandomSource.drawCount;
                    }
                }
            }
        }
        RandomSource.marker.x = sx;
        RandomSource.marker.y = sy;
        if (RandomSource.marker.posX > 135168 || RandomSource.marker.posX < -135168) {
            int switchIndex = -1;
            int heldIndex = -1;
            // Only the last type 3 and the last type 2 in the sorted list are used.
            for (int k = 0; k < RandomSource.drawCount; ++k) {
                final RandomSource comp2 = RandomSource.drawList[k];
                if (comp2.type == 3) {
                    switchIndex = k;
                }
                else if (comp2.type == 2) {
                    heldIndex = k;
                }
            }
            if (switchIndex != -1 && heldIndex != -1) {
                if (switchIndex < heldIndex) {
                    if (!RandomSource.isMarkerFront()) {
                        // The entries from the switch up to the held slot move one place later,
                        // the held slot is overwritten, and the marker takes the switch's old
                        // index. drawCount stays the same.
                        for (int m = heldIndex; m > switchIndex; --m) {
                            RandomSource.drawList[m] = RandomSource.drawList[m - 1];
                        }
                        RandomSource.drawList[switchIndex] = RandomSource.marker;
                    }
                }
                else if (RandomSource.isMarkerFront()) {
                    // The mirror case: entries after the held slot move one place earlier and the
                    // marker ends up at switchIndex, after the switch.
                    for (int m = heldIndex; m < switchIndex; ++m) {
                        RandomSource.drawList[m] = RandomSource.drawList[m + 1];
                    }
                    RandomSource.drawList[switchIndex] = RandomSource.marker;
                }
            }
        }
        if (GameCanvas.introPlaying) {
            final int n5 = (GameState.player.onRight ? 135168 : -135168);
            // Linear step over 67 frames, starting at frame barX. With barX 7 and introFrame 40, y
            // is start + (end - start) * 33 / 67, about halfway. Division truncates toward zero.
            final int n6 = PlayerSprite.introStartY + (PlayerSprite.introEndY - PlayerSprite.introStartY) * (GameCanvas.introFrame - GameCanvas.barX) / 67;
            RandomSource.introSprite.setAnimation(GameState.player.onRight ? 23 : 24, true);
            projectScreen(n5, n6, 0);
            RandomSource.introSprite.x = GameCanvas.cursorX;
            // projectScreen leaves its result in cursorX and selectedIndex, which are read back
            // here.
            RandomSource.introSprite.y = GameCanvas.selectedIndex;
            RandomSource.introSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        for (int mk = 0; mk < RandomSource.drawCount; ++mk) {
            if (RandomSource.drawList[mk].type == 2 && (RandomSource.trailEnabled && GameCanvas.flashing && PlayerSprite.current.stats.cooldown == 0 || GameCanvas.chaseActive)) {
                // draw the trail from the position history, then restore the sprite
                RandomSource.drawingTrail = true;
                final RandomSource comp = RandomSource.drawList[mk];
                final int savedX = comp.posX;
                final int savedY = comp.posY;
                final int savedZ = comp.posZ;
                final int savedFrame = comp.animFrame;
                final int savedTimer = comp.animTimer;
                // Trail mode 7 draws no trail. Entry n of the history starts at n * trailStride.
                // With trailLength 3 the oldest entry gets animation 7, then 6, then 5; without
                // the power flags it gets 3, 2, then 1.
                for (int n9 = 0; n9 < RandomSource.trailLength && RandomSource.trailMode != 7; ++n9) {
                    final int n10 = n9;
                    comp.posX = RandomSource.trailHistory[n10 * RandomSource.trailStride];
                    comp.posY = RandomSource.trailHistory[n10 * RandomSource.trailStride + 1];
                    comp.posZ = RandomSource.trailHistory[n10 * RandomSource.trailStride + 2];
                    if (RandomSource.trailMode == 9 && (PlayerSprite.current.powerFlags & 0x2) != 0x0
                            || RandomSource.trailMode == 1 && (PlayerSprite.current.powerFlags & 0x8) != 0x0
                            || RandomSource.trailMode == 2 && (PlayerSprite.current.powerFlags & 0x4) != 0x0
                            || PlayerSprite.partner != null && (PlayerSprite.partner.powerFlags & 0x1) != 0x0
                            || GameCanvas.chaseActive) {
                        comp.setAnimation(5 + RandomSource.trailLength - n10 - 1, true);
                    }
                    else {
                        comp.setAnimation(1 + RandomSource.trailLength - n10 - 1, true);
                    }
                    comp.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                    comp.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                comp.posX = savedX;
                comp.posY = savedY;
                comp.posZ = savedZ;
                // setAnimation resets frame and timer, so the saved values are written back after
                // it and the live animation resumes where it was.
                comp.setAnimation(0, true);
                comp.animFrame = savedFrame;
                comp.animTimer = savedTimer;
                comp.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                RandomSource.drawingTrail = false;
            }
            RandomSource.drawList[mk].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        if (GameCanvas.chaseActive) {
            RandomSource.chaseSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            RandomSource.chaseSprite.animate();
            if (((RandomSource)RandomSource.chaseSprite).finished) {
                GameCanvas.chaseActive = false;
            }
        }
        if (GameCanvas.isPaused) {
            for (int n11 = 0; n11 < RandomSource.entityCount; ++n11) {
                final RandomSource comp3 = RandomSource.entities[n11];
                if (comp3.type == 2) {
                    // faster movement animates more often
                    int n12 = Math.abs(comp3.velX) + Math.abs(comp3.velY) + Math.abs(comp3.velZ);
                    if (n12 > 1024) {
                        n12 = 1024;
                    }
                    final int n13 = 10 - (n12 >> 6);
                    if (GameCanvas.skipCounter++ >= n13 && n13 < 8) {
                        GameCanvas.skipCounter = 0;
                        comp3.animate();
                    }
                }
                else {
                    if (comp3.state == 3) {
                        continue;
                    }
                    comp3.animate();
                }
            }
        }
        commitRecord();
        if (GameState.mode == 101 || GameState.mode == 1 || GameState.overlay) {
            RandomSource.effect.animate();
            RandomSource.effect.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
    }

    private static void drawIcon() {
        // Draws a 13x9 region turned 180 degrees (transform 3) at (2, 229), top-left anchored.
        GameCanvas.graphics.drawRegion(Assets.images[1], 56, 21, 13, 9, 3, 2, 229, 0);
    }

    static final void buildTileImages(final int[][] array) {
        // palette of up to 20 distinct opaque colours
        final int[] array2 = new int[20];
        int i = 0;
        int n = 0;
        for (int j = 0; j < 8; ++j) {
            readFrameSize(array[j]);
            GameCanvas.tileFrames[j] = new byte[GameCanvas.imageWidth * GameCanvas.imageHeight + 3];
            // Width and height are stored as bytes, so values above 127 read back negative.
            GameCanvas.tileFrames[j][GameCanvas.imageWidth * GameCanvas.imageHeight] = (byte)GameCanvas.imageWidth;
            GameCanvas.tileFrames[j][GameCanvas.imageWidth * GameCanvas.imageHeight + 1] = (byte)GameCanvas.imageHeight;
            GameCanvas.tileFrames[j][GameCanvas.imageWidth * GameCanvas.imageHeight + 2] = (byte)array[j][array[j].length - 1];
            for (int k = 0; k < GameCanvas.imageHeight; ++k) {
                for (int l = 0; l < GameCanvas.imageWidth; ++l) {
                    final int n2 = array[j][l + k * GameCanvas.imageWidth];
                    if ((n2 & 0xFF000000) != 0x0) {
                        if (i == 0) {
                            array2[i] = n2;
                            GameCanvas.tileFrames[j][l + k * GameCanvas.imageWidth] = (byte)i++;
                        }
                        else {
                            for (n = 0; n < i && array2[n] != n2; ++n) {}
                            // Once 20 colours are in use, further colours are not stored and the
                            // pixel keeps its zeroed value, palette entry 0. Transparent pixels
                            // become -1.
                            if (n < 20) {
                                if (n >= i) {
                                    array2[n] = n2;
                                    ++i;
                                }
                                GameCanvas.tileFrames[j][l + k * GameCanvas.imageWidth] = (byte)n;
                            }
                        }
                    }
                    else {
                        GameCanvas.tileFrames[j][l + k * GameCanvas.imageWidth] = -1;
                    }
                }
            }
        }
        final int[] array3 = new int[GameCanvas.alphaIndex.length];
        GameCanvas.animFrames = new Image[i * 3];
        for (int n3 = 0; n3 < i; ++n3) {
            tintImage(array3, array2[n3]);
            // alphaIndex must hold a 21x4 image, that is 84 pixels, cut into three 7x4 shades.
            // Colour c, shade s ends up at animFrames[c * 3 + s].
            final Image rgbImage = Image.createRGBImage(array3, 21, 4, true);
            for (int n4 = 0; n4 < 3; ++n4) {
                GameCanvas.animFrames[n3 * 3 + n4] = Image.createImage(rgbImage, n4 * 7, 0, 7, 4, 0);
            }
        }
        // The source arrays are released, so loadTileSet has to run again before another build.
        GameCanvas.alphaIndex = null;
        GameCanvas.alphaLevels = null;
    }

    static final int[] renderText(String upperCase, final int n, final int n2, final int n3) {
        upperCase = upperCase.toUpperCase();
        final int a = textWidth(upperCase, 0);
        // Width is the text width, at least 13, plus 2. Height is at least 10 and is 25 with the
        // 17-pixel font. Text 40 wide gives 42x25 pixels plus 3 trailing values.
        final int n4 = ((a > 13) ? a : 13) + 2;
        final int n5 = ((GameCanvas.barHeights[0] > 10) ? GameCanvas.barHeights[0] : 10) + 8;
        // pixels followed by width, height and the extra value
        final int[] array = new int[n4 * n5 + 3];
        // Same trailing layout that readFrameSize and buildTileImages read: width, height, mode.
        array[n4 * n5] = n4;
        array[n4 * n5 + 1] = n5;
        array[n4 * n5 + 2] = n2;
        final int n6 = n5 / 2 - GameCanvas.barHeights[0] / 2;
        int i = n4 / 2 - a / 2;
        final Image image = Image.createImage(n4, n5);
        final Graphics graphics = image.getGraphics();
        int color = n3 & 0xFFFFFF;
        // A colour above 200 in all three channels is replaced by a fixed colour.
        if ((color >> 16 & 0xFF) > 200 && (color >> 8 & 0xFF) > 200 && (color & 0xFF) > 200) {
            color = 16515588;
        }
        graphics.setColor(color);
        graphics.fillRect(0, 0, n4, n5);
        graphics.setClip(i, n6, n4, GameCanvas.barHeights[0]);
        for (int length = upperCase.length(), j = 0; j < length; ++j) {
            final char char1 = upperCase.charAt(j);
            final int glyphIndex = glyphIndex(char1);
            if (glyphIndex == -1) {
                final int index = ":.-',%#?¿/!¡@©()".indexOf(char1);
                if (index == -1) {
                    i += GameCanvas.spaceWidth[0];
                }
                else {
                    graphics.drawImage(GameCanvas.glyphImages[0], i, n6 - (36 + index) * 5, 20);
                    i += GameCanvas.glyphWidths[0][36 + index] + 1;
                }
            }
            else {
                // The font strip holds glyphs stacked vertically. The clip shows only the row at
                // offset glyphIndex * 17. Unknown characters advance by spaceWidth.
                graphics.drawImage(GameCanvas.glyphImages[0], i, n6 - glyphIndex * GameCanvas.barHeights[0], 20);
                i += GameCanvas.glyphWidths[0][glyphIndex] + GameCanvas.glyphSpacing[0];
            }
        }
        image.getRGB(array, 0, n4, 0, 0, n4, n5);
        return array;
    }

    static final void advanceFrame() {
        if (GameCanvas.tickCount >= GameCanvas.nextFrameTime || GameCanvas.imageWidth == 0 || GameCanvas.imageHeight == 0) {
            final int nextFrameIndex = nextFrameIndex();
            // The next frame is taken only after every cell has been revealed. It is then held for
            // 50 ticks.
            if (fillCells(GameCanvas.tileFrames[nextFrameIndex], GameCanvas.tileFrames[nextFrameIndex][GameCanvas.tileFrames[nextFrameIndex].length - 1])) {
                GameCanvas.nextFrameTime = GameCanvas.tickCount + 50L;
                GameCanvas.frameIndex = nextFrameIndex;
                prepareFrame(GameCanvas.tileFrames[GameCanvas.frameIndex]);
            }
        }
    }

    static final void drawFrame(final byte[] array) {
        prepareFrame(array);
        // The whole 56x25 grid is rewritten. Cells outside the frame become empty, and every cell
        // gets a fresh random shade.
        for (int i = 0; i < 25; ++i) {
            for (int j = 0; j < 56; ++j) {
                if (j < GameCanvas.imageWidth && i < GameCanvas.imageHeight) {
                    setCell(j, i, array[j + i * GameCanvas.imageWidth]);
                }
                else {
                    setCell(j, i, -1);
                }
            }
        }
    }

    static final void setFrameRange(final int frameIndex, final int frameSpan) {
        // The first frame is shown at once, and the reveal of the next starts after 50 ticks.
        GameCanvas.nextFrameTime = GameCanvas.tickCount + 50L;
        GameCanvas.resumeTicks = frameIndex;
        GameCanvas.frameSpan = frameSpan;
        GameCanvas.frameIndex = GameCanvas.resumeTicks;
        drawFrame(GameCanvas.tileFrames[GameCanvas.frameIndex]);
    }

    static final void readFrameSize(final int[] array) {
        GameCanvas.imageWidth = array[array.length - 3];
        GameCanvas.imageHeight = array[array.length - 2];
    }

    static final void prepareFrame(final byte[] array) {
        GameCanvas.imageWidth = array[array.length - 3];
        GameCanvas.imageHeight = array[array.length - 2];
        final byte[] array2 = GameCanvas.tileFrames[nextFrameIndex()];
        if (array2 != null) {
            int imageWidth = array2[array2.length - 3];
            int imageHeight = array2[array2.length - 2];
            if (imageWidth < GameCanvas.imageWidth) {
                imageWidth = GameCanvas.imageWidth;
            }
            if (imageHeight < GameCanvas.imageHeight) {
                imageHeight = GameCanvas.imageHeight;
            }
            GameCanvas.cellCount = imageWidth * imageHeight;
            // each entry packs column (high byte) and row (low byte)
            for (int i = 0; i < GameCanvas.cellCount; ++i) {
                // cellCount spans the larger of this frame and the next. Cells the next frame does
                // not cover are later cleared to -1. Width 10, i = 23 gives column 3, row 2,
                // stored as 0x0302. The count must stay within the 1400 entries of cellOrder.
                GameCanvas.cellOrder[i] = (short)(i % imageWidth << 8 | ((i / imageWidth) & 0xFF));
            }
        }
    }

    static final int nextFrameIndex() {
        // Cycles through resumeTicks to resumeTicks + frameSpan - 1. With 0 and 8 it goes 0..7,
        // then back to 0, matching the 8 tileFrames slots.
        if (GameCanvas.frameIndex < GameCanvas.resumeTicks + GameCanvas.frameSpan - 1) {
            return GameCanvas.frameIndex + 1;
        }
        return GameCanvas.resumeTicks;
    }

    static final boolean fillCells(final byte[] array, final int n) {
        final int n2 = array[array.length - 3];
        final int n3 = array[array.length - 2];
        // Only mode 1 ever returns true. A frame with any other trailing value never hands over to
        // the next one.
        if (n == 1) {
            for (int i = 0; i < 30; ++i) {
                if (GameCanvas.cellCount <= 0) {
                    return true;
                }
                // The chosen entry is removed by shifting the tail down, so each cell is revealed
                // once per pass. At most 30 cells change per call.
                final int randomRange = randomRange(0, GameCanvas.cellCount - 1);
                final int n4 = GameCanvas.cellOrder[randomRange] >> 8 & 0xFF;
                final int n5 = GameCanvas.cellOrder[randomRange] & 0xFF;
                if (n4 < n2 && n5 < n3) {
                    setCell(n4, n5, array[n4 + n5 * n2]);
                }
                else {
                    setCell(n4, n5, -1);
                }
                for (int j = randomRange + 1; j < GameCanvas.cellCount; ++j) {
                    GameCanvas.cellOrder[j - 1] = GameCanvas.cellOrder[j];
                }
                --GameCanvas.cellCount;
            }
        }
        return false;
    }

    static final void setCell(final int n, final int n2, int n3) {
        if (n3 != -1) {
            // upper bits pick one of three shades
            n3 |= randomRange(0, 2) << 5;
        }
        GameCanvas.cellCodes[n + n2 * 56] = (byte)n3;
    }

    static final void drawCells(final int n, final int n2) {
        for (int i = 0; i < 25; ++i) {
            final int n3 = n + 3 * i;
            final int n4 = n2 + 3 * i;
            final int n5 = i * 56;
            for (int j = 0; j < 56; ++j) {
                final byte b = GameCanvas.cellCodes[j + n5];
                if (b != -1) {
                    // Each column steps 6 right and 2 up, and each row steps 3 right and 3 down.
                    // Cell (2, 1) lands at (n + 15, n2 - 1).
                    final int n6 = n3 + 6 * j;
                    final int n7 = n4 - 2 * j;
                    // In mode 101 cells must fall within x 0..320 and the band y 24..216. In other
                    // modes only the 0..240 height is checked.
                    if ((n6 < 320 && n6 + 7 >= 0 && n7 < 216 && n7 + 4 >= 24) || (GameState.mode != 101 && n7 < 240 && n7 + 4 >= 0)) {
                        // Low five bits give the palette colour and bits 5 to 7 give one of three
                        // shades. The largest code, (2 << 5) | 19, is 83, so it never collides
                        // with the empty value -1.
                        GameCanvas.graphics.drawImage(GameCanvas.animFrames[((b & 0x1F) >> 0) * 3 + ((b & 0xE0) >> 5)], n6, n7, 20);
                    }
                }
            }
        }
    }

    static final void loadTileSet(final String s) throws Exception {
        final DataInputStream dataInputStream = new DataInputStream(s.getClass().getResourceAsStream(s));
        dataInputStream.skipBytes(4);
        final int unsignedShort = dataInputStream.readUnsignedShort();
        final int unsignedShort2 = dataInputStream.readUnsignedShort();
        dataInputStream.skipBytes(1);
        final int unsignedByte = dataInputStream.readUnsignedByte();
        // Mask of the low index bits: 5 bits give 255 >> 3 = 31.
        final int n = 255 >> 8 - unsignedByte;
        dataInputStream.readInt();
        dataInputStream.skipBytes(1);
        final int[] array = new int[dataInputStream.readUnsignedByte()];
        int max = 0;
        for (int i = 0; i < array.length; ++i) {
            final int int1 = dataInputStream.readInt();
            int n2;
            if ((int1 & 0xFF000000) == 0x0) {
                n2 = -1;
            }
            else {
                // Only the green channel is kept as a brightness. Transparent entries become -1
                // and are never divided, so an all-transparent palette leaves max at 0 safely.
                n2 = (int1 >> 8 & 0xFF);
                if (max < n2) {
                    max = n2;
                }
            }
            array[i] = n2;
        }
        GameCanvas.alphaLevels = new int[array.length];
        for (int j = 0; j < array.length; ++j) {
            if (array[j] == -1) {
                GameCanvas.alphaLevels[j] = -1;
            }
            else {
                // Scaled so the brightest entry is 256, which tintImage treats as full colour.
                GameCanvas.alphaLevels[j] = (array[j] << 8) / max;
            }
        }
        GameCanvas.alphaIndex = new int[unsignedShort * unsignedShort2];
        int k = 0;
        int endIndex = 0;
        // run-length encoded pixels: high bits hold run length, low bits the palette index
        while (k < GameCanvas.alphaIndex.length) {
            final int unsignedByte2 = dataInputStream.readUnsignedByte();
            // With 5 index bits, byte 71 writes palette index 7 three times, since (71 >> 5) + 1 =
            // 3.
            for (endIndex = k + ((unsignedByte2 >> unsignedByte & 0xFF) + 1); k < endIndex; ++k) {
                GameCanvas.alphaIndex[k] = (unsignedByte2 & n);
            }
        }
        dataInputStream.close();
    }

    static final void tintImage(final int[] array, final int n) {
        for (int i = 0; i < array.length; ++i) {
            final int n2 = GameCanvas.alphaLevels[GameCanvas.alphaIndex[i]];
            if (n2 != -1) {
                // Red and blue are scaled in one multiply, green in another. Colour 0x804020 at
                // level 128 gives 0xFF402010. Level 256 leaves the colour unchanged.
                array[i] = (0xFF000000 | ((n & 0xFF00FF) * n2 >> 8 & 0xFF00FF) | ((n & 0xFF00) * n2 >> 8));
            }
            else {
                array[i] = 0;
            }
        }
    }

    static final void updateSpawn() {
        if (GameCanvas.tickCount < GameCanvas.nextSpawnTime) {
            return;
        }
        // Only while cameraY is below 153. The point is random on screen and counts only if its
        // ground projection falls inside the window. Otherwise nextSpawnTime is left alone and the
        // next call tries again.
        if (GameState.mode == 101 && GameCanvas.cameraY + 240 < 393) {
            RandomSource.effect.x = randomRange(GameCanvas.cameraX, GameCanvas.cameraX + 320 - 1);
            RandomSource.effect.y = randomRange(GameCanvas.cameraY, GameCanvas.cameraY + 240 - 1);
            projectGround(RandomSource.effect.x, RandomSource.effect.y);
            if (-528 < GameCanvas.cursorX && GameCanvas.cursorX < 528 && -672 < GameCanvas.selectedIndex && GameCanvas.selectedIndex < -426) {
                GameCanvas.nextSpawnTime = GameCanvas.tickCount + randomRange(1, 5);
                RandomSource.effect.setAnimation(0, true);
            }
        }
        else {
            // range of spawn points to choose from, by area
            int first;
            int count;
            if (GameState.mode == 101) {
                first = 0;
                count = 3;
            }
            else if (GameCanvas.cameraX < 599) {
                first = 24;
                count = 8;
            }
            else if (GameCanvas.cameraX < 1391) {
                first = 3;
                count = 9;
            }
            else if (GameCanvas.cameraX < 2183) {
                first = 18;
                count = 6;
            }
            else {
                first = 12;
                count = 6;
            }
            // spawnPoints holds flat x, y pairs and needs at least 32 of them. The highest pick is
            // 31.
            final int pick = randomRange(first, first + count - 1);
            RandomSource.effect.x = GameCanvas.spawnPoints[pick * 2 + 0];
            RandomSource.effect.y = GameCanvas.spawnPoints[pick * 2 + 1];
            GameCanvas.nextSpawnTime = GameCanvas.tickCount + randomRange(1, 5);
            RandomSource.effect.setAnimation(0, true);
        }
    }

    static final void initParticles() {
        for (int i = 0; i < 60; ++i) {
            // nextInt() % 100 lies in -99..99, so x starts in -316..316, y in -237..237, speed in
            // 1..11 and drift in -1..7. The update wraps out-of-range values.
            GameCanvas.particleX[i] = (short)(320 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleY[i] = (short)(240 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleSpeed[i] = (byte)(6 + 6 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleDrift[i] = (byte)(3 + 5 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleColors[i] = randomRange(0, 16777215);
        }
    }

    static final void updateParticles() {
        int n = 0;
        if (GameCanvas.barLength > 1) {
            --GameCanvas.barLength;
        }
        else {
            // A new gust lasts 121..279 calls. barY, -9..9, is added to every particle's sideways
            // move.
            GameCanvas.barLength = 200 + 80 * (GameCanvas.random.nextInt() % 100) / 100;
            GameCanvas.barY = (GameCanvas.random.nextInt() % 100) / 10;
        }
        for (int i = 0; i < 60; ++i) {
            // one random number supplies the drift changes of nine particles
            if (i % 9 == 0) {
                n = GameCanvas.random.nextInt();
            }
            final short[] particleY = GameCanvas.particleY;
            final int n2 = i;
            particleY[n2] += GameCanvas.particleSpeed[i];
            if (GameCanvas.particleY[i] > 240) {
                GameCanvas.particleY[i] = 0;
            }
            final short[] particleX = GameCanvas.particleX;
            final int n3 = i;
            particleX[n3] += (short)(GameCanvas.particleDrift[i] + GameCanvas.barY);
            if (GameCanvas.particleX[i] > 320) {
                GameCanvas.particleX[i] = 0;
            }
            if (GameCanvas.particleX[i] < 0) {
                final short[] particleX2 = GameCanvas.particleX;
                final int n4 = i;
                particleX2[n4] += 320;
            }
            // A negative draw gives digits of 0 or below, which only decrement.
            final int n5 = n % 10;
            n /= 10;
            if (n5 > 8) {
                final byte[] particleDrift = GameCanvas.particleDrift;
                final int n6 = i;
                ++particleDrift[n6];
            }
            if (n5 < 2) {
                final byte[] particleDrift2 = GameCanvas.particleDrift;
                final int n7 = i;
                --particleDrift2[n7];
            }
            if (GameCanvas.particleDrift[i] < 0) {
                GameCanvas.particleDrift[i] = 0;
            }
            // Drift is held to 0..5, and an overshoot drops to 4.
            if (GameCanvas.particleDrift[i] > 5) {
                GameCanvas.particleDrift[i] = 4;
            }
            GameCanvas.graphics.setColor(GameCanvas.particleColors[i]);
            GameCanvas.graphics.fillRect((int)GameCanvas.particleX[i], (int)GameCanvas.particleY[i], randomRange(1, 4), randomRange(1, 4));
        }
    }

    static {
        GameCanvas.running = true;
        GameCanvas.tickCount = 0L;
        GameCanvas.elapsedTime = 0L;
        GameCanvas.frameCount = 0;
        GameCanvas.blinking2 = false;
        daysPerMonth = new byte[] { 30, 24, 37, 23, 32, 24, 29 };
        GameCanvas.cupMode = false;
        GameCanvas.level = 0;
        GameCanvas.glyphImages = new Image[16];
        GameCanvas.difficulty = 1;
        GameCanvas.colorIndices = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
        GameCanvas.settingEnabled = false;
        GameCanvas.titleY = 10;
        GameCanvas.panelBottom = 0x11C;
        GameCanvas.panelVisible = false;
        GameCanvas.tileFrames = new byte[8][];
        GameCanvas.frameIndex = 0;
        GameCanvas.resumeTicks = 0;
        GameCanvas.frameSpan = 8;
        GameCanvas.nextFrameTime = 0L;
        // 56 columns by 25 rows.
        GameCanvas.cellCodes = new byte[1400];
        GameCanvas.cellOrder = new short[1400];
        GameCanvas.nextSpawnTime = 0L;
        particleX = new short[60];
        particleY = new short[60];
        particleSpeed = new byte[60];
        particleDrift = new byte[60];
        particleColors = new int[60];
        GameCanvas.flashing = false;
        barHeights = new byte[] { 17, 9 };
        glyphSpacing = new byte[] { 2, 1 };
        spaceWidth = new byte[] { 6, 3 };
        GameCanvas.introFrame = 0;
        GameCanvas.barX = 7;
        GameCanvas.introPlaying = false;
        GameCanvas.colorCurrent = 0;
        GameCanvas.highlightColor = 0;
        GameCanvas.random = new Random();
        GameCanvas.modeBase = 0;
        GameCanvas.modeFirst = 1;
        GameCanvas.modeThird = 3;
        GameCanvas.modeFourth = 4;
        GameCanvas.modeSixth = 6;
        GameCanvas.modeSeventh = 7;
        GameCanvas.modeEighth = 8;
        GameCanvas.modeNinth = 9;
        GameCanvas.cameraShiftY = 0;
    }
}
