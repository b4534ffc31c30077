import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    public static int selectedIndex;
    public static long elapsedTime = 0L;

    private static Graphics graphics;
    private static boolean blinking2 = false;

    public static String[] labels;

    private static final byte[] daysPerMonth = {30, 24, 37, 23, 32, 24, 29};
    private static final byte[] glyphHeights = {75, 71, 75, 73, 78, 77, 78};

    static byte[][] tileData;
    static int[][] cupPixels;
    static int[] cupRows;
    static int[] colorTable;

    public static int screenId;

    private static Image backgroundImage2;
    private static Image arrowImage;
    private static Image backgroundImage4;
    private static Image backgroundImage5;
    private static Image buttonImage;

    public static int animFrame = 0;
    public static int animOffsetY = 0;
    public static int animOffsetX = 0;
    public static int arrowOffset = 0;

    public static int[] bonusCounts = new int[5];
    public static int[] polyY = new int[5];

    public static int scrollOffset = 0;
    public static int pulseIndex = 0;
    public static int starIndex = 0;
    public static int colorLevel = 0xffaaaa;
    public static short[][] shortTable;
    public static int starTimer = 5;
    public static short[][] rotationTable;

    private static boolean active = false;
    private static RandomSource rng;

    static final byte[] barHeights = {17, 9};

    private static byte[] board = new byte[32];
    private static final byte[] chainOffsets = {0, 0x10, 0x18, 0x1c, 0x1e};
    private static byte[] board2 = new byte[32];

    private static int clueCount = 0;
    private static int highlightIndex = 0;
    private static int gameType = 0;
    private static int difficulty2 = 0;

    private static int cupIndex;
    private static boolean hideTiles;


    public static final void drawMenu(Graphics graphics, int x, int y, int count, int selected, int lastIndex, int textX)
    {
        // Rows are 26 px apart. Labels are read backwards from lastIndex, so item 0 shows
        // labels[lastIndex].
        for (int item = 0; item < count; y += 26)
        {
            graphics.setClip(x, y, 171, 22);
            // buttonImage holds two 22 px states stacked vertically. Unselected rows shift the
            // image up 22 px to show the lower state.
            graphics.drawImage(buttonImage, x - 14, y - (selected != item ? 22 : 0), 0);
            if (selected == item)
            {
                graphics.setClip(x - 5 - arrowOffset, y, 14, 22);
                graphics.drawImage(buttonImage, x - 5 - arrowOffset, y, 0);
                // The arrow offset cycles 0, 1, 2, 3, 0 on each draw of the selected row.
                arrowOffset = arrowOffset < 3 ? ++arrowOffset : 0;
            }
            int flag;
            if ((flag = (screenId == 101 && item == 8) ? 1 : 0) != 0 && !blinking2)
            {
                graphics.setClip(x + 171 + arrowOffset, y + 5 + 1, 21, 9);
                graphics.drawImage(backgroundImage2, x + 171 + arrowOffset, y + 5 + 1, 0);
            }
            drawText(graphics, labels[lastIndex - item], x + textX, y + (selected != item ? 5 : 6), 1, 0, flag != 0 ? 1 : (selected == item ? 2 : 0));
            item++;
        }
    }

    public static final void drawHeader(Graphics graphics, String title)
    {
        graphics.setClip(0, 0, 320, 48);
        graphics.setColor(0x1a352b);
        graphics.fillRect(0, 0, 320, 32);
        graphics.fillRect(0, 32, 16, 4);
        graphics.fillTriangle(16, 35, 16, 32, 20, 32);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 37, 16, 16);
        graphics.setColor(0xeb5e01);
        graphics.drawLine(0, 35, 16, 35);
        graphics.drawLine(20, 30, 15, 35);
        graphics.drawLine(21, 30, 320, 30);
        graphics.setColor(0xff9e00);
        graphics.drawLine(0, 36, 15, 36);
        graphics.drawLine(19, 32, 16, 35);
        graphics.drawLine(20, 31, 320, 31);
        drawFooter();
    }

    public static final void drawFooter()
    {
        graphics.setClip(0, 220, 320, 40);
        graphics.setColor(0x0e4d4d);
        for (int i = 0; i < 3; i++)
        {
            graphics.drawLine(0, 220 + i, (60 + i) + (screenId == 114 ? 15 : 0), 220 + i);
            graphics.drawLine(320, 220 + i, (260 - i) - (screenId == 114 || screenId == 132 ? 15 : 0), 220 + i);
        }
        graphics.fillRect(0, 223, 320, 17);
    }

    // Draws a closed outline through the first count points.
    public static final void drawPolyline(Graphics graphics, int[] xs, int[] ys, int count)
    {
        for (int i = 0; i < count; i++)
            graphics.drawLine(xs[i], ys[i], xs[i < count - 1 ? i + 1 : 0], ys[i < count - 1 ? i + 1 : 0]);
    }

    public static final void drawButton(int x, int y, int w, int h, int color, int style)
    {
        // The clip is widened so the shadow lines drawn one pixel outside the box are kept. The
        // full-screen clip is restored afterwards.
        graphics.setClip(x - 1, y - 1, w + 3, h + 5);
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(0x000000);
        // Style 0 puts the shadow on the left and bottom, style 1 on the right and bottom, and any
        // other value draws no shadow.
        if (style == 0)
        {
            graphics.drawLine(x - 1, y + 1, x - 1, y + h);
            graphics.drawLine(x - 1, y + h + 1, (x + w) - 1, y + h + 1);
        }
        if (style == 1)
        {
            graphics.drawLine(x + w + 1, y + 1, x + w + 1, y + h);
            graphics.drawLine(x + 1, y + h + 1, x + w + 1, y + h + 1);
        }
        graphics.setClip(0, 0, 320, 240);
    }

    // Each bit of mask selects the highlighted style of one direction label.
    public static final void drawDpad(byte mask, int x, int y, int offset, boolean alt)
    {
        // Bits 1, 2, 4 and 8 map to top, left, bottom and right. A clear bit gives style 2 and a
        // set bit gives style 1.
        drawText(graphics, labels[61 + (alt ? 2 : 0)], x, (y - offset) - 11, 1, 1, (mask & 1) == 0 ? 2 : 1);
        drawText(graphics, labels[60 + (alt ? 0 : 4)], (x - offset) - 3, y - 1, 1, 2, (mask & 2) == 0 ? 2 : 1);
        drawText(graphics, labels[62], x, y + offset + 4, 1, 1, (mask & 4) == 0 ? 2 : 1);
        drawText(graphics, labels[59], x + offset + 4, y - 1, 1, 0, (mask & 8) == 0 ? 2 : 1);
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillTriangle(x, y - offset, x, y + offset, x - offset, y);
        graphics.fillTriangle(x, y - offset, x, y + offset, x + offset, y);
        graphics.setColor(0x000000);
        graphics.drawLine(x + 1, y - offset, x + offset + 1, y);
        graphics.drawLine(x + 1, y + offset, x + offset + 1, y);
    }

    public static final void drawArrowPair(int x, int y, int width, int leftWidth, int downHeight, int upHeight, boolean selected, boolean hovered)
    {
        // bonusCounts and polyY serve as the x and y corner buffers here. Only the first four
        // slots are used, in the order top, right, bottom, left.
        bonusCounts[0] = x;
        polyY[0] = y - upHeight;
        bonusCounts[1] = x + width;
        polyY[1] = y;
        bonusCounts[2] = x;
        polyY[2] = y + downHeight;
        bonusCounts[3] = x - leftWidth;
        polyY[3] = y;
        graphics.setColor(selected ? 0x0099ff : 0xffcc99);
        graphics.setColor(hovered ? 0x675c75 : (selected ? 0x0099ff : 0xffcc99));
        graphics.fillTriangle(bonusCounts[0], polyY[0], bonusCounts[1], polyY[1], bonusCounts[3], polyY[3]);
        graphics.fillTriangle(bonusCounts[2], polyY[2], bonusCounts[1], polyY[1], bonusCounts[3], polyY[3]);
        graphics.setColor(selected ? 0x0000ff : 0xff9900);
        graphics.setColor(hovered ? 0x66361f : (selected ? 0x0000ff : 0xff9900));
        drawPolyline(graphics, bonusCounts, polyY, 4);
    }

    public static final void drawTriangleSplit(int x, int y, int dxA, int dyA, int dxB, int dyB)
    {
        graphics.setColor(0x675c75);
        graphics.fillTriangle(x, y, x + (abs(dxA) < abs(dxB) ? dxA : dxB), y, x, y + (abs(dyA) < abs(dyB) ? dyA : dyB));
        // The first triangle uses the shorter leg on each axis. When one offset is shorter in x
        // and the other is shorter in y, the two edges cross and the extra area is filled up to
        // their crossing point.
        if ((abs(dxA) < abs(dxB) && abs(dyA) > abs(dyB))
                || (abs(dxA) > abs(dxB) && abs(dyA) < abs(dyB)))
        {
            graphics.fillTriangle(x + intersectX(dxA, dyA, dxB, dyB), y + intersectY(dxA, dyA, dxB, dyB), x + (abs(dxA) < abs(dxB) ? dxA : dxB), y, x, y + (abs(dyA) < abs(dyB) ? dyA : dyB));
            graphics.setColor(abs(dxA) < abs(dxB) ? 0x0000ff : 0x66361f);
            graphics.drawLine(x + intersectX(dxA, dyA, dxB, dyB), y + intersectY(dxA, dyA, dxB, dyB), x + (abs(dxA) < abs(dxB) ? dxA : dxB), y);
            graphics.setColor(abs(dxA) > abs(dxB) ? 0x0000ff : 0x66361f);
            graphics.drawLine(x + intersectX(dxA, dyA, dxB, dyB), y + intersectY(dxA, dyA, dxB, dyB), x, y + (abs(dyA) < abs(dyB) ? dyA : dyB));
            return;
        }
        // This is true only when |dxA| equals |dxB|.
        if (abs(dxA) >= abs(dxB) && abs(dxA) <= abs(dxB))
        {
            graphics.setColor(abs(dyA) < abs(dyB) ? 0x0000ff : 0x66361f);
            graphics.drawLine(x + (abs(dxA) < abs(dxB) ? dxA : dxB), y, x, y + (abs(dyA) < abs(dyB) ? dyA : dyB));
            return;
        } else
        {
            graphics.setColor(abs(dxA) < abs(dxB) ? 0x0000ff : 0x66361f);
            graphics.drawLine(x + (abs(dxA) < abs(dxB) ? dxA : dxB), y, x, y + (abs(dyA) < abs(dyB) ? dyA : dyB));
            return;
        }
    }

    public static final int abs(int value)
    {
        // Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged.
        if (value < 0)
            return -value;
        else
            return value;
    }

    public static final void drawPanel(Graphics graphics, int x, int y, int w, int h)
    {
        graphics.setColor(0xff9a3e);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0xffffff);
        // drawRect covers w + 1 pixels, so passing w - 1 keeps the outline inside the w by h area.
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(0xeb5e01);
        graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
    }

    // Slides a short line in from the right, then out to the right, depending on the frame counter.
    public static final void drawSlideLine(int target, int y, int start, int duration, int gap)
    {
        if ((animFrame - start) < duration + 1 && animFrame - start >= 0)
        {
            graphics.setClip(0, y - 1, 320, 2);
            graphics.setColor(0xffffff);
            // In this phase animOffsetX counts in from the right edge. For target 200 the step is
            // (320 - 200) >> 1 = 60, so the left end goes 320, 260, 200 and then stops.
            graphics.drawLine(320 - animOffsetX, y, (320 - animOffsetX) + 70, y);
            if (320 - animOffsetX - 1 > target)
                animOffsetX += (320 - target) >> 1;
        } else
        if (animFrame - start > duration + 1 && animFrame - start < duration + 3)
            animOffsetX = target;
        else
        if (animFrame - start < (duration + gap) + 1 && animFrame - start >= gap)
        {
            graphics.setClip(0, y - 1, 320, 2);
            graphics.setColor(0xffffff);
            // In this phase animOffsetX is the line's x position, starting from the target snapped
            // above.
            graphics.drawLine(animOffsetX, y, animOffsetX + 70, y);
            if (animOffsetX < 320)
                animOffsetX += (320 - target) >> 1;
        }
        animFrame++;
    }

    public static final void drawWipeBar(int y, int height, int steps, int spare, int color)
    {
        // The band shrinks from both sides by one eighth of its height per frame during the last
        // five frames before steps.
        int step = height >> 3;
        graphics.setClip(0, y, 320, height + 1);
        graphics.setColor(0xffffff);
        if (animFrame < steps)
        {
            // Each edge line grows 36 px per frame, so nine frames cover the 320 px width.
            graphics.drawLine(0, y + animOffsetY, animFrame * 36, y + animOffsetY);
            graphics.drawLine(320 - animFrame * 36, (y + height) - animOffsetY, 320, (y + height) - animOffsetY);
        } else
        {
            graphics.drawLine(animOffsetX, y + height / 2, 320, y + height / 2);
        }
        if (animFrame > 8)
        {
            graphics.setColor(color);
            graphics.fillRect(0, (y + 1) + animOffsetY, 320, (height - 1) - animOffsetY * 2);
            if (animFrame > steps - 6 && animFrame < steps)
                animOffsetY += step;
            if (animFrame > steps)
                animOffsetX += 160;
        }
        animFrame++;
    }

    public static final void drawTiledFrame(int x, int y, int w, int h)
    {
        if (backgroundImage4 != null)
        {
            graphics.setClip(x, y, w, h);
            for (int i = y; i < w; i += 12)
            {
                graphics.drawImage(backgroundImage4, 0, i, 0);
                graphics.drawImage(backgroundImage4, 176, i, 0);
            }

        }
        graphics.setClip(x, y, w + 1, h + 1);
        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, w, h);
    }

    public static final void drawStarfield()
    {
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 40, 320, 240);
        // Two copies are drawn 420 px apart so the scroll wraps without a gap. The first copy is
        // skipped once scrollOffset is past the right edge.
        for (int i = 0; i < 2; i++)
            if (i != 0 || scrollOffset <= 320)
                graphics.drawImage(backgroundImage5, scrollOffset - 420 * i, 20, 0);

        if (screenId == 128)
        {
            for (int i = 0; i < 2; i++)
                if (i != 0 || scrollOffset <= 320)
                    drawLevelTiles(clueCount, scrollOffset - 420 * i);

        } else
        {
            // Adding 0x101 raises green and blue by one each frame. Starting from 0xffaaaa, this
            // reaches exactly 0xffffff after 85 frames and then holds there.
            colorLevel = colorLevel >= 0xffffff ? 0xffffff : (colorLevel += 0x101);
            for (int i = 0; i < 2; i++)
                if (i != 0 || scrollOffset <= 320)
                {
                    drawRotatedQuad(scrollOffset - i * 420 + shortTable[starIndex][0], 20 + shortTable[starIndex][1], colorLevel, pulseIndex, starTimer);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(scrollOffset - i * 420 + shortTable[starIndex][0] - 2, (20 + shortTable[starIndex][1]) - 2, 5, 5);
                    graphics.setColor(pulseIndex % 7 >= 5 ? 0xffffff : 0xff9999);
                    graphics.fillRect(scrollOffset - i * 420 + shortTable[starIndex][0] - 1, (20 + shortTable[starIndex][1]) - 1, 3, 3);
                }

            // pulseIndex cycles from 1 to 80. The centre flashes white on 2 of every 7 frames.
            pulseIndex = pulseIndex == 80 ? 1 : ++pulseIndex;
            // Move the star to a new random spot once it has grown large enough.
            if (starTimer > 70)
            {
                starTimer = 5;
                colorLevel = 0xffaaaa;
                starIndex = randomRange(0, 47);
            }
            starTimer++;
        }
        // scrollOffset runs from 0 to 419 and then wraps, matching the 420 px spacing of the
        // copies.
        if (++scrollOffset - 420 == 0)
            scrollOffset = 0;
    }

    public static final void drawLevelTiles(int level, int x)
    {
        if (level == 0)
        {
            int count = difficulty2 == 0 ? 32 : 16;
            for (int i = 0; i < count; i++)
                if (i != highlightIndex || scrollOffset % 10 >= 5)
                    drawTinyChar(graphics, board2[i], (x - 5) + shortTable[board2[i]][0], 20 + shortTable[board2[i]][1]);

        } else
        if (level > 2 && level < 7)
        {
            for (int i = 0; i < power(2, 7 - level); i++)
                if (board[chainOffsets[level - 3] + i] != highlightIndex || scrollOffset % 10 >= 5)
                    if (board2[board[chainOffsets[level - 3] + i]] <= 47)
                        drawTinyChar(graphics, board2[board[chainOffsets[level - 3] + i]], (x - 5) + shortTable[board2[board[chainOffsets[level - 3] + i]]][0], 20 + shortTable[board2[board[chainOffsets[level - 3] + i]]][1]);

        }
    }

    // Rotation table values are scaled by 10000.
    public static final void drawRotatedQuad(int x, int y, int color, int angle, int size)
    {
        // The row comes from angle % 8, so a negative angle would give a negative index; angle
        // must be zero or more.
        int dx = size * rotationTable[angle % 8][0] / 10000;
        int dy = size * rotationTable[angle % 8][1] / 10000;
        // Each corner is the previous offset turned a quarter turn, giving a square centred on (x,
        // y). With a row of (10000, 0) and size 20, dx is 20 and dy is 0, so the corners are
        // (x-20, y), (x, y-20), (x+20, y) and (x, y+20).
        bonusCounts[0] = x - dx;
        polyY[0] = y - dy;
        bonusCounts[1] = x + dy;
        polyY[1] = y - dx;
        bonusCounts[2] = x + dx;
        polyY[2] = y + dy;
        bonusCounts[3] = x - dy;
        polyY[3] = y + dx;
        graphics.setColor(color);
        drawPolyline(graphics, bonusCounts, polyY, 4);
    }

    public static final void drawTitleFrame()
    {
        animFrame++;
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 0, 320, 240);
        if (!active || animFrame < 15)
        {
            int offset = (animOffsetY * 200) / 10;
            graphics.drawImage(backgroundImage5, -50, 15, 0);

            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 320, 20 + offset);
            graphics.fillRect(0, 220 - offset, 320, 20 + offset);
            graphics.setColor(0xff9e00);
            graphics.drawLine(0, 20 + offset, 320, 20 + offset);
            graphics.drawLine(0, 220 - offset, 320, 220 - offset);
            // (animFrame >> 1) % 20 makes a triangle wave that sways the text 0 to 10 px over a
            // 40-frame period.
            drawText(graphics, labels[111], 155 + (((animFrame >> 1) % 20 < 10) ? ((animFrame >> 1) % 20) - 2 : 22 - ((animFrame >> 1) % 20)), 115, 0, 1, 1);
            drawText(graphics, labels[111], 155 + (((animFrame >> 1) % 20 < 10) ? ((animFrame >> 1) % 20) : 20 - ((animFrame >> 1) % 20)), 115, 0, 1, 2);
        }
        drawText(graphics, labels[104], 8, 224, 1, 0, 2);
        if (!active)
            return;
        // This increments on frames 6, 8, 10, 12 and 14, so the bars close in by 5 × 20 = 100 px.
        if (animFrame >= 5 && animFrame < 15 && animFrame % 2 == 0)
            animOffsetY++;
        if (animFrame > 14 && animFrame < 20)
        {
            graphics.setColor(0xff9e00);
            graphics.drawLine(0 + animOffsetX, 120, 320, 120);
            animOffsetX += 64;
        }
        if (animFrame > 20)
            resetScreen();
    }

    public static final void resetScreen()
    {
        setScreen(101);
        clueCount = 0;
        resetAnimation();
        active = false;
    }

    public static final void drawMessage(String text)
    {
        int length = text.length();
        int start = 0;
        int lines = 1;
        int nextBreak;
        // Lines are separated by '^'.
        for (int index = 0; index < length; index = nextBreak + 1)
            if ((nextBreak = text.indexOf(94, index)) == -1)
            {
                nextBreak = length;
            } else
            {
                lines++;
            }

        int pad = 0;
        animFrame++;
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 0, 320, 240);
        // animOffsetY rises only on frames 7 to 9, so wipeY moves from -100 to 80 in steps of 60.
        int wipeY = -100 + (((animOffsetY * 200) / 10) * 3);
        graphics.drawImage(backgroundImage5, -50, 15, 0);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 320, -10 + wipeY);
        graphics.fillRect(0, 220 - wipeY + 40, 320, 20 + wipeY + 40);
        graphics.setColor(0xff9e00);
        graphics.drawLine(320 - animOffsetX, -10 + wipeY, 320, -10 + wipeY);
        graphics.drawLine(0, 220 - wipeY + 40, animOffsetX, 220 - wipeY + 40);
        if (animFrame > 6)
        {
            // The style indexes seven-entry tables, so cupIndex must stay within 0 to 6 and
            // difficulty2 must be 0 or 1.
            int style = hideTiles ? 4 : (gameType == 1 ? cupIndex : 5 + difficulty2);
            // The shift binds after the subtraction, so this is (240 - height) / 2, which centres
            // the sprite vertically. A height of 75 gives y = 82.
            drawSprite(cupPixels[style], tileData[style], 160, 240 - glyphHeights[style] >> 1, daysPerMonth[style], glyphHeights[style], colorTable[style], style, 2, cupRows[style]);
            graphics.setColor(0xffffff);
            int swing = (animFrame >> 1) % 20;
            // Lines are 20 px apart and the block is centred on y = 120. For two lines, (20 + 17)
            // >> 1 = 18, so the text starts at y = 102.
            drawMenuText(text, 155 + (swing < 10 ? (animFrame >> 1) % 20 - 2 : 22 - swing), 120 - ((((lines - 1) * 20 + barHeights[0]) >> 1)), 20, 1, 1, 1, -1);
            drawMenuText(text, 155 + (swing < 10 ? (animFrame >> 1) % 20 : 20 - swing), 120 - (((lines * 20 - 20 + barHeights[0]) >> 1)), 20, 1, 1, 2, -1);
        }
        graphics.setClip(0, 224, 320, 9);
        drawText(graphics, labels[141], 8, 224, 1, 0, 2);
        // Five frames of 64 px carry animOffsetX across the full 320 px width.
        if (animFrame < 6)
            animOffsetX += 64;
        if (animFrame > 6 && animFrame < 10)
            animOffsetY++;
    }

}
