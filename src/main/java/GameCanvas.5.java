import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All drawing goes through the shared static graphics, which must be set before any draw method
 * runs. Most methods reset the clip to the full 320x240 screen first because the previous caller
 * may have narrowed it.
 */
public final class GameCanvas extends Canvas
implements Runnable {
    public static int selectedIndex;
    public static long timeMillis = 0L;
    public static int loadingProgress = 0;
    private static Graphics graphics;
    private static boolean blinking2 = false;
    public static String[] labels;
    private static int[] tempValues = new int[4];
    public static int screenId;
    public static int menuScroll = 0;
    private static Image loadingImage;
    private static Image arrowImage;
    private static Image backgroundImage;
    private static Image bannerImage;
    private static Image menuItemImage;
    public static int loadState = 0;
    private static int cursorIndex;
    private static int[] teamIndices = new int[2];
    static int markedIndex = -1;
    public static byte[] changedPlayers = {-1, -1, -1, -1, -1, -1};
    public static int changeBase = 3;
    public static int changeCount = changeBase;
    private static int tickerX = 0;
    private static int tickerWidth = 0;
    private static String tickerText;
    private static final String appVersion = ((MIDlet) GloftRS06.midlet).getAppProperty("MIDlet-Version");
    public static int clipTop = 0;
    private static boolean firstRun = true;
    private static boolean redrawBackground = false;
    static byte[][][] mapLayers;
    private static int[] tipIndices = new int[3];
    private static int panelTop = 10;
    private static int panelBottom = 284;
    public static int bannerFrame = 0;
    public static int bannerOffset = 0;
    public static int bannerLineX = 0;
    private static int listTextY;
    public static final int[] pitchColors = {748054, 2327587};
    public static int cursorAnim = 0;
    public static short[][] shortData;
    private static boolean soundOn = false;
    private static boolean vibrationOn = false;
    /**
     * The font is MIDP's proportional face, plain style, small size.
     */
    private static final Font smallFont = Font.getFont(64, 0, 8);
    public static int keyCode;
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    protected static int lastKeyCode;
    static int frameCounter;
    public static String substitutionText = null;
    public static int gameMode;
    private static String[] teamNames = new String[72];
    static String[] lastChangeNames = new String[2];
    public static String[][] playerNames = new String[2][16];
    public static byte[] tableData = new byte[320];
    private static byte[] teamOrder = new byte[32];
    private static int teamOrderMode = 0;

    private static void drawTicker() {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 31, 320, 17);
        // The ticker is clipped to its 17 px band, and the full screen clip is restored
        // afterwards.
        graphics.setClip(0, 31, 320, 17);
        tickerWidth = GameCanvas.drawText(graphics, tickerText, tickerX, 35, 1, 0, 0);
        // The text scrolls 3 px left per frame and restarts at the right edge once it is fully off
        // the left.
        tickerX -= 3;
        if (tickerX + tickerWidth < 0) {
            tickerX = 320;
        }
        graphics.setClip(0, 0, 320, 240);
    }

    private static int drawMultiline(String string, int x, int y, int lineHeight, int mode, int anchor, int style, int visibleLines) {
        if (screenId == 119) {
            anchor = 1;
        }
        int length = string.length();
        int start = 0;
        int lineCount = 0;
        graphics.setFont(smallFont);
        while (start < length) {
            int end;
            // lines are separated by '^'
            if ((end = string.indexOf(94, start)) == -1) {
                end = length;
            }
            // Off-screen lines are skipped, but y and lineCount still advance, so the return value
            // counts every line. An empty string returns 0, and a trailing '^' adds no extra line.
            if (y > 0 && y < 240) {
                String line = string.substring(start, end);
                if (screenId == 119 || screenId == 121 || screenId == -1) {
                    // On screens 119 and -1, the eighth line (index 7) gets the MIDlet-Version
                    // property appended.
                    if (lineCount == 7 && screenId != 121) {
                        line = line + appVersion;
                    } else if (line.indexOf("2006 ACME GAMES") != -1) {
                        line = "\u00a9 " + line;
                    }
                    graphics.setColor(16777215);
                    if (screenId == 119 || screenId == 121) {
                        style = 0;
                    }
                    // a leading '-' marks a highlighted line
                    if (line.length() != 0 && line.charAt(0) == '-') {
                        graphics.setColor(16776960);
                        if (screenId == 119 || screenId == 121) {
                            style = 1;
                        }
                        line = line.substring(1, line.length());
                    }
                }
                if (mode == 0) {
                    if (screenId == -1) {
                        graphics.setColor(0, 0, 0);
                        graphics.setClip(0, 0, 320, 240);
                    }
                    graphics.drawString(line, x, y, anchor);
                } else if (visibleLines == -1) {
                    GameCanvas.drawText(graphics, line, x, y, screenId == 113 ? 0 : 1, anchor, style);
                } else if (y >= clipTop && y <= clipTop + lineHeight * (visibleLines - 1)) {
                    GameCanvas.drawText(graphics, line, x, y, 1, anchor, style);
                }
            }
            y += lineHeight;
            start = end + 1;
            ++lineCount;
        }
        return lineCount;
    }

    private static void drawLoading() {
        if (loadingProgress == 0) {
            return;
        }
        graphics.setClip(0, 0, 320, 240);
        if (firstRun) {
            GameCanvas.fillBackground(0);
            graphics.drawImage(loadingImage, 160, 120, 3);
            // On the first run the bar is full at progress 20 (20 + 13 = 33).
            GameCanvas.drawProgressBar(5, 230, 310, loadingProgress + 13, 33);
        } else {
            if (redrawBackground) {
                GameCanvas.fillBackground(29238);
                if (loadState != 8) {
                    GameCanvas.drawText(graphics, labels[80], 160, 65, 1, 1, 0);
                }
                // The background is repainted once per request. After that, only the bar area is
                // redrawn.
                redrawBackground = false;
            }
            graphics.setColor(8355711);
            graphics.fillRect(30, 110, 260, 20);
            graphics.setColor(0);
            graphics.fillRect(30, 130, 260, 12);
            GameCanvas.drawRoundedFrame(29, 110, 262, 32);
            graphics.setColor(16777215);
            GameCanvas.drawText(graphics, labels[163], 160, 116, 1, 1, 0);
            if (loadingProgress != 0) {
                GameCanvas.drawProgressBar(35, 133, 250, loadingProgress, 22);
            }
        }
    }

    private static void drawLoadingTips() {
        if (loadingProgress == 0) {
            return;
        }
        GameCanvas.fillBackground(1717547);
        GameCanvas.drawPanel(5, panelTop, 309, panelBottom - 60, 8355711, 1);
        GameCanvas.drawHeader(graphics, 5, panelTop, 310, 23);
        graphics.setColor(3355443);
        graphics.fillRect(6, panelBottom - 30 - 11, 308, 11);
        graphics.setColor(16777215);
        graphics.drawLine(6, panelBottom - 30 - 11, 308, panelBottom - 30 - 11);
        GameCanvas.drawText(graphics, labels[112], 160, panelTop + 3, 0, 1, 0);
        // tipIndices has three entries, so loadingProgress must stay below 45. The bar's maximum
        // of 42 keeps it within that.
        int tip = tipIndices[loadingProgress / 15];
        GameCanvas.drawMultiline(labels[164 + tip], 26, panelTop + 29, 18, 1, 0, 0, -1);
        if (gameMode == 2) {
            GameCanvas.drawText(graphics, labels[44], 160, panelBottom - 30 - 11 - 14, 1, 1, 0);
        } else if (gameMode == 6) {
            GameCanvas.drawText(graphics, labels[42 + Match.result], 160, panelBottom - 30 - 11 - 14, 1, 1, 0);
        } else if (loadingProgress < 10) {
            if (lastChangeNames[0] != null) {
                GameCanvas.drawText(graphics, lastChangeNames[0] + " " + labels[304] + " " + lastChangeNames[1], 160, panelBottom - 74, 1, 1, 0);
            }
        } else if ((loadingProgress - 10) / 3 < 11) {
            GameCanvas.drawText(graphics, playerNames[0][(loadingProgress - 10) / 3], 160, panelBottom - 74, 1, 1, 0);
        }
        GameCanvas.drawProgressBar(10, 225, 300, loadingProgress, 42);
        // Each layer record is read as bytes: 0 is the sprite index, 1-2 the frame (short), 3 the
        // x, 4-5 the y (short), 6 the flip flag and 7 the final paint argument.
        if (mapLayers != null && tip < mapLayers.length && mapLayers[tip] != null) {
            for (int i = 0; i < mapLayers[tip].length; i++) {
                SpriteBank.sprites[mapLayers[tip][i][0]]
                        .paint(graphics, mapLayers[tip][i][3] + 70, GameCanvas.readShort(mapLayers[tip][i], 4) + 60, mapLayers[tip][i][6] == 1, false,
                        GameCanvas.readShort(mapLayers[tip][i], 1), mapLayers[tip][i][7]);
            }
        }
    }

    private static void drawProgressBar(int x, int y, int width, int value, int max) {
        graphics.setClip(0, 0, 320, 240);
        if (firstRun) {
            graphics.setColor(8355711);
            graphics.fillRect(x, y + 2, width, 1 + (firstRun ? 1 : 0));
            graphics.setColor(16741378);
            if (value > max) {
                value = max;
            }
            // The fill width is value * width / max, so max must not be 0. For example, 21 of 42
            // over 300 px fills 150 px.
            graphics.fillRect(x, y + 2, value * width / max, 1 + (firstRun ? 1 : 0));
            graphics.setColor(13421772);
            graphics.drawRect(x - 2, y, width + 3, 4 + (firstRun ? 1 : 0));
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(x, y, width, 4);
            graphics.setColor(0);
            graphics.drawRect(x, y, width - 1, 3);
            graphics.setColor(16741378);
            if (value > max) {
                value = max;
            }
            // Two px are taken off for the border. At value 0 the width is negative and MIDP
            // fillRect draws nothing.
            graphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
        }
    }

    private static void drawBand(int top, int height) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(6710886);
        graphics.fillRect(0, top, 320, height);
        graphics.setColor(16777215);
        graphics.drawLine(0, top, 320, top);
        graphics.drawLine(0, top + height, 320, top + height);
        graphics.setColor(0);
        graphics.drawLine(0, top + height + 1, 320, top + height + 1);
    }

    private static void drawBanner(String string) {
        graphics.setClip(0, 109, 320, 31);
        // For the first 23 frames, two lines grow 36 px per frame from opposite edges, so they
        // span the full 320 px by frame 9.
        if (bannerFrame < 23) {
            graphics.setColor(16777215);
            graphics.drawLine(0, 109 + bannerOffset, bannerFrame * 36, 109 + bannerOffset);
            graphics.drawLine(320 - bannerFrame * 36, 138 - bannerOffset, 320, 138 - bannerOffset);
        } else {
            graphics.setColor(16777215);
            graphics.drawLine(bannerLineX, 109 + bannerOffset, 320, 109 + bannerOffset);
        }
        if (bannerFrame > 8) {
            graphics.setColor(Match.state == 8 || Match.state == 5 ? 16752128 : 6381153);
            graphics.fillRect(0, 110 + bannerOffset, 320, 28 - bannerOffset * 2);
            graphics.setClip(0, 46, 320, 240);
            if (bannerFrame < 17) {
                graphics.drawImage(bannerImage, 240, 90, 0);
            }
            if (bannerFrame < 18) {
                GameCanvas.drawText(graphics, string, 120, 116, 0, 1, 0);
            }
            if (bannerFrame > 17 && bannerFrame < 23) {
                bannerOffset += 3;
            }
            if (bannerFrame > 22) {
                bannerLineX += 160;
            }
        }
        // The frame counter advances on every call. Whoever starts the banner must reset
        // bannerFrame, bannerOffset and bannerLineX.
        ++bannerFrame;
    }

    private static void drawScoreBar() {
        if (gameMode == 2) {
            return;
        }
        graphics.setClip(0, 0, 320, 240);
        GameCanvas.drawTab(188, 29, 50, 3, 16752128);
        if (bannerFrame > 8 && bannerFrame < 45) {
            GameCanvas.drawTeamBadge(0, 59, 197);
            GameCanvas.drawTeamLabel(graphics, 0, 59, 197, 0);
            GameCanvas.drawTeamBadge(1, 246, 197);
            GameCanvas.drawTeamLabel(graphics, 1, 246, 197, 0);
            // When teamOrderMode is non-zero, the team index is remapped through teamOrder before
            // the name lookup.
            GameCanvas.drawText(graphics, teamNames[teamOrderMode == 0 ? teamIndices[0] : (int) teamOrder[teamIndices[0]]], 4, 194, 0, 0, 0);
            GameCanvas.drawText(graphics, teamNames[teamOrderMode == 0 ? teamIndices[1] : (int) teamOrder[teamIndices[1]]], 316, 194, 0, 2, 0);
            // the scoring side's goals blink
            if (Match.state != 1 || Match.scoringTeam == 0 || Match.stateTimer % 6 < 3) {
                GameCanvas.drawText(graphics, "" + Match.home.goals, 153, 194, 0, 2, 0);
            }
            if (Match.state != 1 || Match.scoringTeam == 1 || Match.stateTimer % 6 < 3) {
                GameCanvas.drawText(graphics, "" + Match.away.goals, 167, 194, 0, 0, 0);
            }
            GameCanvas.drawText(graphics, ":", 160, 193, 0, 1, 0);
        }
    }

    private static void drawSubstitutionPanel(String string, int n) {
        if (Match.state == 6) {
            // During state 6 the panel appears after 40 ticks. In every other state it waits 240
            // ticks.
            if (Match.stateTimer <= 40) {
                return;
            }
        } else if (Match.stateTimer <= 240) {
            return;
        }
        GameCanvas.drawLogo();
        GameCanvas.drawTab(160, 61, 35, 3, 8355711);
        if (bannerFrame > 8 && bannerFrame < 30) {
            if (changeCount == changeBase) {
                GameCanvas.drawMultiline(substitutionText, 50, 165, 13, 1, 0, 0, -1);
            } else {
                GameCanvas.drawSubstitutions(0, bannerFrame < 17 ? 3 : 0);
                // Once the animation reaches frame 29, the pending list is consumed, so the next
                // panel shows the text again.
                if (bannerFrame == 29 && changeCount != changeBase) {
                    changeCount = changeBase;
                }
            }
            GameCanvas.drawCursorIcon(5, 148, 0);
        }
    }

    public static final void drawSubstitutions(int team, int offset) {
        graphics.setClip(0, 0, 320, 240);
        GameCanvas.drawPitch(12, 60, 296, 120);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        int n = 0;
        graphics.drawRect(110, 143, 100, 37);
        graphics.drawArc(134, 34, 52, 52, 180, 180);
        GameCanvas.drawMarker(160, 170, 0, false);
        // The loop starts at 1, so the player in slot 0 gets no marker here.
        for (int i = 1; i < 11; i++) {
            Player player = Match.teams[0].players[i];
            int depth;
            if (player.role == 3) {
                depth = player.anchorX - 6;
            } else if (player.role == 2) {
                depth = player.fieldX;
            } else {
                depth = player.baseX;
            }
            // Depth is scaled by 32/1056 of the 120 px pitch height. For example, depth 33 gives
            // 1056 * 120 / 1056 = 120 px.
            int scaledDepth = (depth << 5) * 120 / 1056;
            // A fieldY of 5 gives 160 * 296 / 672 = 70, so the marker's x is 70 - 1 + 160 = 229.
            // The 148 added below puts a fieldY of 0 at the pitch centre.
            int scaledWidth = (player.fieldY << 5) * 296 / 672;
            int markerX = scaledWidth - 1 + 148 + 12;
            int markerY = 120 - (scaledDepth + 15 + 60) + 60;
            boolean changed = false;
            // mark players that took part in a substitution
            for (int k = 0; k < changeCount - changeBase && !(changed = changedPlayers[k + 3 - changeCount] == i); k++) {}
            GameCanvas.drawMarker(markerX, markerY, player.role, changed);
        }
        GameCanvas.drawTeamBadge(team, 50, 167);
        graphics.setColor(13421772);
        for (int i = 0; i < changeCount - changeBase; i++) {
            graphics.setColor(offset == 3 ? 13421772 : 10066329);
            graphics.setClip(50, 160, 270, 65);
            graphics.fillRect(68, 163 + 19 * i, 155, 18);
            graphics.setColor(offset == 3 ? 39168 : 16737792);
            int n2 = 0;
            int arrowY = 180 + 19 * i;
            // An offset of 3 draws an upward green triangle. Any other offset draws a downward
            // orange one.
            graphics.fillTriangle(210, arrowY - (offset == 3 ? 0 : 5), 219, arrowY - (offset == 3 ? 0 : 5), 214, arrowY - (offset == 3 ? 5 : 0));
            // Each player record in tableData is 10 bytes long, and byte 7 holds the role (the
            // mini pitch reads its bench icons from it too). An offset of 3 reads the same slots
            // from the second half of the six-entry changedPlayers array.
            GameCanvas.drawText(graphics, labels[105 + tableData[0 + changedPlayers[i + offset + 3 - changeCount] * 10 + 7]] + "    " + playerNames[0][changedPlayers[i + offset + 3 - changeCount]], 74, 167 + 19 * i, 1, 0, offset == 3 ? 2 : 0);
        }
    }

    private static void drawRoundedFrame(int n, int n2, int n3, int n4) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        // The edges stop 2 px short of each corner, and a single pixel fills each corner diagonal,
        // which gives rounded corners.
        graphics.drawLine(n, n2 + 2, n, n2 + n4 - 3);
        graphics.drawLine(n + n3 - 1, n2 + 2, n + n3 - 1, n2 + n4 - 3);
        graphics.drawLine(n + 2, n2, n + n3 - 3, n2);
        graphics.drawLine(n + 2, n2 + n4 - 1, n + n3 - 3, n2 + n4 - 1);
        graphics.drawLine(n + 1, n2 + 1, n + 1, n2 + 1);
        graphics.drawLine(n + n3 - 2, n2 + 1, n + n3 - 2, n2 + 1);
        graphics.drawLine(n + 1, n2 + n4 - 2, n + 1, n2 + n4 - 2);
        graphics.drawLine(n + n3 - 2, n2 + n4 - 2, n + n3 - 2, n2 + n4 - 2);
    }

    private static void drawList(int x, int y, int width, int rows, int fieldOffset, int fieldWidth, boolean withFields, boolean striped) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        listTextY = y + 2;
        graphics.setColor(5592405);
        graphics.fillRect(x + 1, y + 1, width - 1, 23 * rows - 1);
        if (striped) {
            for (int row = 1; row < rows; row += 2) {
                graphics.setColor(3355443);
                graphics.fillRect(x + 1, y + 1 + 23 * row, width - 1, 23);
            }
        }
        graphics.setColor(16777215);
        graphics.drawRect(x, y, width, 23 * rows);
        graphics.setColor(0);
        graphics.drawLine(x + 1, y + 23 * rows + 1, x + width, y + 23 * rows + 1);
        graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 23 * rows + 1);
        graphics.setColor(16777215);
        // Rows are 23 px tall. The cursor row is redrawn over the stripes with a white, red and
        // orange highlight.
        graphics.drawRect(x, y + 23 * cursorIndex, width, 23);
        graphics.setColor(15425025);
        graphics.drawRect(x + 1, y + 23 * cursorIndex + 1, width - 2, 21);
        graphics.setColor(16752128);
        graphics.fillRect(x + 2, y + 23 * cursorIndex + 2, width - 3, 20);
        if (!withFields) {
            return;
        }
        for (int row = 0; row < rows; row++) {
            // On screen 120, input fields appear only on the first three rows, or only on the
            // first row when there are two rows.
            if (screenId != 120 || row <= 2 && (rows != 2 || row <= 0)) {
                graphics.setColor(16777215);
                graphics.fillRect(x + fieldOffset, y + 2 + 23 * row + 1 - 1, fieldWidth, 19);
                graphics.setColor(0);
                graphics.drawLine(x + fieldOffset, y + 2 + 23 * row + 1 - 1, x + fieldOffset, y + 2 + 23 * row + 20 - 3 + 1);
                graphics.drawLine(x + fieldOffset, y + 2 + 23 * row + 1 - 1, x + fieldOffset + fieldWidth, y + 2 + 23 * row + 1 - 1);
            }
        }
    }

    private static void drawMiniPitch(int x, int y) {
        graphics.setClip(0, 0, 320, 240);
        for (int stripe = 0; stripe < 7; stripe++) {
            graphics.setColor(pitchColors[stripe % 2]);
            graphics.fillRect(x, y + stripe * 50 / 7, 90, 7);
        }
        graphics.setColor(16777215);
        graphics.drawRect(x, y, 90, 50);
        graphics.drawLine(x + 45, y, x + 45, y + 50);
        graphics.drawRect(x, y + 15, 11, 20);
        graphics.drawRect(x + 90 - 11, y + 15, 11, 20);
        graphics.drawArc(x + 45 - 11, y + 25 - 11, 22, 22, 0, 360);
        for (int i = 0; i < 11; i++) {
            int px;
            int py;
            int icon;
            if (i == 0) {
                // Slot 0 is pinned near the left goal instead of using its field position.
                px = -44;
                py = 0;
                icon = 16;
            } else {
                Player player = Match.teams[0].players[i];
                int fieldX = player.fieldX;
                if (player.role == 3) {
                    icon = 17;
                } else if (player.role == 2) {
                    icon = 18;
                } else {
                    icon = 16;
                }
                // The coordinates are relative to the pitch centre (45, 25). A fieldX of 16 gives
                // 512 * 90 / 1056 = 43 px right of centre.
                px = (fieldX << 5) * 90 / 1056;
                py = (player.fieldY << 5) * 50 / 672;
            }
            py--;
            // Each marker is clipped to a 3x3 box, so the sprite paints only its own spot.
            graphics.setClip(px - 1 + 45 + x, py - 1 + 25 + y, 3, 3);
            if (i == cursorIndex && screenId == 105) {
                Actors.cursor.setAnimation(19, false);
                // The cursor animation advances only when the cursor slot is drawn, once per call.
                Actors.cursor.nextFrame();
                Actors.cursor.sprite.paint(graphics, px + 45 + x, py + 25 + y + 2, false, false, Actors.cursor.frame, 0);
            } else if (i == markedIndex && screenId == 105) {
                Actors.marker.setAnimation(20, false);
                Actors.marker.sprite.paint(graphics, px + 45 + x, py + 25 + y + 2, false, false, Actors.marker.frame, 0);
            } else {
                Actors.marker.setAnimation(icon, false);
                Actors.marker.sprite.paint(graphics, px + 45 + x, py + 25 + y + 2, false, false, Actors.marker.frame, 0);
            }
        }
        // The bench slots 11 to 15 sit 5 px apart to the right of the pitch. They are not drawn on
        // screens 107 and 109.
        if (screenId != 107 && screenId != 109) {
            // bench players below the pitch
            for (int i = 11; i < 16; i++) {
                graphics.setClip(219 + (i - 11) * 5, y + 50 + 2, 3, 3);
                if (i == cursorIndex && screenId == 105) {
                    Actors.cursor.setAnimation(19, false);
                    Actors.cursor.nextFrame();
                    Actors.cursor.sprite.paint(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Actors.cursor.frame, 0);
                } else if (i == markedIndex && screenId == 105) {
                    Actors.marker.setAnimation(20, false);
                    Actors.marker.sprite.paint(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Actors.marker.frame, 0);
                } else {
                    byte role;
                    int icon;
                    if ((role = tableData[0 + i * 10 + 7]) == 3) {
                        icon = 17;
                    } else if (role == 2) {
                        icon = 18;
                    } else {
                        icon = 16;
                    }
                    Actors.marker.setAnimation(icon, false);
                    Actors.marker.sprite.paint(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Actors.marker.frame, 0);
                }
            }
        }
    }

    private static void drawGauge(int x, int y, int side, int level) {
        int baseColor = side == 0 ? 255 : 16776960;
        int colorStep = side == 0 ? 6144 : -6144;
        graphics.setClip(x - 1, y - 1, 63, 9);
        graphics.setColor(0);
        graphics.fillRect(x, y, 61, 7);
        // Ten 6 px segments fill the 61 px track, and any level above 10 is clipped. Each step of
        // 6144 changes the green channel by 24, shifting blue toward cyan or yellow toward red.
        for (int i = 0; i < level; i++) {
            graphics.setColor(baseColor + i * colorStep);
            graphics.fillRect(x + i * 6, y, 6, 7);
            graphics.setColor(0);
            graphics.drawRect(x + i * 6, y, 6, 6);
        }
        graphics.setColor(16777215);
        graphics.drawRect(x - 1, y - 1, 62, 8);
    }

    public static final void drawMenu(Graphics graphics, int x, int y, int count, int selected, int labelBase, int textOffset) {
        // Screen 101 shows a window of four items starting at menuScroll. Other screens draw all
        // count items, 26 px apart.
        for (int i = 0 + (screenId == 101 ? menuScroll : 0); i < (screenId == 101 ? menuScroll + 4 : count); i++) {
            graphics.setClip(x, y, 171, 22);
            // The item image holds two 22 px frames: the top one for the selected item and the
            // lower one, shifted up into the clip, for all others.
            graphics.drawImage(menuItemImage, x - 14, y - (selected != i ? 22 : 0), 0);
            if (selected == i) {
                graphics.setClip(x - 5 - cursorAnim, y, 14, 22);
                graphics.drawImage(menuItemImage, x - 5 - cursorAnim, y, 0);
                // The cursor nudge cycles 0, 1, 2, 3 and then back to 0, one step per selected
                // draw.
                cursorAnim = cursorAnim < 3 ? ++cursorAnim : 0;
            }
            int highlighted;
            // Item 8 on screen 101 gets a side arrow and a highlighted style. The arrow is hidden
            // while blinking2 is set.
            if ((highlighted = screenId == 101 && i == 8 ? 1 : 0) != 0 && !blinking2) {
                graphics.setClip(x + 171 + cursorAnim, y + 5 + 1, 21, 9);
                graphics.drawImage(arrowImage, x + 171 + cursorAnim, y + 5 + 1, 0);
            }
            GameCanvas.drawText(graphics, labels[labelBase + i], x + textOffset, y + (selected != i ? 5 : 6), 1, 0, highlighted != 0 ? 1 : selected == i ? 2 : 0);
            y += 26;
        }
    }
}
