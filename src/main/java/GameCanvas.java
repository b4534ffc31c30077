import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

   // screen position written by projectScreen / unprojectScreen
   public static int cursorX;
   public static int selectedIndex;

   private static boolean running = true;
   public static long tickCount = 0L;
   public static long elapsedTime = 0L;
   public static int screenState = 1;
   public static int frameCount = 0;
   public static boolean musicOn = true;

   private static Graphics graphics;
   private static final int fontHeight = Font.getDefaultFont().getHeight();
   public static boolean isPaused;

   static boolean active2;
   private static boolean blinking2 = false;
   public static String[] labels;
   static int scratchValue;
   private static final byte[] daysPerMonth = new byte[]{30, 24, 37, 23, 32, 24, 29};
   private static final byte[] glyphHeights = new byte[]{75, 71, 75, 73, 78, 77, 78};
   private static final boolean[] activeDays = new boolean[]{false, true, true, true, false, true, true};
   static byte[][] tileData;
   static int[][] cupPixels;
   static int[] cupRows;
   static int[] colorTable;

   static int[] indexTable;
   static int[][] gridTable;
   public static byte[][] boardCells;
   private static int cursorRow;
   private static int cursorCol;
   private static int minCursorCol;
   private static int maxCursorCol;
   private static int[] buffer4 = new int[4];
   public static int screenId;
   public static int frameDelay = 101;
   private static int returnState;
   private static int numPlayers;
   private static int playerDisplayIndex;
   private static int playerChoice = 0;
   private static boolean cupMode = false;
   public static int level = 0;
   /**
    * Read during class initialisation, so GloftRS06.midlet must be set before GameCanvas is first
    * used. A missing property gives null.
    */
   public static final String[] serviceUrls = new String[]{GloftRS06.midlet.getAppProperty("URL-MDPL"), GloftRS06.midlet.getAppProperty("URL-ASP2"), GloftRS06.midlet.getAppProperty("URL-MHMP"), GloftRS06.midlet.getAppProperty("URL-OPERATOR")};
   private static Image mapImage;
   private static Image backgroundImage;
   private static Image backgroundImage2;
   private static Image backgroundImage3;
   private static Image iconImage;
   private static Image fontImage;
   private static Image arrowImage;
   private static Image barBuffer;
   private static Image backgroundImage4;
   private static Image cursorImage;
   private static Image iconImage2;
   private static Image frameImage;
   private static Image backdropImage;
   private static Image arrowImage2;
   private static Image frameImage2;
   private static Image backgroundImage5;
   private static Image auxImage = null;
   private static Image[] bgImages = new Image[2];
   private static Image buttonImage;
   private static Image backImage;
   private static Image[] glyphImages = new Image[16];

   static Graphics barGraphics;
   static Graphics barBufferGraphics;
   static Graphics overlayGraphics;
   public static int selectedIndex2 = 0;
   private static boolean optionToggled = false;
   private static int animTick = 101;
   private static int teamCount;
   private static int selectedRow;
   private static int cupLevel = 1;
   private static int difficulty = 1;
   private static int depthLevel = 0;
   private static int[] indexes = new int[2];
   static int highlightIndex2 = -1;
   static boolean narrowMode;
   static int frameCounter = 0;
   private static boolean drawingText = false;
   static int menuSubIndex;
   public static byte[] colorIndices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
   public static boolean paletteChanged = false;
   public static byte[] removedIndexes = new byte[]{-1, -1, -1, -1, -1, -1};
   public static int baseCount = 3;
   /**
    * Copied once at class load, so rowCount starts at 3 and does not follow later changes to
    * baseCount.
    */
   public static int rowCount = baseCount;
   private static int visibleCount = 0;
   private static int listY = 0;
   private static int rowY = 0;
   private static boolean listDirty = false;
   public static String statusText;
   public static int selectedIndex2b = -1;
   private static int listHeight = 0;
   private static int startY = 0;
   private static String statusText2;
   /**
    * Also read at class load from GloftRS06.midlet.
    */
   private static final String appVersion = GloftRS06.midlet.getAppProperty("MIDlet-Version");
   public static int cursorX2 = 0;
   private static boolean firstRun = true;
   private static boolean gameOver = false;
   private static boolean forceRedraw = false;
   static byte[][][] tileLayers;
   private static int[] stageIndex = new int[3];
   private static int titleY = 10;
   private static int panelBottom = 284;
   public static int animFrame = 0;
   public static int animOffsetY = 0;
   public static int animOffsetX = 0;
   public static int targetValue = 0;
   private static int headerY;
   public static final int[] stripeColors = new int[]{748054, 2327587};
   public static int arrowOffset = 0;
   public static int[] bonusCounts = new int[5];
   public static int[] polyY = new int[5];
   public static byte flagByte = 0;
   public static int scrollOffset = 0;
   public static int pulseIndex = 0;
   public static int starIndex = 0;
   public static int colorLevel = 16755370;
   public static short[][] shortTable;
   public static int starTimer = 5;
   public static short[][] rotationTable;
   private static boolean active = false;
   private static boolean pendingAction = false;
   private static boolean confirmPending = false;
   private static int isFirstTurn = 0;
   public static int pageIndex;
   private static int boardSizeIndex = 2;
   private static int leftHandicap = 5;
   private static int rateRight = 5;
   public static String[] playerNames = new String[2];
   public static boolean busy = false;
   private static int difficultyIndex = 0;
   public static int optionValue = 0;
   public static int playerIndexB = 0;
   /**
    * 64, 0 and 8 are the MIDP constants for proportional face, plain style and small size.
    */
   private static final Font smallFont = Font.getFont(64, 0, 8);
   private static boolean dirty = false;
   public static int panelOffsetX = 200;
   public static int cardsPerHand = 13;
   private static int selectedLink;
   private static int cursorOffsetX = -4;
   private static int cursorOffsetY = 8;
   public static int lastEvent;
   public static long elapsedMillis;
   private static long lastTimeMillis;
   public static int minutes;
   public static int seconds;
   public static int lastSeconds;
   public static int cursorIndex;
   private static boolean blinking;
   private static int keyA;
   private static int keyB;
   protected static int cameraX;
   protected static int cameraY;
   private static int velocityX;
   private static int velocityY;
   private static int cameraMode;
   private static boolean snapCamera;
   private static RandomSource rng;
   private static boolean targetIsActor;
   private static int targetX;
   private static int targetY;
   private static int stepX;
   private static int stepY;
   private static int stepCount;
   private static int startX;
   private static int startY2;
   public static boolean isAtTarget;
   private static byte[] decodedData;
   private static Image sceneImage;
   private static Graphics bufferGraphics;
   private static Image introImage;
   private static Image overlayImage;
   private static boolean needsRedraw;
   private static int cameraShiftX;
   private static int cameraShiftY;
   private static int pendingShiftX;
   private static int pendingShiftY;
   static byte[][] chunkData = new byte[8][];
   static int chunkCount = 0;
   static int chunkIndex = 0;
   static int chunkLimit = 8;
   static long chunkTime = 0L;
   static int originX;
   static int originY;
   /**
    * Parallel arrays of 1400 entries each.
    */
   static byte[] trailFlags = new byte[1400];
   static short[] trailValues = new short[1400];
   static int trailLength;
   static Image[] stripImages;
   static int[] stripWidths;
   static int[] stripHeights;
   static long stripTime = 0L;
   // coordinate pairs
   static final short[] routePoints = new short[]{880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973,
         1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514,
         2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143,
         722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786};
   /**
    * Parallel arrays with room for 60 particles.
    */
   static final short[] particleX = new short[60];
   static final short[] particleY = new short[60];
   static final byte[] particleDx = new byte[60];
   static final byte[] particleDy = new byte[60];
   static int particleCount;
   static int particleCursor;
   static final int[] particleColors = new int[60];
   private static int particleTimer;
   static boolean particlesVisible;
   public static boolean replayMode = false;
   private static boolean showIntro = true;
   public static String pendingMessage = null;
   public static int boxBorder = 6;
   public static int boxWidth = 180;
   public static int boxX = 92;
   public static int boxRowHeight = 18;
   public static int boxCenterX = 160;
   public static int boxY = 100;
   public static int boxMargin = 41;
   public static int boxRight = 310;
   private static int boxState = 0;
   private static int boxTimer;
   public static long messageTime = 0L;
   public static boolean messageShown = false;
   private static boolean hintsEnabled = true;
   public static boolean showPanel = true;
   private static boolean radarEnabled = true;
   static byte[][] glyphTable;
   /**
    * These five glyph tables have two entries each and are indexed together.
    */
   static final byte[] glyphCellHeights = new byte[]{17, 9};
   static final byte[] glyphSpacing = new byte[]{2, 1};
   static final byte[] glyphBaseline = new byte[]{6, 3};
   static final byte[] glyphGap = new byte[]{4, 3};
   static final byte[] glyphLineHeights = new byte[]{15, 7};
   // base letters of accented characters
   static final byte[] accentBaseChars = new byte[]{65, 79, 85, 65, 65, 69, 69, 73, 73, 79, 79, 85, 85, 65, 65, 69, 79, 79, 67, 78};
   /**
    * Parallel to accentBaseChars and accentAbove. All three have 20 entries and are indexed
    * together.
    */
   static final byte[] accentMarks = new byte[]{0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 4, 3, 4, 3, 4, 5, 3};
   static final boolean[] accentAbove = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, false, true};
   public static int textWidth;
   public static int textOffset = 0;
   public static boolean textWrap = true;
   public static int textMarginX = 7;
   public static int textMaxWidth = 195;
   public static boolean textClipped = false;
   private static short[] textLineStarts;
   public static int textLineCount;
   public static int textLineIndex;
   public static int textScroll;
   public static boolean textScrolling;
   private static short[] shapeCoords = new short[228];
   private static int shapeCount;
   public static boolean firstFrame = true;
   public static boolean framePending;
   private static int timerIndex = 0;
   private static long[] timerStart = new long[14];
   private static long[] timerEnd = new long[14];
   private static int statTotal = 0;
   private static int statCount = 0;
   private static int statBest = 0;
   private static int statLast = 0;
   public static int gameMode;
   /**
    * Evaluated once at class load as 169 + 13 = 182. Later changes to cardsPerHand do not move it.
    */
   private static final int panelLimitY = 169 + cardsPerHand;
   public static int scrollX = 0;
   public static int scrollY = 0;
   public static int scrollSpeed = 0;
   private static boolean scrollLocked;
   private static Random random = new Random();
   public static int timeLimit = 480;
   public static int timeElapsed = 0;
   public static byte[] settingsData;
   public static int historySize = 10;
   public static int statGoals = 0;
   public static int statShots = 1;
   public static int statShotsOnTarget = 2;
   public static int statCorners = 3;
   public static int statFouls = 4;
   public static int statOffsides = 5;
   public static int statYellowCards = 6;
   public static int statRedCards = 7;
   public static int statSaves = 8;
   public static int statPossession = 9;
   /**
    * Ten entries per team, indexed by the stat constants 0 to 9 above. Adding a statistic needs
    * historySize raised too.
    */
   public static short[][] matchStats = new short[2][historySize];
   private static byte[] workBuffer = new byte[500];
   static byte[] resourceData;
   private static String[] textCache = new String[72];
   static String[] teamNames = new String[2];
   public static String[][] squadNames = new String[2][16];
   public static String[] lineupNames = new String[11];
   public static byte[][] teamTactics = new byte[2][4];
   public static byte[] rowBuffer = new byte[320];
   private static byte[] teamFormations = new byte[2];
   static boolean autoSave = true;
   private static Player[] soundPlayers = null;
   public static int currentSound;
   public static int soundVolume = 0;
   public static int soundLoop;
   private static final byte[] durationOptions = new byte[]{3, 5, 7, 10, 20};
   private static int saveInterval = 300000;
   private static boolean vibrationOn = true;
   private static boolean backlightOn = true;
   public static final byte[] saveBuffer = new byte[693];
   private static byte[][] cupTable = new byte[32][7];
   private static byte[] cupTeams = new byte[32];
   // start offsets of each knockout round among 32 slots
   private static final byte[] roundOffsets = new byte[]{0, 16, 24, 28, 30};
   /**
    * Powers of two from 1 to 256, for testing bits 0 to 8.
    */
   static final short[] bitMasks = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
   private static byte[] cupResults = new byte[32];
   private static byte[] leagueTable = new byte[56];
   private static int cupRound = 0;
   private static int cupMatch = 0;
   private static int cupTeam = 0;
   private static byte[] leagueResults = new byte[64];
   private static int leagueRound = 0;
   private static byte leagueTeam = 0;
   private static boolean leagueActive;
   private static int menuX = 0;
   private static int menuY = 0;
   private static int menuWidth = 0;
   private static int menuHeight = 0;
   private static int menuTop;
   private static int menuColor = 16777215;
   private static boolean menuOpen;
   private static int menuTimer = 0;
   static RecordStore recordStore = null;
   private static byte[] recordData;
   private static byte[][] recordBlocks;
   private static byte[] recordHeader;
   private static int recordSize = 0;
   private static int recordOffset = 0;
   public static int recordId = 0;
   private static byte[] homeTeamData = new byte[236];
   private static byte[] awayTeamData = new byte[236];
   private static byte[] statusBytes = new byte[14];
   private static int statusCode;
   private static boolean cheatOn;
   private static boolean debugMenuOn;
   private static int debugIndex;
   private static boolean debugFlag;
   private static boolean hidden;
   private static boolean visible;

   public GameCanvas() {
      ((Canvas) this).setFullScreenMode(true);
      initialize();
   }

   // world coordinates to screen coordinates
   public static final void projectScreen(int x, int y, int z) {
      // Clamping y to ±88000 keeps y*420 under about 37 million, well inside int range. x is not
      // clamped, so x*384 overflows once x passes about 5.59 million.
      if (y < -88000) {
         y = -88000;
      } else if (y > 88000) {
         y = 88000;
      }

      // This is fixed point. Each product is shifted right by 8, then the sum by 8 again, so the
      // coefficients act as fractions of 65536. At x=y=z=0 the result is (1391, 560). x=256, y=0,
      // z=0 gives cursorX 1392 and selectedIndex 559. z only lowers selectedIndex.
      cursorX = 1391 + (((y * 420 >> 8) + (x * 384 >> 8) >> 8));
      selectedIndex = 560 + (((y * 140 >> 8) + (x * -128 >> 8) - z) >> 8);
   }

   // screen coordinates back to world coordinates
   public static final void unprojectScreen(int x, int y) {
      // -107520 is 420*-128 minus 384*140, the determinant of the coefficients in projectScreen.
      // There is no z input, so height cannot be recovered. Both results overwrite the fields
      // projectScreen writes, so read them before the next call.
      cursorX = ((y - 560) * 420 - ((x - 1391) * 140) << 8) / -107520;
      selectedIndex = (((x - 1391) * -128 - ((y - 560) * 384)) << 8) / -107520;
   }

   public final void run() {
      while (running) {
         // While hidden the thread only yields, so the loop keeps spinning without painting.
         if (hidden) {
            Thread.yield();
         } else {
            // Each frame is budgeted 95 ms from before the repaint, so painting time counts toward
            // it.
            long frameEnd = System.currentTimeMillis() + 95L;

            ((Canvas) this).repaint();
            ((Canvas) this).serviceRepaints();

            long currentTimeMillis;
            while (true) {
               Thread.yield();
               if ((currentTimeMillis = System.currentTimeMillis()) >= frameEnd) {
                  break;
               }
               // Waiting also stops when the clock reads at or before the frame start, for
               // instance after it is set back. Otherwise the loop would be held until the old
               // deadline.
               if (frameEnd - currentTimeMillis >= 95L) {
                  break;
               }
            }

            // Counts frames, not milliseconds.
            elapsedTime += 1L;
         }
      }

      // Reached only after running is cleared. The midlet is destroyed here and its static
      // reference dropped.
      GloftRS06.midlet.destroyApp(true);
      GloftRS06.midlet = null;
   }

   private static void stopLoop() {
      try {
         // Failures while stopping players are ignored, so running is always cleared.
         stopPlayers();
      } catch (Exception e) {
      }

      running = false;
   }

   public static final void setState(int newState) {
      // Resetting frameCount restarts per-screen timing. paint increments frameCount after its
      // switch, so a state set during paint first sees frameCount 1.
      screenState = newState;
      frameCount = 0;
      if (newState == 6) {
         // pick three distinct stages, never stage 13
         int slot = 0;

         while (slot < 3) {
            int value;
            while (true) {
               // Draws that hit 13 or a value already taken are thrown away and drawn again, so
               // the loop ends once three distinct values are found.
               if ((value = randomRange(0, 17)) == 13) {
                  continue;
               }

               int k;
               for (k = 0; k < slot && stageIndex[k] != value; k++) {
               }

               if (k == slot) {
                  break;
               }
            }

            stageIndex[slot] = value;
            slot++;
         }
      }

   }

   private static final void fillScreen(int color) {
      // The clip is reset as well, so earlier clipping never limits the fill. The screen is taken
      // as 320x240.
      graphics.setClip(0, 0, 320, 240);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 320, 240);
   }

   protected final void paint(Graphics gfx) {
      // Guards against reentrant paint: a nested call returns without drawing.
      if (active2) {
         return;
      }
      active2 = true;
      graphics = gfx;

      updateKeys();

      switch (screenState) {

      case 1:
         fillScreen(0);
         // The logo is loaded only on the first frame. Later frames reuse it while runLoadStep
         // does one load step per frame.
         if (frameCount == 0) {
            try {
               backgroundImage = Image.createImage("/logo.png");
               // Anchor 3 centres the image on (160, 120).
               gfx.drawImage(backgroundImage, 160, 120, 3);
               System.gc();
            } catch (Exception e) {
            }
         } else {
            gfx.drawImage(backgroundImage, 160, 120, 3);
            drawProgressBar(5, 230, 310, frameCount, 33);
            runLoadStep();
         }
         break;

      case 2:
         runState();
         break;

      case 3:
         resetLevel();
         setState(4);
         break;

      case 4:
         tickCount++;
         if (cheatOn) {
            clearCache();
            if (debugMenuOn) {
               break;
            }
         }

         // 8192 leaves the match unless the phase is 101, 102, 103 or 9, or phase 1 with subPhase
         // 0. In mode 6, a selectedIndex2 below 2 restarts through state 3; otherwise the game is
         // re-initialised and paused.
         if (isKeyHeld2(8192) && Match.phase != 101 && Match.phase != 102 && Match.phase != 103 && Match.phase != 9 && (Match.phase != 1 || Match.subPhase != 0)) {
            if (gameMode == 6) {
               Match.paused = false;
               if (selectedIndex2 < 2) {
                  gameMode = 0;
                  setState(3);
               } else {
                  initGame();
                  frameDelay = 131;
                  Match.paused = true;
               }
            } else {
               setState(2);
               setScreen(3);
               busy = true;
            }
         }

         // 4096 pauses only in mode 6.
         if (gameMode == 6 && !Match.paused && isKeyHeld2(4096)) {
            Match.paused = true;
         }

         if (!Match.paused && gameMode == 6 && (Match.phase == 0 || (Match.phase == 2 && Match.subPhase == 3) || Match.phase == 1)) {
            Match.nextTurn();
         }

         if (Match.paused) {
            // Resuming with 256 is ignored until tickCount passes Match.pauseUntil.
            if (tickCount > Match.pauseUntil && isKeyHeld2(256)) {
               Match.paused = false;
            }
            drawMap(cameraX, cameraY);
            drawSprites();
            drawTitleBanner();
            break;
         }

         updateTimer();
         updateEntities();
         updateCamera(false);
         drawMap(cameraX, cameraY);
         // isPaused is true only for the duration of this drawSprites call.
         isPaused = true;
         drawSprites();
         isPaused = false;
         drawScreen();
         if (radarEnabled && lastEvent != 99) {
            if ((Match.phase == 0 && gameMode != 5) || (Match.phase <= 7 && Match.phase > 0 && Match.subPhase == 4) || (Match.phase == 8 && Match.subPhase == 7)) {
               if (gameMode != 2 && gameMode != 6) {
                  drawRadar();
               }
            }
         }

         if (Match.phase == 0 || Match.phase == 1 || Match.phase == 2 || Match.subPhase > 3 || Match.score >= 10010) {
            RandomSource.terrain.draw(gfx, cameraX, cameraY, Assets.image);
            if (showPanel && Match.phase != 8) {
               RandomSource.overlay.draw(gfx, cameraX, cameraY, Match.sprites);
            }
         }

         drawProgressBar2();
         break;

      case 5:
         loadStageAssets();
         drawSplash();
         break;

      case 6:
         loadStage();
         drawStagePanel();
         break;

      case 8:
         if (forceRedraw) {
            playSound(11);
            forceRedraw = false;
         }

         gfx.drawImage(mapImage, 0, 0, 0);

         // With autoSave off, frameCount jumps to 120, so the banner is skipped and the prompt
         // appears from the next frame.
         if (frameCount == 1) {
            if (!autoSave) {
               frameCount = 120;
            }
         }

         if (autoSave) {
            // banner slides in, holds, then slides out
            int offsetY = 250;
            // Frames 1–30 slide the banner up from 240 to 211, and frames 31–90 hold it at 210.
            // Frames 91–120 move it back down from 211 to 240. Any other frame leaves it at 250,
            // below the 240-pixel screen.
            if (frameCount - 1 < 30) {
               offsetY = 240 - (frameCount - 1);
            } else if (frameCount - 1 < 90) {
               offsetY = 210;
            } else if (frameCount - 1 < 120) {
               offsetY = 210 + (frameCount - 90);
            }

            gfx.setClip(0, 0, 320, 240);
            gfx.setColor(26396);
            gfx.fillRect(21, offsetY + 1, 278, 28);
            drawFrameBorder(20, offsetY, 280, 30);
            drawMenuText(labels[146], 160, offsetY + 5, 14, 1, 1, 0, -1);
         }

         if (frameCount > 120) {
            // The prompt blinks: it is drawn on 5 of every 10 frames.
            if (frameCount % 10 < 5) {
               drawText(gfx, labels[182], 160, 220, 1, 1, 0);
            }

            if (isKeyHeld2(256)) {
               setState(2);
               setScreen(frameDelay);
               mapImage = null;
               System.gc();

               try {
                  Thread.sleep(200L);
                  backgroundImage5 = Image.createImage(labels[307]);
               } catch (Exception e) {
               }
            }
         }
         break;

      case 9:
         gfx.setClip(0, 0, 320, 240);
         gfx.setColor(16777215);
         gfx.fillRect(0, 0, 320, 240);
         if (!busy) {
            gfx.setColor(0);
            gfx.setClip(0, 0, 320, 240);
            gfx.fillRect(0, 0, 320, 240);
         }

         drawButton(74, 70, 174, 60, 5592405, 1);

         gfx.setColor(16777215);
         drawMenuText(labels[276 + ((screenId == 16) ? 1 : 0)], 160, 80, 15, 1, 1, 0, -1);
         drawBoxPanel(74, 110, 174, 2, 32, 50, false, true);

         if (selectedRow == 1) {
            gfx.setColor(5592405);
            gfx.drawLine(75, 110, 247, 110);
         }

         drawText(gfx, labels[109], 160, 117, 1, 1, selectedRow == 0 ? 2 : 0);
         drawText(gfx, labels[110], 160, 140, 1, 1, selectedRow == 1 ? 2 : 0);
         drawText(gfx, labels[12], 5, 221, 1, 0, 0);

         // Toggles between rows 0 and 1. Confirming on row 0 turns autoSave on.
         if (isKeyHeld2(17)) {
            selectedRow = 1 - selectedRow;
         }

         if (isKeyHeld2(8448)) {
            autoSave = selectedRow == 0;
            setState(8);
            playSound(11);
            musicOn = false;
         }
         break;
      }

      frameCount++;

      // While busy, idleTicks grows for all 11 members of both teams each frame.
      if (busy) {
         for (int i = 0; i < 11; i++) {
            Match.leftTeam.members[i].idleTicks++;
            Match.rightTeam.members[i].idleTicks++;
         }
      }

      active2 = false;
   }

   // loads one resource group per odd frame of the intro screen
   private static void runLoadStep() {
      // Any exception silently ends the current step, and loading moves on with the next frame.
      try {
         // Load steps run on odd frames 1 to 13. Even frames fall to the default branch, which
         // collects garbage and sleeps 200 ms, so each load is separated by a pause.
         if ((frameCount & 1) != 0) {
            logMemory(frameCount + " begin: ");
         }

         switch (frameCount) {
         case 1:
            loadFormData();
            break;
         case 3:
            loadDataFile();
            break;
         case 5: {
            byte[] data = new byte[1113];
            readResource("/array.bin", data);
            readBlock(data, 3);
            break;
         }
         case 7:
            persistGame(false);
            resetBoard();
            syncLockRecord(false);
            break;
         case 9:
            mapImage = Image.createImage(labels[340]);
            break;
         case 11: {
            // These two tables exist only while the four packed images load and are released right
            // after.
            indexTable = new int[12582];
            gridTable = new int[4][256];
            glyphImages[0] = loadPackedImage(labels[318], 0);
            glyphImages[4] = loadPackedImage(labels[319], 0);
            glyphImages[8] = loadPackedImage(labels[320], 0);
            glyphImages[12] = loadPackedImage(labels[321], 0);
            indexTable = null;
            gridTable = null;
            break;
         }
         case 13:
            // Frame 13 leaves the loading screen.
            setState(5);
            break;
         default:
            System.gc();

            Thread.sleep(200L);
         }

         if ((frameCount & 1) != 0) {
            logMemory(frameCount + " end: ");
         }

      } catch (Exception e) {
      }
   }

}
