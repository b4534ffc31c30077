import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import java.io.DataInputStream;
import javax.microedition.midlet.MIDlet;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

   // screen position written by projectScreen / unprojectScreen
   public static int screenX;
   public static int screenY;

   private static boolean running = true;
   public static long tickCount = 0L;
   public static long loopFrames = 0L;
   public static int screenState = 1;
   public static int frameCount = 0;
   public static boolean menuTunePending = true;

   private static Graphics graphics;
   private static final int fontHeight = Font.getDefaultFont().getHeight();
   public static boolean animateEntities;

   static boolean inPaint;
   private static boolean moreGamesVisited = false;
   public static String[] labels;
   static int pitchPalette;
   private static final byte[] cupWidths = new byte[]{30, 24, 37, 23, 32, 24, 29};
   private static final byte[] cupHeights = new byte[]{75, 71, 75, 73, 78, 77, 78};
   private static final boolean[] cupMirrored = new boolean[]{false, true, true, true, false, true, true};
   static byte[][] cupData;
   static int[][] cupPalettes;
   static int[] cupPaletteSizes;
   static int[] cupIndexBits;

   static int[] pixelBuffer;
   static int[][] imagePalettes;
   public static byte[][] teamGrid;
   private static int cursorRow;
   private static int cursorCol;
   private static int minCursorCol;
   private static int maxCursorCol;
   private static int[] pickCursors = new int[4];
   public static int screenId;
   public static int nextScreen = 101;
   private static int unlockReturnScreen;
   private static int unlockedTeam;
   private static int competitionMenu;
   private static int groupDraw = 0;
   private static boolean cupMode = false;
   public static int level = 0;
   /**
    * Read during class initialisation, so GloftRS06.midlet must be set before GameCanvas is first
    * used. A missing property gives null.
    */
   public static final String[] serviceUrls = new String[]{GloftRS06.midlet.getAppProperty("URL-MDPL"), GloftRS06.midlet.getAppProperty("URL-ASP2"), GloftRS06.midlet.getAppProperty("URL-MHMP"), GloftRS06.midlet.getAppProperty("URL-OPERATOR")};
   private static Image titleImage;
   private static Image backgroundImage;
   private static Image newFlagImage;
   private static Image hudImage;
   private static Image crestImage;
   private static Image matchCrestImage;
   private static Image scoreBoardImage;
   private static Image popupTextImage;
   private static Image bgTileImage;
   private static Image promptImage;
   private static Image bannerImage;
   private static Image captionImage;
   private static Image statusIconImage;
   private static Image matchSmallCrestImage;
   private static Image smallCrestImage;
   private static Image menuPicture;
   private static Image promoBackdrop = null;
   private static Image[] pitchPreviews = new Image[2];
   private static Image menuItemImage;
   private static Image trophyImage;
   private static Image[] glyphImages = new Image[16];

   static Graphics scoreBoardGraphics;
   static Graphics popupTextGraphics;
   static Graphics crestGraphics;
   public static int mainMenuRow = 0;
   private static boolean leagueFinished = false;
   private static int settingsReturnScreen = 101;
   private static int screenFrames;
   private static int selectedRow;
   private static int durationIndex = 1;
   private static int defaultDurationIndex = 1;
   private static int pickCount = 0;
   private static int[] matchTeams = new int[2];
   static int markedRow = -1;
   static boolean narrowMode;
   static int frameCounter = 0;
   private static boolean drawingText = false;
   static int lineupTop;
   public static byte[] lineupOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
   public static boolean substitutionsPending = false;
   public static byte[] substitutedSlots = new byte[]{-1, -1, -1, -1, -1, -1};
   public static int substitutionsLeft = 3;
   /**
    * Copied once at class load, so announcedSubsLeft starts at 3 and does not follow later changes to
    * substitutionsLeft.
    */
   public static int announcedSubsLeft = substitutionsLeft;
   private static int listedFixtures = 0;
   private static int scrollTextY = 0;
   private static int rowY = 0;
   private static boolean knockoutStage = false;
   public static String goalText;
   public static int scorerSide = -1;
   private static int tickerX = 0;
   private static int tickerWidth = 0;
   private static String tickerText;
   /**
    * Also read at class load from GloftRS06.midlet.
    */
   private static final String appVersion = GloftRS06.midlet.getAppProperty("MIDlet-Version");
   public static int visibleLinesTop = 0;
   private static boolean firstRun = true;
   private static boolean repaintLoading = false;
   private static boolean resumeTune = false;
   static byte[][][] tipSprites;
   private static int[] tipIndexes = new int[3];
   private static int titleY = 10;
   private static int panelBottom = 284;
   public static int animFrame = 0;
   public static int animOffsetY = 0;
   public static int animOffsetX = 0;
   public static int targetValue = 0;
   private static int listTop;
   public static final int[] stripeColors = new int[]{748054, 2327587};
   public static int arrowOffset = 0;
   public static int[] polyX = new int[5];
   public static int[] polyY = new int[5];
   public static byte statCompareMask = 0;
   public static int mapScrollX = 0;
   public static int starSpin = 0;
   public static int starTeam = 0;
   public static int starColor = 16755370;
   public static short[][] teamMapPositions;
   public static int starSize = 5;
   public static short[][] rotationTable;
   private static boolean outroActive = false;
   private static boolean quickMatch = false;
   private static boolean shootoutMode = false;
   private static int extraTimeOption = 0;
   public static int kitChoice;
   private static int tacticsPreset = 2;
   private static int attackLevel = 5;
   private static int defenceLevel = 5;
   public static String[] formationNames = new String[2];
   public static boolean inMatchMenu = false;
   private static int quitChoice = 0;
   public static int homeFormation = 0;
   public static int awayFormation = 0;
   /**
    * 64, 0 and 8 are the MIDP constants for proportional face, plain style and small size.
    */
   private static final Font smallFont = Font.getFont(64, 0, 8);
   private static boolean dirty = false;
   public static int panelOffsetX = 200;
   public static int hudOffsetX = 13;
   private static int selectedLink;
   private static int defaultAttackShift = -4;
   private static int defaultDefenceShift = 8;
   public static int matchPhase;
   public static long elapsedMillis;
   private static long lastTimeMillis;
   public static int minutes;
   public static int seconds;
   public static int lastSeconds;
   public static int periodLength;
   private static boolean blinking;
   private static int cameraMaxX;
   private static int cameraMaxY;
   protected static int cameraX;
   protected static int cameraY;
   private static int velocityX;
   private static int velocityY;
   private static int cameraMode;
   private static boolean snapCamera;
   private static Entity cameraActor;
   private static boolean targetIsActor;
   private static int targetX;
   private static int targetY;
   private static int stepX;
   private static int stepY;
   private static int stepCount;
   private static int slideStartX;
   private static int slideStartY;
   public static boolean isAtTarget;
   private static byte[] mapCells;
   private static Image sceneImage;
   private static Graphics bufferGraphics;
   private static Image baseTileImage;
   private static Image overlayImage;
   private static boolean needsRedraw;
   private static int drawnTileLeft;
   private static int drawnTileTop;
   private static int drawnTileRight;
   private static int drawnTileBottom;
   static byte[][] tifoFrames = new byte[8][];
   static int tifoFrameIndex = 0;
   static int tifoFirstFrame = 0;
   static int tifoFrameCount = 8;
   static long tifoHoldUntil = 0L;
   static int frameWidth;
   static int frameHeight;
   /**
    * Parallel arrays of 1400 entries each.
    */
   static byte[] tifoCells = new byte[1400];
   static short[] revealQueue = new short[1400];
   static int revealCount;
   static Image[] tifoCardImages;
   static int[] tifoCardPixels;
   static int[] tifoShadeLevels;
   static long nextEffectTime = 0L;
   // coordinate pairs
   static final short[] effectSpawnPoints = new short[]{880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973,
         1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514,
         2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143,
         722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786};
   /**
    * Parallel arrays with room for 60 particles.
    */
   static final short[] particleX = new short[60];
   static final short[] particleY = new short[60];
   static final byte[] particleFallSpeed = new byte[60];
   static final byte[] particleDrift = new byte[60];
   static int windDrift;
   static int windTimer;
   static final int[] particleColors = new int[60];
   private static int animThrottle;
   static boolean chaseSpriteActive;
   public static boolean helperVisible = false;
   private static boolean showHud = true;
   public static String pendingMessage = null;
   public static int chargeMeterX = 6;
   public static int chargeMeterY = 180;
   public static int bannerWidth = 92;
   public static int bannerHeight = 18;
   public static int bannerRestX = 160;
   public static int bannerY = 100;
   public static int bannerSpeed = 41;
   public static int bannerStartX = 310;
   private static int bannerX = 0;
   private static int meterFillWidth;
   public static long meterFullUntil = 0L;
   public static boolean meterFull = false;
   private static boolean hintsEnabled = true;
   public static boolean showPanel = true;
   private static boolean radarEnabled = true;
   static byte[][] glyphWidths;
   /**
    * These five glyph tables have two entries each and are indexed together.
    */
   static final byte[] glyphCellHeights = new byte[]{17, 9};
   static final byte[] glyphSpacing = new byte[]{2, 1};
   static final byte[] spaceWidth = new byte[]{6, 3};
   static final byte[] accentHeight = new byte[]{4, 3};
   static final byte[] accentWidth = new byte[]{15, 7};
   // base letters of accented characters
   static final byte[] accentBaseChars = new byte[]{65, 79, 85, 65, 65, 69, 69, 73, 73, 79, 79, 85, 85, 65, 65, 69, 79, 79, 67, 78};
   /**
    * Parallel to accentBaseChars and accentAbove. All three have 20 entries and are indexed
    * together.
    */
   static final byte[] accentMarks = new byte[]{0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 4, 3, 4, 3, 4, 5, 3};
   static final boolean[] accentAbove = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true,
         true, true, true, true, false, true};
   public static int drillBlinkTick;
   public static int aimCursorX = 0;
   public static boolean aimMovingRight = true;
   public static int aimBarX = 7;
   public static int aimBarY = 195;
   public static boolean aimBarVisible = false;
   private static short[] replayBuffer;
   public static int replayTail;
   public static int replayHead;
   public static int replayPos;
   public static boolean replayStarted;
   private static short[] frameRecord = new short[228];
   private static int frameRecordLength;
   public static boolean replayAutoPlay = true;
   public static boolean framePending;
   private static int replayStepsPlayed = 0;
   private static long[] keyPressTime = new long[14];
   private static long[] keyPressGap = new long[14];
   private static int heldKeys = 0;
   private static int pressedKeys = 0;
   private static int releasedKeys = 0;
   private static int previousKeys = 0;
   public static int gameMode;
   /**
    * Evaluated once at class load as 169 + 13 = 182. Later changes to hudOffsetX do not move it.
    */
   private static final int radarCenterX = 169 + hudOffsetX;
   public static int homeDotColor = 0;
   public static int awayDotColor = 0;
   public static int dotOutlineColor = 0;
   private static boolean radarBlink;
   private static Random random = new Random();
   public static int timeLimit = 480;
   public static int formationCount = 0;
   public static byte[] formationData;
   public static int statKinds = 10;
   public static int statGoals = 0;
   public static int statShots = 1;
   public static int statShotsOnTarget = 2;
   public static int statCorners = 3;
   public static int statFouls = 4;
   public static int statOffsides = 5;
   public static int statPassesCompleted = 6;
   public static int statPassesTried = 7;
   public static int statPossessionTicks = 8;
   public static int statTicksPlayed = 9;
   /**
    * Ten entries per team, indexed by the stat constants 0 to 9 above. Adding a statistic needs
    * statKinds raised too.
    */
   public static short[][] matchStats = new short[2][statKinds];
   private static byte[] goalLog = new byte[500];
   static byte[] resourceData;
   private static String[] teamCodes = new String[72];
   static String[] teamNames = new String[2];
   public static String[][] squadNames = new String[2][16];
   public static String[] lineupNames = new String[11];
   public static byte[][] teamRatings = new byte[2][4];
   public static byte[] squadData = new byte[320];
   private static byte[] kitColors = new byte[2];
   static boolean soundOn = true;
   private static Player[] soundPlayers = null;
   public static int difficultyLevel;
   public static int defaultDifficultyLevel = 0;
   public static int keepDrawOrder;
   private static final byte[] durationOptions = new byte[]{3, 5, 7, 10, 20};
   private static int matchLengthMs = 300000;
   private static boolean extraTimeOn = true;
   private static boolean penaltiesOn = true;
   public static final byte[] saveBuffer = new byte[693];
   private static byte[][] standingsTable = new byte[32][7];
   private static byte[] bracketSlots = new byte[32];
   // start offsets of each knockout round among 32 slots
   private static final byte[] roundOffsets = new byte[]{0, 16, 24, 28, 30};
   /**
    * Powers of two from 1 to 256, for testing bits 0 to 8.
    */
   static final short[] powersOfTwo = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
   private static byte[] entrantIds = new byte[32];
   private static byte[] teamPool = new byte[56];
   private static int currentStage = 0;
   private static int userSlot = 0;
   private static int opponentSlot = 0;
   private static byte[] roundFixtures = new byte[64];
   private static int fixtureCount = 0;
   private static byte userOutcome = 0;
   private static boolean userEliminated;
   private static int entrantCount = 0;
   private static int userGroup = 0;
   private static int tournamentType = 0;
   private static int shortFormat = 0;
   private static int cupIndex;
   private static int lockedTeamBits = 16777215;
   private static boolean qualifierMode;
   private static int qualifierStage = 0;
   static RecordStore recordStore = null;
   private static byte[] recordData;
   private static byte[][] fixtureRounds;
   private static byte[] rankOrder;
   private static int userRank = 0;
   private static int lastTrophy = 0;
   public static int matchesPlayed = 0;
   private static byte[] gameSaveData = new byte[236];
   private static byte[] teamResults = new byte[236];
   private static byte[] trophyRecords = new byte[14];
   private static int cheatCodeStep;
   private static boolean cheatOn;
   private static boolean debugMenuOn;
   private static int unlockCodeStep;
   private static boolean allUnlocked;
   private static boolean hidden;
   private static boolean redrawPauseMenu;

   public GameCanvas() {
      ((Canvas) this).setFullScreenMode(true);
      initialize();
   }

   // one-time set-up that no load step repeats; GloftRS06 starts the thread
   private static void initialize() {
      initParticles();
   }

   // menu load step 7: the team database, which releaseResources drops with resourceData
   private static void loadCommonRes() {
      loadDatabase();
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
      // z=0 gives screenX 1392 and screenY 559. z only lowers screenY.
      screenX = 1391 + (((y * 420 >> 8) + (x * 384 >> 8) >> 8));
      screenY = 560 + (((y * 140 >> 8) + (x * -128 >> 8) - z) >> 8);
   }

   // screen coordinates back to world coordinates
   public static final void unprojectScreen(int x, int y) {
      // -107520 is 420*-128 minus 384*140, the determinant of the coefficients in projectScreen.
      // There is no z input, so height cannot be recovered. Both results overwrite the fields
      // projectScreen writes, so read them before the next call.
      screenX = ((y - 560) * 420 - ((x - 1391) * 140) << 8) / -107520;
      screenY = (((x - 1391) * -128 - ((y - 560) * 384)) << 8) / -107520;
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
            loopFrames += 1L;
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
               for (k = 0; k < slot && tipIndexes[k] != value; k++) {
               }

               if (k == slot) {
                  break;
               }
            }

            tipIndexes[slot] = value;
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
      if (inPaint) {
         return;
      }
      inPaint = true;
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
         resetMatch();
         setState(4);
         break;

      case 4:
         tickCount++;
         if (cheatOn) {
            updateDebugMenu();
            if (debugMenuOn) {
               break;
            }
         }

         // 8192 leaves the match unless the state is 101, 102, 103 or 9, or state 1 with subState
         // 0. In mode 6, a mainMenuRow below 2 restarts through state 3; otherwise the game is
         // re-initialised and paused.
         if (isKeyPressed(8192) && Match.state != 101 && Match.state != 102 && Match.state != 103 && Match.state != 9 && (Match.state != 1 || Match.subState != 0)) {
            if (gameMode == 6) {
               Match.paused = false;
               if (mainMenuRow < 2) {
                  gameMode = 0;
                  setState(3);
               } else {
                  exitMatch();
                  nextScreen = 131;
                  Match.paused = true;
               }
            } else {
               setState(2);
               setScreen(3);
               inMatchMenu = true;
            }
         }

         // 4096 pauses only in mode 6.
         if (gameMode == 6 && !Match.paused && isKeyPressed(4096)) {
            Match.paused = true;
         }

         if (!Match.paused && gameMode == 6 && (Match.state == 0 || (Match.state == 2 && Match.subState == 3) || Match.state == 1)) {
            Match.updateDrill();
         }

         if (Match.paused) {
            // Resuming with 256 is ignored until tickCount passes Match.pauseUntil.
            if (tickCount > Match.pauseUntil && isKeyPressed(256)) {
               Match.paused = false;
            }
            drawMap(cameraX, cameraY);
            drawScene();
            drawDrillPrompt();
            break;
         }

         updateTimer();
         updateEntities();
         updateCamera(false);
         drawMap(cameraX, cameraY);
         // animateEntities is true only for the duration of this drawScene call.
         animateEntities = true;
         drawScene();
         animateEntities = false;
         drawScreen();
         if (radarEnabled && matchPhase != 99) {
            if ((Match.state == 0 && gameMode != 5) || (Match.state <= 7 && Match.state > 0 && Match.subState == 4) || (Match.state == 8 && Match.subState == 7)) {
               if (gameMode != 2 && gameMode != 6) {
                  drawRadar();
               }
            }
         }

         if (Match.state == 0 || Match.state == 1 || Match.state == 2 || Match.subState > 3 || Match.score >= 10010) {
            Entity.terrain.draw(gfx, cameraX, cameraY, SpriteSheet.terrainFlipped);
            if (showPanel && Match.state != 8) {
               Entity.overlay.draw(gfx, cameraX, cameraY, Match.overlayFlipped);
            }
         }

         drawAimMeter();
         break;

      case 5:
         loadMenuRes();
         drawLoading();
         break;

      case 6:
         loadGameRes();
         drawLoadingTips();
         break;

      case 8:
         if (resumeTune) {
            playSound(11);
            resumeTune = false;
         }

         gfx.drawImage(titleImage, 0, 0, 0);

         // With soundOn off, frameCount jumps to 120, so the banner is skipped and the prompt
         // appears from the next frame.
         if (frameCount == 1) {
            if (!soundOn) {
               frameCount = 120;
            }
         }

         if (soundOn) {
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
            drawRoundedFrame(20, offsetY, 280, 30);
            drawMultiline(labels[146], 160, offsetY + 5, 14, 1, 1, 0, -1);
         }

         if (frameCount > 120) {
            // The prompt blinks: it is drawn on 5 of every 10 frames.
            if (frameCount % 10 < 5) {
               drawText(gfx, labels[182], 160, 220, 1, 1, 0);
            }

            if (isKeyPressed(256)) {
               setState(2);
               setScreen(nextScreen);
               titleImage = null;
               System.gc();

               try {
                  Thread.sleep(200L);
                  menuPicture = Image.createImage(labels[307]);
               } catch (Exception e) {
               }
            }
         }
         break;

      case 9:
         gfx.setClip(0, 0, 320, 240);
         gfx.setColor(16777215);
         gfx.fillRect(0, 0, 320, 240);
         if (!inMatchMenu) {
            gfx.setColor(0);
            gfx.setClip(0, 0, 320, 240);
            gfx.fillRect(0, 0, 320, 240);
         }

         drawButton(74, 70, 174, 60, 5592405, 1);

         gfx.setColor(16777215);
         drawMultiline(labels[276 + ((screenId == 16) ? 1 : 0)], 160, 80, 15, 1, 1, 0, -1);
         drawList(74, 110, 174, 2, 32, 50, false, true);

         if (selectedRow == 1) {
            gfx.setColor(5592405);
            gfx.drawLine(75, 110, 247, 110);
         }

         drawText(gfx, labels[109], 160, 117, 1, 1, selectedRow == 0 ? 2 : 0);
         drawText(gfx, labels[110], 160, 140, 1, 1, selectedRow == 1 ? 2 : 0);
         drawText(gfx, labels[12], 5, 221, 1, 0, 0);

         // Toggles between rows 0 and 1. Confirming on row 0 turns soundOn on.
         if (isKeyPressed(17)) {
            selectedRow = 1 - selectedRow;
         }

         if (isKeyPressed(8448)) {
            soundOn = selectedRow == 0;
            setState(8);
            playSound(11);
            menuTunePending = false;
         }
         break;
      }

      frameCount++;

      // While inMatchMenu, idleTicks grows for all 11 members of both teams each frame.
      if (inMatchMenu) {
         for (int i = 0; i < 11; i++) {
            Match.home.players[i].idleTicks++;
            Match.away.players[i].idleTicks++;
         }
      }

      inPaint = false;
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
            loadData();
            break;
         case 5: {
            byte[] data = new byte[1113];
            readResource("/array.bin", data);
            readTable(data, 3);
            break;
         }
         case 7:
            persistGame(false);
            resetCup();
            syncLockRecord(false);
            break;
         case 9:
            titleImage = Image.createImage(labels[340]);
            break;
         case 11: {
            // These two tables exist only while the four packed images load and are released right
            // after.
            pixelBuffer = new int[12582];
            imagePalettes = new int[4][256];
            glyphImages[0] = loadImage(labels[318], 0);
            glyphImages[4] = loadImage(labels[319], 0);
            glyphImages[8] = loadImage(labels[320], 0);
            glyphImages[12] = loadImage(labels[321], 0);
            pixelBuffer = null;
            imagePalettes = null;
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


	// Loads one step of the menu resources; odd steps do the work, even steps let the VM breathe
	private static void loadMenuRes()
	{
		// Any exception ends the current step silently, so the fields that step sets stay null.
		try
		{
			if ((frameCount & 1) != 0)
			{
				logMemory(frameCount + " loadMenuRes begin: ");
			}
			switch (frameCount)
			{
			case 1:
				releaseResources();
				break;
			case 3:
				if (!firstRun)
				{
					menuPicture = Image.createImage(labels[307]);
				}
				break;
			case 5:
				// These must exist before the cup files below are read, because loadImage stores
				// into them by cup number.
				cupData = new byte[7][];
				cupPalettes = new int[7][];
				cupIndexBits = new int[7];
				cupPaletteSizes = new int[7];
				imagePalettes = new int[4][256];
				loadImage(labels[333], 0);
				loadImage(labels[334], 0);
				loadImage(labels[335], 0);
				loadImage(labels[336], 0);
				loadImage(labels[337], 0);
				loadImage(labels[338], 0);
				loadImage(labels[339], 0);
				break;
			case 7:
				loadCommonRes();
				break;
			case 9:
				pitchPreviews[0] = Image.createImage(labels[308]);
				pitchPreviews[1] = Image.createImage(labels[309]);
				break;
			case 11:
				// One buffer serves every decode up to step 25. It must hold the largest of those
				// images.
				pixelBuffer = new int[12582];
				glyphImages[1] = loadImage(labels[318], 1);
				glyphImages[2] = loadImage(labels[318], 2);
				crestImage = loadImage(labels[317], 0);
				smallCrestImage = loadImage(labels[330], 0);
				break;
			case 13:
				menuItemImage = loadImage(labels[331], 0);
				break;
			case 15:
				glyphImages[5] = loadImage(labels[319], 1);
				glyphImages[6] = loadImage(labels[319], 2);
				glyphImages[7] = loadImage(labels[319], 3);
				hudImage = loadImage(labels[322], 0);
				break;
			case 17:
				glyphImages[9] = loadImage(labels[320], 1);
				glyphImages[10] = loadImage(labels[320], 2);
				glyphImages[13] = loadImage(labels[321], 1);
				glyphImages[14] = loadImage(labels[321], 2);
				glyphImages[15] = loadImage(labels[321], 3);
				break;
			case 19:
				promptImage = loadImage(labels[327], 0);
				break;
			case 21:
				bgTileImage = loadImage(labels[323], 0);
				if (!moreGamesVisited)
				{
					newFlagImage = loadImage(labels[324], 0);
				}
				break;
			case 23:
				statusIconImage = loadImage(labels[329], 0);
				break;
			case 25:
				trophyImage = loadImage(labels[310], 0);
				// Step 25 is the last decode of the menu load, so the decode buffers are dropped
				// here.
				imagePalettes = null;
				pixelBuffer = null;
				break;
			case 27:
			{
				byte[] tableData = new byte[1113];
				readResource("/array.bin", tableData);
				// Table 3 (glyphWidths) is not read during the menu load.
				for (int table = 0; table < 5; table++)
				{
					if (table != 3)
					{
						readTable(tableData, table);
					}
				}
				break;
			}
			case 29:
				gameMode = 0;
				break;
			case 31:
				inMatchMenu = false;
				// The first load ends on state 9 and drops the splash image. Later loads return to
				// state 2 at nextScreen.
				if (firstRun)
				{
					setState(9);
					firstRun = false;
					backgroundImage = null;
					System.gc();
					break;
				}
				setState(2);
				setScreen(nextScreen);
				break;
			default:
				System.gc();
				Thread.sleep(200L);
				break;
			}
			if ((frameCount & 1) != 0)
			{
				logMemory(frameCount + " end: ");
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}


	private static void releaseResources()
	{
		try
		{
			trophyImage = null;
			menuItemImage = null;
			menuPicture = null;
			glyphImages[15] = null;
			glyphImages[14] = null;
			glyphImages[13] = null;
			glyphImages[10] = null;
			glyphImages[9] = null;
			glyphImages[7] = null;
			glyphImages[6] = null;
			glyphImages[5] = null;
			glyphImages[2] = null;
			glyphImages[1] = null;
			newFlagImage = null;
			cupData = null;
			cupPalettes = null;
			cupPaletteSizes = null;
			cupIndexBits = null;
			pitchPreviews[1] = null;
			pitchPreviews[0] = null;
			SpriteSheet.images[2] = null;
			SpriteSheet.images[4] = null;
			tifoCardImages = null;
			teamGrid = null;
			teamMapPositions = null;
			rotationTable = null;
			bgTileImage = null;
			hudImage = null;
			crestImage = null;
			smallCrestImage = null;
			statusIconImage = null;
			captionImage = null;
			bannerImage = null;
			promptImage = null;
			crestGraphics = null;
			popupTextImage = null;
			scoreBoardImage = null;
			pixelBuffer = null;
			sceneImage = null;
			bufferGraphics = null;
			baseTileImage = null;
			overlayImage = null;
			scoreBoardImage = null;
			scoreBoardGraphics = null;
			popupTextImage = null;
			popupTextGraphics = null;
			resourceData = null;
			replayBuffer = null;
			// The pause after collection gives the VM time to reclaim memory before the next step
			// allocates.
			System.gc();
			Thread.sleep(200L);
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}


	// Loads one step of the match resources; odd steps do the work, even steps let the VM breathe
	private static void loadGameRes()
	{
		try
		{
			if ((frameCount & 1) != 0)
			{
				logMemory(frameCount + " begin: ");
			}
			switch (frameCount)
			{
			case 1:
				// The menu is closed before its resources are released.
				buildImages();
				releaseResources();
				break;
			case 3:
				createBuffer();
				break;
			case 5:
				overlayImage = Image.createImage(labels[311]);
				break;
			case 7:
				SpriteSheet.images[4] = Image.createImage("/goal_new.png");
				break;
			case 9:
				baseTileImage = Image.createImage(80, 128);
				break;
			case 11:
			{
				// This buffer is shared by steps 11 and 13 and released at the end of step 13.
				pixelBuffer = new int[5200];
				Image image = loadImage(labels[312], pitchPalette);
				Graphics graphics = baseTileImage.getGraphics();
				graphics.drawImage(image, 0, -1, 0);
				break;
			}
			case 13:
			{
				Image image = loadImage(labels[313], pitchPalette);
				Graphics graphics = baseTileImage.getGraphics();
				// The second image fills only the lower half of the 80x128 kit image. The clip
				// keeps it from overwriting the upper half drawn in step 11.
				graphics.setClip(0, 64, 80, 64);
				graphics.drawImage(image, 0, 63, 0);
				pixelBuffer = null;
				break;
			}
			case 15:
			// These steps do no work and, unlike even steps, get no collection or pause.
			case 27:
			case 31:
				break;
			case 17:
				replayBuffer = new short[2580];
				break;
			case 19:
				// This buffer serves decodes through step 25, where it is released.
				pixelBuffer = new int[5782];
				hudImage = loadImage(labels[322], 0);
				break;
			case 21:
				// The crowd is loaded only for gameMode 0, 3 and 6.
				if (gameMode != 0 && gameMode != 3 && gameMode != 6)
				{
					break;
				}
				loadTifoImage("/tifo.gli");
				buildTifoFrames();
				break;
			case 23:
				bannerImage = loadImage(labels[316], 0);
				break;
			case 25:
				bgTileImage = loadImage(labels[323], 0);
				pixelBuffer = null;
				break;
			case 29:
				pixelBuffer = new int[1800];
				promptImage = loadImage(labels[327], 0);
				break;
			case 33:
				captionImage = loadImage(labels[315], 0);
				pixelBuffer = null;
				break;
			case 35:
				pixelBuffer = new int[3339];
				glyphImages[5] = loadImage(labels[319], 1);
				glyphImages[6] = loadImage(labels[319], 2);
				glyphImages[7] = loadImage(labels[319], 3);
				pixelBuffer = null;
				break;
			case 37:
				pixelBuffer = new int[3339];
				glyphImages[9] = loadImage(labels[320], 1);
				glyphImages[10] = loadImage(labels[320], 2);
				glyphImages[13] = loadImage(labels[321], 1);
				glyphImages[14] = loadImage(labels[321], 2);
				glyphImages[15] = loadImage(labels[321], 3);
				pixelBuffer = null;
				break;
			case 39:
				pixelBuffer = new int[675];
				statusIconImage = loadImage(labels[329], 0);
				pixelBuffer = null;
				break;
			case 41:
				scoreBoardImage = Image.createImage(110, 15);
				scoreBoardGraphics = scoreBoardImage.getGraphics();
				scoreBoardGraphics.setClip(0, 0, 110, 15);
				scoreBoardGraphics.setColor(0);
				scoreBoardGraphics.fillRect(0, 0, 110, 15);
				popupTextImage = Image.createImage(85, 9);
				popupTextGraphics = popupTextImage.getGraphics();
				popupTextGraphics.setColor(0);
				popupTextGraphics.fillRect(0, 0, 85, 9);
				break;
			case 43:
				tipSprites = null;
				homeFormation = Match.home.formationId;
				awayFormation = Match.away.formationId;
				Match.home.setTeam(homeFormation);
				Match.away.setTeam(awayFormation);
				// The early levels of the first two rounds force gameMode 6 and pass the level to
				// Match.
				if (matchesPlayed <= 1 && mainMenuRow < 2)
				{
					gameMode = 6;
					Match.drillLevel = matchesPlayed;
				}
				setState(3);
				break;
			default:
				System.gc();
				Thread.sleep(200L);
				break;
			}
			if ((frameCount & 1) != 0)
			{
				logMemory(frameCount + " end: ");
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}


	// Decodes run-length cup data into the RGB buffer and draws it, mirroring the right half when needed
	public static final void drawCup(int[] palette, byte[] data, int x, int y, int width, int height, int bits, int cup, int paletteRow, int paletteSize)
	{
		int pixel = 0;
		int pos = 0;
		int total = width * height;
		int paletteOffset = paletteRow * paletteSize;
		// The data holds no pixel count, so decoding stops by comparing against width * height.
		// pixelBuffer must have at least that many entries.
		while (pixel < total)
		{
			int code = data[pos++] & 0xff;
			int run = (code >> bits) + 1;
			// The mask parses as 255 >> (8 - bits), so the low bits of each code pick the palette
			// entry and the high bits hold the run length minus one. With bits = 4 and code 0x35,
			// the run is 3 + 1 = 4 pixels of palette entry 5.
			int color = palette[paletteOffset + (code & 255 >> 8 - bits)];
			int runEnd = pixel + run;
			while (pixel < runEnd)
			{
				pixelBuffer[pixel++] = color;
			}
		}
		if (cupMirrored[cup])
		{
			// Mirrored cups are drawn as two halves that meet at x. Each half is clipped to the
			// cup's width and 78 rows.
			graphics.setClip(x - cupWidths[cup], y, cupWidths[cup], 78);
			graphics.drawRGB(pixelBuffer, 0, width, x - cupWidths[cup], y, width, height, true);
			graphics.setClip(x, y, cupWidths[cup], 78);
			// Each row is reversed in place, so the right half is drawn as the mirror of the left
			// half that was just drawn. rowEnd starts at -1 so that the first row begins at index
			// 0.
			int rowEnd = -1;
			for (int row = 0; row < height; row++)
			{
				int rowStart = rowEnd + 1;
				rowEnd = rowStart + width - 1;
				int right = rowEnd;
				for (int left = rowStart; left < right; left++, right--)
				{
					int swap = pixelBuffer[left];
					pixelBuffer[left] = pixelBuffer[right];
					pixelBuffer[right] = swap;
				}
			}
			graphics.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
			return;
		}
		// Unmirrored cups are centred on x. With width 30, the cup is drawn from x - 15.
		graphics.setClip(x - (cupWidths[cup] >> 1), y, cupWidths[cup], 78);
		graphics.drawRGB(pixelBuffer, 0, width, x - (cupWidths[cup] >> 1), y, width, height, true);
	}


	// Reads a paletted run-length image; cup files are only stored for later drawing
	public static final Image loadImage(String name, int palette) throws Exception
	{
		// Header layout: 4 skipped bytes, then width and height as u16, 1 skipped byte, bits per
		// palette index, data length as int, palette count and palette size.
		DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream(name));
		stream.skipBytes(4);
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes(1);
		int bits = stream.readUnsignedByte();
		int mask = 255 >> 8 - bits;
		int dataLength = stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int paletteSize = stream.readUnsignedByte();
		// In screenState 5 the existing palettes are reused. They must already have at least
		// paletteCount rows of paletteSize entries.
		if (screenState != 5)
		{
			imagePalettes = new int[paletteCount][];
		}
		if (name.substring(1, 4).equals("cup"))
		{
			// '1'..'7' become cup indexes 0..6. The cup arrays must be allocated before any cup
			// file is read.
			int cup = name.charAt(4) - 49;
			cupPalettes[cup] = new int[paletteCount * paletteSize];
			cupPaletteSizes[cup] = paletteSize;
		}
		for (int row = 0; row < paletteCount; row++)
		{
			if (screenState != 5)
			{
				imagePalettes[row] = new int[paletteSize];
			}
			for (int col = 0; col < paletteSize; col++)
			{
				int color = stream.readInt();
				// A colour whose top byte is zero is stored as 0, so any pixel with no alpha ends
				// up fully transparent black.
				if ((color & ~0xffffff) == 0)
				{
					color = 0;
				}
				imagePalettes[row][col] = color;
				if (name.substring(1, 4).equals("cup"))
				{
					cupPalettes[name.charAt(4) - 49][row * paletteSize + col] = color;
				}
			}
		}
		if (name.substring(1, 4).equals("cup"))
		{
			int cup = name.charAt(4) - 49;
			cupIndexBits[cup] = bits;
			cupData[cup] = new byte[dataLength];
			stream.readFully(cupData[cup]);
			stream.close();
			// Cup files are not turned into images. Their raw run data is kept so drawCup can
			// decode it later with a chosen palette row.
			return null;
		}
		int pixel = 0;
		int total = width * height;
		while (pixel < total)
		{
			int code = stream.readUnsignedByte() & 0xff;
			int run = (code >> bits) + 1;
			int color = imagePalettes[palette][code & mask];
			int runEnd = pixel + run;
			while (pixel < runEnd)
			{
				pixelBuffer[pixel++] = color;
			}
		}
		// In screenState 5 and 6 the palettes survive the call, so later decodes can reuse them.
		if (screenState != 5 && screenState != 6)
		{
			imagePalettes = null;
		}
		stream.close();
		return Image.createRGBImage(pixelBuffer, width, height, true);
	}


	private static void loadData()
	{
		try
		{
			// The sections are read in file order: strings, block, entities, sprites. Sprites must
			// come last, because linking them needs the entities already loaded.
			DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream("/o.bin"));
			int headerSize = stream.readUnsignedShort() * 4;
			stream.skipBytes(headerSize);
			readStrings(stream);
			readBlock(stream);
			readEntities(stream);
			readSprites(stream);
			stream.close();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}


	private static void readStrings(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		// A table of count 4-byte entries comes before the strings and is skipped. labels is
		// indexed directly by the load steps.
		stream.skipBytes(count * 4);
		labels = new String[count];
		for (int index = 0; index < count; index++)
		{
			labels[index] = stream.readUTF();
		}
	}


	private static void readBlock(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		byte[] offsets = new byte[count * 4];
		stream.readFully(offsets);
		stream.skip(12L);
		// The first offset counts the 12 skipped bytes, so the block itself is 12 bytes shorter.
		int length = readIntBE(offsets, 0) - 12;
		mapCells = new byte[length];
		stream.readFully(mapCells);
		cameraMaxX = 2559;
		cameraMaxY = 847;
	}


	private static void readEntities(DataInputStream stream) throws Exception
	{
		stream.skipBytes(stream.readUnsignedShort() * 4);
		Entity.load(stream);
	}


	private static void readSprites(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		SpriteSheet.sprites = new SpriteSheet[count];
		for (int index = 0; index < count; index++)
		{
			// Each sprite record is preceded by 2 bytes that are skipped. A sprite's id is its
			// position in the file.
			stream.skipBytes(2);
			SpriteSheet.sprites[index] = new SpriteSheet();
			SpriteSheet.sprites[index].id = index;
			SpriteSheet.sprites[index].load(stream);
		}
		// Link every entity to its sprite now that all sprites are loaded
		for (int index = 0; index < Entity.count; index++)
		{
			Entity.entities[index].sprite = SpriteSheet.sprites[Entity.entities[index].spriteIndex];
			Entity.entities[index].setAnimation(Entity.entities[index].animId, true);
		}
	}


	// Table 0 fills the group table, 1 and 3 byte tables, 2 and 4 short tables
	static final void readTable(byte[] data, int table)
	{
		// The data starts with a count and that many shorts. The first entry gives no offset, so
		// table 0 starts right after them. With a count of 4, pos starts at 10, and table 2 adds
		// the short at offset 4.
		int pos = 2 + readShortBE(data, 0) * 2;
		if (table != 0)
		{
			pos += readShortBE(data, 2 + (table - 1) * 2);
		}
		if (table == 0)
		{
			// Every count here is a signed byte, so each must be 0..127 or the allocation fails.
			byte groupCount = data[pos++];
			tipSprites = new byte[groupCount][][];
			for (int group = 0; group < groupCount; group++)
			{
				byte entryCount = data[pos++];
				tipSprites[group] = new byte[entryCount][];
				for (int entry = 0; entry < entryCount; entry++)
				{
					tipSprites[group][entry] = new byte[8];
					System.arraycopy(data, pos, tipSprites[group][entry], 0, 8);
					pos += 8;
				}
			}
		}
		else
		{
			if (table == 2 || table == 4)
			{
				byte rowCount = data[pos++];
				short[][] rows = new short[rowCount][];
				for (int row = 0; row < rowCount; row++)
				{
					byte length = data[pos++];
					rows[row] = new short[length];
					for (int col = 0; col < length; col++)
					{
						rows[row][col] = readShortBE(data, pos);
						pos += 2;
					}
				}
				if (table == 2)
				{
					teamMapPositions = rows;
					return;
				}
				rotationTable = rows;
				return;
			}
			if (table == 1 || table == 3)
			{
				byte rowCount = data[pos++];
				byte[][] rows = new byte[rowCount][];
				for (int row = 0; row < rowCount; row++)
				{
					byte length = data[pos++];
					rows[row] = new byte[length];
					System.arraycopy(data, pos, rows[row], 0, length);
					pos += length;
				}
				if (table == 1)
				{
					teamGrid = rows;
					return;
				}
				glyphWidths = rows;
			}
		}
	}




/**
 * Acts on the held keys for the current screenId. Most branches switch screen and return, so each
 * call performs at most one transition.
 */
private static void handleInput() {
        switch (screenId) {
            case 15: {
                if (isKeyPressed(8448)) {
                    soundOn = (selectedRow == 0);
                    setScreen(101);
                    return;
                }
                break;
            }
            case 101: {
                settingsReturnScreen = 101;
                if (isKeyPressed(16)) {
                    // scroll the redrawPauseMenu window of menu entries along with the cursor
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
                if (isKeyPressed(1)) {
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
                if (isKeyPressed(8448)) {
                    mainMenuRow = selectedRow;
                    quickMatch = false;
                    if (selectedRow == 0) {
                        quickMatch = true;
                        durationIndex = 0;
                        tournamentType = 0;
                        // pick two distinct entries from the same group
                        do {
                            // The first pick is redrawn while isTeamLocked reports true for it. The
                            // range 0..71 covers two groups, 0..55 and 56..71.
                            matchTeams[0] = randomRange(0, 71);
                        } while (isTeamLocked(matchTeams[0]));
                        // The second pick comes from the same group as the first, and it must
                        // differ from the first and fail isTeamLocked. The group needs at least one
                        // other entry like that, or this loop keeps drawing.
                        do {
                            if (matchTeams[0] < 56) {
                                matchTeams[1] = randomRange(0, 55);
                            } else {
                                matchTeams[1] = randomRange(56, 71);
                            }
                        } while (matchTeams[0] == matchTeams[1] || isTeamLocked(matchTeams[1]));
                        loadTeam(0, matchTeams[0], 0);
                        loadTeam(1, matchTeams[1], 0);
                        extraTimeOn = false;
                        penaltiesOn = false;
                        kitChoice = 0;
                        // If loadTeam leaves equal kitColors values for both sides, the
                        // second side is reloaded with variant 1. kitChoice starts at 1 to match
                        // the encoding used on screen 104.
                        if (kitColors[0] == kitColors[1]) {
                            kitChoice = 1;
                            loadTeam(1, matchTeams[1], 1);
                        }
                        setScreen(104);
                        return;
                    } else if (selectedRow == 1) {
                        setScreen(102);
                        tournamentType = 0;
                        return;
                    } else if (selectedRow == 2) {
                        cupMode = true;
                        competitionMenu = 0;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 3) {
                        competitionMenu = 1;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 4) {
                        currentStage = 0;
                        tournamentType = 2;
                        extraTimeOn = false;
                        penaltiesOn = false;
                        competitionMenu = 2;
                        setScreen(129);
                        return;
                    } else if (selectedRow == 5) {
                        shootoutMode = true;
                        tournamentType = 0;
                        // 3 minutes gives 3 * 60 * 1000 = 180000 ms.
                        matchLengthMs = durationOptions[0] * 60 * 1000;
                        penaltiesOn = extraTimeOn = true;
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
                            menuPicture = null;
                            promoBackdrop = null;
                            System.gc();
                            Thread.sleep(200L);
                            menuPicture = Image.createImage("/0.png");
                            promoBackdrop = Image.createImage(labels[307]);
                        } catch (Exception ex) {
                        }
                        setScreen(132);
                        // The game is persisted only on the first visit, which moreGamesVisited records.
                        if (!moreGamesVisited) {
                            moreGamesVisited = true;
                            persistGame(true);
                            newFlagImage = null;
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
                    	quitChoice = 1;
                    	setScreen(124);
                    	return;
                    }
                }

                break;
            }
            case 102: {
                // The confirm path below runs when key 256 is held, or key 8192 unless settingsReturnScreen is
                // 120. Otherwise only key 4096 acts, returning to settingsReturnScreen.
                if (!isKeyPressed(256) && (settingsReturnScreen == 120 || !isKeyPressed(8192))) {
                    if (isKeyPressed(4096)) {
                        setScreen(settingsReturnScreen);
                        if (settingsReturnScreen == 110) {
                            if (competitionMenu == 0) {
                                if (!qualifierMode) {
                                    // Each mode saves under its own name: one per cupIndex for
                                    // cups, a single "go2006_sav" when qualifierMode is set, and one
                                    // per shortFormat for leagues.
                                    persistState(false, "cup_sav" + cupIndex);
                                } else {
                                    persistState(false, "go2006_sav");
                                    shortFormat = ((qualifierStage == 0) ? 1 : 0);
                                }
                            } else if (competitionMenu == 1) {
                                persistState(false, "cup_sav" + cupIndex);
                            } else {
                                persistState(false, "league_sav" + shortFormat);
                            }
                        }
                        if (settingsReturnScreen == 120) {
                            defaultDifficultyLevel = difficultyLevel;
                            defaultDurationIndex = durationIndex;
                            persistGame(true);
                            return;
                        }
                    }
                    break;
                }
                if (settingsReturnScreen == 120) {
                    defaultDifficultyLevel = difficultyLevel;
                    defaultDurationIndex = durationIndex;
                    persistGame(true);
                    setScreen(settingsReturnScreen);
                    return;
                }
                setScreen(103);
                // durationIndex indexes durationOptions, so it must stay within 0..4.
                matchLengthMs = durationOptions[durationIndex] * 60 * 1000;
                if (tournamentType == 0) {
                    // In a tournamentType 0 match both bonuses depend on extraTimeOption being 0.
                    penaltiesOn = extraTimeOn = (extraTimeOption == 0);
                    return;
                }
                break;
            }
            case 103: {
                if (isKeyPressed(8448)) {
                    if (qualifierMode || ((tournamentType != 1 && tournamentType != 0) || !isTeamLocked(teamGrid[cursorRow][cursorCol]))) {
                        dirty = true;
                        if (tournamentType == 1 && pickCount == 0) {
                            byte userTeam = teamGrid[cursorRow][cursorCol];
                            if (qualifierMode || !(cupIndex == 0 || cupIndex == 3)) {
                                boolean fixedDraw = false;
                                if (!qualifierMode && cupIndex == 4 && groupDraw == 0) {
                                    pickEntrants(false, entrantCount);
                                    fixedDraw = true;
                                } else {
                                    pickEntrants((keepDrawOrder == 0), entrantCount);
                                }
                                boolean found = false;
                                // Only the first position holding userTeam is used. When none holds
                                // it, placeUserTeam puts the userTeam into the layout instead.
                                for (int k = 0; k < entrantCount; k++) {
                                    if (entrantIds[k] == userTeam) {
                                    	matchTeams[0] = k;
                                        userSlot = k;
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    placeUserTeam(userTeam, fixedDraw);
                                }
                                // Positions are grouped in fours, so the group is the index
                                // shifted right by two. For example, position 13 is in group 3.
                                userGroup = userSlot >> 2;
                                setScreen(113);
                                return;
                            }
                            shortFormat = 0;
                            currentStage = 3;
                            pickEntrants((keepDrawOrder == 0), entrantCount);
                            boolean found = false;
                            // There is no break here because the loop also fills bracketSlots with
                            // 0..entrantCount-1. If userTeam appears more than once, the last match sets
                            // userSlot.
                            for (int k = 0; k < entrantCount; k++) {
                                bracketSlots[k] = (byte) k;
                                if (entrantIds[k] == userTeam) {
                                	matchTeams[0] = k;
                                    userSlot = k;
                                    found = true;
                                }
                            }
                            if (!found) {
                                placeUserTeam(userTeam, false);
                            }
                            setScreen(113);
                            return;
                        }
                        if (tournamentType == 2 && pickCount == 0) {
                            pickEntrants(keepDrawOrder == 0, entrantCount);
                        	 byte userTeam;
                            if (isTeamLocked(userTeam = teamGrid[cursorRow][cursorCol])) {
                                return;
                            }
                            boolean found = false;
                            for (int k = 0; k < entrantCount; k++) {
                                if (entrantIds[k] == userTeam) {
                                	matchTeams[0] = k;
                                    userSlot = k;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                placeUserTeam(userTeam, false);
                            }
                            setScreen(113);
                        } else {
                            // pickCursors keeps the cursor for each pick: pick 0 in slots 0 and 1,
                            // pick 1 in slots 2 and 3. The back key restores from the same slots.
                            pickCursors[pickCount * 2] = cursorRow;
                            pickCursors[pickCount * 2 + 1] = cursorCol;
                            matchTeams[pickCount] = teamGrid[cursorRow][cursorCol];
                            if (pickCount == 0) {
                                pickCount++;
                                // The second pick starts on row 0, in column 1 when the first
                                // pick's value is 0 and in column 0 otherwise. Its position is
                                // stored at once so that stepping back can restore it.
                                cursorCol = ((matchTeams[0] == 0) ? 1 : 0);
                                cursorRow = 0;
                                pickCursors[2] = cursorRow;
                                pickCursors[3] = cursorCol;
                                matchTeams[1] = teamGrid[cursorRow][cursorCol];
                                loadTeam(pickCount, matchTeams[1], 0);
                            } else {
                                kitChoice = 0;
                                if (kitColors[0] == kitColors[1]) {
                                    kitChoice = 1;
                                    loadTeam(1, matchTeams[1], 1);
                                }
                                setScreen(104);
                            }
                        }
                    }
                } else if (isKeyPressed(4096)) {
                    dirty = true;
                    if (pickCount > 0) {
                        pickCount--;
                        // Going back returns to the previous pick's stored cursor and reloads that
                        // entry. At depth 0 it leaves the screen instead.
                        cursorRow = pickCursors[pickCount * 2];
                        cursorCol = pickCursors[pickCount * 2 + 1];
                        loadTeam(pickCount, teamGrid[cursorRow][cursorCol], 0);
                    } else {
                        setScreen(shootoutMode ? 101 : 102);
                    }
                }
                if (pickCount < 2) {
                    if (isKeyPressed(85)) {
                        dirty = true;
                        if (isKeyPressed(4)) {
                            if (++cursorCol > maxCursorCol) {
                                cursorCol = minCursorCol;
                            }
                            // A cell holding -1 has no entry. After a horizontal move lands on
                            // one, the cursor falls back to row 0.
                            if (teamGrid[cursorRow][cursorCol] == -1) {
                                cursorRow = 0;
                            }
                        } else if (isKeyPressed(64)) {
                            if (--cursorCol < minCursorCol) {
                                cursorCol = maxCursorCol;
                            }
                            if (teamGrid[cursorRow][cursorCol] == -1) {
                                cursorRow = 0;
                            }
                        } else if (isKeyPressed(1)) {
                            if (cursorRow > 0) {
                                cursorRow--;
                            }
                        } else if (isKeyPressed(16)) {
                            // With qualifierMode set, columns 8..15 only have rows 0 and 1.
                            if (qualifierMode && cursorCol >> 3 == 1) {
                            	if (cursorRow < 1) {
									cursorRow++; 
								}                          
                            } else if (cursorRow < 3) {
                                // Moving down never enters a -1 cell, and the row stays within
                                // 0..3.
                                if (teamGrid[cursorRow + 1][cursorCol] != -1) {
                                    cursorRow++;
                                }
                            }
                        }
                        loadTeam(pickCount, teamGrid[cursorRow][cursorCol], 0);
                        matchTeams[pickCount] = teamGrid[cursorRow][cursorCol];
                        return;
                    }
                }
                break;
            }
            case 104: {
                if (isKeyPressed(8448)) {
                    updateTeamColors();
                    // When the two colors are equal, awayDotColor and dotOutlineColor are overwritten with
                    // fixed values.
                    if (homeDotColor == awayDotColor) {
                        awayDotColor = 8421504;
                        dotOutlineColor = 4210752;
                    }
                    if (shootoutMode || quickMatch) {
                        gameMode = 0;
                        pitchPalette = randomRange(0, 1);
                        setState(6);
                        return;
                    }
                    setScreen(109);
                    return;
                }
                if (isKeyPressed(4096)) {
                    if (tournamentType == 0) {
                        setScreen(quickMatch ? 101 : 103);
                        return;
                    } else if (tournamentType == 1 || tournamentType == 2) {
                        setScreen(116);
                        return;
                    }
                    break;
                }
                if (isKeyPressed(68)) {
                    if (isKeyPressed(64)) {
                        kitChoice--;
                    } else {
                        kitChoice++;
                    }
                    // kitChoice 0..3 packs two variants: kitChoice / 2 is side 0's variant and
                    // kitChoice % 2 is side 1's. For example, 2 means side 0 uses variant 1 and
                    // side 1 uses variant 0.
                    kitChoice = wrapIndex(kitChoice, 4);
                    // When tournamentType is 0, matchTeams already hold entry ids. In the cup and league
                    // modes they hold bracketSlots positions, so they are translated through entrantIds.
                    loadTeam(0, ((tournamentType == 0) ? matchTeams[0] : entrantIds[matchTeams[0]]), kitChoice / 2);
                    loadTeam(1, ((tournamentType == 0) ? matchTeams[1] : entrantIds[matchTeams[1]]), kitChoice % 2);
                    return;
                }
                break;
            }
            case 105: {
                if (isKeyPressed(4096)) {
                    setScreen(inMatchMenu ? 3 : 108);
                    markedRow = -1;
                    lineupTop = 0;
                }
                if (isKeyPressed(16)) {
                    // scroll the redrawPauseMenu window of rows along with the cursor
                    if (selectedRow == lineupTop + 10) {
                        if (lineupTop == 5) {
                            lineupTop = 0;
                        } else {
                            lineupTop++;
                        }
                    }
                    // There are 16 rows, and the window shows rows lineupTop..lineupTop +
                    // 10, with lineupTop in 0..5. At 5 the window ends on row 15, and the next
                    // step down wraps both the cursor and the window to 0.
                    selectedRow = wrapIndex(++selectedRow, 16);
                    dirty = true;
                } else if (isKeyPressed(1)) {
                    if (selectedRow == lineupTop) {
                        if (lineupTop == 0) {
                            lineupTop = 5;
                        } else {
                            lineupTop--;
                        }
                    }
                    selectedRow = wrapIndex(--selectedRow, 16);
                    dirty = true;
                }
                if (isKeyPressed(256)) {
                    // first press marks a row, second press on another row swaps the two
                    if (markedRow == -1) {
                        markedRow = selectedRow;
                    } else if (markedRow != selectedRow) {
                        // swapSquadPlayers receives the two distinct rows, and the mark is then cleared.
                        swapSquadPlayers(markedRow, selectedRow);
                        markedRow = -1;
                    } else if (markedRow == selectedRow) {
                        markedRow = -1;
                        dirty = true;
                    }
                    dirty = true;
                }
                if (isKeyPressed(512) && markedRow > 0) {
                    markedRow = -1;
                    dirty = true;
                    return;
                }
                break;
            }
            case 106: {
                if (isKeyPressed(8448)) {
                    if (tournamentType == 0) {
                        setScreen(101);
                        // win / draw / loss counters, three bytes per entry
                        if (Match.home.goals > Match.away.goals && teamResults[3 * matchTeams[0]] < 255) {
                            // Counters sit at 3 * entry for a win, + 1 for a draw and + 2 for a
                            // loss. For example, entry 10 uses bytes 30, 31 and 32.
                            teamResults[3 * matchTeams[0]]++;
                        } else if (Match.home.goals == Match.away.goals && teamResults[3 * matchTeams[0] + 1] < 255) {
                            teamResults[3 * matchTeams[0] + 1]++;
                        } else if (teamResults[3 * matchTeams[0] + 2] < 255) {
                            teamResults[3 * matchTeams[0] + 2]++;
                        }
                    } else {
                        if (Match.home.goals > Match.away.goals) {
                            userOutcome = 3;
                        } else if (Match.home.goals == Match.away.goals) {
                            userOutcome = 2;
                        } else {
                            userOutcome = 1;
                        }
                        // Same three-byte layout as the tournamentType 0 branch. userOutcome 3, 2 and 1
                        // select offsets 0, 1 and 2. For entry 10 with userOutcome 3, the offset
                        // is 3 * 10 + 3 - 3 = 30.
                        if (teamResults[3 * entrantIds[matchTeams[0]] + 3 - userOutcome] < 255) {
                            teamResults[3 * entrantIds[matchTeams[0]] + 3 - userOutcome]++;
                        }
                        if (tournamentType == 1) {
                            playCupRound();
                            currentStage++;
                            // When shortFormat is 1, currentStage moves from 2 straight to 4 and
                            // skips stage 3. This is why the checks on screens 113 and 115 compare
                            // against 3 + shortFormat % 2.
                            if (currentStage == 3 && shortFormat == 1) {
                                currentStage++;
                            }
                            // The cup is saved after each result only while stages remain
                            // (currentStage below 7) and userEliminated is false.
                            if (currentStage < 7 && !userEliminated) {
                                persistState(true, "cup_sav" + cupIndex);
                            }
                        } else {
                            playLeagueRound();
                            persistState(true, "league_sav" + shortFormat);
                        }
                    }
                    if (tournamentType == 1) {
                        // This branch applies only to a win (userOutcome 3) against an entry in
                        // the 32..55 range, which has a bit in lockedTeamBits.
                        if (qualifierMode && userOutcome == 3 && entrantIds[matchTeams[1]] >= 32 && entrantIds[matchTeams[1]] < 56) {
                            if (isTeamLocked(entrantIds[matchTeams[1]])) {
                                // Entries 32..55 map to bits 0..23 of lockedTeamBits, which starts with
                                // all 24 bits set (16777215 = 2^24 - 1). For example, entry 40
                                // clears bit 8. The entry is stored in unlockedTeam so screen 130
                                // can show it, and unlockReturnScreen sets where screen 130 goes next.
                                lockedTeamBits &= ~(1 << entrantIds[matchTeams[1]] - 32);
                                syncLockRecord(true);
                                unlockedTeam = entrantIds[matchTeams[1]];
                                unlockReturnScreen = 115;
                                loadTeam(1, unlockedTeam, 0);
                                setScreen(130);
                            } else if (currentStage == 7) {
                                byte userTeam = entrantIds[userSlot];
                                lockedTeamBits &= ~(1 << userTeam - 32);
                                syncLockRecord(true);
                                unlockedTeam = userTeam;
                                unlockReturnScreen = 111;
                                loadTeam(1, unlockedTeam, 0);
                                setScreen(130);
                            } else {
                                setScreen(115);
                            }
                        } else {
                            setScreen(115);
                        }
                    } else if (tournamentType == 2) {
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
                if (isKeyPressed(4352)) {
                    if (tacticsPreset == 2) {
                        Match.home.attackShift = defaultAttackShift;
                        Match.home.defenceShift = defaultDefenceShift;
                    } else {
                        // Subtraction binds tighter than the shift, so this is (5 - attackLevel)
                        // * 2. attackLevel 7 gives -4, and defenceLevel 3 gives (3 - 5) * 2 = -4.
                        // Preset 2 uses the fixed cursor offsets instead.
                        Match.home.attackShift = 5 - attackLevel << 1;
                        Match.home.defenceShift = defenceLevel - 5 << 1;
                    }
                    setScreen(inMatchMenu ? 3 : 108);
                }
                if (selectedRow == 0 && isKeyPressed(68)) {
                    if (isKeyPressed(4)) {
                        homeFormation++;
                    } else {
                        homeFormation--;
                    }
                    homeFormation = wrapIndex(homeFormation, formationCount);
                    Match.home.setFormation(homeFormation);
                    dirty = true;
                }
                if (selectedRow == 1) {
                    if (isKeyPressed(4)) {
                        tacticsPreset = wrapIndex(++tacticsPreset, 5);
                    } else if (isKeyPressed(64)) {
                        tacticsPreset = wrapIndex(--tacticsPreset, 5);
                    }
                    // presets for the two values, which always add up to 10
                    if (tacticsPreset == 4) {
                        // Every preset keeps attackLevel + defenceLevel equal to 10, from 10/0
                        // through 0/10.
                        defenceLevel = 0;
                        attackLevel = 10;
                    } else if (tacticsPreset == 3) {
                        defenceLevel = 3;
                        attackLevel = 7;
                    } else if (tacticsPreset == 2) {
                        attackLevel = 5;
                        defenceLevel = 5;
                    } else if (tacticsPreset == 1) {
                        defenceLevel = 7;
                        attackLevel = 3;
                    } else if (tacticsPreset == 0) {
                        defenceLevel = 10;
                        attackLevel = 0;
                    }
                }
                if (selectedRow == 2) {
                    if (isKeyPressed(4) && attackLevel < 10) {
                        attackLevel++;
                    } else if (isKeyPressed(64) && attackLevel > 0) {
                        attackLevel--;
                    }
                    // Editing one value recomputes the other, so the sum stays 10 and each value
                    // stays within 0..10.
                    defenceLevel = 10 - attackLevel;
                } else if (selectedRow == 3) {
                    if (isKeyPressed(4) && defenceLevel < 10) {
                        defenceLevel++;
                    } else if (isKeyPressed(64) && defenceLevel > 0) {
                        defenceLevel--;
                    }
                    attackLevel = 10 - defenceLevel;
                }
                moveCursor(2);
                return;
            }
            case 108: {
                moveCursor(4);
                if (isKeyPressed(8448)) {
                    if (selectedRow == 0) {
                        if (tournamentType != 0) {
                            pitchPalette = randomRange(0, 1);
                        }
                        gameMode = 0;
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
                if (isKeyPressed(4096)) {
                    setScreen(109);
                    return;
                }
                break;
            }
            case 109: {
                if (isKeyPressed(8448)) {
                    setScreen(108);
                    return;
                }
                if (isKeyPressed(4096)) {
                    setScreen(104);
                    return;
                }
                break;
            }
            case 110: {
                moveCursor(2);
                if (isKeyPressed(4096)) {
                    setScreen(129);
                    return;
                }
                if (isKeyPressed(8448)) {
                    if (qualifierMode) {
                        if (selectedRow == 1) {
                            qualifierStage = 0;
                            entrantCount = 16;
                            resetCup();
                            setScreen(102);
                            settingsReturnScreen = 110;
                            knockoutStage = false;
                            shortFormat = ((qualifierStage == 0) ? 1 : 0);
                            return;
                        }
                        if (qualifierStage == 0 && currentStage > 0 || qualifierStage == 1 && currentStage >= 0) {
                            setScreen(111);
                            loadTeam(0, entrantIds[userSlot], 0);
                            shortFormat = ((qualifierStage == 0) ? 1 : 0);
                            return;
                        }
                        break;
                    }
                    if (tournamentType == 1) {
                        if (selectedRow == 1) {
                            entrantCount = cupIndex == 4 ? 32 : 16;
                            resetCup();
                            setScreen(102);
                            settingsReturnScreen = 110;
                            knockoutStage = false;
                            return;
                        }
                        if (currentStage > 0) {
                            setScreen(111);
                            loadTeam(0, entrantIds[userSlot], 0);
                            return;
                        }
                        break;
                    }
                    if (selectedRow == 1) {
                        settingsReturnScreen = 110;
                        // shortFormat 1 gives a 16-entry league and 0 gives a 32-entry league.
                        // This value replaces the entrantCount set on screen 129 before allocateLeague
                        // runs.
                        entrantCount = 32 - shortFormat * 16;
                        allocateLeague();
                        initOrder();
                        buildSchedule();
                        clearStats();
                        setScreen(102);
                        return;
                    }
                    if (currentStage > 0) {
                        setScreen(122);
                        loadTeam(0, entrantIds[userSlot], 0);
                        return;
                    }
                }
                break;
            }
            case 111: {
                if (currentStage == 0) {
                    // Stage 0 pairs adjacent slots: an even index takes the next one and an odd
                    // index the previous one, so 4 pairs with 5 and 5 with 4.
                    opponentSlot = userSlot + ((userSlot % 2 == 0) ? 1 : -1);
                } else if (currentStage == 1) {
                    if (userSlot % 4 / 2 == 0) {
                        // Stage 1 pairs within each block of four. Positions 0 and 1 of the block
                        // take +2, and positions 2 and 3 take -2. For example, 5 (block position
                        // 1) pairs with 7, and 7 pairs back with 5.
                        opponentSlot = (byte) (userSlot + 2);
                    } else {
                        opponentSlot = (byte) (userSlot - 2);
                    }
                } else if (currentStage == 2) {
                    // Stage 2 mirrors the slot inside its block of four: block start + 3 -
                    // position. For example, 5 gives 4 + 3 - 1 = 6, and 6 gives 4 + 3 - 2 = 5, so
                    // the pairing is symmetric.
                    opponentSlot = (byte) ((userSlot >> 2) * 4 + 3 - userSlot % 4);
                } else if (currentStage < 7) {
                    if (userEliminated) {
                        setScreen(112);
                        return;
                    }
                    // Stages 3 to 6 look up userSlot in one segment of bracketSlots. Stage s starts
                    // at roundOffsets[s - 3] and spans powersOfTwo[7 - s] slots, so stage 3 covers
                    // 0..15, stage 4 covers 16..23, stage 5 covers 24..27 and stage 6 covers
                    // 28..29. Each length equals the gap to the next offset, so the segments never
                    // overlap.
                    int i = 0;
                    while (i < powersOfTwo[7 - currentStage] && bracketSlots[roundOffsets[currentStage - 3] + i] != userSlot) i++;
                    // The partner is the other half of the pair that position i sits in: an even i
                    // takes i + 1 and an odd i takes i - 1. For example, i = 6 pairs with 7 in the
                    // same segment.
                    opponentSlot = bracketSlots[roundOffsets[currentStage - 3] + i + ((i % 2 == 0) ? 1 : -1)];
                } else if (currentStage == 7) {
                    if (userOutcome == 1) {
                        setScreen(112);
                        return;
                    }
                    setScreen(113);
                    persistGame(true);
                    return;
                }
                matchTeams[1] = opponentSlot;
                loadTeam(1, entrantIds[matchTeams[1]], 0);
                penaltiesOn = extraTimeOn = (currentStage > 2);
                if (currentStage == 0 || currentStage > 2) {
                    if (qualifierMode || (!(cupIndex == 2 || cupIndex == 3))) {
                        setScreen(128);
                        return;
                    }
                }
                setScreen(114);
                return;
            }
            case 112: {
                if (isKeyPressed(8448)) {
                    if (!outroActive) {
                        outroActive = true;
                        resetAnimation();
                    } else {
                        exitToMainMenu();
                    }
                    return;
                }
                break;
            }
            case 113: {
                if (isKeyPressed(8448)) {
                    if (tournamentType == 1) {
                        if (currentStage == 7) {
                            if (!qualifierMode || qualifierStage != 0) {
                                if (!outroActive) {
                                    outroActive = true;
                                    resetAnimation();
                                } else {
                                    finishTournament();
                                }
                                return;
                            } else {
                                byte userTeam = entrantIds[userSlot];
                                setScreen(111);
                                qualifierStage = 1;
                                tournamentType = 1;
                                shortFormat = 0;
                                currentStage = 0;
                                entrantCount = 32;
                                resetCup();
                                knockoutStage = false;
                                dirty = true;
                                boolean fixedDraw = false;
                                if (groupDraw == 0) {
                                    pickEntrants(false, entrantCount);
                                    fixedDraw = true;
                                } else {
                                    pickEntrants((keepDrawOrder == 0), entrantCount);
                                }
                                placeUserTeam(userTeam, fixedDraw);
                                userGroup = userSlot >> 2;
                                persistState(true, "go2006_sav");
                            }
                        } else if (currentStage == 3 + shortFormat % 2) {
                            setScreen(111);
                        } else if (currentStage == 0) {
                            setScreen(111);
                        }
                    } else if (currentStage != 0) {
                        if (!outroActive) {
                            outroActive = true;
                            resetAnimation();
                        } else {
                            finishTournament();
                        }
                        return;
                    } else {
                        setScreen(122);
                    }
                    // When outroActive is still false, the branch clears pixelBuffer and leaves the
                    // method.
                    if (outroActive) {
                        break;
                    }
                    pixelBuffer = null;
                    return;
                }
                break;
            }
            case 114: {
                if (isKeyPressed(8448)) {
                    if (tournamentType == 1) {
                        if (qualifierMode && qualifierStage != 1 || 0 < currentStage && currentStage < 3) {
                            setScreen(116);
                        } else {
                            setScreen(116);
                        }
                        listCupFixtures();
                        // knockoutStage is set once the stage counter has reached 3.
                        knockoutStage = (currentStage >= 3);
                    } else {
                        setScreen(116);
                        if (leagueFinished) {
                            currentStage = 0;
                            persistState(true, "league_sav" + shortFormat);
                            setScreen(101);
                            leagueFinished = false;
                        } else {
                            listLeagueFixtures();
                        }
                    }
                } else if (isKeyPressed(4096)) {
                    setScreen(101);
                }
                if (tournamentType == 1) {
                    if (isKeyPressed(4)) {
                        // The selection cycles through the groups of four: entrantCount 32 gives 8
                        // groups and 16 gives 4.
                        selectedRow = wrapIndex(++selectedRow, (entrantCount >> 2));
                        return;
                    }
                    if (isKeyPressed(64)) {
                        selectedRow = wrapIndex(--selectedRow, (entrantCount >> 2));
                        return;
                    }
                    break;
                }
                moveCursor(entrantCount - 3);
                return;
            }
            case 115: {
                if (isKeyPressed(8448)) {
                    if (currentStage == 3 + shortFormat % 2 && tournamentType == 1) {
                        setScreen(126);
                        return;
                    }
                    setScreen((tournamentType == 1) ? 111 : 114);
                    return;
                }
                break;
            }
            case 116: {
                if (isKeyPressed(4096)) {
                    setScreen(114);
                    return;
                }
                if (isKeyPressed(8448)) {
                    setScreen(104);
                    return;
                }
                break;
            }
            case 119: {
                if (isKeyPressed(4352)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 120: {
                if (isKeyPressed(4096)) {
                    if (inMatchMenu) {
                        setScreen(3);
                        return;
                    }
                    setScreen(101);
                    return;
                }
                break;
            }
            case 121: {
                if (isKeyPressed(4352)) {
                    setScreen(120);
                    return;
                }
                break;
            }
            case 122: {
                // The league finishes once currentStage reaches entrantCount - 1, so 15 for 16 entries
                // and 31 for 32. rankTeams runs before userRank is read.
                if (currentStage == entrantCount - 1) {
                    rankTeams();
                    if (userRank == 0) {
                        setScreen(113);
                    } else {
                        setScreen(114);
                        leagueFinished = true;
                    }
                    return;
                }
                currentStage++;
                // The first step only computes moves. Every later step ranks the players before
                // showing the results.
                if (currentStage == 1) {
                    listLeagueFixtures();
                    setScreen(114);
                } else {
                    rankTeams();
                    setScreen(115);
                }
                return;
            }
            case 124: {
    	        if (isKeyPressed(8448)) {
    	            if (selectedRow == 0) {
    	                if (quitChoice == 0) {
    	                    exitMatch();
    	                    nextScreen = gameMode == 2 ? 131 : 101;
    	                    inMatchMenu = false;
    	                } else {
    	                    stopLoop();
    	                }
    	            } else {
    	                setScreen(inMatchMenu ? 3 : 101);
    	            }
    	        }
    	        moveCursor(2);
    	        return;
    		}
            case 125: {
                if (isKeyPressed(4352)) {
                    setScreen((mainMenuRow == 7) ? 120 : 101);
                    return;
                }
                break;
            }
            case 126: {
                if (isKeyPressed(8448)) {
                    setScreen((userEliminated ? 112 : 111));
                    return;
                }
                if (isKeyPressed(4)) {
                    selectedRow = wrapIndex(++selectedRow, (entrantCount >> 2));
                    return;
                }
                if (isKeyPressed(64)) {
                    selectedRow = wrapIndex(--selectedRow, (entrantCount >> 2));
                }
                break;
            }
            case 127: {
            	moveCursor(2);
                if (isKeyPressed(8448)) {
                    pitchPalette = selectedRow;
                    setState(6);
                }
                if (isKeyPressed(4096)) {
                    setScreen(quickMatch ? 104 : 108);
                    return;
                }
                break;
            }
            case 128: {
                if (isKeyPressed(8448)) {
                    setScreen(114);
                    return;
                }
                break;
            }
            case 129: {
                if (isKeyPressed(8448)) {
                    if (competitionMenu == 0) {
                        if (selectedRow == 0) {
                            tournamentType = 1;
                            shortFormat = 0;
                            cupIndex = 4;
                            currentStage = 0;
                            entrantCount = 32;
                            persistState(false, "cup_sav" + cupIndex);
                        } else if (selectedRow == 1) {
                            qualifierMode = true;
                            tournamentType = 1;
                            currentStage = 0;
                            persistState(false, "go2006_sav");
                            shortFormat = ((qualifierStage == 0) ? 1 : 0);
                        }
                    } else if (competitionMenu == 1) {
                        tournamentType = 1;
                        cupIndex = selectedRow;
                        // Cups 1 and 2 set shortFormat to 1, which makes the stage counter skip
                        // stage 3 after each result. All other cups use 0.
                        shortFormat = ((cupIndex == 1 || cupIndex == 2) ? 1 : 0);
                        currentStage = 0;
                        persistState(false, "cup_sav" + cupIndex);
                    }else {
                        // Row 0 sets shortFormat to 1 and row 1 sets it to 0. Each value has its
                        // own save name.
                        shortFormat = 1 - selectedRow;
                        currentStage = 0;
                        entrantCount = 32;
                        userRank = 0;
                        allocateLeague();
                        persistState(false, "league_sav" + shortFormat);
                    }
                    setScreen(110);
                }
                if (isKeyPressed(4096)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 130: {
                if (isKeyPressed(8448)) {
                    // When currentStage is 7, the screen reappears once for the highlighted entry if
                    // it was not the one just shown, and only then returns to unlockReturnScreen.
                    if (currentStage == 7 && unlockedTeam != entrantIds[userSlot]) {
                        lockedTeamBits &= ~(1 << entrantIds[userSlot] - 32);
                        syncLockRecord(true);
                        unlockedTeam = entrantIds[userSlot];
                        unlockReturnScreen = 111;
                        loadTeam(1, unlockedTeam, 0);
                        return;
                    }
                    setScreen(unlockReturnScreen);
                    animFrame = 0;
                    return;
                }
                break;
            }
            case 131: {
                if (isKeyPressed(8448)) {
                    if (selectedRow == 2) {
                        gameMode = 2;
                    } else {
                        gameMode = 6;
                        Match.drillLevel = selectedRow;
                    }
                    pitchPalette = randomRange(0, 1);
                    setState(6);
                    return;
                }
                if (isKeyPressed(4096)) {
                    setScreen(101);
                    return;
                }
                break;
            }
            case 132: {
                if (isKeyPressed(64)) {
                    screenFrames = 0;

                    // skip empty or deleted entries
                    selectedRow = wrapIndex(--selectedRow, 4);
                    // Names that are empty or "DEL" in any of the three spellings are skipped
                    // while wrapping over the four slots. At least one slot must hold another
                    // name, or the loop keeps turning.
                    while (serviceUrls[selectedRow].equals("") || serviceUrls[selectedRow].equals("DEL") || serviceUrls[selectedRow].equals("del") || serviceUrls[selectedRow].equals("Del")) {
                        selectedRow = wrapIndex(--selectedRow, 4);
                    }
                    try {
                        menuPicture = null;
                        System.gc();
                        Thread.sleep(200L);
                        // The image for slot n is loaded from "/n.png". It is reloaded on every
                        // step, after the old one has been released.
                        menuPicture = Image.createImage(new StringBuffer().append("/").append(selectedRow).append(".png").toString());
                    } catch (Exception ex) {
                    }
                    return;
                } else if (isKeyPressed(4)) {
                    screenFrames = 0;

                    selectedRow = wrapIndex(++selectedRow, 4);
                    while (serviceUrls[selectedRow].equals("") || serviceUrls[selectedRow].equals("DEL") || serviceUrls[selectedRow].equals("del") || serviceUrls[selectedRow].equals("Del")) {
                        selectedRow = wrapIndex(++selectedRow, 4);
                    }
                    try {
                        menuPicture = null;
                        System.gc();
                        Thread.sleep(200L);
                        menuPicture = Image.createImage(new StringBuffer().append("/").append(selectedRow).append(".png").toString());
                    } catch (Exception ex) {
                    }
                    return;
                } else if (serviceUrls[selectedRow] != null) {
                    if (!serviceUrls[selectedRow].equals("") && isKeyPressed(8448)) {
                        selectedLink = selectedRow;
                        setScreen(133);
                        return;
                    }
                }
                if (isKeyPressed(4096)) {
                	try {
                		menuPicture = null;
                		System.gc();
                		Thread.sleep(200L);
                		nextScreen = 101;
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



	/**
	 * Switches to the given screen and resets its state.
	 *
	 * @param screenType  screen to show
	 */
	public static final void setScreen(int screenType) {

		// The reset is skipped when leaving or entering screen 3, so switching to or from it keeps
		// the running animation.
		if ((GameCanvas.screenId != 3) && (screenType != 3))
			GameCanvas.resetAnimation();
		outroActive = false;
		GameCanvas.screenId = screenType;
		dirty = true;
		selectedRow = 0;
		screenFrames = 0;
		// Every screen switch restarts the scroll: drawScrollingText and drawFixtureList move scrollTextY and wrap
		// it themselves.
		tickerX = 320;
		GameCanvas.scrollTextY = 130;

		// initialize the cursor
		if (GameCanvas.screenId == 103) {

			// Cursor columns run 0 to 23; minCursorCol and maxCursorCol bound the range the cursor
			// may use on this screen.
			cursorRow = 0;
			if (tournamentType == 0)
			{
				cursorCol = 0;
				maxCursorCol = 23;
			} else if (tournamentType == 1)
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
			} else if (tournamentType == 2)
			{
				cursorCol = shortFormat == 0 ? 0 : 16;
				maxCursorCol = shortFormat == 0 ? 15 : 23;
			}
			// This overrides the column range chosen by tournamentType above.
			if (qualifierMode) {
				cursorCol = 8;
				maxCursorCol = 15;
			}
			minCursorCol = cursorCol;
			pickCount = 0;

			matchTeams[0] = matchTeams[1] = teamGrid[cursorRow][cursorCol];
			loadTeam(pickCount, matchTeams[0], 0);

		} else if ((screenType == 124) || (screenType == 53))
		{
			selectedRow = 1;
		} else if (screenType == 106)
		{
			scrollTextY = 225;
		} else if ((screenType == 114) || (screenType == 126))
		{
			if (tournamentType == 1)
			{
				// Four entries per row, so userSlot 9 gives row 2.
				userGroup = userSlot >> 2;
				selectedRow = userGroup;
			} else {
				selectedRow = userRank;

				// Keeps four rows below the selection, e.g. entrantCount 8 and userRank 6 give 4.
				if (selectedRow > entrantCount - 4) {
					selectedRow = entrantCount - 4;
				}
			}
		} else if (screenType == 101)
		{
			selectedRow = GameCanvas.mainMenuRow;
            shootoutMode = false;
			cupMode = false;
			qualifierMode = false;
		} else if (screenType == 130)
		{
			animFrame = 0;
		} else if (screenType == 125)
		{
			// A fresh table is allocated on each entry to this screen, so earlier contents are
			// never carried over.
			pixelBuffer = new int[2886];
			if (lastTrophy == 0) {
				SpriteSheet.setPalette(0, -3, 0, 0, 0, 0, 0);
			} else {
				selectedRow = lastTrophy;
				loadTeam(0, trophyRecords[selectedRow * 2 + 1], 0);
			}
		} else if (screenType == 113)
		{
			pixelBuffer = new int[2886];
		} else if ((screenType == 104) && (tournamentType != 0))
		{
			// Starts with kit variant 0 for both sides (0 / 2 and 0 % 2).
			kitChoice = 0;
			loadTeam(0, entrantIds[matchTeams[0]], kitChoice / 2);
			loadTeam(1, entrantIds[matchTeams[1]], kitChoice % 2);
			// both sides got the same kit: switch the second one
			if (kitColors[0] == kitColors[1]) {
				kitChoice = 1;
				loadTeam(1, entrantIds[matchTeams[1]], 1);
			}
		} else if (screenType == 129)
		{
			qualifierMode = false;
		} else if (screenType == 102)
		{
			durationIndex = defaultDurationIndex;
			GameCanvas.difficultyLevel = GameCanvas.defaultDifficultyLevel;
		} else if (screenType == 110)
		{
			userEliminated = false;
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
		if (isKeyPressed(16)) {
			selectedRow=wrapIndex(++selectedRow,count);
			dirty=true;
		}else if (isKeyPressed(1)) {
			selectedRow=wrapIndex(--selectedRow,count);
			dirty=true;
		} 
	}


	private static void drawLineupPanel() {
		graphics.setClip(0, 0, 320, 240);
		drawButton(166, 50, 110, 166, 0xa7a2a7, 0);
		if (GameCanvas.inMatchMenu) {
			GameCanvas.drawTeamSlot(0, 171, 57);
		} else {
			GameCanvas.drawTeamIcon(GameCanvas.graphics,
					tournamentType == 0 ? matchTeams[0] : entrantIds[matchTeams[0]], 171, 57);
			GameCanvas.drawIconShadow(GameCanvas.graphics,
					tournamentType == 0 ? matchTeams[0] : entrantIds[matchTeams[0]], 171, 57, 0);
		}
		GameCanvas.drawText(GameCanvas.graphics, teamNames[0], 192, 58, 1, 0, 2);

		if (GameCanvas.screenId == 105)
		{
			GameCanvas.drawRatingChart(GameCanvas.statCompareMask, 220, 175, 15, (selectedRow == 0)
					|| (selectedRow == 11));
			// Each squadData value v becomes an offset (5 - v) * 2, so 5 maps to 0 and 3 maps to
			// 4; negated offsets mirror to the other side.
			GameCanvas.drawRatingShape(220, 175, (5 - GameCanvas.squadData[0 + selectedRow * 10+ 0]) * 2, (5 - GameCanvas.squadData[0 + selectedRow * 10
									+ 1]) * 2, (5 - GameCanvas.squadData[0 + selectedRow * 10 + 3]) * 2,
					(5 - GameCanvas.squadData[0 + selectedRow * 10 + 2]) * 2, false, false);
			if (GameCanvas.markedRow != -1) {
				GameCanvas.drawRatingShape(220, 175, (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 0]) * 2,
						 (5 - GameCanvas.squadData[0 + GameCanvas.markedRow
								* 10 + 1]) * 2, (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10
									+ 3]) * 2,
						 (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 2]) * 2, true,
						(selectedRow == GameCanvas.markedRow));
				if (selectedRow != GameCanvas.markedRow) {
					// connect the marked position with the selected one
					GameCanvas.drawTriangleSplit(220, 175, (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 0]) * 2,
							 -(5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 2]) * 2, (5 - GameCanvas.squadData[0
									+ selectedRow * 10 + 0]) * 2, -(5 -
											GameCanvas.squadData[0 + selectedRow * 10 + 2]) * 2);
					GameCanvas.drawTriangleSplit(220, 175, -(5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 1]) * 2,
							 -(5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 2]) * 2, -(5 - GameCanvas.squadData[0
									+ selectedRow * 10 + 1]) * 2, -(5 -
											GameCanvas.squadData[0 + selectedRow * 10 + 2]) * 2);
					GameCanvas.drawTriangleSplit(220, 175, -(5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 1]) * 2,
							(5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 3]) * 2, -(5 -
									GameCanvas.squadData[0 + selectedRow * 10 + 0]) * 2, (5 -
									GameCanvas.squadData[0 + selectedRow * 10 + 3]) * 2);
					GameCanvas.drawTriangleSplit(220, 175, (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 0]) * 2,
							 (5 - GameCanvas.squadData[0 + GameCanvas.markedRow * 10 + 3]) * 2,
							 (5 - GameCanvas.squadData[0 + selectedRow * 10 + 0]) * 2, (5 -
									GameCanvas.squadData[0 + selectedRow * 10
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
		} else if (GameCanvas.screenId == 109)
		{
			GameCanvas.drawText(GameCanvas.graphics, labels[103], 221, 129, 1, 1, 2);
			GameCanvas.drawText(GameCanvas.graphics, formationNames[0], 221, 143, 1, 1, 2);

			GameCanvas.statCompareMask = 0;
			GameCanvas.drawRatingChart(GameCanvas.statCompareMask, 220, 185, 15, false);
			GameCanvas.drawRatingShape(220, 185, (5 - GameCanvas.teamRatings[0][3]) * 2, (5 - GameCanvas.teamRatings[0][2]) * 2,
					 (5 - GameCanvas.teamRatings[0][1]) * 2, (5 - GameCanvas.teamRatings[0][0]) * 2, true, false);

		}
		drawMiniPitch(175,74);
	}


	/**
	 * Draws a scrolling text box.
	 *
	 * @param message message
	 * @param flag unused
	 */    
	private static void drawScrollingText(String message, int flag) {
		graphics.setClip(0,0,320,240);
		drawButton(60, 68, 200, 141, 0xa7a2a7, 1);
		graphics.setClip(60, 70, 200, 139);
		graphics.setColor(0x0ffffff);
		drawingText = true;

		// 0x10 | 1 is TOP | HCENTER around x 160, the middle of the 320-wide screen; 0x10 | 4 is
		// TOP | LEFT from x 65.
		int rows = drawMultiline(message,
				GameCanvas.screenId == 119 ? 160 : 65, scrollTextY, 14, 1,
				0x10 | (GameCanvas.screenId == 119 ? 1 : 4), 0, -1);

		drawingText = false;

		// Scrolls 2 pixels per frame; with 5 rows of 14 pixels the text restarts once scrollTextY drops
		// below -12.
		scrollTextY -= 2;
		// restart the scroll once the text has left the box
		if (scrollTextY + rows * 14 < 58) {
			scrollTextY = 228;
		}
	}


	private static void drawSquadList() {
		int y = 54;

		int statusFlag = 0;

		// Always draws eleven rows starting at lineupTop; each row advances y by 15, since the
		// -2 and +2 cancel.
		for (int i = lineupTop; i < lineupTop + 11; i++) {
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

			if (GameCanvas.screenId == 105) {
				if (i == markedRow) {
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
					// Entries marked by applySubstitutions hold 20 or more and are shown in red.
					graphics.setColor((lineupOrder[i] >= 20)
							? 0x990000
							: (i % 2 == 1) ? 0x898989 : 0x727171);
					graphics.fillRect(44, y - 3, 125, 16);

					graphics.setColor(0x565656);
					graphics.drawLine(61, y - 3, 61, 215);
					graphics.drawLine(77, y - 3, 77, 215);
				}
			}
			if (GameCanvas.screenId == 105) {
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
							? (105 + Match.home.players[i].role)
							: (105 + GameCanvas.squadData[0 + i * 10 + 7])], 62,
					 y + 3, 1, 0, 2);
	
			drawText(graphics,  squadNames[0][i], 83,
					 y + 3, 1, 0, 2);
			// 12x12 icon picked from a vertical strip
			graphics.setClip(47, y + 1, 12, 12);
			graphics.setColor(0);
			graphics.fillRect(47, y + 1, 12, 12);
			// The icon strip holds 12-pixel frames stacked vertically; values 0 to 2 pick their
			// own frame, and any other value picks the fourth.
			if ((statusFlag = GameCanvas.squadData[0 + i * 10 + 4]) == 0) {
				graphics.drawImage(statusIconImage, 47,
						y + 1, 20);
			} else if (statusFlag == 1) {
				graphics.drawImage(statusIconImage, 47,
						y + 1 - 12, 20);
			} else if (statusFlag == 2) {
				graphics.drawImage(statusIconImage, 47,
						y + 1 - 2 * 12, 20);
			} else {
				graphics.drawImage(statusIconImage, 47,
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
	 * @param rowA first squad row
	 * @param rowB second squad row
	 */
	static final void swapSquadPlayers(int rowA, int rowB) {

		int baseA = 0, baseB = 0, k = 0;
		String swapName;
		byte tmp;
		// An entry whose higher slot is marked (20 or more) may not be swapped into the first
		// eleven.
		if ((rowA == rowB)
				|| ((lineupOrder[(rowA < rowB) ? rowB : rowA]) >= 20) && ((rowA < rowB) ? rowA : rowB) < 11)        	{return;
		}else if((rowA*rowB)%11==0&&((rowA+11)*(rowB+11))%121!=0) {
			return;
		
		}
		if (inMatchMenu) {
			int count = 0;
			tmp = lineupOrder[rowA];
			lineupOrder[rowA] = lineupOrder[rowB];
			lineupOrder[rowB] = tmp;

			count = 0;
			// Counts slots 11 to 15 that hold a first-eleven entry or a marked one; a fourth such
			// slot rolls the swap back at once.
			for (int benchSlot = 0; benchSlot < 5; benchSlot++) {
				if ((lineupOrder[11 + benchSlot] < 11)
						|| (lineupOrder[11 + benchSlot] >= 20)) {
					count++;
				}
				// too many changes: undo the swap
				if (count > 3) {

					tmp = lineupOrder[rowB];
					lineupOrder[rowB] = lineupOrder[rowA];
					lineupOrder[rowA] = tmp;
					return;
				}
			}
		}

		// squadData holds ten bytes per entry, so all ten are swapped along with the name.
		baseA = 0 + rowA * 10;
		baseB = 0 + rowB * 10;
		for (k = 0; k < 10; k++) {
			tmp = squadData[baseA + k];
			squadData[baseA + k] = squadData[baseB + k];
			squadData[baseB + k] = tmp;
		}
		swapName = squadNames[0][rowA];
		squadNames[0][rowA] = squadNames[0][rowB];
		squadNames[0][rowB] = swapName;
		
		// substitutionsPending is set only in the inMatchMenu state; otherwise the swap is silent.
		if (inMatchMenu) {
			GameCanvas.substitutionsPending = true;
		}

	}


	/**
	 * Records the swapped slots in substitutedSlots and resets the first eleven entries of lineupOrder.
	 */
	public final static void applySubstitutions() {

		// Nothing is recorded once all three changes have been used.
		if (GameCanvas.substitutionsLeft == 0) {
			return;
		}
		int k = substitutionsLeft;
		// Slots 0 to 2 of substitutedSlots get the 11..15 entries in order, and each entry is marked
		// by adding 20. For example, with substitutionsLeft 3 and lineupOrder[12] == 4, slot 0 becomes 12
		// and the value becomes 24.
		for (int i = 0; i < 5; i++) {
			if (lineupOrder[11 + i] < 11) {
				GameCanvas.substitutedSlots[3 - substitutionsLeft] = (byte) (11 + i);
				GameCanvas.lineupOrder[11 + i] += 20;
				GameCanvas.substitutionsLeft--;
			}
		}
		// Slots 3 to 5 get the first-eleven positions that now hold an entry above 10, counting
		// from the substitutionsLeft held on entry.
		for (int i = 0; i < 11; i++) {
			if (GameCanvas.lineupOrder[i] > 10) {
				GameCanvas.substitutedSlots[6 - k] = (byte) (i);
				k--;
			}
		}
		for (int i = 0; i < 11; i++) {
			GameCanvas.lineupOrder[i] = (byte) i;
		}
	}


	private static void drawFixtureList() {
		graphics.setClip(0, 0, 320, 240);
		drawButton(62, 50, 196, 160, 0xa7a2a7, 1);

		drawPanel(graphics, 62, 191, 197, 20);

		// title bar
		String s;
		if (tournamentType == 1) {
			int i = 0;
			
			if (GameCanvas.screenId == 115)
				i = 4;
			else
				i = 3;
			if (!knockoutStage) {
				s = labels[91];
			} else {
				s = labels[92 + GameCanvas.currentStage - i];
			}
		} else s = labels[21];
		drawText(graphics,s  , 160, 197, 1, 1, 2);

		listedFixtures = 0;
		// roundFixtures holds four bytes per match: two entrantIds indices, then two scores. Counting stops
		// at -1 or at entrantCount / 2.
		while ((listedFixtures < (entrantCount >> 1))
				&& (roundFixtures[listedFixtures * 4] != -1)) {
			listedFixtures++;
		}

		rowY = GameCanvas.scrollTextY;
		for (int i = 0; i < GameCanvas.listedFixtures; i++) {
			// In this mode every pair of matches gets a heading with a letter: entries 0 and 1
			// give 'A', and entries 2 and 3 give 'B'.
			if ((i % 2 == 0) && (!knockoutStage) && (tournamentType == 1))
			{rowY += 30;
				if ((rowY > 50 + glyphCellHeights[1])
						&& (rowY < 180 - glyphCellHeights[1])) {
					drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.labels[90]).append(" ").append((char) (65 + (i >> 1))).toString(),
							92, rowY + 3, 1, 0, 2);
				}
				rowY += 4
					;
			}
			rowY += 21;

			if ((rowY > 62) && (rowY < 176)) {
				// the selected entry blinks
				if ((roundFixtures[i * 4] != GameCanvas.matchTeams[0]) || (GameCanvas.screenFrames % 10 < 5)) {
					drawTeamIcon(GameCanvas.graphics, entrantIds[roundFixtures[(i * 4)]], 92, rowY + 2);
					drawIconBorder(GameCanvas.graphics, entrantIds[roundFixtures[(i * 4)]], 92,
							rowY + 2);
				}
				drawText(GameCanvas.graphics, teamCodes[entrantIds[roundFixtures[(i * 4)]]], 114, rowY + 3, 1, 0,
						2);
				if ((roundFixtures[i * 4 + 1] != GameCanvas.matchTeams[0]) || (GameCanvas.screenFrames % 10 < 5)) {
					drawTeamIcon(GameCanvas.graphics, entrantIds[roundFixtures[(i * 4 + 1)]], 219, rowY + 2);
					drawIconBorder(GameCanvas.graphics, entrantIds[roundFixtures[(i * 4 + 1)]], 219,
							rowY + 2);
				}
				drawText(GameCanvas.graphics, teamCodes[entrantIds[roundFixtures[(i * 4 + 1)]]], 185, rowY + 3, 1, 0,
						2);
				if (GameCanvas.screenId == 115) {
					drawText(GameCanvas.graphics,
							new StringBuffer().append(" ").append(
							roundFixtures[i * 4 + 2]).append("-").append(
							roundFixtures[i * 4 + 3]).toString(), 161, rowY + 3,
							1, 1, 2);
				} else {
					drawText(GameCanvas.graphics, "    -   ", 161, rowY + 3, 1, 1,
							2);
				}
			}
		}

		--GameCanvas.scrollTextY;
		// restart the scroll once the list has left the box
		if (GameCanvas.scrollTextY + GameCanvas.listedFixtures * ((!knockoutStage) && (tournamentType == 1) ? 3 : 2) * 24 / 2 < 82) {
			GameCanvas.scrollTextY = 122
			;
		}
	}


	public static final void updateGoalText() {
		int index;
		// Needs at least one goal, because a total of 0 gives index -1, which throws
		// ArrayIndexOutOfBoundsException. The cap of 99 keeps index * 5 + 4 within the 500-byte
		// buffer.
		if ((index = Match.home.goals + Match.away.goals - 1) > 99) {
			index = 99;
		}
		// When bytes 0 and 2 differ, byte 2 picks whose names to use and the text gets " OG".
		if (goalLog[index * 5] != goalLog[index * 5 + 2]) {
			if (goalLog[index * 5 + 2] == 0) {
				scorerSide = 0;
				goalText = scorerName(index, scorerSide);
			} else {
				scorerSide = 1;
				goalText = squadNames[1][goalLog[index * 5 + 1]];
			}
			goalText = new StringBuffer().append(goalText).append(" OG ").toString();
		} else if (goalLog[index * 5] == 0) {
			scorerSide = 0;
			goalText = scorerName(index, scorerSide);
		} else {
			scorerSide = 1;
			goalText = squadNames[1][goalLog[index * 5 + 1]];
		}
		goalText = new StringBuffer().append(goalText).append(" ").append(goalLog[index * 5 + 3]).append("'").toString();
	}


	/**
	 * Matches byte 1 of the entry against byte 8 of each squadData entry. It returns the name plus
	 * a space, or "" when no entry matches.
	 */
	public static final String scorerName(int entry, int side) {
		for (int i = 0; i < 16; i++) {
			if (goalLog[entry * 5 + 1] == squadData[0 + i * 10 + 8]) {
				return new StringBuffer().append(squadNames[side][i]).append(" ").toString();
			}
		}
		return "";
	}


	private static void drawCursorIcon(int x, int y, int dir) {
		graphics.setClip(x, y, 40, 45);
		graphics.drawImage(promptImage, x, y, 0);
	}


	private static void prepareScreen(boolean hideMatch, boolean drawBg) {

		Graphics g = graphics;

		g.setClip(0, 0, 320, 240);
		if ((!hideMatch) && (inMatchMenu)) {

			drawMap(GameCanvas.cameraX, GameCanvas.cameraY);

			drawScene();
		}
		if ((drawBg) && (GameCanvas.bgTileImage != null)) {
			g.setClip(0, 0, 320, 240);
			// Tiles are 12 pixels high, drawn from y 45 in two columns at x 0 and x 176.
			for (int i = 45; i < 240; i = i + 12) {
				g.drawImage(bgTileImage, 0, i, 0);
				g.drawImage(bgTileImage, 176, i, 0);
			}
		}

		/* status line text */
		if (GameCanvas.screenId == 108) {

			tickerText = new StringBuffer().append(teamNames[0]).append(" ").append(
					labels[304]).append(" ").append(teamNames[1]).toString();
			return;
		} else if (GameCanvas.screenId == 3) {
			if (GameCanvas.gameMode == 2) {
				tickerText = labels[23];
			} else {
				tickerText = new StringBuffer().append(teamNames[0]).append(" ").append(
						labels[304]).append(" ").append(teamNames[1]).append(
								"    ").append(GameCanvas.minutes).append("'").append(
										"    ").append(Match.home.goals).append(
												" : ").append(Match.away.goals).append(
														"    ").toString();

				int n = Match.home.goals + Match.away.goals;
				// The buffer holds 100 five-byte entries, so at most 100 goals are listed.
				if (n > 100) {
					n = 100;
				}
				for (int i = 0; i < n; i++) {
					if (GameCanvas.goalLog[i * 5] != GameCanvas.goalLog[i * 5 + 2]) {
						tickerText = new StringBuffer().append(tickerText).append(
								"OG ").toString();
						if (GameCanvas.goalLog[i * 5 + 2] == 0) {
							for (int j = 0; j < 16; j++) {
								if (GameCanvas.goalLog[i * 5 + 1] == GameCanvas.squadData[0 + j * 10
										+ 8]) {
									tickerText = new StringBuffer().append(tickerText).append(
											GameCanvas.squadNames[0][j]).append(" ").toString();
									break;
								}
							}
						} else {
							tickerText = new StringBuffer().append(tickerText).append(
									GameCanvas.squadNames[1][GameCanvas.goalLog[i * 5 + 1]]).append(
											" ").toString();
						}
					} else if (GameCanvas.goalLog[i * 5] == 0) {
						for (int j = 0; j < 16; j++) {
							if (GameCanvas.goalLog[i * 5 + 1] == GameCanvas.squadData[0 + j * 10
									+ 8]) {
								tickerText = new StringBuffer().append(tickerText).append(
										GameCanvas.squadNames[0][j]).append(" ").toString();
								break;
							}
						}
					} else {
						tickerText = new StringBuffer().append(tickerText).append(
								GameCanvas.squadNames[1][GameCanvas.goalLog[i * 5 + 1]]).append(
										" ").toString();
					}
					// Minute values -1 and -2 are shown as "--".
					tickerText = new StringBuffer().append(tickerText).append(
							" ").append(
									((GameCanvas.goalLog[i * 5 + 3] != -1)
											&& (GameCanvas.goalLog[i * 5 + 3] != -2)
											? new StringBuffer().append("").append(
													GameCanvas.goalLog[i * 5 + 3]).append("'  ").toString()
													: "--  ")).toString();
				}
			}
		} else {
			if ((GameCanvas.screenId == 101) || (GameCanvas.screenId == 110)
					|| (GameCanvas.screenId == 124)
					|| ((GameCanvas.screenId == 114) && (tournamentType == 2))
					|| (GameCanvas.screenId == 131)) {
				tickerText = labels[149];
			} else if ((GameCanvas.screenId == 114) && (currentStage < 3)
					&& (tournamentType == 1))
			{
				tickerText = labels[150];
			} else if ((GameCanvas.screenId == 102) || (GameCanvas.screenId == 107))
			{
				tickerText = labels[151];
			} else if (GameCanvas.screenId == 103) {
				// Columns 8 to 15 pick label 277 for rows 0 and 1, otherwise 278.
				if ((cursorCol > 7) && (cursorCol < 16)) {
					tickerText = labels[
							277 + ((cursorRow < 2) ? 0 : 1)];
				} else {
					tickerText = labels[
							154];
				}
			} else if (GameCanvas.screenId == 104) {
				tickerText = labels[
						155];
			} else if ((GameCanvas.screenId == 121) || (GameCanvas.screenId == 119)) {
				tickerText = labels[153];
			} else if (GameCanvas.screenId == 125) {
				tickerText = labels[
						156];
			} else if (GameCanvas.screenId == 105)
			{
				tickerText = replaceChar(
						labels[275], '~',
						"" + GameCanvas.substitutionsLeft);
			} else {
				tickerText = labels[148];
			}
		}
	}


	/**
	 * drawing dialog
	 *
	 * @param screenTitle screen title
	 * @param cancelEnabled whether to draw the right soft key label
	 * @param showSelect whether to draw the left soft key label
	 */
	public static final void drawTitleAndKeys(String screenTitle,
			boolean cancelEnabled, boolean showSelect) {
		drawHeader(graphics, null);

		drawText(graphics, screenTitle, 160, 7, 0, 1, 0);

		if (cancelEnabled) {
			drawText(graphics,
					(screenId == 114) ? labels[0] : labels[142],
					 315, 225, 1, 2, 3);
		}

		if (showSelect) {

			drawText(graphics,
					(screenId == 120) ? labels[12] : labels[141], 5, 225, 1,
					0, 3);
		}
	}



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
                } else if (y >= visibleLinesTop && y <= visibleLinesTop + lineHeight * (visibleLines - 1)) {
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
        if (frameCount == 0) {
            return;
        }
        graphics.setClip(0, 0, 320, 240);
        if (firstRun) {
            GameCanvas.fillScreen(0);
            graphics.drawImage(backgroundImage, 160, 120, 3);
            // On the first run the bar is full at progress 20 (20 + 13 = 33).
            GameCanvas.drawProgressBar(5, 230, 310, frameCount + 13, 33);
        } else {
            if (repaintLoading) {
                GameCanvas.fillScreen(29238);
                if (mainMenuRow != 8) {
                    GameCanvas.drawText(graphics, labels[80], 160, 65, 1, 1, 0);
                }
                // The background is repainted once per request. After that, only the bar area is
                // redrawn.
                repaintLoading = false;
            }
            graphics.setColor(8355711);
            graphics.fillRect(30, 110, 260, 20);
            graphics.setColor(0);
            graphics.fillRect(30, 130, 260, 12);
            GameCanvas.drawRoundedFrame(29, 110, 262, 32);
            graphics.setColor(16777215);
            GameCanvas.drawText(graphics, labels[163], 160, 116, 1, 1, 0);
            if (frameCount != 0) {
                GameCanvas.drawProgressBar(35, 133, 250, frameCount, 22);
            }
        }
    }


    private static void drawLoadingTips() {
        if (frameCount == 0) {
            return;
        }
        GameCanvas.fillScreen(1717547);
        GameCanvas.drawButton(5, titleY, 309, panelBottom - 60, 8355711, 1);
        GameCanvas.drawPanel(graphics, 5, titleY, 310, 23);
        graphics.setColor(3355443);
        graphics.fillRect(6, panelBottom - 30 - 11, 308, 11);
        graphics.setColor(16777215);
        graphics.drawLine(6, panelBottom - 30 - 11, 308, panelBottom - 30 - 11);
        GameCanvas.drawText(graphics, labels[112], 160, titleY + 3, 0, 1, 0);
        // tipIndexes has three entries, so frameCount must stay below 45. The bar's maximum
        // of 42 keeps it within that.
        int tip = tipIndexes[frameCount / 15];
        GameCanvas.drawMultiline(labels[164 + tip], 26, titleY + 29, 18, 1, 0, 0, -1);
        if (gameMode == 2) {
            GameCanvas.drawText(graphics, labels[44], 160, panelBottom - 30 - 11 - 14, 1, 1, 0);
        } else if (gameMode == 6) {
            GameCanvas.drawText(graphics, labels[42 + Match.drillLevel], 160, panelBottom - 30 - 11 - 14, 1, 1, 0);
        } else if (frameCount < 10) {
            if (teamNames[0] != null) {
                GameCanvas.drawText(graphics, teamNames[0] + " " + labels[304] + " " + teamNames[1], 160, panelBottom - 74, 1, 1, 0);
            }
        } else if ((frameCount - 10) / 3 < 11) {
            GameCanvas.drawText(graphics, squadNames[0][(frameCount - 10) / 3], 160, panelBottom - 74, 1, 1, 0);
        }
        GameCanvas.drawProgressBar(10, 225, 300, frameCount, 42);
        // Each layer record is read as bytes: 0 is the sprite index, 1-2 the frame (short), 3 the
        // x, 4-5 the y (short), 6 the flip flag and 7 the final drawFrame argument.
        if (tipSprites != null && tip < tipSprites.length && tipSprites[tip] != null) {
            for (int i = 0; i < tipSprites[tip].length; i++) {
                SpriteSheet.sprites[tipSprites[tip][i][0]]
                        .drawFrame(graphics, tipSprites[tip][i][3] + 70, GameCanvas.readShortBE(tipSprites[tip][i], 4) + 60, tipSprites[tip][i][6] == 1, false,
                        GameCanvas.readShortBE(tipSprites[tip][i], 1), tipSprites[tip][i][7]);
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


    private static void drawCaption(String string) {
        graphics.setClip(0, 109, 320, 31);
        // For the first 23 frames, two lines grow 36 px per frame from opposite edges, so they
        // span the full 320 px by frame 9.
        if (animFrame < 23) {
            graphics.setColor(16777215);
            graphics.drawLine(0, 109 + animOffsetY, animFrame * 36, 109 + animOffsetY);
            graphics.drawLine(320 - animFrame * 36, 138 - animOffsetY, 320, 138 - animOffsetY);
        } else {
            graphics.setColor(16777215);
            graphics.drawLine(animOffsetX, 109 + animOffsetY, 320, 109 + animOffsetY);
        }
        if (animFrame > 8) {
            graphics.setColor(Match.state == 8 || Match.state == 5 ? 16752128 : 6381153);
            graphics.fillRect(0, 110 + animOffsetY, 320, 28 - animOffsetY * 2);
            graphics.setClip(0, 46, 320, 240);
            if (animFrame < 17) {
                graphics.drawImage(captionImage, 240, 90, 0);
            }
            if (animFrame < 18) {
                GameCanvas.drawText(graphics, string, 120, 116, 0, 1, 0);
            }
            if (animFrame > 17 && animFrame < 23) {
                animOffsetY += 3;
            }
            if (animFrame > 22) {
                animOffsetX += 160;
            }
        }
        // The frame counter advances on every call. Whoever starts the banner must reset
        // animFrame, animOffsetY and animOffsetX.
        ++animFrame;
    }


    private static void drawScoreBar() {
        if (gameMode == 2) {
            return;
        }
        graphics.setClip(0, 0, 320, 240);
        GameCanvas.drawWipeBar(188, 29, 50, 3, 16752128);
        if (animFrame > 8 && animFrame < 45) {
            GameCanvas.drawTeamSlot(0, 59, 197);
            GameCanvas.drawIconShadow(graphics, 0, 59, 197, 0);
            GameCanvas.drawTeamSlot(1, 246, 197);
            GameCanvas.drawIconShadow(graphics, 1, 246, 197, 0);
            // When tournamentType is non-zero, the team index is remapped through entrantIds before
            // the name lookup.
            GameCanvas.drawText(graphics, teamCodes[tournamentType == 0 ? matchTeams[0] : entrantIds[matchTeams[0]]], 4, 194, 0, 0, 0);
            GameCanvas.drawText(graphics, teamCodes[tournamentType == 0 ? matchTeams[1] : entrantIds[matchTeams[1]]], 316, 194, 0, 2, 0);
            // the scoring side's goals blink
            if (Match.state != 1 || Match.stateTeam == 0 || Match.stateTimer % 6 < 3) {
                GameCanvas.drawText(graphics, "" + Match.home.goals, 153, 194, 0, 2, 0);
            }
            if (Match.state != 1 || Match.stateTeam == 1 || Match.stateTimer % 6 < 3) {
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
        GameCanvas.drawIcon();
        GameCanvas.drawWipeBar(160, 61, 35, 3, 8355711);
        if (animFrame > 8 && animFrame < 30) {
            if (announcedSubsLeft == substitutionsLeft) {
                GameCanvas.drawMultiline(pendingMessage, 50, 165, 13, 1, 0, 0, -1);
            } else {
                GameCanvas.drawSubstitutions(0, animFrame < 17 ? 3 : 0);
                // Once the animation reaches frame 29, the pending list is consumed, so the next
                // panel shows the text again.
                if (animFrame == 29 && announcedSubsLeft != substitutionsLeft) {
                    announcedSubsLeft = substitutionsLeft;
                }
            }
            GameCanvas.drawCursorIcon(5, 148, 0);
        }
    }


    public static final void drawSubstitutions(int team, int offset) {
        graphics.setClip(0, 0, 320, 240);
        GameCanvas.drawTiledFrame(12, 60, 296, 120);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        graphics.drawRect(110, 143, 100, 37);
        graphics.drawArc(134, 34, 52, 52, 180, 180);
        GameCanvas.drawMarker(160, 170, 0, false);
        // The loop starts at 1, so the player in slot 0 gets no marker here.
        for (int i = 1; i < 11; i++) {
            PlayerSprite player = Match.teams[0].players[i];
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
            int scaledAcross = (player.fieldY << 5) * 296 / 672;
            int markerX = scaledAcross - 1 + 148 + 12;
            int markerY = 120 - (scaledDepth + 15 + 60) + 60;
            boolean changed = false;
            // mark players that took part in a substitution
            for (int k = 0; k < announcedSubsLeft - substitutionsLeft && !(changed = substitutedSlots[k + 3 - announcedSubsLeft] == i); k++) {}
            GameCanvas.drawMarker(markerX, markerY, player.role, changed);
        }
        GameCanvas.drawTeamSlot(team, 50, 167);
        graphics.setColor(13421772);
        for (int i = 0; i < announcedSubsLeft - substitutionsLeft; i++) {
            graphics.setColor(offset == 3 ? 13421772 : 10066329);
            graphics.setClip(50, 160, 270, 65);
            graphics.fillRect(68, 163 + 19 * i, 155, 18);
            graphics.setColor(offset == 3 ? 39168 : 16737792);
            int arrowY = 180 + 19 * i;
            // An offset of 3 draws an upward green triangle. Any other offset draws a downward
            // orange one.
            graphics.fillTriangle(210, arrowY - (offset == 3 ? 0 : 5), 219, arrowY - (offset == 3 ? 0 : 5), 214, arrowY - (offset == 3 ? 5 : 0));
            // Each player record in squadData is 10 bytes long, and byte 7 holds the role (the
            // mini pitch reads its bench icons from it too). An offset of 3 reads the same slots
            // from the second half of the six-entry substitutedSlots array.
            GameCanvas.drawText(graphics, labels[105 + squadData[0 + substitutedSlots[i + offset + 3 - announcedSubsLeft] * 10 + 7]] + "    " + squadNames[0][substitutedSlots[i + offset + 3 - announcedSubsLeft]], 74, 167 + 19 * i, 1, 0, offset == 3 ? 2 : 0);
        }
    }


    private static void drawRoundedFrame(int x, int y, int width, int height) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        // The edges stop 2 px short of each corner, and a single pixel fills each corner diagonal,
        // which gives rounded corners.
        graphics.drawLine(x, y + 2, x, y + height - 3);
        graphics.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 3);
        graphics.drawLine(x + 2, y, x + width - 3, y);
        graphics.drawLine(x + 2, y + height - 1, x + width - 3, y + height - 1);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x + width - 2, y + 1, x + width - 2, y + 1);
        graphics.drawLine(x + 1, y + height - 2, x + 1, y + height - 2);
        graphics.drawLine(x + width - 2, y + height - 2, x + width - 2, y + height - 2);
    }


    private static void drawList(int x, int y, int width, int rows, int fieldOffset, int fieldWidth, boolean withFields, boolean striped) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(16777215);
        listTop = y + 2;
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
        graphics.drawRect(x, y + 23 * selectedRow, width, 23);
        graphics.setColor(15425025);
        graphics.drawRect(x + 1, y + 23 * selectedRow + 1, width - 2, 21);
        graphics.setColor(16752128);
        graphics.fillRect(x + 2, y + 23 * selectedRow + 2, width - 3, 20);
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
            graphics.setColor(stripeColors[stripe % 2]);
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
                PlayerSprite player = Match.teams[0].players[i];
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
            if (i == selectedRow && screenId == 105) {
                Entity.cursor.setAnimation(19, false);
                // The cursor animation advances only when the cursor slot is drawn, once per call.
                Entity.cursor.animate();
                Entity.cursor.sprite.drawFrame(graphics, px + 45 + x, py + 25 + y + 2, false, false, Entity.cursor.frame, 0);
            } else if (i == markedRow && screenId == 105) {
                Entity.marker.setAnimation(20, false);
                Entity.marker.sprite.drawFrame(graphics, px + 45 + x, py + 25 + y + 2, false, false, Entity.marker.frame, 0);
            } else {
                Entity.marker.setAnimation(icon, false);
                Entity.marker.sprite.drawFrame(graphics, px + 45 + x, py + 25 + y + 2, false, false, Entity.marker.frame, 0);
            }
        }
        // The bench slots 11 to 15 sit 5 px apart to the right of the pitch. They are not drawn on
        // screens 107 and 109.
        if (screenId != 107 && screenId != 109) {
            // bench players below the pitch
            for (int i = 11; i < 16; i++) {
                graphics.setClip(219 + (i - 11) * 5, y + 50 + 2, 3, 3);
                if (i == selectedRow && screenId == 105) {
                    Entity.cursor.setAnimation(19, false);
                    Entity.cursor.animate();
                    Entity.cursor.sprite.drawFrame(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Entity.cursor.frame, 0);
                } else if (i == markedRow && screenId == 105) {
                    Entity.marker.setAnimation(20, false);
                    Entity.marker.sprite.drawFrame(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Entity.marker.frame, 0);
                } else {
                    byte role;
                    int icon;
                    if ((role = squadData[0 + i * 10 + 7]) == 3) {
                        icon = 17;
                    } else if (role == 2) {
                        icon = 18;
                    } else {
                        icon = 16;
                    }
                    Entity.marker.setAnimation(icon, false);
                    Entity.marker.sprite.drawFrame(graphics, 219 + (i - 11) * 5, y + 50 + 4, false, false, Entity.marker.frame, 0);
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
        // Screen 101 shows a window of four items starting at level. Other screens draw all
        // count items, 26 px apart.
        for (int i = 0 + (screenId == 101 ? level : 0); i < (screenId == 101 ? level + 4 : count); i++) {
            graphics.setClip(x, y, 171, 22);
            // The item image holds two 22 px frames: the top one for the selected item and the
            // lower one, shifted up into the clip, for all others.
            graphics.drawImage(menuItemImage, x - 14, y - (selected != i ? 22 : 0), 0);
            if (selected == i) {
                graphics.setClip(x - 5 - arrowOffset, y, 14, 22);
                graphics.drawImage(menuItemImage, x - 5 - arrowOffset, y, 0);
                // The cursor nudge cycles 0, 1, 2, 3 and then back to 0, one step per selected
                // draw.
                arrowOffset = arrowOffset < 3 ? ++arrowOffset : 0;
            }
            int highlighted;
            // Item 8 on screen 101 gets a side arrow and a highlighted style. The arrow is hidden
            // while moreGamesVisited is set.
            if ((highlighted = screenId == 101 && i == 8 ? 1 : 0) != 0 && !moreGamesVisited) {
                graphics.setClip(x + 171 + arrowOffset, y + 5 + 1, 21, 9);
                graphics.drawImage(newFlagImage, x + 171 + arrowOffset, y + 5 + 1, 0);
            }
            GameCanvas.drawText(graphics, labels[labelBase + i], x + textOffset, y + (selected != i ? 5 : 6), 1, 0, highlighted != 0 ? 1 : selected == i ? 2 : 0);
            y += 26;
        }
    }




    public static final void drawChoiceMenu(Graphics graphics, int x, int y, int count, int selected, int lastIndex, int textX)
    {
        // Rows are 26 px apart. Labels are read backwards from lastIndex, so item 0 shows
        // labels[lastIndex].
        for (int item = 0; item < count; y += 26)
        {
            graphics.setClip(x, y, 171, 22);
            // menuItemImage holds two 22 px states stacked vertically. Unselected rows shift the
            // image up 22 px to show the lower state.
            graphics.drawImage(menuItemImage, x - 14, y - (selected != item ? 22 : 0), 0);
            if (selected == item)
            {
                graphics.setClip(x - 5 - arrowOffset, y, 14, 22);
                graphics.drawImage(menuItemImage, x - 5 - arrowOffset, y, 0);
                // The arrow offset cycles 0, 1, 2, 3, 0 on each draw of the selected row.
                arrowOffset = arrowOffset < 3 ? ++arrowOffset : 0;
            }
            int flag;
            if ((flag = (screenId == 101 && item == 8) ? 1 : 0) != 0 && !moreGamesVisited)
            {
                graphics.setClip(x + 171 + arrowOffset, y + 5 + 1, 21, 9);
                graphics.drawImage(newFlagImage, x + 171 + arrowOffset, y + 5 + 1, 0);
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
    public static final void drawRatingChart(byte mask, int x, int y, int offset, boolean alt)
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


    public static final void drawRatingShape(int x, int y, int width, int leftWidth, int downHeight, int upHeight, boolean blueStyle, boolean coincident)
    {
        // polyX and polyY serve as the x and y corner buffers here. Only the first four
        // slots are used, in the order top, right, bottom, left.
        polyX[0] = x;
        polyY[0] = y - upHeight;
        polyX[1] = x + width;
        polyY[1] = y;
        polyX[2] = x;
        polyY[2] = y + downHeight;
        polyX[3] = x - leftWidth;
        polyY[3] = y;
        graphics.setColor(blueStyle ? 0x0099ff : 0xffcc99);
        graphics.setColor(coincident ? 0x675c75 : (blueStyle ? 0x0099ff : 0xffcc99));
        graphics.fillTriangle(polyX[0], polyY[0], polyX[1], polyY[1], polyX[3], polyY[3]);
        graphics.fillTriangle(polyX[2], polyY[2], polyX[1], polyY[1], polyX[3], polyY[3]);
        graphics.setColor(blueStyle ? 0x0000ff : 0xff9900);
        graphics.setColor(coincident ? 0x66361f : (blueStyle ? 0x0000ff : 0xff9900));
        drawPolyline(graphics, polyX, polyY, 4);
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
        if (bgTileImage != null)
        {
            graphics.setClip(x, y, w, h);
            for (int i = y; i < y + h; i += 12)
            {
                graphics.drawImage(bgTileImage, 0, i, 0);
                graphics.drawImage(bgTileImage, 176, i, 0);
            }

        }
        graphics.setClip(x, y, w + 1, h + 1);
        graphics.setColor(0xffffff);
        graphics.drawRect(x, y, w, h);
    }


    public static final void drawScrollingMap()
    {
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 40, 320, 240);
        // Two copies are drawn 420 px apart so the scroll wraps without a gap. The first copy is
        // skipped once mapScrollX is past the right edge.
        for (int i = 0; i < 2; i++)
            if (i != 0 || mapScrollX <= 320)
                graphics.drawImage(menuPicture, mapScrollX - 420 * i, 20, 0);

        if (screenId == 128)
        {
            for (int i = 0; i < 2; i++)
                if (i != 0 || mapScrollX <= 320)
                    drawMapTeams(currentStage, mapScrollX - 420 * i);

        } else
        {
            // Adding 0x101 raises green and blue by one each frame. Starting from 0xffaaaa, this
            // reaches exactly 0xffffff after 85 frames and then holds there.
            starColor = starColor >= 0xffffff ? 0xffffff : (starColor += 0x101);
            for (int i = 0; i < 2; i++)
                if (i != 0 || mapScrollX <= 320)
                {
                    drawRotatedQuad(mapScrollX - i * 420 + teamMapPositions[starTeam][0], 20 + teamMapPositions[starTeam][1], starColor, starSpin, starSize);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(mapScrollX - i * 420 + teamMapPositions[starTeam][0] - 2, (20 + teamMapPositions[starTeam][1]) - 2, 5, 5);
                    graphics.setColor(starSpin % 7 >= 5 ? 0xffffff : 0xff9999);
                    graphics.fillRect(mapScrollX - i * 420 + teamMapPositions[starTeam][0] - 1, (20 + teamMapPositions[starTeam][1]) - 1, 3, 3);
                }

            // starSpin cycles from 1 to 80. The centre flashes white on 2 of every 7 frames.
            starSpin = starSpin == 80 ? 1 : ++starSpin;
            // Move the star to a new random spot once it has grown large enough.
            if (starSize > 70)
            {
                starSize = 5;
                starColor = 0xffaaaa;
                starTeam = randomRange(0, 47);
            }
            starSize++;
        }
        // mapScrollX runs from 0 to 419 and then wraps, matching the 420 px spacing of the
        // copies.
        if (++mapScrollX - 420 == 0)
            mapScrollX = 0;
    }


    public static final void drawMapTeams(int cupStage, int x)
    {
        if (cupStage == 0)
        {
            int count = shortFormat == 0 ? 32 : 16;
            for (int i = 0; i < count; i++)
                if (i != userSlot || mapScrollX % 10 >= 5)
                    drawSmallTeamIcon(graphics, entrantIds[i], (x - 5) + teamMapPositions[entrantIds[i]][0], 20 + teamMapPositions[entrantIds[i]][1]);

        } else
        if (cupStage > 2 && cupStage < 7)
        {
            for (int i = 0; i < power(2, 7 - cupStage); i++)
                if (bracketSlots[roundOffsets[cupStage - 3] + i] != userSlot || mapScrollX % 10 >= 5)
                    if (entrantIds[bracketSlots[roundOffsets[cupStage - 3] + i]] <= 47)
                        drawSmallTeamIcon(graphics, entrantIds[bracketSlots[roundOffsets[cupStage - 3] + i]], (x - 5) + teamMapPositions[entrantIds[bracketSlots[roundOffsets[cupStage - 3] + i]]][0], 20 + teamMapPositions[entrantIds[bracketSlots[roundOffsets[cupStage - 3] + i]]][1]);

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
        polyX[0] = x - dx;
        polyY[0] = y - dy;
        polyX[1] = x + dy;
        polyY[1] = y - dx;
        polyX[2] = x + dx;
        polyY[2] = y + dy;
        polyX[3] = x - dy;
        polyY[3] = y + dx;
        graphics.setColor(color);
        drawPolyline(graphics, polyX, polyY, 4);
    }


    public static final void drawEliminated()
    {
        animFrame++;
        graphics.setColor(0xffffff);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 0, 320, 240);
        if (!outroActive || animFrame < 15)
        {
            int offset = (animOffsetY * 200) / 10;
            graphics.drawImage(menuPicture, -50, 15, 0);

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
        if (!outroActive)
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
            exitToMainMenu();
    }


    public static final void exitToMainMenu()
    {
        setScreen(101);
        currentStage = 0;
        resetAnimation();
        outroActive = false;
    }


    public static final void drawTrophyTitle(String text)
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
        graphics.drawImage(menuPicture, -50, 15, 0);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 320, -10 + wipeY);
        graphics.fillRect(0, 220 - wipeY + 40, 320, 20 + wipeY + 40);
        graphics.setColor(0xff9e00);
        graphics.drawLine(320 - animOffsetX, -10 + wipeY, 320, -10 + wipeY);
        graphics.drawLine(0, 220 - wipeY + 40, animOffsetX, 220 - wipeY + 40);
        if (animFrame > 6)
        {
            // The style indexes seven-entry tables, so cupIndex must stay within 0 to 6 and
            // shortFormat must be 0 or 1.
            int style = qualifierMode ? 4 : (tournamentType == 1 ? cupIndex : 5 + shortFormat);
            // The shift binds after the subtraction, so this is (240 - height) / 2, which centres
            // the sprite vertically. A height of 75 gives y = 82.
            drawCup(cupPalettes[style], cupData[style], 160, 240 - cupHeights[style] >> 1, cupWidths[style], cupHeights[style], cupIndexBits[style], style, 2, cupPaletteSizes[style]);
            graphics.setColor(0xffffff);
            int swing = (animFrame >> 1) % 20;
            // Lines are 20 px apart and the block is centred on y = 120. For two lines, (20 + 17)
            // >> 1 = 18, so the text starts at y = 102.
            drawMultiline(text, 155 + (swing < 10 ? (animFrame >> 1) % 20 - 2 : 22 - swing), 120 - ((((lines - 1) * 20 + glyphCellHeights[0]) >> 1)), 20, 1, 1, 1, -1);
            drawMultiline(text, 155 + (swing < 10 ? (animFrame >> 1) % 20 : 20 - swing), 120 - (((lines * 20 - 20 + glyphCellHeights[0]) >> 1)), 20, 1, 1, 2, -1);
        }
        graphics.setClip(0, 224, 320, 9);
        drawText(graphics, labels[141], 8, 224, 1, 0, 2);
        // Five frames of 64 px carry animOffsetX across the full 320 px width.
        if (animFrame < 6)
            animOffsetX += 64;
        if (animFrame > 6 && animFrame < 10)
            animOffsetY++;
    }


	
	/**
	 * Timeline while outroActive: sprite on white from frame 18, text scrolls 43-956, bands close
	 * 957-966, banner wipes in 967-998, then finishTournament after 999.
	 */
	public static final void drawChampionScreen() {
		animFrame++;
		fillScreen(16777215);
		if ((!outroActive) || (animFrame < 967)) {
			int bandSize = animOffsetY * 200 / 10;
			graphics.drawImage(menuPicture, 0, 20, 0);
			if ((outroActive) && (animFrame >= 18)) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 20, 320, 200);
				int spriteIndex = qualifierMode ? 4 : tournamentType == 1 ? cupIndex : 5 + shortFormat;
				// Subtraction binds before the shift, so y is (240 - height) / 2, e.g. height 75
				// gives 82.
				drawCup(cupPalettes[spriteIndex], cupData[spriteIndex], 160, 240 - cupHeights[spriteIndex] >> 1,
						cupWidths[spriteIndex], cupHeights[spriteIndex], cupIndexBits[spriteIndex], spriteIndex, 2, cupPaletteSizes[spriteIndex]);
				if ((animFrame > 43) && (animFrame < 957)) {
					screenId = -1;
					int lineCount = drawMultiline(labels[162], 20, 220 - 4 * (animFrame - 18 - 25), 10, 1, 0, 2, -1);
					screenId = 113;
					// Skip ahead once the scrolling text has left the top of the screen
					if (220 - 4 * (animFrame - 18 - 25) + lineCount * (fontHeight + 4) < 10) {
						animFrame = 957;
					}
				}
			} else {
				for (int row = 0; row < 200; row += 3) {
					// While outroActive, each grid line is drawn 1 to 3 pixels thick, and the thickness
					// changes every 6 frames.
					for (int copy = 0; copy <= ((!outroActive) ? 0 : animFrame / 6 % 3); copy++) {
						graphics.drawLine(0, 20 + row + copy, 240, 20 + row + copy);
					}
				}
				for (int col = 0; col < 240; col += 3) {
					for (int copy = 0; copy <= ((!outroActive) ? 0 : animFrame / 6 % 3); copy++) {
						graphics.drawLine(0 + col + copy, 20, 0 + col + copy, 220);
					}
				}
				if (outroActive) {
					int spriteIndex = qualifierMode ? 4 : tournamentType == 1 ? cupIndex : 5 + shortFormat;
					drawCup(cupPalettes[spriteIndex], cupData[spriteIndex], 160, 240 - cupHeights[spriteIndex] >> 1,
							cupWidths[spriteIndex], cupHeights[spriteIndex],
							cupIndexBits[spriteIndex], spriteIndex, 2, cupPaletteSizes[spriteIndex]);
				} else {
					int spriteIndex = qualifierMode ? 4 : tournamentType == 1 ? cupIndex : 5 + shortFormat;
					drawCup(cupPalettes[spriteIndex], cupData[spriteIndex], 160, 240 - cupHeights[spriteIndex] >> 1,
							cupWidths[spriteIndex], cupHeights[spriteIndex],
							cupIndexBits[spriteIndex], spriteIndex, 0, cupPaletteSizes[spriteIndex]);
				}
			}
			graphics.setClip(0, 20, 320, 200);
			updateParticles();
			graphics.setColor(16777215);
			if ((!outroActive) || (animFrame < 218)) {
				int phase = animFrame >> 1;
				phase %= 14;
				// Type-in over frames 0-8: (step + 1) / 3 letters are fixed and the next letter
				// lands at x 267, 214 or 161. labels[160] needs at least 3 characters.
				if ((!outroActive) && (animFrame < 9)) {
					int step = animFrame - 0;
					step /= 1;
					graphics.setClip(0, 115, 320, glyphCellHeights[0]);
					if ((step + 1) / 3 > 0) {
						drawText(graphics, labels[160].substring(0, (step + 1) / 3), 160, 115, 0, 1, 1);
					}
					graphics.setClip(0, 115, 320, glyphCellHeights[0]);
					if ((step + 1) % 3 != 0) {
						drawText(graphics, labels[160].substring(0 + step / 3, 1 + step / 3), 320 - 53 * (1 + (animFrame - 0) / 1 % 3), 115, 0, 1, 1);
					}
				} else {
					// Idle: phase 0..13 gives a triangle offset, and copies at ±1 make a shadow.
					// Active: the title leaves 53 px per frame.
					graphics.setClip(0, 115, 320, glyphCellHeights[0]);
					drawText(graphics, labels[160], 157 + (!outroActive ? phase < 7 ? phase - 1 : 13 - phase : 0 - 53 * animFrame), 115, 0, 1, 2);
					graphics.setClip(0, 115, 320, glyphCellHeights[0]);
					drawText(graphics, labels[160], 157 + (!outroActive ? phase < 7 ? phase + 1 : 15 - phase : 1 - 53 * animFrame), 115, 0, 1, 2);
					graphics.setClip(0, 115, 320, glyphCellHeights[0]);
					drawText(graphics, labels[160], 157 + (!outroActive ? phase < 7 ? phase : 14 - phase : 0 - 53 * animFrame), 115, 0, 1, 1);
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
		if (!outroActive) {
			return;
		}
		if ((animFrame >= 957) && (animFrame < 967) && (animFrame % 2 == 0)) {
			animOffsetY++;
		}
		if ((animFrame >= 967) && (animFrame < 999)) {
			graphics.setColor(16752128);
			// The clip widens 32 px per frame, so the wipe covers 320 px in 10 frames.
			graphics.setClip(0, 120 - glyphCellHeights[0] / 2, 0 + animOffsetX, glyphCellHeights[0]);
			drawText(graphics, labels[118], 160, 120 - glyphCellHeights[0] / 2, 0, 1, 1);
			graphics.setClip(0, 120 - glyphCellHeights[0] / 2, 320, glyphCellHeights[0]);
			graphics.drawLine(0 + animOffsetX, 120, 320, 120);
			animOffsetX += 32;
		}
		if (animFrame > 999) {
			finishTournament();
		}
	}

	
	public static final void finishTournament() {
		int found = 0;
		// Take the first slot in 48..55 that is free and clear its bit in the mask
		for (int slot = 16; slot < 24; slot++) {
			if (!isTeamLocked(32 + slot)) {
				continue;
			}
			// Shift binds before XOR, so this clears only bit slot of the 24-bit mask.
			lockedTeamBits &= (1 << slot ^ 0xFFFFFFFF);
			unlockedTeam = 32 + slot;
			loadTeam(1, unlockedTeam, 0);
			syncLockRecord(true);
			found = 1;
			break;
		}
		awardTrophy();
		pixelBuffer = null;
		if (found != 0) {
			unlockReturnScreen = 125;
			setScreen(130);
		} else {
			setScreen(125);
		}
		currentStage = 0;
		qualifierStage = 0;
		persistState(true, tournamentType == 1 ? new StringBuffer().append("cup_sav").append(cupIndex).toString() : new StringBuffer().append("league_sav").append(shortFormat).toString());
		resetAnimation();
		// Cleared last, so the next drawChampionScreen runs the inactive intro from frame 0.
		outroActive = false;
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



    /**
     * Runs one frame of the current screen. It draws while dirty or every frame, reads keys, and
     * may switch screens before screenFrames advances.
     */
    private static void runState() {
        if (screenId != 101) {
            menuTunePending = true;
        }
        switch (screenId) {
            case 3 -> {
                boolean vsMode = matchPhase == 99;
                // The full 6-row menu is shown only outside vs mode, variants 2 and 5, and the end
                // of phase 9. Otherwise 4 rows are shown.
                int count = !vsMode
                        && gameMode != 2
                        && gameMode != 5
                        && (Match.state != 9 || !isLastPhase()) ? 6 : 4;

                if (dirty) {
                    drawMap(cameraX, cameraY);
                    drawScene();
                    drawOverlay();
                    prepareScreen(true, true);

                    drawList(70, 70, 180, count, 30, 120, false, true);
                    for (int i = 0; i < count; i++) {
                        int labelIndex = i;
                        if ((vsMode || gameMode == 2) && labelIndex > 0) {
                            // In vs mode or variant 2 only 4 rows are shown, and rows after the
                            // first skip two label entries. Row 1 then shows labels[79].
                            labelIndex += 2; // shift past the two hidden entries
                        }
                        drawText(graphics, labels[76 + labelIndex], 85, listTop + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    }
                    // redrawPauseMenu keeps dirty set for one more frame, so the menu is drawn again
                    // on the next frame as well.
                    if (redrawPauseMenu) {
                        redrawPauseMenu = false;
                    } else {
                        dirty = false;
                    }
                }
                drawTicker();
                drawTitleAndKeys(labels[113], true, true);
                moveCursor(count);
                int sel = selectedRow;
                // This applies the same remapping as the labels, so the actions below always use
                // the 6-row numbering. With 4 rows, sel takes the values 0, 3, 4 and 5.
                if ((vsMode || gameMode == 2) && sel > 0) {
                    sel += 2;
                }

                if (isKeyPressed(8448)) {
                    if (sel == 0) {
                        setState(4); inMatchMenu = false;
                    } else if (sel == 3) {
                        setState(2); setScreen(120);
                    } else if (sel == 4) {
                        quitChoice = 0; setScreen(124);
                    } else if (sel == 5) {
                        quitChoice = 1; setScreen(124);
                    } else if (sel == 1) {
                        setState(2); setScreen(105);
                    } else if (sel == 2) {setState(2); setScreen(107);}
                } else if (isKeyPressed(4096)) { setState(4); inMatchMenu = false; }
            }
            case 5 -> {
                replayAutoPlay = false;
                playRecording();
                graphics.setColor(255, 0, 0);
                graphics.drawString(labels[77], 0, 0, 0);
                if (isKeyPressed(256) || isKeyPressed(8192)) { replayAutoPlay = true; setScreen(3); inMatchMenu = true; }
            }
            case 50 -> {
                playRecording();
                // Key 256 toggles between paused and playing.
                if (isKeyPressed(256)) replayAutoPlay = !replayAutoPlay;
                // Leaving is allowed on key 8192 at any time, or on key 256 once playback has
                // reached replayHead.
                if (isKeyPressed(8192) || (replayPos == replayHead && isKeyPressed(256))) {
                    replayAutoPlay = true; needsRedraw = true; Match.resumeRequested = true; setState(4);
                } else {
                    drawTopBar(104, false);
                    if (screenFrames % 10 < 5) {
                        drawText(graphics, "R", 5, 4, 0, 0, 0);
                    }
                    // While this direction is held, its arrow is highlighted and replayAutoPlay is
                    // cleared.
                    if (isKeyPressed(64) || isKeyHeld(64)) {
                        graphics.setColor(251, 207, 2);
                        replayAutoPlay = false;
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
                    int playedLen, recordedLen;
                    // The score counter wraps at 2580, so a value behind the section start
                    // replayTail is unwrapped by adding 2580. For example, replayTail 2500 and
                    // replayPos 40 give 40 + 2580 - 2500 = 120.
                    if (replayPos - replayTail < 0) {
                        playedLen = replayPos + 2580 - replayTail;
                    } else {
                        playedLen = replayPos - replayTail;
                    }

                    if (replayHead - replayTail <= 0) {
                        recordedLen = replayHead + 2580 - replayTail;
                    } else {
                        recordedLen = replayHead - replayTail;
                    }

                    // The bar is filled in proportion to progress within a 35 px track. For
                    // example, 120 of 240 gives 35 * 120 / 240 = 17 px.
                    graphics.fillRect(25 + panelOffsetX, 228, 35 * playedLen / recordedLen, 4);
                    if (isKeyPressed(4) || isKeyHeld(4)) {
                        graphics.setColor(251, 207, 2);
                        replayAutoPlay = false;
                    } else {
                        graphics.setColor(0xffffff);
                    }
                    graphics.fillRect(62 + panelOffsetX, 226, 2, 8);
                    graphics.fillTriangle(64 + panelOffsetX, 226, 64 + 8 + panelOffsetX, 226 + 4, 64 + panelOffsetX, 226 + 8);
                    drawText(graphics, "6", 75 + panelOffsetX, 225, 1, 0, 0);

                    // The indicator shows a solid square at the end of playback. Otherwise it
                    // blinks a pause sign while replayAutoPlay is set, or a green triangle while it
                    // is clear, 5 frames on and 5 off.
                    if (replayPos == replayHead) {
                        graphics.setColor(0xff0000);
                        graphics.fillRect(90 + panelOffsetX, 226, 8, 8);
                    } else if (replayAutoPlay) {
                        if (screenFrames % 10 < 5) {
                            graphics.setColor(0xff0000);
                            graphics.fillRect(90 + panelOffsetX, 226, 4, 8);
                            graphics.fillRect(96 + panelOffsetX, 226, 4, 8);
                        }
                    } else {
                        if (screenFrames % 10 < 5) {
                            graphics.setColor(0x00ff00);
                            graphics.fillTriangle(90 + panelOffsetX + 1, 226, 90 + panelOffsetX + 1 + 8, 226 + 4, 90 + panelOffsetX + 1, 226 + 8);
                        }
                    }
                    drawText(graphics, "5", 105 + panelOffsetX, 225, 1, 0, 0);
                }
            }
            // Playback is rewound to the section start replayTail before entering screen 50.
            case 51 -> { needsRedraw = true; replayPos = replayTail; setScreen(50); }
            case 52 -> {
                replayFrame(); prepareScreen(true, true);
                drawList(70, 70, 180, 3, 30, 120, false, true);
                for (int i = 0; i < 3; i++) {
                    // Rows 0, 1 and 2 map to labelOffset = 0, 4 and 5, which are the same labels as rows 0,
                    // 4 and 5 of screen 3.
                    int labelOffset = i > 0 ? i + 3 : i;
                    drawText(graphics, labels[76 + labelOffset], 85, listTop + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                }
                tickerText = labels[149]; drawTicker();
                drawTitleAndKeys(labels[113], false, true);
                moveCursor(3);
                if (isKeyPressed(8448)) {
                    if (selectedRow == 0) { replayFrame(); setScreen(50); }
                    else if (selectedRow == 1) { setScreen(53); quitChoice = 0; }
                    else if (selectedRow == 2) { setScreen(53); quitChoice = 1; }
                }
            }
            case 53 -> {
                replayFrame(); prepareScreen(true, true);
                drawList(70, 70, 180, 2, 30, 120, false, true);
                for (int i = 0; i < 2; i++) {
                    drawText(graphics, labels[109 + i], 160, listTop + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3);
                }
                tickerText = labels[149]; drawTicker();
                drawTitleAndKeys(labels[80 + quitChoice], false, true);
                moveCursor(2);
                if (isKeyPressed(8448)) {
                    if (selectedRow == 0) {
                        if (quitChoice == 0) {
                            // Only quitChoice 0 starts a new game here. Index 1 stops the
                            // loop.
                            exitMatch();
                            replayFrame();
                            prepareScreen(false, true);
                            tickerText = labels[149]; drawTicker();
                            drawTitleAndKeys(labels[113], false, false);
                            menuTunePending = true; nextScreen = 101;
                        } else stopLoop();
                    } else setScreen(52);
                }
            }
            case 101 -> {
                // The auxiliary image is dropped and collected, with a 200 ms pause, before the
                // menu draws. Any exception from the sleep is ignored.
                if (promoBackdrop != null) { try { promoBackdrop = null; System.gc(); Thread.sleep(200L); } catch (Exception ignored) {} }
                if ((serviceUrls[0].equals("") || serviceUrls[0].equals("DEL") || serviceUrls[0].equals("del") || serviceUrls[0].equals("Del")) &&
                        (serviceUrls[1].equals("") || serviceUrls[1].equals("DEL") || serviceUrls[1].equals("del") || serviceUrls[1].equals("Del")) &&
                        (serviceUrls[2].equals("") || serviceUrls[2].equals("DEL") || serviceUrls[2].equals("del") || serviceUrls[2].equals("Del")) &&
                        !serviceUrls[3].equals("") && !serviceUrls[3].equals("DEL") && !serviceUrls[3].equals("del")) {
                    serviceUrls[3].equals("Del");
                }
                // The sound plays on the frame where screenFrames is 1, or when resumeTune is set.
                // With soundOn on, menuTunePending is cleared so the sound does not repeat until menuTunePending
                // is re-armed.
                if (screenFrames == 1 && menuTunePending || resumeTune) { playSound(11); if (soundOn) menuTunePending = false; resumeTune = false; }
                if (dirty) {
                    prepareScreen(true, false);
                    if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                    drawMenu(graphics, 74, 78, 4, selectedRow, 17, 18);
                    drawMarkerPair(160, 122, 55, 0);
                }
                drawTicker();
                drawTitleAndKeys(labels[0], false, true);
                handleInput();
                updateCheatCode();
            }
            case 102 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                // The settingsReturnScreen 120 check comes before cupMode, so a menu entered from options
                // always has 2 rows.
                int optCount = tournamentType == 0 ? 4 : 2;
                if (settingsReturnScreen == 120) {
                    optCount = 2;
                } else if (cupMode) {
                    optCount = 3;
                }
                // Shorter menus are centred, with 22 px per row. For example, 2 rows give y = (260
                // - 44) >> 1 = 108 and 3 rows give 97.
                int boxY = optCount == 4 ? 65 : (260 - 22 * optCount) >> 1;
                drawList(46, boxY, 230, optCount, 132, 85, true, true);

                for (int i = 0; i < optCount; i++) {
                    if (i == selectedRow) {
                        drawMarkerPair(220, listTop + 3 + i * 23, 44, 1);
                    }
                    // Only the first 2 rows in cup mode, or the first 3 otherwise, take labels
                    // from labels[48 + i]. Later rows are labelled below.
                    if (i < (cupMode ? 2 : 3)) {
                        drawText(graphics, labels[48 + i], 49, listTop + i * 23 + 5, 1, 0, selectedRow == i ? 2 : 3);
                    }
                }
                drawText(graphics, durationOptions[durationIndex] + "", 220, listTop + 5, 1, 1, 2);
                drawText(graphics, labels[54 + difficultyLevel], 220, listTop + 23 + 5, 1, 1, 2);
                if (tournamentType == 0 && settingsReturnScreen != 120) {
                    drawText(graphics, labels[109 + extraTimeOption], 220, listTop + 46 + 5, 1, 1, 2);
                    drawText(graphics, labels[274], 49, listTop + 69 + 5, 1, 0, selectedRow == 3 ? 2 : 3);
                    drawText(graphics, pitchPalette == 0 ? labels[272] : labels[273], 220, listTop + 69 + 5, 1, 1, 2);
                    drawButton(46, 157, 230, 50, 0x999999, 1);
                    graphics.drawImage(pitchPreviews[pitchPalette], 122, 161, 0);
                } else if (cupMode) {
                    drawText(graphics, labels[51], 49, listTop + 46 + 5, 1, 0, selectedRow == 2 ? 2 : 3);
                    drawText(graphics, labels[52 + groupDraw], 220, listTop + 46 + 5, 1, 1, 2);
                }
                drawTitleAndKeys(labels[1], true, settingsReturnScreen != 120);
                moveCursor(optCount);

                if (isKeyPressed(64)) {
                    if (selectedRow == 0) { durationIndex = wrapIndex(--durationIndex, 5); }
                    else if (selectedRow == 1) { difficultyLevel = wrapIndex(--difficultyLevel, 3); }
                    else if (selectedRow == 2) {
                        // Row 2 edits groupDraw in cup mode and extraTimeOption otherwise. Both
                        // flip between 0 and 1.
                        if (cupMode) groupDraw = 1 - groupDraw;
                        else extraTimeOption = 1 - extraTimeOption;
                    } else if (selectedRow == 3) { pitchPalette = 1 - pitchPalette; }
                }
                if (isKeyPressed(4)) {
                    if (selectedRow == 0) { durationIndex = wrapIndex(++durationIndex, 5); }
                    else if (selectedRow == 1) { difficultyLevel = wrapIndex(++difficultyLevel, 3); }
                    else if (selectedRow == 2) {
                        if (cupMode) groupDraw = 1 - groupDraw;
                        else extraTimeOption = 1 - extraTimeOption;
                    } else if (selectedRow == 3) { pitchPalette = 1 - pitchPalette; }
                }
                handleInput();
            }
            case 103 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    statCompareMask = 0;
                    if (pickCount > 0 && tournamentType == 0) {
                        if (teamRatings[0][3] > teamRatings[1][3]) statCompareMask = 8;
                        if (teamRatings[0][2] > teamRatings[1][2]) statCompareMask += 2;
                        if (teamRatings[0][1] > teamRatings[1][1]) statCompareMask += 4;
                        if (teamRatings[0][0] > teamRatings[1][0]) statCompareMask++;
                    }

                    dirty = false;
                }

                if (!inMatchMenu) {
                    graphics.setClip(0, 0, 320, 240);
                    drawScrollingMap();
                }

                for (int i = 0; i < (tournamentType == 0 ? 2 : 1); i++) {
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
                byte cell = teamGrid[cursorRow][cursorCol];
                // cellLocked is 1 when tiles are shown and the cell under the cursor is free. While
                // nothing is picked (pickCount 0), player info is then masked with "???".
                int cellLocked = (tournamentType == 2 || tournamentType == 1 || tournamentType == 0) && !qualifierMode && isTeamLocked(cell) ? 1 : 0;

                drawTeamIcon(graphics, cellLocked != 0 && pickCount == 0 ? -1 : matchTeams[0], 9, 56);
                drawIconShadow(graphics, matchTeams[0], 9, 56, 0);
                drawText(graphics, cellLocked != 0 && pickCount == 0 ? "???" : teamNames[0], 24, 58, 1, 0, 0);
                drawText(graphics, labels[103], 20, 76, 1, 0, 0);
                drawText(graphics, cellLocked != 0 && pickCount == 0 ? "?-?-?-?" : formationNames[0], 20, 94, 1, 0, 3);

                if (tournamentType == 0) {
                    drawTeamIcon(graphics, cellLocked == 0 && pickCount != 0 ? matchTeams[1] : -1, 209, 56);
                    drawIconShadow(graphics, cellLocked == 0 && pickCount != 0 ? matchTeams[1] : -1, 209, 56, 0);
                    drawText(graphics, cellLocked == 0 && pickCount != 0 ? teamNames[1] : "???", 224, 58, 1, 0, 0);
                    drawText(graphics, labels[103], 220, 76, 1, 0, 0);
                    drawText(graphics, cellLocked == 0 && pickCount != 0 ? formationNames[1] : "?-?-?-?", 220, 94, 1, 0, 3);
                }

                graphics.setClip(0, 0, 320, 240);
                drawButton(117, 50, 85, 61, 0xA7A2A7, 0);

                drawRatingChart(cellLocked != 0 ? 0 : statCompareMask, 159, 80, 15, false);

                if (tournamentType == 0) {
                    boolean togetherPlacement = matchTeams[0] == matchTeams[1];
                    if (cellLocked == 0 || pickCount != 0) {
                        // The value v is drawn at distance (5 - v) * 2 from the centre, so 5 lies
                        // on the centre and 0 lies 10 px out.
                        drawRatingShape(159, 80, (5 - teamRatings[0][3]) * 2, (5 - teamRatings[0][2]) * 2, (5 - teamRatings[0][1]) * 2, (5 - teamRatings[0][0]) * 2, false, false);
                    }
                    if (pickCount > 0 && cellLocked == 0) {
                        drawRatingShape(159, 80, (5 - teamRatings[1][3]) * 2, (5 - teamRatings[1][2]) * 2, (5 - teamRatings[1][1]) * 2, (5 - teamRatings[1][0]) * 2, true, togetherPlacement);
                        // Connecting lines are drawn only when the two picks differ. When they are
                        // the same, the flag passed above lets drawRatingShape handle the overlap.
                        if (!togetherPlacement) {
                            drawTriangleSplit(159, 80, (5 - teamRatings[0][3]) * 2, -(5 - teamRatings[0][0]) * 2, (5 - teamRatings[1][3]) * 2, -(5 - teamRatings[1][0]) * 2);
                            drawTriangleSplit(159, 80, -(5 - teamRatings[0][2]) * 2, -(5 - teamRatings[0][0]) * 2, -(5 - teamRatings[1][2]) * 2, -(5 - teamRatings[1][0]) * 2);
                            drawTriangleSplit(159, 80, -(5 - teamRatings[0][2]) * 2, (5 - teamRatings[0][1]) * 2, -(5 - teamRatings[1][2]) * 2, (5 - teamRatings[1][1]) * 2);
                            drawTriangleSplit(159, 80, (5 - teamRatings[0][3]) * 2, (5 - teamRatings[0][1]) * 2, (5 - teamRatings[1][3]) * 2, (5 - teamRatings[1][1]) * 2);
                        }
                    }
                }
                if ((tournamentType == 1 || tournamentType == 2) && cellLocked == 0) {
                    drawRatingShape(159, 80, (5 - teamRatings[0][3]) * 2, (5 - teamRatings[0][2]) * 2, (5 - teamRatings[0][1]) * 2, (5 - teamRatings[0][0]) * 2, false, false);
                }
                drawTicker();

                graphics.setClip(0, 0, 320, 240);
                drawButton(55, 115, 203, 70, 0xA7A2A7, 1);
                graphics.setColor(0xffffff);
                graphics.drawRect(16, 188, 290, 10);
                graphics.setColor(8355711);
                graphics.fillRect(15, 189, 289, 19);
                graphics.setColor(0x000000);
                graphics.drawLine(16, 209, 304, 209);
                graphics.drawLine(305, 189, 305, 209);
                if (cellLocked != 0) {
                    drawText(graphics, labels[137], 160, 193, 1, 1, 0);
                } else {
                    // teamResults holds three bytes per cell value, read at 3 * cell, 3 * cell + 1
                    // and 3 * cell + 2.
                    drawText(graphics, teamResults[3 * cell] + " " + labels[138] + " " + teamResults[3 * cell + 1] + " " + labels[139] + " " + teamResults[3 * cell + 2] + " " + labels[140], 160, 193, 1, 1, 0);
                }
                if (maxCursorCol - minCursorCol > 7) {
                    drawMarkerPair(158, 146, 89, 1);
                }

                // The board shows 8 columns at a time. For example, cursorCol 13 lies in block 1
                // and is drawn at x = 77 + 5 * 21 = 182.
                int displayColBlock = cursorCol >> 3;
                // with hidden tiles the third row of the second block ends the drawing
                for (int gridRow = 0; gridRow < 4 && (!qualifierMode || displayColBlock != 1 || gridRow != 2); gridRow++) {
                    for (int gridCol = 0; gridCol < 8; gridCol++) {
                        byte teamId;
                        if ((teamId = teamGrid[gridRow][displayColBlock * 8 + gridCol]) != -1) {
                            if (qualifierMode || !isTeamLocked(teamId)) {
                                drawTeamIcon(graphics, teamId, 77 + gridCol * 21, 121 + gridRow * 16);
                                drawIconBorder(graphics, teamId, 77 + gridCol * 21, 121 + gridRow * 16);
                            } else {
                                drawTeamIcon(graphics, teamId, 77 + gridCol * 21, 121 + gridRow * 16);
                                drawIconBorder(graphics, teamId, 77 + gridCol * 21, 121 + gridRow * 16);
                                // For a free slot, the tile is drawn normally and then icon 72 is
                                // drawn over it, clipped to the 13x10 tile cell.
                                graphics.setClip(77 + gridCol * 21, 121 + gridRow * 16, 13, 10);
                                drawTeamIcon(graphics, 72, 77 + gridCol * 21, 121 + gridRow * 16);
                            }
                        }
                    }
                }
                graphics.setColor(0xffffff);
                for (int pickIndex = 0; pickIndex < 2; pickIndex++) {
                    // Pick i is stored as the row and column pair pickCursors[2i], pickCursors[2i + 1]. It
                    // is framed only once pickCount > i and the pick lies in the redrawPauseMenu block.
                    if (pickCount > pickIndex && pickCursors[1] / 8 == cursorCol / 8) {
                        graphics.setClip(0, 0, 320, 240);
                        graphics.drawRect(77 + ((pickCursors[pickIndex * 2 + 1]) % 8) * 21 - 1, 121 + ((pickCursors[pickIndex * 2]) % 8) * 16 - 1, 14, 11);
                    }
                }

                // The cursor frame is drawn on 6 of every 7 frames while fewer than two picks are
                // made. The top and left edges and the bottom and right edges switch colour on
                // different frames, so the frame appears to move.
                if (pickCount < 2 && screenFrames % 7 < 6) {
                    int framePhase = screenFrames % 7;
                    int topLeftColor = (framePhase == 1 || framePhase == 4) ? 0xFF9933 : 0xFFFF00;
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setColor(topLeftColor);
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

                    int bottomRightColor = (framePhase == 0 || framePhase == 3) ? 0xFF9933 : 0xFFFF00;
                    graphics.setColor(bottomRightColor);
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
                drawTitleAndKeys(labels[2], true, cellLocked == 0);
                handleInput();
                updateTeamUnlock();
            }
            case 104 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawBand(47, 30);
                if (tournamentType == 0) {
                    drawTeamIcon(graphics, matchTeams[0], 15, 57);
                    drawIconBorder(graphics, matchTeams[0], 15, 57);
                } else {
                    drawTeamIcon(graphics, entrantIds[matchTeams[0]], 15, 57);
                    drawIconBorder(graphics, entrantIds[matchTeams[0]], 15, 57);
                }
                drawText(graphics, teamNames[0], 33, 57, 1, 0, 0);
                if (tournamentType == 0) {
                    drawTeamIcon(graphics, matchTeams[1], 292, 57);
                    drawIconBorder(graphics, matchTeams[1], 292, 57);
                } else {
                    drawTeamIcon(graphics, entrantIds[matchTeams[1]], 292, 57);
                    drawIconBorder(graphics, entrantIds[matchTeams[1]], 292, 57);
                }
                drawText(graphics, teamNames[1], 287, 57, 1, 2, 0);
                drawTicker();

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
                // kitChoice is split into two bits, one per side. For example, 2 shows labels 66
                // and 65, and 3 shows 66 and 66.
                drawText(graphics, labels[65 + kitChoice / 2], 100, 183, 1, 1, 2);
                drawText(graphics, labels[65 + kitChoice % 2], 220, 183, 1, 1, 2);
                drawMarkerPair(160, 181, 88, 1);
                graphics.setClip(0, 0, 320, 240);
                // The sprite animation advances only on every second frame.
                if (screenFrames % 2 == 0) {
                    Entity.kitPreview.animate();
                }
                Entity.kitPreview.setAnimation(87, false);
                Entity.kitPreview.sprite.drawFrame(graphics, 100, 159, Entity.kitPreview.animId, Entity.kitPreview.frameIndex, Entity.kitPreview.flags, 0);
                Entity.kitPreview.sprite.drawFrame(graphics, 220, 159, Entity.kitPreview.animId, Entity.kitPreview.frameIndex, Entity.kitPreview.flags, 1);
                drawTitleAndKeys(labels[3], true, true);
                handleInput();
            }
            case 105 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    drawOverlay();
                    frameCounter = 0;
                    dirty = false;

                    statCompareMask = 0;
                    if (markedRow != -1) {
                        // squadData holds 10-byte records, so 320 bytes give 32 records. The
                        // selected record is compared with the highlighted one, and a
                        // markedRow of -1 leaves statCompareMask at 0.
                        int selectedBase = 0 + selectedRow * 10;
                        int markedBase = 0 + markedRow * 10;
                        // Each field in which the selected record is lower sets one bit of
                        // statCompareMask: field 0 sets 8, field 1 sets 2, field 3 sets 4 and field 2
                        // sets 1.
                        if (squadData[selectedBase + 0] < squadData[markedBase + 0]) statCompareMask = 8;
                        if (squadData[selectedBase + 1] < squadData[markedBase + 1]) statCompareMask += 2;
                        if (squadData[selectedBase + 3] < squadData[markedBase + 3]) statCompareMask += 4;
                        if (squadData[selectedBase + 2] < squadData[markedBase + 2]) statCompareMask++;
                    }
                }

                if (!inMatchMenu) {
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(menuPicture, 0, 70, 0);
                }
                drawSquadList();
                drawMarkerPair(36, 129, 74, 0);
                drawLineupPanel();
                drawTicker();
                drawTitleAndKeys(labels[11], true, false);
                handleInput();
            }
            case 106 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawBand(90, 160);
                if (tournamentType == 0) {
                    drawText(graphics, teamCodes[matchTeams[0]], 20, 108, 1, 0, 3);
                    drawText(graphics, teamCodes[matchTeams[1]], 300, 108, 1, 2, 3);
                } else {
                    drawText(graphics, teamCodes[entrantIds[matchTeams[0]]], 20, 108, 1, 0, 3);
                    drawText(graphics, teamCodes[entrantIds[matchTeams[1]]], 300, 108, 1, 2, 3);
                }

                if (tournamentType == 0) {
                    drawTeamIcon(graphics, matchTeams[0], 49, 107);
                    drawIconShadow(graphics, matchTeams[0], 49, 107, 0);
                    drawTeamIcon(graphics, matchTeams[1], 256, 107);
                    drawIconShadow(graphics, matchTeams[1], 256, 107, 0);
                } else {
                    drawTeamIcon(graphics, entrantIds[matchTeams[0]], 49, 107);
                    drawIconShadow(graphics, entrantIds[matchTeams[0]], 49, 107, 0);
                    drawTeamIcon(graphics, entrantIds[matchTeams[1]], 256, 107);
                    drawIconShadow(graphics, entrantIds[matchTeams[1]], 256, 107, 0);
                }
                drawText(graphics, "" + Match.home.goals + " : " + Match.away.goals, 160, 105, 0, 1, 1);

                int rowCount;
                // Rows are 8 fixed statistic rows plus one per goal, capped at 100 goals. The cap
                // matches goalLog's 500 bytes, which hold 100 five-byte records.
                if (Match.home.goals + Match.away.goals > 100) {
                    rowCount = 8 + 100;
                } else {
                    rowCount = 8 + Match.home.goals + Match.away.goals;
                }

                // The list scrolls up one pixel per frame. Once the bottom of the last row passes
                // above y 125, scrollTextY jumps back to 225 so the list re-enters from below.
                scrollTextY--;
                // For example, with rowCount 10 the list is 200 px tall, so the wrap happens once
                // scrollTextY + 203 < 125, that is once scrollTextY < -78.
                int listBottom = scrollTextY + rowCount * 20 + 3;
                if (listBottom < 125) {
                    scrollTextY = 125 + 100;
                }

                for (int i = 0; i < rowCount; i++) {
                    int rowVariant = i % 2 * 3;
                    int plotY = scrollTextY + i * 20 + 3;
                    // Only rows whose y falls between 135 and 225 are drawn. The rest still
                    // advance the layout.
                    if (plotY < 125 + 10 || plotY > 125 + 100) {
                        continue;
                    }

                    if (i < 8) {
                        drawText(graphics, labels[129 + i], 160, plotY, 1, 1, rowVariant);
                    }

                    if (i == statPassesCompleted) {
                        // This is a percentage of matchStats[.][statPassesTried]. For example, 3 of 12
                        // shows 25%. A zero count shows 0% instead of dividing. The higher side
                        // gets colour 1.
                        int homePct = matchStats[0][statPassesTried] == 0 ? 0 : 100 * matchStats[0][statPassesCompleted] / matchStats[0][statPassesTried];
                        int awayPct = matchStats[1][statPassesTried] == 0 ? 0 : 100 * matchStats[1][statPassesCompleted] / matchStats[1][statPassesTried];
                        drawText(graphics, homePct + "%", 20, plotY, 1, 0, (homePct > awayPct ? 1 : rowVariant));
                        drawText(graphics, awayPct + "%", 300, plotY, 1, 2, (awayPct > homePct ? 1 : rowVariant));
                    } else if (i == 7) {
                        int homePct = matchStats[0][statPossessionTicks] == 0 ? 0 : 100 * matchStats[0][statPossessionTicks] / matchStats[0][statTicksPlayed];
                        int awayPct = matchStats[1][statPossessionTicks] == 0 ? 0 : 100 * matchStats[1][statPossessionTicks] / matchStats[1][statTicksPlayed];
                        drawText(graphics, homePct + "%", 20, plotY, 1, 0, (homePct > awayPct ? 1 : rowVariant));
                        drawText(graphics, awayPct + "%", 300, plotY, 1, 2, (awayPct > homePct ? 1 : rowVariant));
                    } else if (i > 7) {
                        String scorerLine;
                        scorerLine = "";
                        // Each goal record is 5 bytes at (i - 8) * 5. When bytes 0 and 2 differ
                        // the line is prefixed "OG " and the side comes from byte 2; otherwise it
                        // comes from byte 0.
                        if (goalLog[(i - 8) * 5] != goalLog[(i - 8) * 5 + 2]) {
                            scorerLine += "OG ";
                            if (goalLog[(i - 8) * 5 + 2] == 0) {
                                // For side 0, byte 1 is matched against the id at offset 8 of each
                                // of the 16 ten-byte squadData records. If none matches, no name
                                // is added.
                                for (int squadSlot = 0; squadSlot < 16; squadSlot++) {
                                    if (goalLog[(i - 8) * 5 + 1] == squadData[0 + squadSlot * 10 + 8]) {
                                        scorerLine += squadNames[0][squadSlot] + " ";
                                        break;
                                    }
                                }
                            } else {
                                // For side 1, byte 1 is used directly as an index into
                                // squadNames[1].
                                scorerLine += squadNames[1][goalLog[(i - 8) * 5 + 1]] + " ";
                            }
                        } else {
                            if (goalLog[(i - 8) * 5] == 0) {
                                for (int squadSlot = 0; squadSlot < 16; squadSlot++) {
                                    if (goalLog[(i - 8) * 5 + 1] == squadData[0 + squadSlot * 10 + 8]) {
                                        scorerLine += squadNames[0][squadSlot] + " ";
                                        break;
                                    }
                                }
                            } else {
                                scorerLine += squadNames[1][goalLog[(i - 8) * 5 + 1]] + " ";
                            }
                        }
                        // In byte 3, -1 appends labels[100], -2 appends nothing, and any other
                        // value is printed followed by an apostrophe.
                        if (goalLog[(i - 8) * 5 + 3] == -1) {
                            scorerLine += labels[100];
                        } else if (goalLog[(i - 8) * 5 + 3] != -2) {
                            scorerLine += " " + goalLog[(i - 8) * 5 + 3] + "'";
                        }
                        drawText(graphics, scorerLine + "", 160, plotY, 1, 1, 0);
                    } else {
                        drawText(graphics, matchStats[0][i] + "", 30, plotY, 1, 0, (matchStats[0][i] > matchStats[1][i] ? 1 : rowVariant));
                        drawText(graphics, matchStats[1][i] + "", 290, plotY, 1, 2, (matchStats[1][i] > matchStats[0][i] ? 1 : rowVariant));
                    }
                }

                drawTitleAndKeys(labels[7], false, true);
                handleInput();
            }
            case 107 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    drawOverlay();
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawButton(55, 60, 210, 100, 0xA7A2A7, 1);
                drawMiniPitch(65, 85);
                graphics.setColor(0x000000);
                graphics.drawLine(67, 136, 156, 136);
                graphics.drawLine(156, 86, 156, 136);
                drawTicker();
                drawList(55, 160, 210, 2, 40, 130, true, true);
                drawMarkerPair(160, 160 + 23 * selectedRow + 6, 69, 1);
                drawText(graphics, formationNames[0], 163, listTop + 5, 1, 1, 2);
                drawText(graphics, labels[67 + tacticsPreset], 163, listTop + 23 + 5, 1, 1, 2);

                drawGauge(183, 97, 1, attackLevel);
                drawText(graphics, labels[70], 175, 80, 1, 0, 2);
                // Gauge values are shown multiplied by 10, so a value of 5 reads 50.
                drawText(graphics, (attackLevel * 10) + "", 255, 80, 1, 2, 2);

                drawGauge(183, 138, 0, defenceLevel);
                drawText(graphics, labels[68], 175, 120, 1, 0, 2);
                drawText(graphics, (defenceLevel * 10) + "", 255, 120, 1, 2, 2);

                drawTitleAndKeys(labels[75], true, false);
                handleInput();
            }
            case 108 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawList(80, 125, 160, 4, 30, 100, false, true);

                for (int i = 0; i < 4; i++) {
                    if (i == 3) {
                        drawText(graphics, labels[0], 90, listTop + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    } else {
                        drawText(graphics, labels[73 + i], 90, listTop + i * 23 + 5, 1, 0, i == selectedRow ? 2 : 3);
                    }
                }

                drawTitleAndKeys(labels[10], true, true);
                handleInput();
            }
            case 109 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawSquadList();
                drawLineupPanel();
                drawTicker();
                drawTitleAndKeys(labels[9], true, true);
                handleInput();
            }
            case 110 -> {
                if (dirty) {
                    prepareScreen(true, false);
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }

                if (dirty) {
                    drawButton(50, 120, 220, 87, 0x999999, 1);
                    if (selectedRow == 1) {
                        if (qualifierMode) {
                            drawMultiline(labels[126], 53, 130, 15, 1, 0, 2, -1);
                        } else {
                            drawText(graphics, labels[120 + (tournamentType - 1) * 2], 53, 130, 1, 0, 2);
                        }
                        drawText(graphics, labels[124], 53, 160, 1, 0, 2);
                        drawMultiline(labels[125], 53, 175, 15, 1, 0, 2, -1);
                    } else {
                        if (currentStage == 0 && (!qualifierMode || qualifierStage != 1)) {
                            if (qualifierMode) {
                                drawMultiline(labels[127], 53, 140, 15, 1, 0, 2, -1);
                            } else {
                                drawMultiline(labels[121 + (tournamentType - 1) * 2], 53, 140, 15, 1, 0, 2, -1);
                            }
                        } else {
                            drawTeamIcon(graphics, entrantIds[matchTeams[0]], 40, 135);
                            loadTeam(0, entrantIds[matchTeams[0]], 0);
                            drawText(graphics, teamNames[0], 60, 139, 1, 0, 2);
                            if (tournamentType == 1) {
                                // As an example, with tiles shown, cupIndex 2 and shortFormat 0,
                                // stageNumber = currentStage - 3 out of 4 stageTotal. With shortFormat 1 and
                                // currentStage 5, it is 4 out of 6.
                                int stageNumber = !qualifierMode && cupIndex != 4
                                        ? currentStage - (shortFormat == 0 ? 3 : (currentStage <= 3 ? 0 : 1))
                                        : currentStage - (currentStage < 3 ? 0 : shortFormat % 2);
                                // With hidden tiles and qualifierStage 1, the score is raised by 6
                                // against a total of 13. For example, currentStage 5 with shortFormat
                                // 1 gives 4 + 6 = 10.
                                if (qualifierMode && qualifierStage == 1) { stageNumber += 6; }
                                int stageTotal = (qualifierMode ? 13 : (cupIndex == 4 ? 7 : 4 + shortFormat % 2 * 2));
                                drawText(graphics, labels[128] + ":  " + stageNumber + " " + labels[302] + " " + (stageTotal), 160, 160, 1, 1, 2);
                            } else {
                                // The total is 31 for an even shortFormat and 15 for an odd one.
                                drawText(graphics, labels[128] + ":  " + currentStage + " " + labels[302] + " " + (31 - shortFormat % 2 * 16), 160, 160, 1, 1, 2);
                            }
                        }
                    }
                }

                drawTicker();
                drawChoiceMenu(graphics, 74, 60, 2, selectedRow, 83, 60);
                drawTitleAndKeys(labels[83], true, true);
                handleInput();
            }
            case 111, 122 -> handleInput();
            case 112 -> { drawEliminated(); handleInput(); }
            case 113 -> {
                // The sound plays only on the frame where screenFrames is 1, so it is heard once per
                // entry.
                if (screenFrames == 1 && ((currentStage == 7 && tournamentType == 1) || (tournamentType == 2 && currentStage != 0))) { playSound(11); }
                if (tournamentType == 1) {
                    if (currentStage == 7) {
                        if (qualifierMode && qualifierStage == 0) { drawTrophyTitle(labels[28]); } else { drawChampionScreen(); }
                    } else {
                        if (qualifierMode && qualifierStage == 0) { drawTrophyTitle(labels[29] + '^' + labels[161]); } else {
                            if (cupIndex == 0) { drawTrophyTitle(labels[30]); }
                            else if (cupIndex == 1) { drawTrophyTitle(labels[31]); }
                            else if (cupIndex == 2) { drawTrophyTitle(labels[32]); }
                            else if (cupIndex == 3) { drawTrophyTitle(labels[33]); }
                            else { drawTrophyTitle(labels[28]); }
                        }
                    }
                } else {
                    if (currentStage == 0) { drawTrophyTitle(labels[21]); } else { drawChampionScreen(); }
                }
                handleInput();
            }
            case 114 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) {
                    fillScreen(0xffffff);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(menuPicture, 0, 70, 0);
                }
                drawTicker();
                if (currentStage >= 3 && tournamentType != 2) {
                    drawBracket();
                } else {
                    drawStandings();
                }
                if (qualifierMode && qualifierStage == 0) {
                    drawTitleAndKeys(labels[144], true, true);
                } else {
                    drawTitleAndKeys(labels[5 + tournamentType - 1], true, true);
                }
                handleInput();
            }
            case 115 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawFixtureList();
                drawTitleAndKeys(labels[8], false, true);
                handleInput();
            }
            case 116 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawFixtureList();
                if (qualifierMode && qualifierStage == 0) {
                    drawTitleAndKeys(labels[144], true, true);
                } else {
                    drawTitleAndKeys(labels[5 + tournamentType - 1], true, true);
                }
                handleInput();
            }
            case 119 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawScrollingText(labels[162], 26);
                drawTitleAndKeys(labels[26], true, false);
                handleInput();
            }
            case 120 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    drawOverlay();
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                int optCount = !inMatchMenu ? 6 : 4;
                // Variants 2 and 6 show only 2 rows, and their labels start two entries later, at
                // labels[38].
                int shortMenu = (gameMode == 2 || gameMode == 6) ? 1 : 0;
                if (shortMenu != 0) { optCount = 2; }
                drawList(45, 53 + (!inMatchMenu ? 15 : 32), 230, optCount, 132, 85, true, true);
                for (int i = 0; i < optCount; i++) {
                    drawText(graphics, labels[36 + i + (shortMenu != 0 ? 2 : 0)], 49, listTop + i * 23 + 5, 1, 0, selectedRow == i ? 2 : 3);
                }
                if (selectedRow < (shortMenu != 0 ? 1 : 3)) { drawMarkerPair(220, listTop + selectedRow * 23 + 3, 44, 1); }
                // The first row's value is soundOn in the short menu and hintsEnabled in the
                // full one.
                drawText(graphics, labels[114 + ((shortMenu != 0 ? soundOn : hintsEnabled) ? 0 : 1)], 220, listTop + 5, 1, 1, 2);
                if (shortMenu == 0) {
                    // In the full menu, row 2 shows soundOn and row 1 shows radarEnabled, one
                    // row height of 23 px apart.
                    drawText(graphics, labels[114 + (soundOn ? 0 : 1)], 220, listTop + 5 + 46, 1, 1, 2);
                    drawText(graphics, labels[114 + (radarEnabled ? 0 : 1)], 220, listTop + 5 + 23, 1, 1, 2);
                }

                drawTitleAndKeys(labels[24], true, true);
                handleInput();
                moveCursor(optCount);
                // Confirming on one of the value rows leaves options: back to screen 3 during play
                // (inMatchMenu), otherwise to the main menu.
                if (isKeyPressed(8448) && (shortMenu != 0 && selectedRow == 0 || (shortMenu == 0 && selectedRow < 3))) {
                    if (inMatchMenu) { setScreen(3); } else { setScreen(101); }
                }
                if (shortMenu != 0) {
                    if (selectedRow == 0) {
                        if (isKeyPressed(68)) { soundOn = !soundOn; if (!soundOn) { try { stopPlayers(); } catch (Exception ignored) {} } }
                    } else if (selectedRow == 1) {
                        if (isKeyPressed(8448)) { setScreen(121); }
                    }
                    // This break leaves the switch, so the full-menu row handling below never runs
                    // for the short menu.
                    break;
                }

                if (selectedRow == 0) {
                    if (isKeyPressed(68)) { hintsEnabled = !hintsEnabled; }
                } else if (selectedRow == 1) {
                    if (isKeyPressed(68)) {
                        radarEnabled = !radarEnabled;
                        // Toggling radarEnabled also moves the HUD bars between the left and
                        // upper positions (on) and the right and lower positions (off).
                        if (radarEnabled) {
                            aimBarX = 7; aimBarY = 195;
                            chargeMeterX = 6; chargeMeterY = 180;
                        } else {
                            aimBarX = 125; aimBarY = 228;
                            chargeMeterX = 124; chargeMeterY = 213;
                        }
                    }
                } else if (selectedRow == 2) {
                    if (isKeyPressed(68)) {
                        soundOn = !soundOn;
                        if (!soundOn) {
                            try { stopPlayers(); } catch (Exception ignored) {}
                        } else {
                            playSound(10);
                        }
                    }
                } else if (selectedRow == 3) {
                    if (isKeyPressed(8448)) { setScreen(121); }
                } else if (selectedRow == 4) {
                    if (isKeyPressed(8448)) { setScreen(125); }
                } else if (selectedRow == 5) {
                    if (isKeyPressed(8448)) { setScreen(102); settingsReturnScreen = 120; }
                }
            }
            case 121 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawScrollingText(labels[183], 39);
                drawTitleAndKeys(labels[39], true, false);
                handleInput();
            }
            case 124 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    drawOverlay();
                    dirty = false;
                }
                if (!inMatchMenu) drawScrollingMap();
                drawList(80, 125, 160, 2, 30, 100, false, true);
                for (int i = 0; i < 2; i++) { drawText(graphics, labels[109 + i], 160, listTop + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3); }
                drawTicker();
                drawTitleAndKeys(labels[80 + quitChoice], false, true);
                handleInput();
            }
            case 125 -> {
                graphics.setClip(0, 0, 320, 240);
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { drawScrollingMap(); }
                drawButton(60, 45, 200, 150, 0x999999, 1);
                drawButton(60, 177, 200, 18, 0xFF9900, 1);
                drawMarkerPair(159, 181, 80, 1);

                // Rows 0 to 3 use labels 30 to 33, row 4 uses labels[28], row 5 uses labels[35]
                // and row 6 uses labels[34].
                String trophyName = labels[selectedRow < 4 ? 30 + selectedRow : selectedRow == 4 ? 28 : 40 - selectedRow];
                drawText(graphics, trophyName, 160, 182, 1, 1, 2);
                drawTicker();

                scrollTextY = 73;
                int colorIndex;
                // trophyRecords holds 2 bytes per row. Byte 0 equal to 1 marks a filled seat whose
                // player id is byte 1. Any other value gives colorIndex 1 and the empty text.
                if ((colorIndex = (trophyRecords[selectedRow * 2] == 1 ? 0 : 1)) == 1) {
                    graphics.setColor(0xffffff);
                    drawMultiline(labels[119], 160, 50, 14, 1, 1, 0, -1);
                } else {
                    loadTeam(0, trophyRecords[selectedRow * 2 + 1], 0);
                    drawText(graphics, teamNames[0], 160, 53, 1, 1, 0);
                    drawTeamIcon(graphics, trophyRecords[selectedRow * 2 + 1], 75, 52);
                    drawText(graphics, labels[47], 160, 68, 1, 1, 0);
                }
                // The per-row arrays all have 7 entries, so selectedRow must stay within 0 to 6.
                // That is why the row is cycled over 7 below.
                drawCup(cupPalettes[selectedRow], cupData[selectedRow], 160, 85, cupWidths[selectedRow], cupHeights[selectedRow], cupIndexBits[selectedRow], selectedRow, colorIndex, cupPaletteSizes[selectedRow]);
                if (isKeyPressed(64)) {//left
                    selectedRow = wrapIndex(--selectedRow, 7);
                    loadTeam(0, trophyRecords[selectedRow * 2 + 1], 0);
                    dirty = true;
                } else if (isKeyPressed(4)) {//right
                    selectedRow = wrapIndex(++selectedRow, 7);
                    loadTeam(0, trophyRecords[selectedRow * 2 + 1], 0);
                    dirty = true;
                }
                drawTitleAndKeys(labels[40], true, false);
                handleInput();
            }
            case 126 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawStandings();
                drawTitleAndKeys(labels[5], false, true);
                handleInput();
            }
            case 127 -> {
                if (dirty) {
                    prepareScreen(true, false);
                    dirty = false;
                }
                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawTicker();
                drawList(80, 125, 160, 2, 30, 100, true, true);
                drawText(graphics, labels[274] + " " + labels[272], 160, listTop + 0 + 5, 1, 1, 2);
                drawText(graphics, labels[273], 160, listTop + 23 + 5, 1, 1, 2);
                drawTitleAndKeys(labels[274], true, true);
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
                drawScrollingMap();
                drawText(graphics, labels[104], 8, 224, 1, 2, 2);
                drawTicker();
                drawTitleAndKeys(labels[143], false, true);
                handleInput();
            }
            case 129 -> {
                // competitionMenu 1 shows 4 options and any other level shows 2. The box height is
                // 28, 30 or 34, and a height of 30 uses 11 px spacing instead of 15.
                int options = competitionMenu == 1 ? 4 : 2;
                int textBoxHeight = (competitionMenu == 0 ? 28 : (competitionMenu == 1 ? 30 : 34));

                if (dirty) {
                    prepareScreen(true, false);
                    if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                    drawMenu(graphics, 74, 85, options, selectedRow, textBoxHeight, textBoxHeight == 30 ? 11 : 15);
                }
                drawTicker();
                drawTitleAndKeys(labels[19 + competitionMenu], true, true);
                moveCursor(options);
                handleInput();
            }
            case 130 -> {
                fillScreen(0xffffff);

                if (!inMatchMenu) { graphics.setClip(0, 0, 320, 240); drawScrollingMap(); }
                drawButton(42, 100, 236, 100, 0x999999, 1);
                drawPanel(graphics, 42, 100, 237, 30);
                // labels[157] is shown when the edited point differs from the stored one, and
                // labels[158] when it matches.
                drawText(graphics, labels[157 + (unlockedTeam != entrantIds[userSlot] ? 0 : 1)], 160, 107, 0, 1, 0);

                if (unlockedTeam != entrantIds[userSlot]) {
                    drawMultiline(labels[232], 160, 140, 15, 1, 1, 2, -1);
                    // animFrame cycles from 0 to 9 here, and the icon is shown on the first 5
                    // frames, so it blinks.
                    if (animFrame % 10 < 5) {
                        drawTeamIcon(graphics, unlockedTeam, 117, 169);
                        drawIconShadow(graphics, unlockedTeam, 117, 169, 0);
                    }
                    animFrame++;
                    if (animFrame == 10) { animFrame = 0; }
                    drawText(graphics, teamNames[1], 142, 170, 1, 0, 0);
                } else {
                    drawText(graphics, teamNames[0], 160, 135, 1, 1, 1);
                    drawMultiline(labels[159], 52, 150, 15, 1, 0, 2, -1);
                }
                drawText(graphics, labels[104], 8, 224, 1, 0, 2);
                handleInput();
            }
            case 131 -> {
                if (dirty) {
                    prepareScreen(!inMatchMenu, inMatchMenu);
                    dirty = false;
                }
                if (!inMatchMenu) { drawScrollingMap(); }
                drawList(80, 125, 160, 3, 30, 100, false, true);
                for (int i = 0; i < 3; i++) { drawText(graphics, labels[42 + i], 160, listTop + i * 23 + 5, 1, 1, i == selectedRow ? 2 : 3); }
                drawTicker();
                drawTitleAndKeys(labels[23], true, true);
                handleInput();
                moveCursor(3);
            }
            case 132 -> {
                int lastRow = selectedRow;
                // Entries that are empty or marked "DEL" in any of the three spellings are
                // skipped, wrapping over four slots. At least one of the four entries must be
                // non-empty and not deleted, or this loop never ends.
                while (serviceUrls[selectedRow].equals("") || serviceUrls[selectedRow].equals("DEL") || serviceUrls[selectedRow].equals("del") || serviceUrls[selectedRow].equals("Del")) {
                    screenFrames = 0;
                    selectedRow = wrapIndex(++selectedRow, 4);
                }
                // The image is reloaded only when the selection actually moved. The old image is
                // dropped and collected before "/<n>.png" is loaded, and a failed load is ignored,
                // leaving menuPicture null.
                if (lastRow != selectedRow) {
                    try {
                        menuPicture = null;
                        System.gc();
                        Thread.sleep(200L);
                        menuPicture = Image.createImage("/" + selectedRow + ".png");
                    } catch (Exception ignored) {}
                }

                // animFrame is reused here to hold the measured label width plus 30 px of padding,
                // measured on the first two frames only.
                if (screenFrames < 2) {
                    animFrame = measureText(labels[300 + (selectedRow < 3 ? 1 : 0)], 1) + 30;
                }
                fillScreen(0xffffff);

                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(promoBackdrop, 160, 120, 3);
                graphics.drawImage(menuPicture, 160, 120 - (selectedRow < 3 ? 25 : 10), 3);
                drawMarkerPair(160, 100, 150, 1);
                drawMultiline(labels[295 + selectedRow], 160, 100 + (selectedRow < 3 ? 90 : -15), 15, 1, 1, 2, -1);
                // The highlight is shown on 10 of every 15 frames once two frames have passed, and
                // only for an entry that is non-null and non-empty.
                if (screenFrames >= 2 && screenFrames % 15 < 10 && serviceUrls[selectedRow] != null && !serviceUrls[selectedRow].equals("")) {
                    graphics.setColor(0xff0000);
                    // 320 - animFrame >> 1 parses as (320 - animFrame) >> 1 because shift binds
                    // looser than minus, which centres the bar. For example, a width of 130 gives
                    // x = 95. Its height is glyphCellHeights[1] + 10 = 19.
                    graphics.fillRect(320 - animFrame >> 1, 100 + (selectedRow < 3 ? -3 : 60), animFrame, glyphCellHeights[1] + 10);
                    drawMultiline(labels[300 + (selectedRow < 3 ? 1 : 0)], 160, 100 + (selectedRow < 3 ? 2 : 65), 10, 1, 1, 0, -1);
                }
                drawFooter();

                drawText(graphics, labels[0], 312, 225, 1, 2, 3);
                if (serviceUrls[selectedRow] != null && !serviceUrls[selectedRow].equals("")) {
                    graphics.setColor(0xcccccc);
                    graphics.setClip(20, 200, 50, 40);
                    graphics.drawLine(20, 127, 25, 132);
                    graphics.drawLine(33, 124, 25, 132);
                }

                handleInput();
            }
            case 133 -> {
                if (screenFrames < 2) {
                    // As in screen 132, animFrame holds the label width plus 30, which sizes the
                    // centred bar below.
                    animFrame = measureText(labels[300 + (selectedLink < 3 ? 1 : 0)], 1) + 30;
                }
                fillScreen(0xffffff);

                graphics.setClip(0, 0, 320, 240);
                graphics.drawImage(menuPicture, 0, 16, 0);
                drawMarkerPair(160, 100, 150, 1);
                drawMultiline(labels[295 + selectedLink], 160, 100 + (selectedLink < 3 ? 115 : -15), 15, 1, 1, 2, -1);
                if (screenFrames >= 2 && screenFrames % 15 < 10 && serviceUrls[selectedLink] != null && !serviceUrls[selectedLink].equals("")) {
                    graphics.setColor(0xff0000);
                    graphics.fillRect(320 - animFrame >> 1, 100 + (selectedLink < 3 ? -3 : 60), animFrame, glyphCellHeights[1] + 10);
                    drawMultiline(labels[300 + (selectedLink < 3 ? 1 : 0)], 160, 100 + (selectedLink < 3 ? 2 : 65), 10, 1, 1, 0, -1);
                }
                drawFooter();

                drawText(graphics, labels[0], 312, 225, 1, 2, 3);
                if (serviceUrls[selectedLink] != null && !serviceUrls[selectedLink].equals("")) {
                    graphics.setColor(0xcccccc);
                    graphics.setClip(20, 200, 50, 40);
                    graphics.drawLine(20, 127, 25, 132);
                    graphics.drawLine(33, 124, 25, 132);
                }
                drawTicker();
                drawTitleAndKeys(labels[81], false, true);
                drawButton(26, 56, 268, 68, 0x555555, 1);
                drawMultiline(labels[299], 160, 61, 15, 1, 1, 0, -1);
                drawList(26, 123, 268, 2, 10, 248, false, true);
                for (int i = 0; i < 2; i++) {
                    drawText(graphics, labels[109 + i], 160, listTop + i * 24 + 5, 1, 1, selectedRow == i ? 2 : 3);
                }
                moveCursor(2);
                // Row 1 returns to the list with selectedLink as its selection. Row 0 stops the loop
                // before asking the platform to open the entry, and any failure of that request is
                // ignored.
                if (isKeyPressed(8448)) {
                    if (selectedRow == 1) {
                        setScreen(132);
                        selectedRow = selectedLink;
                    } else {
                        stopLoop();
                        try {
                            ((MIDlet) GloftRS06.midlet).platformRequest(serviceUrls[selectedLink]);
                        } catch (Exception exception) {
                        }
                    }
                }
            }
            default -> {
            }
        }
        // screenFrames counts handled frames. Screens use it for one-shot events (== 1) and for
        // blinking (% 10 < 5 gives 5 frames on and 5 off).
        screenFrames++;
    }



    /**
     * Puts both teams, the score, the counters and every player back to the start of a match for
     * the current gameMode.
     */
    private static void resetMatch()
    {
        Match.home.controller = 0;
        Match.away.controller = 1;

        // Mode 3 places both teams on side 1. Mode 2 shifts the first team by the cursor offsets.
        if (gameMode == 3)
        {
            Match.home.controller = 1;
        }
        else if (gameMode == 2)
        {
            Match.home.attackShift = defaultAttackShift;
            Match.home.defenceShift = defaultDefenceShift;
        }

        Match.kickoffTeam = 0;
        Match.home.facingRight = true;
        Match.away.facingRight = false;

        for (int i = 0; i < statKinds; i++)
        {
            matchStats[0][i] = 0;
            matchStats[1][i] = 0;
        }

        Match.home.goals = 0;
        Match.away.goals = 0;
        Match.primaryFocus = null;
        Match.secondaryFocus = null;
        PlayerSprite.ballHolder = null;
        PlayerSprite.markers[0] = null;
        PlayerSprite.markers[1] = null;
        PlayerSprite.markerShown[0] = false;
        PlayerSprite.markerShown[1] = false;
        Match.pendingIndex = -1;

        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 11; j++)
            {
                Match.teams[i].players[j].reset();
            }
        }

        for (int i = 0; i < 2; i++)
        {
            Match.teams[i].shotCount = 0;
            Match.teams[i].foulCount = 0;
        }

        Match.eventPending = false;
        Match.stageTimer = -1;

        // Mode 4 places the ball and starts play directly, with no clock phases.
        if (gameMode == 4)
        {
            Entity.placeBall(83968, 0);
            updateCamera(true);
            Match.state = 0;
        }
        else
        {
            // Modes 1, 2 and 6 skip the walk-on and start from set piece 2.
            if (gameMode != 2 && gameMode != 1 && gameMode != 6)
            {
                Match.resetControl();
                Match.state = -1;
                Match.previousState = Match.state;

                if (!shootoutMode)
                {
                    setCameraPosition(true, 567, 112, 0, -1);
                    updateCamera(true);
                    setFrameRange(0, 2);

                    Match.enterState(101, Match.kickoffTeam, 0,
                                              3840);
                    Entity.placeBall(0, 0);
                }

                // Players start off the pitch at worldY -102656: team A at -256 and team B at 4096.
                for (int i = 0; i < 11; i++)
                {
                    PlayerSprite player;
                    (player =
                         Match.home.players[i]).worldX
                    = -256;
                    player.worldY = -102656;
                    player.direction = 4;
                    player.setActive(true);
                    (player = Match.away.players[i]).worldX = 4096;
                    player.worldY = -102656;
                    player.direction = 4;
                    player.setActive(true);
                }
            }
            else
            {
                Match.enterState(2, Match.kickoffTeam, 0, 3840);
            }

            // startPhase increments matchPhase, so play begins in phase 1.
            matchPhase = 0;
            startPhase();
            drawScoreBoard();
        }

        // A pending confirmation goes straight to phase 99 with set piece 8.
        if (shootoutMode)
        {
            matchPhase = 99;
            Match.shootoutRound = 0;
            Match.kickoffTeam = 0;
            Match.home.facingRight = true;
            Match.away.facingRight = false;
            Entity.placeBall(103936, 256);
            updateCamera(true);
            Match.enterState(8, Match.kickoffTeam,
                                      101888, 1024);
        }

        replayTail = 0;
        replayHead = 0;
        replayStarted = false;

        if (gameMode == 0 || gameMode == 3)
        {
            playSound(5);
        }
    }


    /**
     * Resets the 16 colour indices to identity and the first 6 removed indexes to -1, restoring
     * the defaults.
     */
    public static final void exitMatch()
    {
        setState(5);
        drawMap(cameraX, cameraY);
        drawScene();
        prepareScreen(false, true);
        drawTicker();
        drawTitleAndKeys(labels[113], false, false);

        menuTunePending = true;

        for (int i = 0; i < 16; i++)
        {
            randomizeFlag(0, i);
            lineupOrder[i] = (byte) i;

            if (i < 6)
            {
                substitutedSlots[i] = -1;
            }
        }

        substitutionsLeft = 3;
        announcedSubsLeft = substitutionsLeft;
    }


    public static final boolean isLastPhase()
    {
        boolean result = false;

        // Phases 2 and 4 end the match unless their bonus flag is set and the scores are level.
        // Phase 99 always ends it.
        if (matchPhase == 2)
        {
            result = !extraTimeOn || Match.home.goals != Match.away.goals;
        }
        else if (matchPhase == 4)
        {
            result = !penaltiesOn || Match.home.goals != Match.away.goals;
        }
        else if (matchPhase == 99)
        {
            result = true;
        }

        return result;
    }


    public static final void nextPhase()
    {
        // At the match end the game is reinitialised. A level phase 4 leads to phase 99 with a set
        // piece. Any other phase swaps kickoff and sides and moves on.
        if (isLastPhase())
        {
            exitMatch();
            nextScreen = 106;

            // The counter saturates at 255.
            if (matchesPlayed < 255)
            {
                matchesPlayed++;
            }
        }
        else if (matchPhase == 4)
        {
            matchPhase = 99;
            Match.shootoutRound = 0;
            Match.kickoffTeam = 0;
            Match.home.facingRight = true;
            Match.away.facingRight = false;
            Match.enterState(8, Match.kickoffTeam, 101888, 1024);
        }
        else
        {
            Match.kickoffTeam = 1 - Match.kickoffTeam;
            Match.home.facingRight = !Match
                                             .home.facingRight;
            Match.away.facingRight = !Match
                                             .away.facingRight;
            Match.enterState(2, Match.kickoffTeam,
                                      0, 3840);
            startPhase();
        }

        // Exceptions from stopPlayers are ignored, so the phase change above stands.
        try
        {
            stopPlayers();
        }
        catch (Exception ignored)
        {
        }
    }


    private static void startPhase()
    {
        GameCanvas.matchPhase++;
        GameCanvas.elapsedMillis = 0L;
        // Phase 2 starts at 45 minutes and phase 4 at 15. Phases 1 and 2 end after 45 minutes, and
        // later ones after 15.
        GameCanvas.minutes = GameCanvas.matchPhase == 2? 45
                       : GameCanvas.matchPhase == 4? 15 : 0;
        GameCanvas.seconds = 0;
        GameCanvas.blinking = false;
        GameCanvas.periodLength = GameCanvas.matchPhase <= 2 ? 45 : 15;
    }


    private static void updateTimer()
    {
        if (frameCount != 1 && Match.state == 0)
        {
            if (gameMode != 2 && gameMode != 6)
            {
                if (matchPhase == 99)
                {
                    return;
                }

                if (!GameCanvas.blinking)
                {
                    long now = System.currentTimeMillis();
                    GameCanvas.elapsedMillis += now - GameCanvas.lastTimeMillis;
                    GameCanvas.lastTimeMillis = now;
                    // 5400 game seconds pass in matchLengthMs real milliseconds
                    GameCanvas.seconds = (int) (5400L * GameCanvas.elapsedMillis
                                                / matchLengthMs);
                    GameCanvas.minutes = GameCanvas.seconds / 60;
                    GameCanvas.seconds %= 60;
                }

                // At the phase end the clock stops only with the ball between -67584 and 67584, or
                // in state 3 beyond one of those lines depending on the facing of the team in
                // stateTeam. Otherwise it is held and blinks.
                if (GameCanvas.minutes >= GameCanvas.periodLength)
                {
                    int canStop = 0;

                    if (Entity.ball.worldX <= 67584
                            && Entity.ball.worldX >= -67584)
                    {
                        canStop = 1;
                    }
                    else if (Entity.ball.worldX > 67584)
                    {
                        if (Match.state != 0 && Match.state == 3
                                && !Match.teams[Match.stateTeam].facingRight)
                        {
                            canStop = 1;
                        }
                    }
                    else if (Entity.ball.worldX < -67584
                             && Match.state != 0 && Match.state == 3
                             && Match.teams[Match.stateTeam].facingRight)
                    {
                        canStop = 1;
                    }

                    if (canStop != 0)
                    {
                        Match.enterState(9, Match.kickoffTeam,
                                                  Entity.ball.worldX,
                                                  Entity.ball.worldY);
                        GameCanvas.blinking = false;
                    }
                    else
                    {
                        GameCanvas.blinking = true;
                    }

                    // Resetting minutes every call keeps the offset added below from piling up
                    // while the clock is held.
                    GameCanvas.minutes = GameCanvas.periodLength;
                    GameCanvas.seconds = 0;
                }

                // Minutes are counted from the start of the phase. Phase 2 displays from 45 on and
                // phase 4 from 15 on.
                if (GameCanvas.matchPhase == 2)
                {
                    GameCanvas.minutes += 45;
                }
                else if (GameCanvas.matchPhase == 4)
                {
                    GameCanvas.minutes += 15;
                }

                // The clock is redrawn only when seconds have moved more than 14, reached 0 or
                // wrapped back. For example, with lastSeconds 0 it next redraws at 15.
                if (GameCanvas.seconds > GameCanvas.lastSeconds + 14
                        || GameCanvas.seconds == 0
                        || GameCanvas.seconds + 14 < GameCanvas.lastSeconds)
                {
                    drawClock();
                    GameCanvas.lastSeconds = GameCanvas.seconds;
                }

                return;
            }

            return;
        }

        // While play is stopped, the reference time keeps moving, so paused time is not counted.
        GameCanvas.lastTimeMillis = System.currentTimeMillis();
    }


    private static void updateEntities()
    {
        int i;

        // Actors are visited from last to first, and only those on layer 0 animate.
        for (i = Entity.count - 1; i >= 0; i--)
        {
            Entity actor = Entity.entities[i];

            if (actor.layer == 0)
            {
                actor.animate();
            }
        }

        PlayerSprite.updateAll();

        // While play is halted only the ball is updated.
        if (Match.isHalted())
        {
            Entity.ball.update();
            return;
        }

        Match.updateControl();

        // In modes 1 and 4 the first team runs no tactics.
        if (gameMode != 1 && gameMode != 4)
        {
            Match.home.updateTactics();
        }

        Match.away.updateTactics();

        // In mode 4 only the second team's keeper steps.
        if (gameMode == 4)
        {
            Match.away.keeper.step();
        }
        else
        {
            for (i = 10; i >= 0; i--)
            {
                // In mode 6, once stageTimer reaches 50, only involved first-team players step.
                if (gameMode != 6 || Match.stageTimer < 50
                        || Match.home.players[i].involved)
                {
                    Match.home.players[i].step();
                }

                if (gameMode != 2 && gameMode != 1
                        && (gameMode != 6 || i == 0 || Match.state != 0
                            || Match.stageTimer >= 50 && i == 9))
                {
                    Match.away.players[i].step();
                }
                else if (i == 0)
                {
                    Match.away.keeper.step();
                }
            }
        }

        Entity.ball.update();
    }


    public static final void setCameraSnap(boolean snap)
    {
        cameraMode = 0;
        snapCamera = snap;
    }


    public static final void setCameraTarget(boolean snap,
                                             Entity actor,
                                             boolean isActor)
    {
        cameraMode = 1;
        snapCamera = snap;
        cameraActor = actor;
        targetIsActor = isActor;
    }


    public static final void setCameraPosition(boolean snap,
                                               int x,
                                               int y,
                                               int speed,
                                               int direction)
    {
        // Directions 0..7 lead the view 40 px horizontally and 20 px vertically. Any other value,
        // such as -1, adds no lead.
        switch (direction)
        {
            case 0:
                x -= 40;
                y -= 20;
                break;
            case 1:
                y -= 20;
                break;

            case 2:
                x += 40;
                y -= 20;
                break;

            case 3:
                x += 40;
                break;

            case 4:
                x += 40;
                y += 20;
                break;

            case 5:
                y += 20;
                break;

            case 6:
                x -= 40;
                y += 20;
                break;

            case 7:
                x -= 40;
                break;
            default:
                break;
        }

        cameraMode = 2;
        snapCamera = snap;

        // The slide restarts only when the target changes, so repeated calls with the same point
        // keep the current progress.
        if (targetX != x - 160 || targetY != y - 120)
        {
            // The target is the top-left of a 320 by 240 view centred on the point, clamped to the
            // camera limits.
            targetX = x - 160;
            targetY = y - 120;
            targetX = clamp(targetX, 0, cameraMaxX);
            targetY = clamp(targetY, 0, cameraMaxY);

            int distX = Math.abs(targetX - cameraX);
            int distY = Math.abs(targetY - cameraY);

            if (distX == 0 || distY == 0)
            {
                // Steps are 8.8 fixed point. The longer axis moves `speed` px per frame, and the
                // shorter one is scaled so both arrive together. For example, distX 100, distY 50
                // and speed 4 give stepX 1024 (4.0) and stepY 512 (2.0).
                stepX = clamp(speed, 0, distX) << 8;
                stepY = clamp(speed, 0, distY) << 8;
            }
            else if (distX > distY)
            {
                stepX = clamp(speed, 0, distX) << 8;
                stepY = stepX * distY / distX;
            }
            else
            {
                stepY = clamp(speed, 0, distY) << 8;
                stepX = stepY * distX / distY;
            }

            if (targetX < cameraX)
            {
                stepX = -stepX;
            }

            if (targetY < cameraY)
            {
                stepY = -stepY;
            }

            stepCount = 1;
            slideStartX = cameraX;
            slideStartY = cameraY;
        }
    }


    public static final void updateCamera(boolean snap)
    {
        // The snap request is consumed here, so it applies to one update only.
        if (snapCamera)
        {
            snap = true;
            snapCamera = false;
        }

        if (cameraMode == 0)
        {
            // The controlled player is followed once held for more than 2 ticks or outside normal
            // play. Otherwise the receiver is followed, and failing both, the ball.
            if (PlayerSprite.controlled != null
                    && (PlayerSprite.controlTicks > 2
                        || Match.state != 0)
                    || PlayerSprite.receiver != null)
            {
                if (PlayerSprite.controlled != null
                        && (PlayerSprite.controlTicks > 2 || Match.state != 0))
                {
                    cameraActor = PlayerSprite.controlled;
                }
                else
                {
                    cameraActor = PlayerSprite.receiver;
                }

                targetIsActor = true;
            }
            else
            {
                cameraActor = Entity.ball;
                targetIsActor = false;
            }
        }

        if (cameraMode == 0 || cameraMode == 1)
        {
            // The target comes from the screen position read back from screenX and screenY
            // after projectScreen. stepX and stepY hold that position minus the actor's anchor and
            // act as step limits in follow mode.
            projectScreen(cameraActor.worldX, cameraActor.worldY, 0);
            stepX = GameCanvas.screenX - cameraActor.x;
            stepY = GameCanvas.screenY - cameraActor.y;
            targetX = GameCanvas.screenX - 160;
            targetY = GameCanvas.screenY - 120;

            if (targetIsActor)
            {
                // The cast requires the followed object to be a PlayerSprite whenever
                // targetIsActor is set.
                switch (((PlayerSprite) cameraActor)
                        .direction)
                {
                    case 0:
                        targetX -= 40;
                        targetY -= 20;
                        break;
                    case 1:
                        targetY -= 20;
                        break;
                    case 2:
                        targetX += 40;
                        targetY -= 20;
                        break;
                    case 3:
                        targetX += 40;
                        break;
                    case 4:
                        targetX += 40;
                        targetY += 20;
                        break;
                    case 5:
                        targetY += 20;
                        break;
                    case 6:
                        targetX -= 40;
                        targetY += 20;
                        break;
                    case 7:
                        targetX -= 40;
                        break;
                    default:
                        break;
                }
            }
        }

        if (snap)
        {
            needsRedraw = true;
            cameraX = targetX;
            cameraY = targetY;
            GameCanvas.velocityX = velocityY = 0;
        }
        else if (cameraMode == 2)
        {
            GameCanvas.isAtTarget = false;
            // The position is recomputed from the slide start and step count rather than
            // accumulated, so fractional parts do not drift.
            int nextX = slideStartX + (stepX * stepCount >> 8);
            int nextY = slideStartY
                        + (stepY * stepCount >> 8);

            // When isOppositeSide holds for the target, current and next points, the camera lands
            // exactly on the target instead of stepping.
            if (isOppositeSide(targetX, targetY, cameraX, cameraY,
                               nextX, nextY))
            {
                cameraX = targetX;
                cameraY = targetY;
            }
            else if (cameraX == targetX && cameraY == targetY)
            {
                GameCanvas.isAtTarget = true;
            }
            else
            {
                cameraX = nextX;
                cameraY = nextY;
                stepCount++;
            }
        }
        else
        {
            int deltaX = targetX - cameraX;
            int deltaY = targetY - cameraY;
            int moveX = clampStep(deltaX, stepX);
            int moveY = clampStep(deltaY, stepY);

            // A move against the previous frame's direction is dropped for one frame, so the
            // camera does not reverse at once.
            if ((velocityX > 0 && moveX < 0) || (velocityX < 0 && moveX > 0))
            {
                moveX = 0;
            }

            if ((velocityY > 0 && moveY < 0) || (velocityY < 0 && moveY > 0))
            {
                moveY = 0;
            }

            cameraX += moveX;
            cameraY += moveY;
            GameCanvas.velocityX = moveX;
            GameCanvas.velocityY = moveY;
        }

        // The clamp applies in every mode, so snaps and slides never leave 0..cameraMaxX and 0..cameraMaxY.
        cameraX = clamp(cameraX, 0, cameraMaxX);
        cameraY = clamp(cameraY, 0, cameraMaxY);

        // The banner anchor is chosen by which horizontal band of the map the camera is in.
        if (cameraX < 599)
        {
            Entity.banner.x = 48;
            Entity.banner.y = 640;
        }
        else if (cameraX < 1391)
        {
            Entity.banner.x = 1152;
            Entity.banner.y = 1008;
        }
        else if (cameraX < 2183)
        {
            Entity.banner.x = 1632;
            Entity.banner.y = 112;
        }
        else
        {
            Entity.banner.x = 2736;
            Entity.banner.y = 479;
        }
    }


    /**
     * A move larger than the limit becomes the limit plus 1 (under 16 px away) or plus 2, keeping
     * the sign. For example, delta 30 and limit 5 give 7, while delta 10 and limit 5 give 6.
     */
    private static int clampStep(int delta,
                                 int limit)
    {
        if (Math.abs(delta) > Math.abs(limit))
        {
            delta = (delta < 0 ? -1 : 1) * ((Math.abs(delta) < 16? 1 : 2) + Math.abs(
                                                limit));
        }

        return delta;
    }


    /**
     * The buffer is one tile wider and taller than the 320 by 240 view, so a partly visible tile
     * fits.
     */
    private static void createBuffer()
    {
        sceneImage = Image.createImage(336, 256);
        bufferGraphics = sceneImage.getGraphics();
    }


    /** Brings the wrapping back buffer up to date and copies the visible area to the screen. */
    private static void drawMap(int x,
                                int y)
    {
        // Tiles are 16 px. The range is inclusive, so it spans 21 columns and 16 rows, which
        // matches the 336 by 256 buffer.
        int tileX = x >> 4;
        int tileY = y >> 4;
        int endTileX = x + 320 >> 4;
        int endTileY = y + 240 >> 4;

        if (needsRedraw)
        {
            needsRedraw = false;
            drawTileRange(tileX, tileY, endTileX, endTileY);
            drawnTileLeft = tileX;
            drawnTileTop = tileY;
            drawnTileRight = endTileX;
            drawnTileBottom = endTileY;
        }
        else
        {
            // Only the newly exposed strip of columns or rows is drawn. This relies on the old and
            // new tile ranges overlapping; a larger jump needs needsRedraw, which a snap sets.
            if (drawnTileLeft != tileX || drawnTileRight != endTileX)
            {
                int fromX;
                int toX;

                if (drawnTileLeft >= tileX && drawnTileRight >= endTileX)
                {
                    fromX = tileX;
                    toX = drawnTileLeft - 1;
                }
                else
                {
                    fromX = drawnTileRight + 1;
                    toX = endTileX;
                }

                drawTileRange(fromX, tileY, toX, endTileY);
                drawnTileLeft = tileX;
                drawnTileRight = endTileX;
            }

            if (drawnTileTop != tileY || drawnTileBottom != endTileY)
            {
                int fromY;
                int toY;

                if (drawnTileTop >= tileY && drawnTileBottom >= endTileY)
                {
                    fromY = tileY;
                    toY = drawnTileTop - 1;
                }
                else
                {
                    fromY = drawnTileBottom + 1;
                    toY = endTileY;
                }

                drawTileRange(tileX, fromY, endTileX, toY);
                drawnTileTop = tileY;
                drawnTileBottom = endTileY;
            }
        }

        // The back buffer wraps at 336 by 256. When the redrawPauseMenu 320 by 240 window crosses a buffer
        // edge, it is copied in two or four pieces. For example, x = 100 gives srcX 100 and wrapX
        // 84, so 236 columns come from 100..335 and 84 from 0..83.
        int srcX = x % 336;
        int srcY = y % 256;
        int wrapX = (x + 320) % 336;
        int wrapY = (y + 240) % 256;

        if (wrapX > srcX)
        {
            if (wrapY > srcY)
            {
                drawTileRegion(srcX, srcY, 320, 240, 0, 0);
            }
            else
            {
                drawTileRegion(srcX,
                               srcY,
                               320,
                               240 - wrapY, 0, 0);
                drawTileRegion(srcX, 0, 320, wrapY, 0,
                               240 - wrapY);
            }
        }
        else if (wrapY > srcY)
        {
            drawTileRegion(srcX, srcY, 320 - wrapX, 240, 0,
                           0);
            drawTileRegion(0, srcY, wrapX, 240, 320 - wrapX, 0);
        }
        else
        {
            drawTileRegion(srcX,
                           srcY,
                           320 - wrapX,
                           240 - wrapY, 0, 0);
            drawTileRegion(srcX, 0, 320 - wrapX, wrapY,
                           0, 240 - wrapY);
            drawTileRegion(0, srcY, wrapX, 240 - wrapY,
                           320 - wrapX, 0);
            drawTileRegion(0, 0, wrapX, wrapY, 320 - wrapX,
                           240 - wrapY);
        }

        graphics.setClip(0, 0, 320, 240);
    }


    /**
     * Draws the map tiles of the given tile range into the wrapping back buffer.
     * Each map cell takes two bytes: a base tile and an overlay tile (-1 for none),
     * with flip flags in the two top bits.
     */
    private static void drawTileRange(int tileX0,
                                      int tileY0,
                                      int tileX1,
                                      int tileY1)
    {
        // Map rows are 180 cells of two bytes each. After reading tileX1 - tileX0 + 1 cells,
        // rowSkip jumps to column tileX0 of the next row. For example, tiles 10..30 read 21 cells
        // and skip 159.
        int offset = (tileY0 * 180 + tileX0) * 2;
        int rowSkip = (179 - tileX1 + tileX0) * 2;
        int drawY = (tileY0 << 4) % 256;
        int rowStartX = (tileX0 << 4) % 336;

        for (int row = tileY0; row <= tileY1; row++)
        {
            int drawX = rowStartX;

            for (int col = tileX0; col <= tileX1; col++)
            {
                byte base = mapCells[offset++];
                byte overlay = mapCells[offset++];
                int baseTransform = SpriteSheet.flipTransform((base & 0x80) != 0,
                                                         (base & 0x40) != 0);
                byte baseTile = (byte) (base & 0x3f);
                // The base tile sheet is 5 tiles wide and the overlay sheet is 8 wide. The low six
                // bits give the tile index.
                int baseSrcX = baseTile % 5 << 4;
                int baseSrcY = baseTile / 5 << 4;

                // The clip limits the whole-sheet drawImage below to one 16 by 16 cell. drawRegion
                // is used only when a flip is needed.
                bufferGraphics.setClip(drawX, drawY, 16, 16);

                if (baseTransform == 0)
                {
                    bufferGraphics.drawImage(baseTileImage, drawX - baseSrcX,
                                             drawY - baseSrcY, 0);
                }
                else
                {
                    bufferGraphics.drawRegion(baseTileImage, baseSrcX, baseSrcY, 16,
                                              16, baseTransform, drawX,
                                              drawY, 0);
                }

                if (overlay != -1)
                {
                    int overlayTransform = SpriteSheet.flipTransform((overlay & 0x80) != 0,
                                                                (overlay & 0x40) != 0);
                    byte overlayTile = (byte) (overlay & 0x3f);
                    int overlaySrcX = overlayTile % 8 << 4;
                    int overlaySrcY = overlayTile / 8 << 4;

                    if (overlayTransform == 0)
                    {
                        bufferGraphics.drawImage(overlayImage,
                                                 drawX - overlaySrcX,
                                                 drawY - overlaySrcY, 0);
                    }
                    else
                    {
                        bufferGraphics.drawRegion(overlayImage,
                                                  overlaySrcX, overlaySrcY, 16,
                                                  16, overlayTransform, drawX,
                                                  drawY, 0);
                    }
                }

                drawX += 16;

                // Destination coordinates wrap at the buffer size, so drawing stays in step with
                // the modulo positions used by drawMap.
                if (drawX >= 336)
                {
                    drawX -= 336;
                }
            }

            offset += rowSkip;
            drawY += 16;

            if (drawY >= 256)
            {
                drawY -= 256;
            }
        }
    }


    private static void drawTileRegion(int srcX,
                                       int srcY,
                                       int width, int height,
                                       int dstX,
                                       int dstY)
    {
        // In state 101 the view is limited to rows 24..215.
        if (Match.state == 101)
        {
            graphics.setClip(0, 24, 320,
                             192);
        }
        else
        {
            graphics.setClip(0, 0, 320,
                             240);
        }

        graphics.clipRect(dstX, dstY, width, height);
        graphics
            .drawImage(sceneImage, dstX - srcX, dstY - srcY, 0);
    }


    /**
     * Builds the HUD from two 13 by 10 blocks of matchCrestImage, at rows 0 and 10, each doubled to 26
     * by 20 and followed by a team label.
     */
    static final void buildTifoFrames()
    {
        int[][] parts = new int[8][];
        parts[0] = new int[]
        {
            0, 0, 1
        };
        parts[1] = new int[133];
        // The three trailing entries give width 13, height 10 and a last value of 1, the same
        // trailer layout scalePixels writes.
        parts[1][130] = 13;
        parts[1][131] = 10;
        parts[1][132] = 1;
        matchCrestImage.getRGB(parts[1], 0, 13, 0, 0, 13, 10);
        parts[1] = scalePixels(parts[1], 2);
        parts[2] = new int[]
        {
            0, 0, 1
        };
        // The label is drawn in the colour of the first pixel of the scaled block.
        int color = parts[1]
                    [0];

        // With tournamentType 0 the team index picks the label directly. Otherwise it is mapped through
        // entrantIds first.
        if (tournamentType == 0)
        {
            parts[3] = renderText(
                           teamCodes[matchTeams[0]], 3, 1, color);
        }
        else
        {
            parts[3] = renderText(
                           teamCodes[entrantIds[matchTeams[0]]], 3, 1, color);
        }

        parts[4] = new int[]
        {
            0, 0, 1
        };
        parts[5] = new int[133];
        parts[5][130] = 13;
        parts[5][131] = 10;
        parts[5][132] = 1;
        matchCrestImage
        .getRGB(parts[5], 0, 13, 0, 10, 13,
        10);
        parts[5] = scalePixels(parts[5], 2);
        parts[6] = new int[]
        {
            0, 0, 1
        };
        color = parts[5][0];

        if (tournamentType == 0)
        {
            parts[7] = renderText(
                           teamCodes[matchTeams[1]], 7, 1, color);
        }
        else
        {
            parts[7] = renderText(
                           teamCodes[entrantIds[matchTeams[1]]], 7, 1, color);
        }

        buildTifoImages(parts);
        setFrameRange(0, 2);
    }


    /**
     * Scales a pixel block by an integer factor. The three trailing entries of the
     * result hold its width, its height and the last entry of the source.
     */
    static final int[] scalePixels(int[] src,
                                   int scale)
    {
        // The loops rely on frameWidth and frameHeight as set by readFrameSize. For example, 13 by
        // 10 at scale 2 gives 26 by 20 and 523 entries.
        readFrameSize(src);
        int width = frameWidth * scale;
        int height = frameHeight * scale;
        int[] scaled;
        (scaled = new int[width * height + 3])[(width * height)] = width;
        scaled[(width * height + 1)]
        = height;
        scaled[(width * height + 2)]
        = src[src.length - 1];

        for (int row = 0; row < frameHeight; row++)
        {
            for (int col = 0; col < frameWidth; col++)
            {
                int pixel = src[col + row * frameWidth];
                int dstX
                = col * scale;
                int dstY = row * scale;

                for (int dy = 0; dy < scale; dy++)
                {
                    for (int dx = 0; dx < scale; dx++)
                    {
                        scaled[dstX + dx + (dstY
                                            + dy) * width] = pixel;
                    }
                }
            }
        }

        return scaled;
    }



    private static void drawScene() {
        beginRecord();
        int markerY = 0;
        int markerX = 0;
        Entity.drawCount = 0;
        for (int i = 0; i < Entity.count; ++i) {
            final Entity entity = Entity.entities[i];
            if (entity.state != 3) {
                entity.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                if (!entity.visible && entity.type != 2) {
                    continue;
                }
                // State 2 entities are drawn at once, so they end up beneath everything in the
                // sorted list.
                if (entity.state == 2) {
                    entity.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                else {
                    if (entity.type == 2) {
                        // The entity is sorted and drawn at the anchor position. Its own x and y
                        // go to the marker below, so with several type 2 entities only the last
                        // one's coordinates survive. With none, the marker gets (0,0).
                        markerX = entity.x;
                        markerY = entity.y;
                        entity.x = Entity.ballGroundX;
                        entity.y = Entity.ballGroundY;
                        if (PlayerSprite.raised) {
                            --entity.y;
                        }
                    }
                    // In game modes 1 and 2, a type 0 entity with controller 1 and slotIndex 0 is
                    // updated but left out of the list. The cast needs every type 0 entity to be a
                    // PlayerSprite.
                    if ((GameCanvas.gameMode != 2 && GameCanvas.gameMode != 1) || entity.type != 0 || ((PlayerSprite)entity).team.controller != 1 || ((PlayerSprite)entity).slotIndex == 0) {
                        // insert into the draw list, kept sorted by y
                        int insIndex;
                        // The scan stops at the first entry whose y is not below, so a newcomer
                        // goes before existing entries with equal y. drawList needs room for
                        // Entity.count entries.
                        for (insIndex = 0; insIndex < Entity.drawCount && Entity.drawList[insIndex].y < entity.y; ++insIndex) {}
                        for (int j = Entity.drawCount; j > insIndex; --j) {
                            Entity.drawList[j] = Entity.drawList[j - 1];
                        }
                        Entity.drawList[insIndex] = entity;
                        ++Entity.drawCount;
                    }
                }
            }
        }
        Entity.ball.x = markerX;
        Entity.ball.y = markerY;
        if (Entity.ball.worldX > 135168 || Entity.ball.worldX < -135168) {
            int switchIndex = -1;
            int heldIndex = -1;
            // Only the last type 3 and the last type 2 in the sorted list are used.
            for (int k = 0; k < Entity.drawCount; ++k) {
                final Entity entry = Entity.drawList[k];
                if (entry.type == 3) {
                    switchIndex = k;
                }
                else if (entry.type == 2) {
                    heldIndex = k;
                }
            }
            if (switchIndex != -1 && heldIndex != -1) {
                if (switchIndex < heldIndex) {
                    if (!Entity.isBallInFront()) {
                        // The entries from the switch up to the held slot move one place later,
                        // the held slot is overwritten, and the marker takes the switch's old
                        // index. drawCount stays the same.
                        for (int m = heldIndex; m > switchIndex; --m) {
                            Entity.drawList[m] = Entity.drawList[m - 1];
                        }
                        Entity.drawList[switchIndex] = Entity.ball;
                    }
                }
                else if (Entity.isBallInFront()) {
                    // The mirror case: entries after the held slot move one place earlier and the
                    // marker ends up at switchIndex, after the switch.
                    for (int m = heldIndex; m < switchIndex; ++m) {
                        Entity.drawList[m] = Entity.drawList[m + 1];
                    }
                    Entity.drawList[switchIndex] = Entity.ball;
                }
            }
        }
        if (GameCanvas.aimBarVisible) {
            final int aimX = (Match.player.facingRight ? 135168 : -135168);
            // Linear step over 67 frames, starting at frame aimBarX. With aimBarX 7 and aimCursorX 40, y
            // is start + (end - start) * 33 / 67, about halfway. Division truncates toward zero.
            final int aimY = PlayerSprite.rangeStart + (PlayerSprite.rangeEnd - PlayerSprite.rangeStart) * (GameCanvas.aimCursorX - GameCanvas.aimBarX) / 67;
            Entity.aimTarget.setAnimation(Match.player.facingRight ? 23 : 24, true);
            projectScreen(aimX, aimY, 0);
            Entity.aimTarget.x = GameCanvas.screenX;
            // projectScreen leaves its result in screenX and screenY, which are read back
            // here.
            Entity.aimTarget.y = GameCanvas.screenY;
            Entity.aimTarget.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        for (int drawIndex = 0; drawIndex < Entity.drawCount; ++drawIndex) {
            if (Entity.drawList[drawIndex].type == 2 && (Entity.trailEnabled && GameCanvas.meterFull && PlayerSprite.current.team.index == 0 || GameCanvas.chaseSpriteActive)) {
                // draw the trail from the position history, then restore the sprite
                Entity.drawingTrail = true;
                final Entity entity = Entity.drawList[drawIndex];
                final int savedX = entity.worldX;
                final int savedY = entity.worldY;
                final int savedZ = entity.worldZ;
                final int savedFrame = entity.frameIndex;
                final int savedTimer = entity.animTimer;
                // Trail mode 7 draws no trail. Entry n of the history starts at n * trailStride.
                // With trailLength 3 the oldest entry gets animation 7, then 6, then 5; without
                // the power flags it gets 3, 2, then 1.
                for (int trailIndex = 0; trailIndex < Entity.trailLength && Entity.trailMode != 7; ++trailIndex) {
                    entity.worldX = Entity.trailHistory[trailIndex * Entity.trailStride];
                    entity.worldY = Entity.trailHistory[trailIndex * Entity.trailStride + 1];
                    entity.worldZ = Entity.trailHistory[trailIndex * Entity.trailStride + 2];
                    if (Entity.trailMode == 9 && (PlayerSprite.current.powerFlags & 0x2) != 0x0
                            || Entity.trailMode == 1 && (PlayerSprite.current.powerFlags & 0x8) != 0x0
                            || Entity.trailMode == 2 && (PlayerSprite.current.powerFlags & 0x4) != 0x0
                            || PlayerSprite.partner != null && (PlayerSprite.partner.powerFlags & 0x1) != 0x0
                            || GameCanvas.chaseSpriteActive) {
                        entity.setAnimation(5 + Entity.trailLength - trailIndex - 1, true);
                    }
                    else {
                        entity.setAnimation(1 + Entity.trailLength - trailIndex - 1, true);
                    }
                    entity.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                    entity.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
                }
                entity.worldX = savedX;
                entity.worldY = savedY;
                entity.worldZ = savedZ;
                // setAnimation resets frame and timer, so the saved values are written back after
                // it and the live animation resumes where it was.
                entity.setAnimation(0, true);
                entity.frameIndex = savedFrame;
                entity.animTimer = savedTimer;
                entity.updateScreen(GameCanvas.cameraX, GameCanvas.cameraY);
                Entity.drawingTrail = false;
            }
            Entity.drawList[drawIndex].draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
        if (GameCanvas.chaseSpriteActive) {
            Entity.chaseSprite.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
            Entity.chaseSprite.animate();
            if (Entity.chaseSprite.finished) {
                GameCanvas.chaseSpriteActive = false;
            }
        }
        if (GameCanvas.animateEntities) {
            for (int entityIndex = 0; entityIndex < Entity.count; ++entityIndex) {
                final Entity ent = Entity.entities[entityIndex];
                if (ent.type == 2) {
                    // faster movement animates more often
                    int speed = Math.abs(ent.velX) + Math.abs(ent.velY) + Math.abs(ent.velZ);
                    if (speed > 1024) {
                        speed = 1024;
                    }
                    final int interval = 10 - (speed >> 6);
                    if (GameCanvas.animThrottle++ >= interval && interval < 8) {
                        GameCanvas.animThrottle = 0;
                        ent.animate();
                    }
                }
                else {
                    if (ent.state == 3) {
                        continue;
                    }
                    ent.animate();
                }
            }
        }
        commitRecord();
        if (Match.state == 101 || Match.state == 1 || Match.effectForced) {
            Entity.effect.animate();
            Entity.effect.draw(GameCanvas.graphics, GameCanvas.cameraX, GameCanvas.cameraY);
        }
    }


    private static void drawIcon() {
        // Draws a 13x9 region turned 180 degrees (transform 3) at (2, 229), top-left anchored.
        GameCanvas.graphics.drawRegion(SpriteSheet.images[1], 56, 21, 13, 9, 3, 2, 229, 0);
    }


    static final void buildTifoImages(final int[][] rgbFrames) {
        // palette of up to 20 distinct opaque colours
        final int[] palette = new int[20];
        int colorCount = 0;
        int paletteIndex = 0;
        for (int j = 0; j < 8; ++j) {
            readFrameSize(rgbFrames[j]);
            GameCanvas.tifoFrames[j] = new byte[GameCanvas.frameWidth * GameCanvas.frameHeight + 3];
            // Width and height are stored as bytes, so values above 127 read back negative.
            GameCanvas.tifoFrames[j][GameCanvas.frameWidth * GameCanvas.frameHeight] = (byte)GameCanvas.frameWidth;
            GameCanvas.tifoFrames[j][GameCanvas.frameWidth * GameCanvas.frameHeight + 1] = (byte)GameCanvas.frameHeight;
            GameCanvas.tifoFrames[j][GameCanvas.frameWidth * GameCanvas.frameHeight + 2] = (byte)rgbFrames[j][rgbFrames[j].length - 1];
            for (int row = 0; row < GameCanvas.frameHeight; ++row) {
                for (int col = 0; col < GameCanvas.frameWidth; ++col) {
                    final int pixel = rgbFrames[j][col + row * GameCanvas.frameWidth];
                    if ((pixel & 0xFF000000) != 0x0) {
                        if (colorCount == 0) {
                            palette[colorCount] = pixel;
                            GameCanvas.tifoFrames[j][col + row * GameCanvas.frameWidth] = (byte)colorCount++;
                        }
                        else {
                            for (paletteIndex = 0; paletteIndex < colorCount && palette[paletteIndex] != pixel; ++paletteIndex) {}
                            // Once 20 colours are in use, further colours are not stored and the
                            // pixel keeps its zeroed value, palette entry 0. Transparent pixels
                            // become -1.
                            if (paletteIndex < 20) {
                                if (paletteIndex >= colorCount) {
                                    palette[paletteIndex] = pixel;
                                    ++colorCount;
                                }
                                GameCanvas.tifoFrames[j][col + row * GameCanvas.frameWidth] = (byte)paletteIndex;
                            }
                        }
                    }
                    else {
                        GameCanvas.tifoFrames[j][col + row * GameCanvas.frameWidth] = -1;
                    }
                }
            }
        }
        final int[] tinted = new int[GameCanvas.tifoCardPixels.length];
        GameCanvas.tifoCardImages = new Image[colorCount * 3];
        for (int colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
            tintImage(tinted, palette[colorIndex]);
            // tifoCardPixels must hold a 21x4 image, that is 84 pixels, cut into three 7x4 shades.
            // Colour c, shade s ends up at tifoCardImages[c * 3 + s].
            final Image rgbImage = Image.createRGBImage(tinted, 21, 4, true);
            for (int shade = 0; shade < 3; ++shade) {
                GameCanvas.tifoCardImages[colorIndex * 3 + shade] = Image.createImage(rgbImage, shade * 7, 0, 7, 4, 0);
            }
        }
        // The source arrays are released, so loadTifoImage has to run again before another build.
        GameCanvas.tifoCardPixels = null;
        GameCanvas.tifoShadeLevels = null;
    }


    static final int[] renderText(String text, final int n, final int mode, final int bgColor) {
        text = text.toUpperCase();
        final int textWidth = measureText(text, 0);
        // Width is the text width, at least 13, plus 2. Height is at least 10 and is 25 with the
        // 17-pixel font. Text 40 wide gives 42x25 pixels plus 3 trailing values.
        final int width = ((textWidth > 13) ? textWidth : 13) + 2;
        final int height = ((GameCanvas.glyphCellHeights[0] > 10) ? GameCanvas.glyphCellHeights[0] : 10) + 8;
        // pixels followed by width, height and the extra value
        final int[] array = new int[width * height + 3];
        // Same trailing layout that readFrameSize and buildTifoImages read: width, height, mode.
        array[width * height] = width;
        array[width * height + 1] = height;
        array[width * height + 2] = mode;
        final int textY = height / 2 - GameCanvas.glyphCellHeights[0] / 2;
        int penX = width / 2 - textWidth / 2;
        final Image image = Image.createImage(width, height);
        final Graphics g = image.getGraphics();
        int color = bgColor & 0xFFFFFF;
        // A colour above 200 in all three channels is replaced by a fixed colour.
        if ((color >> 16 & 0xFF) > 200 && (color >> 8 & 0xFF) > 200 && (color & 0xFF) > 200) {
            color = 16515588;
        }
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setClip(penX, textY, width, GameCanvas.glyphCellHeights[0]);
        for (int length = text.length(), j = 0; j < length; ++j) {
            final char ch = text.charAt(j);
            final int glyphIndex = glyphIndex(ch);
            if (glyphIndex == -1) {
                final int index = ":.-',%#?¿/!¡@©()".indexOf(ch);
                if (index == -1) {
                    penX += GameCanvas.spaceWidth[0];
                }
                else {
                    g.drawImage(GameCanvas.glyphImages[0], penX, textY - (36 + index) * 5, 20);
                    penX += GameCanvas.glyphWidths[0][36 + index] + 1;
                }
            }
            else {
                // The font strip holds glyphs stacked vertically. The clip shows only the row at
                // offset glyphIndex * 17. Unknown characters advance by spaceWidth.
                g.drawImage(GameCanvas.glyphImages[0], penX, textY - glyphIndex * GameCanvas.glyphCellHeights[0], 20);
                penX += GameCanvas.glyphWidths[0][glyphIndex] + GameCanvas.glyphSpacing[0];
            }
        }
        image.getRGB(array, 0, width, 0, 0, width, height);
        return array;
    }


    static final void advanceFrame() {
        if (GameCanvas.tickCount >= GameCanvas.tifoHoldUntil || GameCanvas.frameWidth == 0 || GameCanvas.frameHeight == 0) {
            final int nextFrameIndex = nextFrameIndex();
            // The next frame is taken only after every cell has been revealed. It is then held for
            // 50 ticks.
            if (fillCells(GameCanvas.tifoFrames[nextFrameIndex], GameCanvas.tifoFrames[nextFrameIndex][GameCanvas.tifoFrames[nextFrameIndex].length - 1])) {
                GameCanvas.tifoHoldUntil = GameCanvas.tickCount + 50L;
                GameCanvas.tifoFrameIndex = nextFrameIndex;
                prepareFrame(GameCanvas.tifoFrames[GameCanvas.tifoFrameIndex]);
            }
        }
    }


    static final void drawFrame(final byte[] array) {
        prepareFrame(array);
        // The whole 56x25 grid is rewritten. Cells outside the frame become empty, and every cell
        // gets a fresh random shade.
        for (int i = 0; i < 25; ++i) {
            for (int j = 0; j < 56; ++j) {
                if (j < GameCanvas.frameWidth && i < GameCanvas.frameHeight) {
                    setCell(j, i, array[j + i * GameCanvas.frameWidth]);
                }
                else {
                    setCell(j, i, -1);
                }
            }
        }
    }


    static final void setFrameRange(final int startFrame, final int cycleLength) {
        // The first frame is shown at once, and the reveal of the next starts after 50 ticks.
        GameCanvas.tifoHoldUntil = GameCanvas.tickCount + 50L;
        GameCanvas.tifoFirstFrame = startFrame;
        GameCanvas.tifoFrameCount = cycleLength;
        GameCanvas.tifoFrameIndex = GameCanvas.tifoFirstFrame;
        drawFrame(GameCanvas.tifoFrames[GameCanvas.tifoFrameIndex]);
    }


    static final void readFrameSize(final int[] array) {
        GameCanvas.frameWidth = array[array.length - 3];
        GameCanvas.frameHeight = array[array.length - 2];
    }


    static final void prepareFrame(final byte[] frame) {
        GameCanvas.frameWidth = frame[frame.length - 3];
        GameCanvas.frameHeight = frame[frame.length - 2];
        final byte[] nextFrame = GameCanvas.tifoFrames[nextFrameIndex()];
        if (nextFrame != null) {
            int spanWidth = nextFrame[nextFrame.length - 3];
            int spanHeight = nextFrame[nextFrame.length - 2];
            if (spanWidth < GameCanvas.frameWidth) {
                spanWidth = GameCanvas.frameWidth;
            }
            if (spanHeight < GameCanvas.frameHeight) {
                spanHeight = GameCanvas.frameHeight;
            }
            GameCanvas.revealCount = spanWidth * spanHeight;
            // each entry packs column (high byte) and row (low byte)
            for (int i = 0; i < GameCanvas.revealCount; ++i) {
                // revealCount spans the larger of this frame and the next. Cells the next frame does
                // not cover are later cleared to -1. Width 10, i = 23 gives column 3, row 2,
                // stored as 0x0302. The count must stay within the 1400 entries of revealQueue.
                GameCanvas.revealQueue[i] = (short)(i % spanWidth << 8 | ((i / spanWidth) & 0xFF));
            }
        }
    }


    static final int nextFrameIndex() {
        // Cycles through tifoFirstFrame to tifoFirstFrame + tifoFrameCount - 1. With 0 and 8 it goes 0..7,
        // then back to 0, matching the 8 tifoFrames slots.
        if (GameCanvas.tifoFrameIndex < GameCanvas.tifoFirstFrame + GameCanvas.tifoFrameCount - 1) {
            return GameCanvas.tifoFrameIndex + 1;
        }
        return GameCanvas.tifoFirstFrame;
    }


    static final boolean fillCells(final byte[] frame, final int mode) {
        final int width = frame[frame.length - 3];
        final int height = frame[frame.length - 2];
        // Only mode 1 ever returns true. A frame with any other trailing value never hands over to
        // the next one.
        if (mode == 1) {
            for (int i = 0; i < 30; ++i) {
                if (GameCanvas.revealCount <= 0) {
                    return true;
                }
                // The chosen entry is removed by shifting the tail down, so each cell is revealed
                // once per pass. At most 30 cells change per call.
                final int randomRange = randomRange(0, GameCanvas.revealCount - 1);
                final int col = GameCanvas.revealQueue[randomRange] >> 8 & 0xFF;
                final int row = GameCanvas.revealQueue[randomRange] & 0xFF;
                if (col < width && row < height) {
                    setCell(col, row, frame[col + row * width]);
                }
                else {
                    setCell(col, row, -1);
                }
                for (int j = randomRange + 1; j < GameCanvas.revealCount; ++j) {
                    GameCanvas.revealQueue[j - 1] = GameCanvas.revealQueue[j];
                }
                --GameCanvas.revealCount;
            }
        }
        return false;
    }


    static final void setCell(final int col, final int row, int code) {
        if (code != -1) {
            // upper bits pick one of three shades
            code |= randomRange(0, 2) << 5;
        }
        GameCanvas.tifoCells[col + row * 56] = (byte)code;
    }


    static final void drawCells(final int originX, final int originY) {
        for (int i = 0; i < 25; ++i) {
            final int startX = originX + 3 * i;
            final int startY = originY + 3 * i;
            final int rowOffset = i * 56;
            for (int j = 0; j < 56; ++j) {
                final byte cell = GameCanvas.tifoCells[j + rowOffset];
                if (cell != -1) {
                    // Each column steps 6 right and 2 up, and each row steps 3 right and 3 down.
                    // Cell (2, 1) lands at (originX + 15, originY - 1).
                    final int cellX = startX + 6 * j;
                    final int cellY = startY - 2 * j;
                    // In mode 101 cells must fall within x 0..320 and the band y 24..216. In other
                    // modes only the 0..240 height is checked.
                    if ((cellX < 320 && cellX + 7 >= 0 && cellY < 216 && cellY + 4 >= 24) || (Match.state != 101 && cellY < 240 && cellY + 4 >= 0)) {
                        // Low five bits give the palette colour and bits 5 to 7 give one of three
                        // shades. The largest code, (2 << 5) | 19, is 83, so it never collides
                        // with the empty value -1.
                        GameCanvas.graphics.drawImage(GameCanvas.tifoCardImages[((cell & 0x1F) >> 0) * 3 + ((cell & 0xE0) >> 5)], cellX, cellY, 20);
                    }
                }
            }
        }
    }


    static final void loadTifoImage(final String path) throws Exception {
        final DataInputStream dataInputStream = new DataInputStream(GameCanvas.class.getResourceAsStream(path));
        dataInputStream.skipBytes(4);
        final int width = dataInputStream.readUnsignedShort();
        final int height = dataInputStream.readUnsignedShort();
        dataInputStream.skipBytes(1);
        final int indexBits = dataInputStream.readUnsignedByte();
        // Mask of the low index bits: 5 bits give 255 >> 3 = 31.
        final int indexMask = 255 >> 8 - indexBits;
        dataInputStream.readInt();
        dataInputStream.skipBytes(1);
        final int[] levels = new int[dataInputStream.readUnsignedByte()];
        int max = 0;
        for (int i = 0; i < levels.length; ++i) {
            final int argb = dataInputStream.readInt();
            int shadeLevel;
            if ((argb & 0xFF000000) == 0x0) {
                shadeLevel = -1;
            }
            else {
                // Only the green channel is kept as a brightness. Transparent entries become -1
                // and are never divided, so an all-transparent palette leaves max at 0 safely.
                shadeLevel = (argb >> 8 & 0xFF);
                if (max < shadeLevel) {
                    max = shadeLevel;
                }
            }
            levels[i] = shadeLevel;
        }
        GameCanvas.tifoShadeLevels = new int[levels.length];
        for (int j = 0; j < levels.length; ++j) {
            if (levels[j] == -1) {
                GameCanvas.tifoShadeLevels[j] = -1;
            }
            else {
                // Scaled so the brightest entry is 256, which tintImage treats as full colour.
                GameCanvas.tifoShadeLevels[j] = (levels[j] << 8) / max;
            }
        }
        GameCanvas.tifoCardPixels = new int[width * height];
        int pixel = 0;
        int runEnd = 0;
        // run-length encoded pixels: high bits hold run length, low bits the palette index
        while (pixel < GameCanvas.tifoCardPixels.length) {
            final int code = dataInputStream.readUnsignedByte();
            // With 5 index bits, byte 71 writes palette index 7 three times, since (71 >> 5) + 1 =
            // 3.
            for (runEnd = pixel + ((code >> indexBits & 0xFF) + 1); pixel < runEnd; ++pixel) {
                GameCanvas.tifoCardPixels[pixel] = (code & indexMask);
            }
        }
        dataInputStream.close();
    }


    static final void tintImage(final int[] dest, final int color) {
        for (int i = 0; i < dest.length; ++i) {
            final int shadeLevel = GameCanvas.tifoShadeLevels[GameCanvas.tifoCardPixels[i]];
            if (shadeLevel != -1) {
                // Red and blue are scaled in one multiply, green in another. Colour 0x804020 at
                // level 128 gives 0xFF402010. Level 256 leaves the colour unchanged.
                dest[i] = (0xFF000000 | ((color & 0xFF00FF) * shadeLevel >> 8 & 0xFF00FF) | ((color & 0xFF00) * shadeLevel >> 8));
            }
            else {
                dest[i] = 0;
            }
        }
    }


    static final void updateSpawn() {
        if (GameCanvas.tickCount < GameCanvas.nextEffectTime) {
            return;
        }
        // Only while cameraY is below 153. The point is random on screen and counts only if its
        // ground projection falls inside the window. Otherwise nextEffectTime is left alone and the
        // next call tries again.
        if (Match.state == 101 && GameCanvas.cameraY + 240 < 393) {
            Entity.effect.x = randomRange(GameCanvas.cameraX, GameCanvas.cameraX + 320 - 1);
            Entity.effect.y = randomRange(GameCanvas.cameraY, GameCanvas.cameraY + 240 - 1);
            unprojectScreen(Entity.effect.x, Entity.effect.y);
            if (-528 < GameCanvas.screenX && GameCanvas.screenX < 528 && -672 < GameCanvas.screenY && GameCanvas.screenY < -426) {
                GameCanvas.nextEffectTime = GameCanvas.tickCount + randomRange(1, 5);
                Entity.effect.setAnimation(0, true);
            }
        }
        else {
            // range of spawn points to choose from, by area
            int first;
            int count;
            if (Match.state == 101) {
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
            // effectSpawnPoints holds flat x, y pairs and needs at least 32 of them. The highest pick is
            // 31.
            final int pick = randomRange(first, first + count - 1);
            Entity.effect.x = GameCanvas.effectSpawnPoints[pick * 2 + 0];
            Entity.effect.y = GameCanvas.effectSpawnPoints[pick * 2 + 1];
            GameCanvas.nextEffectTime = GameCanvas.tickCount + randomRange(1, 5);
            Entity.effect.setAnimation(0, true);
        }
    }


    static final void initParticles() {
        for (int i = 0; i < 60; ++i) {
            // nextInt() % 100 lies in -99..99, so x starts in -316..316, y in -237..237, speed in
            // 1..11 and drift in -1..7. The update wraps out-of-range values.
            GameCanvas.particleX[i] = (short)(320 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleY[i] = (short)(240 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleFallSpeed[i] = (byte)(6 + 6 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleDrift[i] = (byte)(3 + 5 * (GameCanvas.random.nextInt() % 100) / 100);
            GameCanvas.particleColors[i] = randomRange(0, 16777215);
        }
    }


    static final void updateParticles() {
        int digits = 0;
        if (GameCanvas.windTimer > 1) {
            --GameCanvas.windTimer;
        }
        else {
            // A new gust lasts 121..279 calls. windDrift, -9..9, is added to every particle's sideways
            // move.
            GameCanvas.windTimer = 200 + 80 * (GameCanvas.random.nextInt() % 100) / 100;
            GameCanvas.windDrift = (GameCanvas.random.nextInt() % 100) / 10;
        }
        for (int i = 0; i < 60; ++i) {
            // one random number supplies the drift changes of nine particles
            if (i % 9 == 0) {
                digits = GameCanvas.random.nextInt();
            }
            GameCanvas.particleY[i] += GameCanvas.particleFallSpeed[i];
            if (GameCanvas.particleY[i] > 240) {
                GameCanvas.particleY[i] = 0;
            }
            GameCanvas.particleX[i] += (short)(GameCanvas.particleDrift[i] + GameCanvas.windDrift);
            if (GameCanvas.particleX[i] > 320) {
                GameCanvas.particleX[i] = 0;
            }
            if (GameCanvas.particleX[i] < 0) {
                GameCanvas.particleX[i] += 320;
            }
            // A negative draw gives digits of 0 or below, which only decrement.
            final int digit = digits % 10;
            digits /= 10;
            if (digit > 8) {
                ++GameCanvas.particleDrift[i];
            }
            if (digit < 2) {
                --GameCanvas.particleDrift[i];
            }
            if (GameCanvas.particleDrift[i] < 0) {
                GameCanvas.particleDrift[i] = 0;
            }
            // Drift is held to 0..5, and an overshoot drops to 4.
            if (GameCanvas.particleDrift[i] > 5) {
                GameCanvas.particleDrift[i] = 4;
            }
            GameCanvas.graphics.setColor(GameCanvas.particleColors[i]);
            GameCanvas.graphics.fillRect(GameCanvas.particleX[i], GameCanvas.particleY[i], randomRange(1, 4), randomRange(1, 4));
        }
    }



	private static void drawTeamIntro(int phase)
	{
		if(phase != 0)
		{
			drawTopBar(104, false);

			if((Match.stateTimer > 5 && Match.stateTimer < 172) || (Match.stateTimer > 192 && Match.stateTimer < 358))
			{
				graphics.setClip(0, 0, 320, 240);
                graphics.setColor(127, 127, 127);
				graphics.fillRect(0, 180, 320, 24);
                graphics.setColor(255, 255, 255);
				graphics.drawRect(-1, 180, 322, 23);
			}

			if(Match.stateTimer > 5 && Match.stateTimer < 186)
			{
				drawSlideLine(50, 192, 0, 3, 161);
			}

			if(Match.stateTimer - 186 == 0)
			{
				resetAnimation();
			}

			if(Match.stateTimer > 192)
			{
				drawSlideLine(50, 192, 0, 3, 161);
			}
		}

		// Phase 1 runs for stateTimer 10..176 and phase 2 for 197..361. Outside those windows nothing
		// more is drawn.
		if((Match.stateTimer < 10 || Match.stateTimer > 176) && phase != 0)
		{
			if(Match.stateTimer <= 196 || Match.stateTimer >= 362)
			{
				return;
			}

			phase = 2;
		}

		if(phase == 0)
		{
			if(Match.stateTimer >= 20 && Match.stateTimer < 100)
			{
				drawWipeBar(100, 95, 50, 6, 8355711);

				if(animFrame > 8)
				{
					if(Match.stateTimer < 30 && animFrame < 45)
					{
						// Slides in at 20 px per frame, e.g. x goes from 294 at stateTimer 20 to 114 at
						// stateTimer 29.
						drawText(graphics, teamNames[0], (254 - ((Match.stateTimer - 20) * 20)) + 40, 110, 0, 0, 0);
						drawText(graphics, teamNames[1], (-14 + ((Match.stateTimer - 20) * 20)) + 40, 172, 0, 2, 0);
						return;
					}

					if(animFrame < 45)
					{
						drawText(graphics, teamNames[0], 50, 108, 0, 0, 0);
						drawText(graphics, teamNames[1], 270, 170, 0, 2, 0);
					}

					if(animFrame < 47)
					{
						graphics.setClip(139, 138, 43, 19);
						graphics.drawImage(bannerImage, (99 - bannerWidth) + 40, 138, 0);
					}
				}
			} else
			{
				if(Match.stateTimer == 100)
				{
					resetAnimation();
					return;
				}

				if(Match.stateTimer > 100)
				{
					drawWipeBar(165, 50, 80, 3, 8355711);

					if(animFrame > 8 && animFrame < 75)
					{
						int row = animFrame - 4;

						// Each period of 20 or 15 frames scrolls one 13 px line and then holds.
						// With 15, frames 0..12 scroll and 13..14 rest at 13.
						int linesPerPage = 62 / (targetValue == 235 ? 3 : 4);

						
						int yOffset = row <= 10 ? 0 : (((row - 10) % linesPerPage < 13 ? (row - 10) % linesPerPage + ((row - 10) / linesPerPage) * 13 : ((row - 10) / linesPerPage) * 13 + 13));

						graphics.setClip(0, 170, 320, 38);
                        graphics.setColor(127, 127, 127);
						graphics.fillRect(0, 180, 320, 38);
						visibleLinesTop = 172;
						drawMultiline(pendingMessage, 50, 172 - yOffset, 13, 1, 0, 0, 3);
						drawCursorIcon(5, 145, 0);
					}
				}
			}
			return;
		}

		graphics.setClip(0, 0, 320, 240);

		drawTiledFrame(12, 60, 296, 120);

		int row;

		// Every 12 frames the text moves on: the hint, then the player name, then member 0, then
		// members 1..10.
		if((row = phase == 1 ? Match.stateTimer - 10 : Match.stateTimer - 196) >= 0 && row < 12)
		{
			drawText(graphics, teamNames[phase - 1], 70, 177 + glyphCellHeights[1], 1, 0, 0);
		}

		if(row >= 12 && row < 24)
		{
			drawText(graphics, (new StringBuffer()).append(GameCanvas.labels[103]).append(": ").append(formationNames[phase - 1]).toString(), 70, 177 + glyphCellHeights[1], 1, 0, 0);
		}

		graphics.setClip(0, 0, 320, 240);

        graphics.setColor(255, 255, 255);

		int color = 0;

		graphics.drawRect(110, 143, 100, 37);
		graphics.drawArc(134, 34, 52, 52, 180, 180);

		drawMarker(160, 170, color, (Match.stateTimer >= 34 && Match.stateTimer < 46) || (Match.stateTimer < 236 && Match.stateTimer > 218));

		if(row >= 24 && row < 36)
		{
			// squadData holds 160 bytes per team and 10 per member, and byte 7 offsets the label
			// from 105.
			drawText(graphics, new StringBuffer().append(labels[105 + squadData[(phase - 1) * 80 * 2 + 0 * 10 + 7]]).append("  ").append(squadNames[phase - 1][0]).toString(), 70, 177 + glyphCellHeights[1], 1, 0, 0);
		}

		for(int currentSprite = 1; currentSprite < 11; currentSprite++)
		{
			PlayerSprite obj = Match.teams[phase - 1].players[currentSprite];

			int yy;

			if(obj.role == 3)
			{
				yy = obj.anchorX - 6;
			} else
			if(obj.role == 2)
			{
				yy = obj.fieldX;
			} else
			{
				yy = obj.baseX;
			}

			// Scales field units to the 296×120 panel. For example, fieldY 10 gives (320·296)/672 =
			// 140 px. y is flipped so larger values sit higher.
			int tempY =  ((yy << 5) * 120) / 1056;

			int tempX = ((obj.fieldY << 5) * 296) / 672;

			drawMarker((tempX - 1) + 148 + 12, (120 - (tempY + 15 + 60)) + 60, obj.role, ((row - 24) / 12 == currentSprite) && ((phase == 1 ? Match.stateTimer % 12 < 6 : (Match.stateTimer - 186) % 12 < 6)));

			if((row - 24) / 12 != currentSprite)
			{
				continue;
			}

			drawText(graphics, new StringBuffer().append(labels[105 + squadData[(phase - 1) * 80 * 2 + currentSprite * 10 + 7]]).append("  ").append(squadNames[phase - 1][currentSprite]).toString(), 70, 177 + glyphCellHeights[1], 1, 0, 0);
		}

		if(Match.state - 101 > 0 && row < 24 * 6 + 12)
		{
			drawTeamSlot(phase - 1, 50, 185);

			graphics.setClip(50, 185, 14, 11);
			graphics.setColor(0);
			graphics.drawRect(50, 185, 13, 10);

			drawCursorIcon(5, 170, 0);
		}
	}


	private static void drawMarker(int x, int y, int kind, boolean flag)
	{
		graphics.setClip(x - 2, y, 10, 10);

		if(kind == 0 || kind == 1)
		{
			graphics.setColor(48177);
		} else
			if(kind == 2)
		{
			graphics.setColor(3645659);
		} else
		{
			graphics.setColor(13381181);
		}
		graphics.fillRect(x - 2, y, 4, 4);

		if((flag & (Match.stateTimer % 2) == 0))
		{
			graphics.setColor(16768904);
			graphics.fillRect(x - 2, y, 4, 4);
		}
	}


	/**
	 * Letters map to 0..25 with lowercase folded onto uppercase, and digits map to 26..35.
	 * Anything else gives −1.
	 */
	private static int glyphIndex(char c)
	{
		if(c >= 'A' && c <= 'Z')
		{
			return c - 65;
		}

		if(c >= '0' && c <= '9')
		{
			return 26 + (c - 48);
		}

		return c < 'a' || c > 'z' ? -1 : c - 97;
	}


	/**
	 * Must keep the same advance rules as drawText, or centred and right-justified text shifts.
	 * Letters and digits add glyphSpacing, the symbols in the punctuation string add 1, and
	 * unknown characters add spaceWidth.
	 */
	private static int measureText(String s, int fontid)
	{
		int pixelWidth = 0;
		int length = s.length();

		for(int i = 0; i < length; i++)
		{
			char ch = s.charAt(i);
			int index;

			if((index = glyphIndex(ch)) != -1)
			{
				pixelWidth += glyphWidths[fontid][index] + glyphSpacing[fontid];

				continue;
			}

			int ind;

			if((ind = ":.-',%#?\u00bf/!\u00a1@\u00a9()".indexOf(ch)) != -1)
			{
				pixelWidth += glyphWidths[fontid][36 + ind] + 1;
				continue;
			}

			if((ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch)) == -1)
			{
				ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch - 32);
			}

			if(ind == -1)
			{
				pixelWidth += spaceWidth[fontid];
				continue;
			}

			int baseGlyph = accentBaseChars[ind] - 65;

			pixelWidth += glyphWidths[fontid][baseGlyph] + glyphSpacing[fontid];
		}

		return pixelWidth;
	}


	/**
	 * justify 0 is left, 1 centres on x and 2 ends at x. Glyphs come from vertical strips: each
	 * glyph sits at y − index·cell height, so the clip must be exactly one cell tall. Returns the
	 * measured width, or 0 when nothing is drawn.
	 */
	private static int drawText(Graphics g, String s, int x, int y, int fontid, int justify, int variant)
	{
		if(s == null)
		{
			return 0;
		}

		// On screens 119 and 121 text outside y 78..193 is skipped while drawingText is set.
		if(drawingText && (screenId == 119 || screenId == 121) && (y > 193 || y < 78))
		{
			return 0;
		}

		int textWidth = measureText(s, fontid);

		int cursorX = x;

		if(justify == 1)
		{
			cursorX = x - (textWidth >> 1);
		} else
		if(justify == 2)
		{
			cursorX = x - textWidth;
		}

		if(narrowMode)
		{
			g.setClip(167, y, 110, glyphCellHeights[fontid]);
		}else if(screenId != 113 || ((tournamentType != 1 || currentStage != 7) && (tournamentType != 2 || currentStage == 0)) || (qualifierMode && qualifierStage == 0))
		{
			g.setClip(cursorX, y, textWidth + 20, glyphCellHeights[fontid]);
		}

		int length = s.length();

		for(int i = 0; i < length; i++)
		{
			char ch = s.charAt(i);

			int index;

			if((index = glyphIndex(ch)) != -1)
			{
				// Anchor 20 is TOP|LEFT. The image index is fontid·4 + variant, and +8 selects the
				// matching mark strip.
				g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - index * glyphCellHeights[fontid], 20);

				cursorX += glyphWidths[fontid][index] + glyphSpacing[fontid];

				continue;
			}

			int ind;

			if((ind = ":.-',%#?\u00bf/!\u00a1@\u00a9()".indexOf(ch)) != -1)
			{
				g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - (36 + ind) * glyphCellHeights[fontid], 20);

				cursorX += glyphWidths[fontid][36 + ind] + 1;
				continue;
			}

			// If ch is not found, ch − 32 turns a lowercase accented Latin-1 letter into its
			// uppercase form.
			if((ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch)) == -1)
			{
				ind = "\u00c4\u00d6\u00dc\u00c1\u00c0\u00c9\u00c8\u00cd\u00cc\u00d3\u00d2\u00da\u00d9\u00c2\u00c3\u00ca\u00d5\u00d4\u00c7\u00d1".indexOf(ch - 32);
			}

			if(ind == -1)
			{
				cursorX += spaceWidth[fontid];
				continue;
			}

			// accentBaseChars holds letter codes, so subtracting 65 ('A') gives the glyph of the
			// unaccented letter.
			int baseGlyph = accentBaseChars[ind] - 65;

			g.drawImage(glyphImages[fontid * 4 + variant], cursorX, y - baseGlyph * glyphCellHeights[fontid], 20);

			// accent mark, drawn above the letter or below it
			if(accentAbove[ind])
			{
				// For font 0 on base glyph 8 the mark clip is one pixel wider on each side and
				// matches the glyph width instead of accentWidth.
				int widen = fontid != 0 || baseGlyph != 8 ? 0 : 1;

				g.setClip(narrowMode ? 167 : cursorX - (widen != 0 ? 1 : 0), y - accentHeight[fontid], narrowMode ? 110 : (widen != 0 ? glyphWidths[fontid][baseGlyph] + 2 : accentWidth[fontid]), accentHeight[fontid]);

				g.clipRect(narrowMode ? 167 : cursorX - (widen != 0 ? 1 : 0), y - accentHeight[fontid], narrowMode ? 110 : (widen != 0 ? glyphWidths[fontid][baseGlyph] + 2 : accentWidth[fontid]), accentHeight[fontid]);

				// accentMarks picks which mark row of the strip is shown.
				g.drawImage(glyphImages[fontid * 4 + variant + 8], cursorX - (widen != 0 ? 1 : 0), (y - accentHeight[fontid]) - accentHeight[fontid] * accentMarks[ind], 20);
			} else {
				g.setClip(narrowMode ? 167 : cursorX, y + glyphCellHeights[fontid], narrowMode ? 110 : accentWidth[fontid], accentHeight[fontid]);

				g.clipRect(narrowMode ? 167 : cursorX, y + glyphCellHeights[fontid], narrowMode ? 110 : accentWidth[fontid], accentHeight[fontid]);

				g.drawImage(glyphImages[fontid * 4 + variant + 8], cursorX, (y + glyphCellHeights[fontid]) - accentHeight[fontid] * accentMarks[ind], 20);
			}

			g.setClip(narrowMode ? 167 : cursorX, y, narrowMode ? 110 : textWidth + 20, glyphCellHeights[fontid]);

			g.clipRect(narrowMode ? 167 : cursorX, y, narrowMode ? 110 : textWidth + 20, glyphCellHeights[fontid]);

			cursorX += glyphWidths[fontid][baseGlyph] + glyphSpacing[fontid];
		}

		// Always leaves a full-screen clip, so callers must set their own clip again.
		g.setClip(0, 0, 320, 240);

		return textWidth;
	}


	/**
	 * Counts '^'-separated segments; an empty string gives 1. A '^' at index 0 or right after
	 * another '^' is not counted because the search restarts two characters on.
	 */
	public static final int countSegments(String s)
	{
		int count = 1;
		int index = -1;

		while((index = s.indexOf(94, index + 2)) > 0)
		{
			count++;
		}

		return count;
	}


	private static void drawDrillPrompt()
	{
		drawTopBar(mainMenuRow >= 2 ? 46 : 45, false);

		if(drillBlinkTick != 0)
		{
			drawText(graphics, labels[148], 160, 8, 1, 1, 1);
		}

		drillBlinkTick++;

		if(drillBlinkTick > 15)
		{
			drillBlinkTick = 0;
		}

		String title = labels[Match.messageIndex];

		// Three segments give 3·15 + 5 = 50 px of height.
		int yj = countSegments(title) * 15 + 5;

		if(animFrame < 44)
		{
			drawWipeBar((175 - yj) + 22, yj, 50, 4, 8355711);

			if(animFrame >= 44)
			{
				animFrame = 43;
			}
		}

		drawMultiline(labels[Match.messageIndex], 50, (180 - yj) + 22, 15, 1, 0, 0, -1);

		drawCursorIcon(5, 145, 0);
	}


	private static void drawTopBar(int labelIndex, boolean doubleHeight)
	{
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 24);
		// The bottom bar is 24 px tall when doubleHeight is true and 19 px otherwise, and the
		// label is drawn inside it.
		graphics.fillRect(0, 240 - (doubleHeight ? 24 : 19), 320, doubleHeight ? 24 : 19);

		if(labelIndex != -1)
		{
			drawText(graphics, labels[labelIndex], 8, 224, 1, 0, 0);
		}
	}


	private static void drawOverlay()
	{
		if(Match.state == 101 || Match.state == 103)
		{
			drawTopBar(-1, true);
			return;
		}
		if(Match.state == 102)
			drawTopBar(-1, false);
	}


	private static void drawAimMeter()
	{
		// This also stores aimBarVisible for other code. The range check keeps both divisions below
		// from dividing by zero.
		aimBarVisible = (Match.state == 0 && matchPhase != 99 || Match.barVisible) && (PlayerSprite.backgroundImage == null || PlayerSprite.backgroundImage.team.controller == 0) && PlayerSprite.current != null && PlayerSprite.current.inShootingRange() && PlayerSprite.rangeStart != PlayerSprite.rangeEnd;

		if(!aimBarVisible)
		{
			return;
		}

		int zero = 0;
		// A 15360-unit window maps onto the 67 px bar. For range −30720..30720 this gives width 16
		// and offset aimBarX + 25.
		int width = 1029120 / (PlayerSprite.rangeEnd - PlayerSprite.rangeStart);
		int progressOffset = aimBarX + ((-7680 - PlayerSprite.rangeStart) * 67) / (PlayerSprite.rangeEnd - PlayerSprite.rangeStart);
		int progressWidth = progressOffset + width <= aimBarX + 67 ? width : aimBarX + 67 - progressOffset;

		if(progressOffset < aimBarX)
		{
			progressWidth = progressOffset + progressWidth - aimBarX;
			progressOffset = aimBarX;
		}

		graphics.setClip((aimBarX - 1) + hudOffsetX, aimBarY - 2, 70, 10);

        graphics.setColor(0, 0, 0);

		graphics.fillRect(aimBarX + hudOffsetX, aimBarY - 1, 67, 8);

        graphics.setColor(255, 255, 255);

		graphics.drawRect((aimBarX - 1) + hudOffsetX, aimBarY - 2, 68, 9);

		graphics.setClip(aimBarX + 69 + hudOffsetX, aimBarY - 1, 23, 9);

		graphics.drawImage(hudImage, aimBarX + 2 + hudOffsetX, aimBarY - 32, 0);

		graphics.setClip(0, 0, 320, 240);

		graphics.setColor(16754250);

		graphics.fillRect(progressOffset + hudOffsetX, aimBarY - 1, progressWidth, 8);

		if(PlayerSprite.mode != 3 && (PlayerSprite.current == null || PlayerSprite.current.action != 4) || Match.state != 0 && Match.subState != 8)
		{
			// Bounces between aimBarX and aimBarX + 67.
			aimCursorX += aimMovingRight ? PlayerSprite.current.aimSpeed : -PlayerSprite.current.aimSpeed;

			if(aimCursorX >= aimBarX + 67)
			{
				aimCursorX = aimBarX + 67;
				aimMovingRight = false;
			} else if(aimCursorX <= aimBarX)
			{
				aimCursorX = aimBarX;
				aimMovingRight = true;
			}
		}

		graphics.setClip(aimCursorX - 3 + hudOffsetX, aimBarY - 1, 9, 10);

		graphics.drawImage(hudImage, aimCursorX - 3 - 109 + hudOffsetX, aimBarY - 17, 0);
	}


	public static final boolean isRecordingOff()
	{
		if(screenState == 4 && (Match.state == 0 || Match.subState == 9 || (Match.state == 1 && Match.subState == 0 && Match.stateTimer <= 14)))
		{
			return false;
		}

		return true;
	}


	public static final void beginRecord()
	{
		if(isRecordingOff())
		{
			return;
		}
		// Words 1 and 2 hold the camera, and records start at 3. With frameRecord at 228 shorts,
		// at most 56 records fit (3 + 56·4 + 1 = 228).
		frameRecordLength = 3;
		frameRecord[1] = (short)cameraX;
		frameRecord[2] = (short)cameraY;
	}


	/**
	 * Appends one sprite record of 4 shorts: (sheet << 8) + palette, (x << 1) | flip, (y << 1) |
	 * flip, frame. paletteNo must fit in 0..255, and x and y in −16384..16383, or they corrupt
	 * neighbouring fields.
	 */
	public static final void recordSprite(int sheetId, int spriteX, int spriteY, boolean mirrorH, boolean mirrorV, int frameNo, int paletteNo)
	{
		if(isRecordingOff())
		{
			return;
		}
		frameRecord[frameRecordLength++] = (short)((sheetId << 8) + paletteNo);
		frameRecord[frameRecordLength++] = (short)((spriteX << 1) + (mirrorH ? 1 : 0));
		frameRecord[frameRecordLength++] = (short)((spriteY << 1) + (mirrorV ? 1 : 0));
		frameRecord[frameRecordLength++] = (short)frameNo;
	}


	/**
	 * Stores the built frame in the ring of 2580 shorts. replayHead is the write position and
	 * replayTail the start of the oldest frame. The method returns early whenever
	 * isRecordingOff() is true.
	 */
	public static final void commitRecord()
	{
		if(isRecordingOff())
		{
			return;
		}
		int freeSpace;
		// Once anything has been written (replayStarted), tail at or after head means the gap tail −
		// head is free. Otherwise the free space wraps, e.g. head 2500, tail 100 gives 2580 − 2500
		// + 100 = 180.
		if(replayTail >= replayHead && replayStarted)
		{
			freeSpace = replayTail - replayHead;
		} else
		{
			freeSpace = 2580 - replayHead + replayTail;
		}
		
		// Reserves the trailing length word.
		frameRecordLength++;
		// drop the oldest frames until the new one fits
		while(freeSpace <= frameRecordLength)
		{
			// replayBuffer[replayTail] is the leading length word of the oldest frame, so adding it
			// skips that whole frame.
			freeSpace += replayBuffer[replayTail];
			replayTail += replayBuffer[replayTail];

			if(replayTail >= 2580)
			{
				replayTail -= 2580;
			}
		}

		// The length is stored at both ends so playback can walk frames forward from the head word
		// or backward from the tail word.
		frameRecord[0] = (short)frameRecordLength;
		frameRecord[frameRecordLength - 1] = (short)frameRecordLength;
		// When the frame ends exactly at 2580 the split branch runs with an empty second copy, so
		// replayHead wraps to 0 rather than staying at 2580.
		if(replayHead + frameRecordLength < 2580)
		{
			System.arraycopy(frameRecord, 0, replayBuffer, replayHead, frameRecordLength);
			replayHead += frameRecordLength;
		} else
		{
			int firstPart = 2580 - replayHead;
			System.arraycopy(frameRecord, 0, replayBuffer, replayHead, firstPart);
			System.arraycopy(frameRecord, firstPart, replayBuffer, 0, frameRecordLength - firstPart);
			replayHead = frameRecordLength - firstPart;
		}

		replayStarted = true;
        
	}


	/**
	 * With replayAutoPlay the recording plays forward automatically, about 80 ms per frame. Otherwise
	 * key mask 68 must be held, with 4 stepping forward and 64 stepping back. It returns true only
	 * on reaching the newest frame (replayPos == replayHead).
	 */
	public static final boolean playRecording()
	{
        try{
			if(!replayAutoPlay && !isKeyPressed(68) && !isKeyHeld(68))
			{
				return false;
			}

			if(replayAutoPlay)
			{
				// Busy-waits to pace playback.
				for(long until = System.currentTimeMillis() + 80L; System.currentTimeMillis() < until;);
			}

			if(replayAutoPlay || (!replayAutoPlay && (isKeyPressed(4) || isKeyHeld(4))))
			{
				if(replayPos == replayHead)
				{
					return true;
				}

				frameRecordLength = replayBuffer[replayPos];

				replayStepsPlayed++;
				if(replayPos + frameRecordLength < 2580)
				{
					System.arraycopy(replayBuffer, replayPos, frameRecord, 0, frameRecordLength);
				} else
				{
					int off = 2580 - replayPos;
					System.arraycopy(replayBuffer, replayPos, frameRecord, 0, off);
					System.arraycopy(replayBuffer, 0, frameRecord, off, frameRecordLength - off);
				}
				replayPos += frameRecordLength;

				if(replayPos >= 2580)
				{
					replayPos -= 2580;
				}
			} else if(!replayAutoPlay && (isKeyPressed(64) || isKeyHeld(64)))
			{
				if(replayPos == replayTail)
				{
					return false;
				}

				// Back-stepping stops at the oldest frame or after undoing as many steps as were
				// played forward.
				if (replayStepsPlayed <= 0) {
					return false;
				}

				replayStepsPlayed--;

				int previous = replayPos - 1;
				// Reads the previous frame's trailing length word, wrapping below index 0.
				frameRecordLength = replayBuffer[previous < 0 ? previous + 2580 : previous];

				if(replayPos - frameRecordLength >= 0)
				{
					System.arraycopy(replayBuffer, replayPos - frameRecordLength, frameRecord, 0, frameRecordLength);
				} else
				{
					// A frame split across the wrap is reassembled in order. For replayPos 10 and
					// length 25, ring[0..10) goes to frameRecord[15..25) and ring[2565..2580) goes
					// to frameRecord[0..15).
					System.arraycopy(replayBuffer, 0, frameRecord, frameRecordLength - replayPos, replayPos);
					System.arraycopy(replayBuffer, 2580 - (frameRecordLength - replayPos), frameRecord, 0, frameRecordLength - replayPos);
				}

				replayPos -= frameRecordLength;

				if(replayPos < 0)
				{
					replayPos += 2580;
				}
			}

			drawMap(frameRecord[1], frameRecord[2]);

			// Stops before the trailing length word.
			for(int i = 3; i < frameRecordLength - 1; i += 4)
			{
				int spriteIndex = frameRecord[i] >> 8;
				int playedPalette = frameRecord[i] & 255;
				int x = frameRecord[i + 1] >> 1;
				int y = frameRecord[i + 2] >> 1;
				boolean flipH = (frameRecord[i + 1] & 1) == 1;
				boolean flipV = (frameRecord[i + 2] & 1) == 1;
				short playedFrame = frameRecord[i + 3];
				SpriteSheet.sprites[spriteIndex].drawFrame(graphics, x, y, flipH, flipV, playedFrame, playedPalette);
			}
        }catch(Exception ignore){
			return false;
		}
        return false;
	}

    
    /**
     * Redraws the frame already in frameRecord without moving the playback position.
     */
    private static void replayFrame()
	{
		drawMap(frameRecord[1], frameRecord[2]);

		for(int i = 3; i < frameRecordLength - 1; i += 4)
		{
			int spriteIndex = frameRecord[i] >> 8;
			int shownPalette = frameRecord[i] & 255;
			int x = frameRecord[i + 1] >> 1;
			int y = frameRecord[i + 2] >> 1;
			boolean flipH = (frameRecord[i + 1] & 1) == 1;
			boolean flipV = (frameRecord[i + 2] & 1) == 1;
			short shownFrame = frameRecord[i + 3];
			SpriteSheet.sprites[spriteIndex].drawFrame(graphics, x, y, flipH, flipV, shownFrame, shownPalette);
		}
	}

    
	private static void updateKeys()
	{
		// Edge detection: prev 0110 with held 0011 gives pressed 0001 and released 0100.
		pressedKeys = ~previousKeys & heldKeys;
		releasedKeys = previousKeys & ~heldKeys;
		previousKeys = heldKeys;
	}



    /**
     * Only the first key of a chord is recorded; while any key is held, further presses are
     * ignored. The gap since this key's previous press is stored before keyPressTime is
     * overwritten.
     */
    protected final void keyPressed(int keyCode) {
        int keyAction = keyToAction(keyCode);
        if (heldKeys == 0) {
            heldKeys = keyAction;
            int counterIndex = GameCanvas.floorLog2(keyAction);
            GameCanvas.keyPressGap[counterIndex] = GameCanvas.tickCount - GameCanvas.keyPressTime[counterIndex];
            GameCanvas.keyPressTime[counterIndex] = GameCanvas.tickCount;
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


    public static final boolean isKeyPressed(int keyMask) {
        // In screenState 2, every matching call made while pressedKeys holds bit 8, 12 or 13
        // (0x3100) calls playSound(10).
        if (GameCanvas.screenState == 2 && (GameCanvas.pressedKeys & keyMask) != 0 && (GameCanvas.pressedKeys & 0x3100) != 0) {
            playSound(10);
        }
        if ((GameCanvas.pressedKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }


    public static final boolean isKeyReleased(int keyMask) {
        if ((GameCanvas.releasedKeys & keyMask) != 0) {
            return true;
        }
        return false;
    }


    /**
     * Despite the name, this is a double-press test. It is true only when the key is newly pressed
     * and its previous press came less than 12 ticks earlier for mask 256, or less than 5 ticks
     * for other keys. Pass a single bit, because floorLog2 keeps only the highest one.
     */
    public static final boolean isDoublePress(int keyMask) {
        if (!isKeyPressed(keyMask)) {
            return false;
        }
        int counterIndex = GameCanvas.floorLog2(keyMask);
        if (keyMask == 256) {
            if (GameCanvas.keyPressGap[counterIndex] < 12L) {
                return true;
            }
        } else {
            if (GameCanvas.keyPressGap[counterIndex] < 5L) {
                return true;
            }
        }
        return false;
    }


    public static final boolean isAnyKeyPressed() {
        // Bits 12 and 13 are left out, so their keys never count as any key.
        return isKeyPressed(1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024 | 2048);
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
        // Captures -1 and -2 have no palette entry and become white. dotOutlineColor holds the darker second
        // colour, which outlines both teams' dots.
        homeDotColor = kitColors[0] != -1 && kitColors[0] != -2
                ? SpriteSheet.paletteTable[kitColors[0]][4] : 0xFFFFFF;
        awayDotColor = kitColors[1] != -1 && kitColors[1] != -2
                ? SpriteSheet.paletteTable[kitColors[1]][4] : 0xFFFFFF;
        dotOutlineColor = darkenColor(awayDotColor);
    }


    // Darker shade: each channel above 128 is lowered by 128, the others become 0
    public static final int darkenColor(int color) {
        // Example: 0xFFC080 becomes 0x7F4000; a channel of exactly 128 also becomes 0. Alpha is
        // dropped.
        int redPart;
        int darkRed;
        if ((redPart = color >> 16 & 0xFF) > 128) {
            darkRed = redPart - 128;
        } else {
            darkRed = 0;
        }
        int greenValue;
        int darkGreen;
        if ((greenValue = color >> 8 & 0xFF) > 128) {
            darkGreen = greenValue - 128;
        } else {
            darkGreen = 0;
        }
        int blueRaw;
        int darkBlue;
        if ((blueRaw = color & 0xFF) > 128) {
            darkBlue = blueRaw - 128;
        } else {
            darkBlue = 0;
        }
        return darkRed << 16 | darkGreen << 8 | darkBlue;
    }


    /**
     * Positions have 8 fraction bits. >>8 then /10 gives radar pixels, so worldX 25600 lands 10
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
        for (int i = 0; i < 11; i++) {
            Entity sprite;
            if ((sprite = Match.away.players[i]) != null) {
                int dotX = radarCenterX + (sprite.worldX >> 8) / 10 - 1;
                int dotY = 201 + (sprite.worldY >> 8) / 10 - 1;
                graphics.setColor(dotOutlineColor);
                graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
                graphics.setColor(awayDotColor);
                graphics.fillRect(dotX, dotY, 2, 2);
            }
        }

        // first team's dots
        for (int i = 0; i < 11; i++) {
            Entity sprite;
            if ((sprite = Match.home.players[i]) != null) {
                int dotX = radarCenterX + (sprite.worldX >> 8) / 10 - 1;
                int dotY = 201 + (sprite.worldY >> 8) / 10 - 1;
                graphics.setColor(dotOutlineColor);
                graphics.drawRect(dotX - 1, dotY - 1, 3, 3);
                graphics.setColor(homeDotColor);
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
        Entity focus = Entity.ball;
        int focusX = radarCenterX + (focus.worldX >> 8) / 10 - 1;
        int focusY = 201 + (focus.worldY >> 8) / 10 - 1;
        graphics.fillRect(focusX, focusY, 4, 4);
        graphics.setColor(13193474);
        graphics.drawRect(focusX - 1, focusY - 1, 5, 5);

        // active player dot
        if (Match.penaltyTaker != null) {
            if (radarBlink) {
                graphics.setColor(4494062);
            } else {
                graphics.setColor(4486894);
            }
            int activeX = radarCenterX + (Match.penaltyTaker.worldX >> 8) / 10 - 1;
            int activeY = 201 + (Match.penaltyTaker.worldY >> 8) / 10 - 1;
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
     * Failures are swallowed, possibly leaving the new formationCount with the old formationData.
     */
    public static final void loadFormData() {
        try {
            DataInputStream stream;
            formationCount = (stream = new DataInputStream(GameCanvas.class.getResourceAsStream("/form.bin"))).readByte();
            formationData = new byte[formationCount * 67];
            stream.readFully(formationData);
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }


    public static final void incrementCounter(int row, int column) {
        matchStats[row][column]++;
    }


    /**
     * Writes a 5-byte record: value, unit id, index, minute, seconds. The slot is both
     * teams' goals summed minus 1 and must be 0 to 99; from 100 on nothing is written or scored.
     */
    public static final void recordGoal(int scoringSide) {
        PlayerSprite sprite;
        if (matchPhase == 99) {
            sprite = Match.shootoutKicker;
        } else if (PlayerSprite.popupSprite != null) {
            sprite = PlayerSprite.popupSprite;
        } else {
            sprite = PlayerSprite.lastKicker;
        }
        int slot;
        if ((slot = Match.home.goals + Match.away.goals - 1) >= 100) {
            return;
        }
        goalLog[slot * 5] = (byte) scoringSide;
        goalLog[slot * 5 + 2] = (byte) sprite.team.index;
        // Events 3 and 4 store minutes + 90. Event 99 stores -2 or -1 by shootoutMode.
        if (matchPhase == 3 || matchPhase == 4) {
            goalLog[slot * 5 + 3] = (byte) (minutes + 90);
        } else if (matchPhase == 99) {
            if (shootoutMode) {
                goalLog[slot * 5 + 3] = -2;
            } else {
                goalLog[slot * 5 + 3] = -1;
            }
        } else {
            goalLog[slot * 5 + 3] = (byte) minutes;
        }
        goalLog[slot * 5 + 4] = (byte) seconds;
        // == compares String references, so only the identical object in squadNames matches. With
        // no match, byte 1 keeps its old value.
        if (sprite.team.index == 0) {
            for (int i = 0; i < 16; i++) {
                if (lineupNames[sprite.unitIndex] == squadNames[0][i]) {
                    goalLog[slot * 5 + 1] = squadData[0 + i * 10 + 8];
                    break;
                }
            }
        } else {
            goalLog[slot * 5 + 1] = (byte) sprite.unitIndex;
        }
        // lastKicker is scored whichever sprite supplied the record.
        if (scoringSide == sprite.team.index) {
            PlayerSprite.lastKicker.score += 5;
        } else {
            PlayerSprite.lastKicker.score -= 5;
        }
    }


    static final void loadDatabase() {
        resourceData = new byte[17900];
        readResource("/db.bin", resourceData);
        loadTeamCodes();
    }


    /**
     * Caches bytes 3 to 5 of each row in the default encoding.
     */
    private static void loadTeamCodes() {
        for (int row = 0; row < 72; row++) {
            teamCodes[row] = new String(resourceData, 72 + 16 * row + 3, 3);
        }
    }


    private static void fillStrengths() {
        for (int i = 0; i < entrantCount; i++) {
            standingsTable[i][0] = resourceData[entrantIds[i]];
        }
    }


    /**
     * Each row is 16 bytes at 72 + 16 * row: [0-1] name offset, [2] name length, [3-5] label,
     * [6-11] colours A to F, [12] setFormation argument, [13-14] first slot, [15] four 2-bit scores.
     */
    static final void loadTeam(int side, int row, int variant) {
        int offset = 72 + 16 * row;
        short nameOffset = readShortBE(resourceData, offset);
        offset += 2;
        byte nameLength = resourceData[offset++];
        teamNames[side] = readString(nameOffset, nameLength);
        offset += 3;
        byte colA = resourceData[offset++];
        byte colB = resourceData[offset++];
        byte colC = resourceData[offset++];
        byte colD = resourceData[offset++];
        byte colE = resourceData[offset++];
        byte colF = resourceData[offset++];
        if (side == 0) {
            homeFormation = resourceData[offset++];
            Match.home.setFormation(homeFormation);
        } else {
            awayFormation = resourceData[offset++];
            Match.away.setFormation(awayFormation);
        }
        // Row 55, and row 47 on side 1 when gameMode is 6, get capture -1 or -2, which
        // updateTeamColors shows as white. The same test repeats in the loop below, and the two
        // must stay in step.
        if (row != 55 && (gameMode != 6 || row != 47 || side != 1)) {
            if (variant == 0) {
                kitColors[side] = (byte) colA;
                SpriteSheet.setPalette(side, 0x13, colA, colB, colC, 0x13, 0x13);
            } else {
                kitColors[side] = (byte) colD;
                SpriteSheet.setPalette(side, 0x13, colD, colE, colF, 0x13, 0x13);
            }
        } else if (variant == 0) {
            kitColors[side] = -1;
            SpriteSheet.setPalette(side, -1, colA, colB, colC, 0x13, 0x13);
        } else {
            kitColors[side] = -2;
            SpriteSheet.setPalette(side, -2, colD, colE, colF, 0x13, 0x13);
        }
        short attrOffset = readShortBE(resourceData, offset);
        offset += 2;
        // loadSquad must run before the loop below. It fills column 9 with packed bits, which the
        // loop decodes and then overwrites with a sprite index.
        loadSquad(side, attrOffset);
        byte slotByte = resourceData[offset];
        // Each 2-bit field is stored as 3 minus its value, so 0 becomes 3.
        teamRatings[side][0] = (byte) (3 - (slotByte >> 6 & 3));
        teamRatings[side][1] = (byte) (3 - (slotByte >> 4 & 3));
        teamRatings[side][2] = (byte) (3 - (slotByte >> 2 & 3));
        teamRatings[side][3] = (byte) (3 - (slotByte & 3));
        byte variantCount = 0;
        // Side 0 uses sprite indices 6 to 27 and side 1 uses 28 to 49.
        byte[][] variantKeys = new byte[22][2];
        for (int j = 0; j < 16; j++) {
            int cell = side * 160 + j * 10 + 9;
            if (row != 55 && (gameMode != 6 || row != 47 || side != 1)) {
                // valueB is 12 plus bits 6-7 (12 to 15) and valueA is 15 plus bits 3-5 (15 to 22);
                // a valueA of 19 is replaced by valueB. Example: 0x98 gives valueB 14 and valueA
                // 18.
                byte valueB = (byte) (12 + (squadData[cell] >> 6 & 3));
                byte valueA;
                if ((valueA = (byte) (15 + (squadData[cell] >> 3 & 7))) - 15 == 4) {
                    valueA = valueB;
                }
                int found = 0;
                // A pair already stored at index 1 or later reuses that sprite index; otherwise a
                // new sprite is made.
                for (int k = 1; k < variantCount; k++) {
                    if (variantKeys[k][0] == valueA && variantKeys[k][1] == valueB) {
                        found = 1;
                        squadData[cell] = (byte) (6 + side * 22 + k);
                        break;
                    }
                }
                if (found == 0) {
                    variantKeys[variantCount][0] = valueA;
                    variantKeys[variantCount][1] = valueB;
                    if (variant == 0) {
                        SpriteSheet.setPalette(6 + side * 22 + variantCount, 0x13, colA, colB, colC, valueB, valueA);
                    } else {
                        SpriteSheet.setPalette(6 + side * 22 + variantCount, 0x13, colD, colE, colF, valueB, valueA);
                    }
                    squadData[cell] = (byte) (6 + side * 22 + variantCount);
                    variantCount++;
                }
            } else {
                squadData[cell] = (byte) side;
            }
        }
    }


    /**
     * Fills 16 ten-byte squadData rows for one side from 7-byte records at 1224; firstSlot is
     * 1-based. The record's packed byte goes to column 9, with its low 2 bits also in column 7.
     * The flags go to columns 0-3, and the next two bytes to columns 5 and 6. Column 8 keeps the
     * position 0 to 15.
     */
    static final void loadSquad(int side, int firstSlot) {
        for (int i = 0; i < 16; i++) {
            int base = side * 160 + i * 10;
            int offset = 1224 + 7 * (firstSlot + i - 1);

            short nameOffset = readShortBE(resourceData, offset);
            offset += 2;

            byte nameLength = resourceData[offset];
            offset++;

            squadNames[side][i] = readString(nameOffset, nameLength);

            squadData[base + 7] = (byte) (resourceData[offset] & 3);

            squadData[base + 9] = resourceData[offset];
            offset++;

            short flags = resourceData[offset];
            squadData[base + 0] = (byte) (3 - (flags & 3));
            squadData[base + 1] = (byte) (3 - (flags >> 2 & 3));
            squadData[base + 2] = (byte) (3 - (flags >> 4 & 3));
            squadData[base + 3] = (byte) (3 - (flags >> 6 & 3));

            // Column 4 is rerolled only on screens 103 and 110 or when quickMatch is set; otherwise it
            // keeps its old value.
            if (screenId == 103 || screenId == 110 || quickMatch) {
                randomizeFlag(side, i);
            }
            offset++;

            squadData[base + 5] = resourceData[offset];
            offset++;

            squadData[base + 6] = resourceData[offset];

            squadData[base + 8] = (byte) i;
        }
    }


    /**
     * Roll 1 to 100: 1 for up to 50 (50%), 0 for 51 to 70 (20%), 2 above (30%).
     */
    public static final void randomizeFlag(int side, int index) {
        int base = side * 160 + index * 10;
        int roll;
        if ((roll = randomRange(1, 100)) <= 50) {
            squadData[base + 4] = 1;
            return;
        }
        if (roll <= 70) {
            squadData[base + 4] = 0;
            return;
        }
        squadData[base + 4] = 2;
    }


    /**
     * Returns the byte count of one read, which may not fill the buffer, or -1 on any exception,
     * including a missing resource.
     */
    public static final int readResource(String name, byte[] buffer) {
        Object unused = null;
        try {
            InputStream resourceAsStream;
            int read = (resourceAsStream = GameCanvas.class.getResourceAsStream(name)).read(buffer);
            resourceAsStream.close();
            return read;
        } catch (Exception ex) {
            return -1;
        }
    }


    /**
     * Strings start at 9288 in resourceData. Each byte becomes one char from 0 to 255.
     */
    static final String readString(int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (resourceData[offset + 9288 + i] & 0xFF);
        }
        return new String(chars);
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
        if (soundPlayers != null) {
            return;
        }
        soundPlayers = new Player[12];
        DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream("/s.bin"));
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
        for (int i = 0; i < trackCount; i++) {
            int size;
            byte[] track = new byte[size = readIntLE(offsets, (i + 1) * 4) - readIntLE(offsets, i * 4)];
            try {
                stream.read(track, 0, size);
            } catch (Exception ex) {}
            InputStream trackStream = new ByteArrayInputStream(track);
            try {
                trackStream.reset();
                // String literals are interned, so == matches. AMR slots stay null.
                if (getMimeType(i) != null && getMimeType(i) == "audio/midi") {
                    soundPlayers[i] = Manager.createPlayer(trackStream, getMimeType(i));
                } else {
                    soundPlayers[i] = null;
                }
            } catch (Exception ex) {
            }
            try {
                trackStream.close();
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
            InputStream trackStream;
            (trackStream = new ByteArrayInputStream(midi)).reset();
            soundPlayers[11] = Manager.createPlayer(trackStream, getMimeType(11));
            trackStream.close();
        } catch (Exception ex) {
        }
        System.gc();
    }

   public static int actualPlayer, playerVisibleHand;

	
	/**
	 * This releases every player. Afterwards playSound does nothing until soundPlayers is filled again.
	 */
	private static void stopSounds()
	{
		try
		{
			if (soundPlayers!=null)
			{
				for( int i=0; i<soundPlayers.length; i++ )
				{
					soundPlayers[i].stop();
					soundPlayers[i].close();
					soundPlayers[i]=null;
				}
				soundPlayers=null;
			}
			System.gc();
			Thread.yield();
		}
		catch( Exception e )
		{
			
		}
	}


	public static final void playSound(int index)
	{
		if (soundPlayers!=null && index >= 0 && index<soundPlayers.length && soundPlayers[index]!=null)
		{
			// These sound indexes are never played.
			switch (index) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				return;
				
			default:
				break;
			}
			
			if (!soundOn)
			{
				return;
			}
			
			try
			{				
				System.out.println("PLAYING SOUND!");
				// Only one sound plays at a time, so anything already started is stopped first.
				stopPlayers();

				soundPlayers[index].realize();
			}
			catch( Exception e )
			{
			}
			
			try
			{
				((VolumeControl)((Controllable)soundPlayers[index]).getControl("VolumeControl")).setLevel(60);

				soundPlayers[index].start();
			}
			catch( Exception e )
			{
				
			}
		}
	}

	
	private static void stopPlayers()  throws Exception 
	{
		if (soundPlayers==null)
		{
			return;
		}
		
		// This assumes soundPlayers has at least 12 entries. A shorter array throws out of this method,
		// because the index check is outside the try.
		for( int i=0; i<12; i++ )
		{
			if (soundPlayers[i]!=null)
			{
				try {
					// 400 = Player.STARTED
					if(soundPlayers[i].getState() == 400) soundPlayers[i].stop();
			    } catch (Exception ex)
			    {System.out.println("Err stop");}
			}
		}
	}

	
	/**
	 * difficultyLevel 0 selects the first value, 2 selects the third, and any other value selects the
	 * second.
	 */
	public static final int pickByDifficulty(int easyValue,int normalValue,int hardValue){
		if (difficultyLevel==0){
			return easyValue;
		}else if (difficultyLevel==2){
			return hardValue;
		}else{
			return normalValue;
		}
	}

	
	// Settles the pairing homeEntry vs awayEntry, updates both totals in columns 5-6 and logs the
	// result; for computed pairings 3, 2 or 1 means a win, draw or loss of homeEntry
	private static byte resolvePair(int homeEntry,int awayEntry){
		int strongGoals,weakGoals,goalDiff,avgStrength,stronger;
		// The highlighted entry takes its score from the played match instead of the simulation,
		// and its outcome from userOutcome.
		if (homeEntry==userSlot){
			roundFixtures[fixtureCount*4]=(byte)homeEntry;
			roundFixtures[fixtureCount*4+1]=(byte)awayEntry;
			roundFixtures[fixtureCount*4+2]=(byte)Match.home.goals;
			roundFixtures[fixtureCount*4+3]=(byte)Match.away.goals;
			fixtureCount++;
			
			goalDiff=(short)(readShortBE(standingsTable[homeEntry],5)+(Match.home.goals-Match.away.goals));
			standingsTable[homeEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[homeEntry][6]=(byte)(goalDiff&0xFF);

			goalDiff=(short)(readShortBE(standingsTable[awayEntry],5)+(Match.away.goals-Match.home.goals));
			standingsTable[awayEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[awayEntry][6]=(byte)(goalDiff&0xFF);

			return userOutcome;
		}
		// This is the mirrored case. The scores are logged swapped so that the third byte stays
		// homeEntry's score, and 4-userOutcome turns 3 into 1 and keeps 2.
		if (awayEntry==userSlot){
			roundFixtures[fixtureCount*4+1]=(byte)awayEntry;
			roundFixtures[fixtureCount*4]=(byte)homeEntry;
			roundFixtures[fixtureCount*4+3]=(byte)Match.home.goals;
			roundFixtures[fixtureCount*4+2]=(byte)Match.away.goals;
			fixtureCount++;
			
			goalDiff=readShortBE(standingsTable[homeEntry],5)+(Match.away.goals-Match.home.goals);
			standingsTable[homeEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[homeEntry][6]=(byte)(goalDiff&0xFF);

			goalDiff=readShortBE(standingsTable[awayEntry],5)+(Match.home.goals-Match.away.goals);
			standingsTable[awayEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[awayEntry][6]=(byte)(goalDiff&0xFF);

			return (byte)(4-userOutcome);
		}
		avgStrength=(standingsTable[homeEntry][0]+standingsTable[awayEntry][0])/2;
		stronger=standingsTable[homeEntry][0]>=standingsTable[awayEntry][0]?0:1;
		// The stronger side scores a tenth of its lead over the average, and at least 1. For
		// strengths 80 and 40 the average is 60, giving (80-60)/10 = 2.
		if ((strongGoals=(standingsTable[stronger==0?homeEntry:awayEntry][0]-avgStrength)/10)==0) strongGoals=1;
		// The random shift can push the score below zero, so it is clamped at 0. The weaker side
		// gets 0 to 2.
		if ((strongGoals+=randomRange(-2,2))<0) strongGoals=0;
		weakGoals=randomRange(0,2);
		// From the fourth round on, a computed tie goes to the stronger side, so computed knockout
		// pairings never end level.
		if (currentStage>2 && weakGoals==strongGoals){
			strongGoals++;
		}
		if (stronger==0){
			goalDiff=readShortBE(standingsTable[homeEntry],5)+(strongGoals-weakGoals);
			standingsTable[homeEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[homeEntry][6]=(byte)(goalDiff&0xFF);
	
			goalDiff=readShortBE(standingsTable[awayEntry],5)+(weakGoals-strongGoals);
			standingsTable[awayEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[awayEntry][6]=(byte)(goalDiff&0xFF);

			roundFixtures[fixtureCount*4]=(byte)homeEntry;
			roundFixtures[fixtureCount*4+1]=(byte)awayEntry;
			roundFixtures[fixtureCount*4+2]=(byte)strongGoals;
			roundFixtures[fixtureCount*4+3]=(byte)weakGoals;
			fixtureCount++;
			
			return strongGoals>weakGoals?(byte)3:strongGoals==weakGoals?(byte)2:(byte)1;
		}else{
			goalDiff=readShortBE(standingsTable[awayEntry],5)+(strongGoals-weakGoals);
			standingsTable[awayEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[awayEntry][6]=(byte)(goalDiff&0xFF);
	
			goalDiff=readShortBE(standingsTable[homeEntry],5)+(weakGoals-strongGoals);
			standingsTable[homeEntry][5]=(byte)((goalDiff&0xFF00)>>8);
			standingsTable[homeEntry][6]=(byte)(goalDiff&0xFF);

			roundFixtures[fixtureCount*4]=(byte)homeEntry;
			roundFixtures[fixtureCount*4+1]=(byte)awayEntry;
			roundFixtures[fixtureCount*4+2]=(byte)weakGoals;
			roundFixtures[fixtureCount*4+3]=(byte)strongGoals;
			fixtureCount++;
			
			return strongGoals>weakGoals?(byte)1:strongGoals==weakGoals?(byte)2:(byte)3;
		}
	}

	
	// Plays the current round: group pairings for the first three rounds, then the knockout rounds
	private static void playCupRound(){
		fixtureCount=0;
		for (int m=0;m<64;m++) roundFixtures[m]=-1;
		byte outcome;
		if (currentStage<3){
			// Each group is four consecutive entries. Rounds 0, 1 and 2 pair (0,1)(2,3), then
			// (0,2)(1,3), then (0,3)(1,2), so every pair meets once.
			for (int group=0;group<entrantCount/4;group++){
				outcome=resolvePair(group*4,group*4+currentStage+1);
				
				// Column 5-outcome maps 3 to column 2, 2 to column 3 and 1 to column 4. The opponent'goalDiffs
				// 1+outcome is the mirror of this.
				standingsTable[group*4][5-outcome]++;
				standingsTable[group*4+currentStage+1][1+outcome]++;
				if (outcome==3){
					standingsTable[group*4][1]+=3;
				}else if (outcome==2){
					standingsTable[group*4][1]++;
					standingsTable[group*4+currentStage+1][1]++;
				}else{
					standingsTable[group*4+currentStage+1][1]+=3;
				}

				outcome=resolvePair(group*4+(4-currentStage)/2,group*4+3-currentStage/2);
				
				standingsTable[group*4+(4-currentStage)/2][5-outcome]++;
				standingsTable[group*4+3-currentStage/2][1+outcome]++;
				if (outcome==3){
					standingsTable[group*4+(4-currentStage)/2][1]+=3;
				}else if (outcome==2){
					standingsTable[group*4+(4-currentStage)/2][1]++;
					standingsTable[group*4+3-currentStage/2][1]++;
				}else{
					standingsTable[group*4+3-currentStage/2][1]+=3;
				}
			}
			if (currentStage==2){

				for (int group=0;group<entrantCount/4;group++){
				byte[] points=new byte[]{standingsTable[group*4][1],standingsTable[group*4+1][1],standingsTable[group*4+2][1],standingsTable[group*4+3][1]};
				short[] goalDiffs=new short[]{readShortBE(standingsTable[group*4],5),readShortBE(standingsTable[group*4+1],5),readShortBE(standingsTable[group*4+2],5),readShortBE(standingsTable[group*4+3],5)};
				byte[] order=new byte[]{0,1,2,3};
				
				// Sort the group by points, then by the total in columns 5-6
				for (byte i=0;i<4;i++) for (byte j=(byte)(i+1);j<4;j++){
					if (points[i]<points[j] || (points[i]==points[j] && goalDiffs[i]<goalDiffs[j])){
						short swap=points[i];
						points[i]=points[j];
						points[j]=(byte)swap;
						swap=order[i];
						order[i]=order[j];
						order[j]=(byte)swap;
						swap=goalDiffs[i];
						goalDiffs[i]=goalDiffs[j];
						goalDiffs[j]=swap;
					}
				}
				
				// A highlighted entry tied exactly with second place on points and total is moved
				// up to second.
				if (group*4<=userSlot && userSlot<=group*4+3){
					if (order[3]+group*4==userSlot){
						if (points[3]==points[1] && goalDiffs[3]==goalDiffs[1]){
							byte temp=order[3];
							order[3]=order[1];
							order[1]=(byte)temp;
						}
					}else if (order[2]+group*4==userSlot){
						if (points[2]==points[1] && goalDiffs[2]==goalDiffs[1]){
							byte temp=order[2];
							order[2]=order[1];
							order[1]=(byte)temp;
						}
					}
					// userEliminated ends false when the highlighted entry is in the top two, and true
					// otherwise.
					if (order[0]+group*4==userSlot || order[1]+group*4==userSlot){
						userEliminated=false;
					}else{
						userEliminated=true;
					}
				}
				
				bracketSlots[shortFormat%2*16+group*2]=(byte)(group*4+order[0]);
				bracketSlots[shortFormat%2*16+group*2+1]=(byte)(group*4+order[1]);
				}
				// This turns the qualifiers into knockout pairings. With entrantCount 32 it swaps
				// slots 1 and 8, 3 and 10, 5 and 12, and 7 and 14.
				for (int i=0;i<entrantCount/8;i++){
					byte temp=bracketSlots[shortFormat%2*16+i*2+1];
					bracketSlots[shortFormat%2*16+i*2+1]=bracketSlots[shortFormat%2*16+i*2+entrantCount/4];
					bracketSlots[shortFormat%2*16+i*2+entrantCount/4]=temp;
				}
			}
			
		}else if (currentStage<7){
			userEliminated=true;
			// Round currentStage-3 holds 2^(6-currentStage) pairings, from 8 at currentStage 3 down to 1 at
			// currentStage 6. Winners go into the next roundOffsets block.
			for (int pair=0;pair<power(2,6-currentStage);pair++){
				// Only a result of 3 advances the first entry; a 2 or a 1 advances the second.
				if (resolvePair(bracketSlots[roundOffsets[currentStage-3]+pair*2],bracketSlots[roundOffsets[currentStage-3]+pair*2+1])==3){
					bracketSlots[roundOffsets[currentStage-2]+pair]=bracketSlots[roundOffsets[currentStage-3]+pair*2];
					if (bracketSlots[roundOffsets[currentStage-3]+pair*2]==matchTeams[0]){
						userEliminated=false;
					}
				}else{
					bracketSlots[roundOffsets[currentStage-2]+pair]=bracketSlots[roundOffsets[currentStage-3]+pair*2+1];
					if (bracketSlots[roundOffsets[currentStage-3]+pair*2+1]==matchTeams[0]){
						userEliminated=false;
					}
				}
			}
		}
	}

	
	// Lists the pairings of the current round and finds the opponent of matchTeams[0]
	private static void listCupFixtures(){
		fixtureCount=0;
		for (int m=0;m<64;m++) roundFixtures[m]=-1;

		if (currentStage<3){
			for (int group=0;group<entrantCount>>2;group++){
				roundFixtures[fixtureCount*4]=(byte)(group*4);
				roundFixtures[fixtureCount*4+1]=(byte)(group*4+currentStage+1);
				fixtureCount++;
				roundFixtures[fixtureCount*4]=(byte)(group*4+(4-currentStage)/2);
				roundFixtures[fixtureCount*4+1]=(byte)(group*4+3-currentStage/2);
				fixtureCount++;
			}
			// matchTeams[1] keeps its old value if matchTeams[0] is in no pairing.
			for (int pair=0;pair<entrantCount>>1;pair++){
				if (roundFixtures[pair<<2]==matchTeams[0]){
					matchTeams[1]=roundFixtures[(pair<<2)+1];
					return;
				}
				if (roundFixtures[(pair<<2)+1]==matchTeams[0]){
					matchTeams[1]=roundFixtures[pair<<2];
					return;
				}
			}
		}else if (currentStage<7){
			for (int pair=0;pair<power(2,6-currentStage);pair++){
				roundFixtures[fixtureCount*4]=bracketSlots[roundOffsets[currentStage-3]+pair*2];
				roundFixtures[fixtureCount*4+1]=bracketSlots[roundOffsets[currentStage-3]+pair*2+1];
				if (roundFixtures[fixtureCount*4]==matchTeams[0]){
					matchTeams[1]=roundFixtures[fixtureCount*4+1];
				}else if (roundFixtures[fixtureCount*4+1]==matchTeams[0]){
					matchTeams[1]=roundFixtures[fixtureCount*4];
				}
				fixtureCount++;
			}
		}
	}

	
	/**
	 * This only handles non-negative exponents; zero or a negative exponent gives 1.
	 */
	private static int power(int base,int power){
		int m,s=1;
		for (m=0;m<power;m++){
			s*=base;
		}
		return s;
	}

	
	private static void resetCup(){
		// This goes back to the first group round and sets bracketSlots slots to -1 (empty). entrantIds is
		// left as it is.
		currentStage=0;
		for (int i=0;i<standingsTable.length;i++){
			for (int col=0;col<7;col++){
				standingsTable[i][col]=0;
			}
			bracketSlots[i]=-1;
		}
	}

	
	private static void placeUserTeam(byte userTeam,boolean exclude){
		int fin2,fin=0;
		if (exclude){
			do{
				fin=randomRange(0,entrantCount-1);
			}while (entrantIds[fin]<32 && entrantIds[fin]%4==0);
		}else{
			fin=randomRange(0,entrantCount-1);
		}
		entrantIds[fin]=userTeam;
		standingsTable[fin][0]=resourceData[entrantIds[fin]];
		fin2=fin;

		// The placed slot becomes the highlighted entry used by resolvePair and by the tables.
		matchTeams[0]=fin;
		userSlot=fin2;
	}


	// Fills the deck for the current mode, then copies it to entrantIds or draws count distinct entries from it
	private static void pickEntrants(boolean randomDraw,int count){
		int poolSize=16;
		if (tournamentType==1){
			if (qualifierMode){
				if (qualifierStage==0){
					for (int i=0;i<16;i++){
						teamPool[i]=(byte)(i+32);
					}
				}else{
					poolSize=32;
					for (int i=0;i<32;i++){
						teamPool[i]=(byte)i;
					}
				}
			}else if (cupIndex!=2 && cupIndex!=3){
				poolSize=32;
				for (int i=0;i<32;i++){
					teamPool[i]=(byte)i;
				}
				// Ids 32-55 join only when isTeamLocked reports them taken. teamPool has room for all
				// 56.
				for (int i=32;i<56;i++){
					if (!isTeamLocked(i)){
						teamPool[poolSize]=(byte)i;
						poolSize++;
					}
				}
			}else{
				for (int i=0;i<16;i++){
					teamPool[i]=(byte)(i+56);
				}
			}
		}else if (tournamentType==2){
			if (shortFormat==0){
				poolSize=32;
				for (int i=0;i<32;i++){
					teamPool[i]=(byte)i;
				}
				for (int i=32;i<56;i++){
					if (!isTeamLocked(i)){
						teamPool[poolSize]=(byte)i;
						poolSize++;
					}
				}
			}else if (shortFormat==1){
				for (int i=0;i<16;i++){
					teamPool[i]=(byte)(i+56);
				}
			}
		}
		if (!randomDraw){
			for (int i=0;i<32;i++){
				entrantIds[i]=teamPool[i];
			}
		}else{
			for (int i=0;i<entrantIds.length;i++){
				entrantIds[i]=-1;
			}
			int placed=0;
			// count must not exceed poolSize, or the search below never finishes.
			while (placed<count){
				int pick=randomRange(0,poolSize-1);
				while (true){
					boolean taken=false;
					for (int k=0;k<placed;k++){
						if (entrantIds[k]==teamPool[pick]){
							taken=true;
							break;
						}
					}
					if (!taken){
						entrantIds[placed]=teamPool[pick];
						placed++;
						break;
					}
					// On a duplicate, the search steps on from the random pick instead of drawing
					// again.
					pick++;
					pick=wrapIndex(pick,poolSize);
				}
			}
		}
		fillStrengths();
	}


	// Draws the standings table of one group (tournamentType 1) or of all entries
	private static void drawStandings(){
		byte[] pos;

		// In tournamentType 1, selectedRow is the group index. Otherwise it is the first of four redrawPauseMenu
		// rows out of all entries.
		int rows=tournamentType==1?4:entrantCount;
		pos=new byte[rows];
		for (byte k=0;k<rows;k++) pos[k]=k;
		int goalDiff;
		
		byte[] points=new byte[rows];
		short[] goalDiffs=new short[rows];

		if (tournamentType==1){
			for (int j=0;j<4;j++){
				points[j]=standingsTable[selectedRow*4+j][1];
				goalDiffs[j]=readShortBE(standingsTable[selectedRow*4+j],5);
			}
		}else{
			for (int j=0;j<rows;j++){
				points[j]=standingsTable[j][1];
				goalDiffs[j]=readShortBE(standingsTable[j],5);
			}
		}
		for (int i=0;i<rows;i++) for (int j=i+1;j<rows;j++){
			if (points[i]<points[j] || (points[i]==points[j] && goalDiffs[i]<goalDiffs[j])){
				short swap=points[i];
				points[i]=points[j];
				points[j]=(byte)swap;
				swap=pos[i];
				pos[i]=pos[j];
				pos[j]=(byte)swap;
				swap=goalDiffs[i];
				goalDiffs[i]=goalDiffs[j];
				goalDiffs[j]=swap;
			}
		}
		
		if (tournamentType==1){
			drawBand(48,26);
			drawText(graphics,new StringBuffer().append(labels[90]).append(" ").append((char)('A'+selectedRow)).toString(),160,56,1,1,0);
			drawMarkerPair(159,55,48,1);
		}else{
			drawMarkerPair(160,141,43,0);
		}
		graphics.setClip(0,0,320,240);
		drawButton(57,103,206,82,10986151,1);
		graphics.setColor(0);
		for (int k=0;k<6;k++){
			if (k%2==0){
				graphics.setColor(8355711);
				graphics.fillRect(95+k*28,111,28,74);
			}
		}
		drawPanel(graphics,57,103,207,20);
		for (int k=0;k<6;k++){
			drawText(graphics,labels[84+k],95+k*28+15,108,1,1,2);
		}
		// On the first tick the view scrolls to the highlighted entry, clamped so four rows stay
		// filled. This needs at least 4 rows.
		if (tournamentType==2 && screenFrames==1){
			for (byte j=0;j<rows;j++){
				if (userSlot==pos[j]){
					selectedRow=j;
					break;
				}
			}
			if (selectedRow>rows-4) selectedRow=rows-4;
		}
		
		for (int i=0;i<4;i++){
			if (tournamentType==1){
				// The highlighted entry blinks: it is hidden for 5 ticks out of every 10.
				if (selectedRow*4+pos[i]!=userSlot || screenFrames%10<5){
					drawTeamIcon(graphics,entrantIds[selectedRow*4+pos[i]],70,128+i*14);
					drawIconBorder(graphics,entrantIds[selectedRow*4+pos[i]],70,128+i*14);
				}
				drawText(graphics,new StringBuffer().append("").append(i+1).toString(),109,128+i*14,1,1,2);
				for (int j=1;j<5;j++){
					drawText(graphics,new StringBuffer().append("").append(standingsTable[selectedRow*4+pos[i]][j]).toString(),94+j*28+15,128+i*14,1,1,2);
				}
				goalDiff=readShortBE(standingsTable[selectedRow*4+pos[i]],5);
				drawText(graphics,new StringBuffer().append("").append(goalDiff).toString(),249,128+i*14,1,1,2);
			}else{
				if (pos[selectedRow+i]!=userSlot || screenFrames%10<5){
					drawTeamIcon(graphics,entrantIds[pos[i+selectedRow]],70,128+i*14);
					drawIconBorder(graphics,entrantIds[pos[i+selectedRow]],70,128+i*14);
				}
				drawText(graphics,new StringBuffer().append("").append(selectedRow+i+1).toString(),109,128+i*14,1,1,2);
				for (int j=1;j<5;j++){
					drawText(graphics,new StringBuffer().append("").append(standingsTable[pos[i+selectedRow]][j]).toString(),94+j*28+15,128+i*14,1,1,2);
				}
				goalDiff=readShortBE(standingsTable[pos[i+selectedRow]],5);
				drawText(graphics,new StringBuffer().append("").append(goalDiff).toString(),249,128+i*14,1,1,2);
			}
		}
	}



    private static void drawBracket() {
        drawBand(68, 140);
        int variant = shortFormat % 2;
        // Variant 0 lists 8 entries a side from bracketSlots 0..15, 16 px apart from y 78. Variant 1
        // lists 4 a side from bracketSlots 16..23, 32 px apart from y 86.
        for (int slot = 0; slot < 8 / (1 + variant); slot++) {

            // Left

            final int y = 70 + 8 * (1 + variant) + slot * (16 + variant * 16);
            int x = 55 + variant * 10;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x555555);
            graphics.fillRect(x - 1, y - 1, 31, 12);
            drawText(graphics, teamCodes[entrantIds[bracketSlots[variant * 16 + slot]]], x - 11, y + 1, 1, 0, 0);
            // The entry equal to matchTeams[0] blinks, drawn for 5 ticks of every 10.
            if (bracketSlots[variant * 16 + slot] != matchTeams[0]
                    || screenFrames % 10 < 5) {
                drawTeamIcon(graphics, entrantIds[bracketSlots[variant * 16 + slot]], x + 16, y);
                drawIconBorder(graphics, entrantIds[bracketSlots[variant * 16 + slot]], x + 16, y);
            }

            // Right

            int rightX = 271 - variant * 10;

            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x555555);
            graphics.fillRect(rightX - 30, y - 1, 31, 12);
            drawText(graphics, teamCodes[entrantIds[bracketSlots[variant * 16 + slot + 8 / (1 + variant)]]], rightX - 10, y + 1, 1,
                    0, 0);
            if (bracketSlots[variant * 16 + slot + 8 / (1 + variant)] != matchTeams[0]
                    || screenFrames % 10 < 5) {
                drawTeamIcon(graphics, entrantIds[bracketSlots[variant * 16 + slot + 8 / (1 + variant)]], rightX - 30, y);
                drawIconBorder(graphics, entrantIds[bracketSlots[variant * 16 + slot + 8 / (1 + variant)]], rightX - 30, y);
            }
        }

        // Grid

        graphics.setClip(0, 0, 320, 240);
        for (int level = 4; level > 0; level--) { // Levels
            // With shortFormat 1 there is no first round, matching the 4-per-side list.
            if (shortFormat == 1 && level == 4)
                continue;

            // 2 << level - 1 parses as 2 << (level - 1), so a level has 2^level stubs: 16, 8, 4
            // and 2 for levels 4 to 1.
            for (int k = 0; k < (2 << level - 1); k++) {
                final int sign = (k % 4 > 1 ? -1 : 1);
                final int side = k % 2;
                final int dir = side * 2 - 1;

                // A stub lights once currentStage passes 6 - level: after 3 rounds for level 4, after
                // 6 for level 1. bracketSlots holds the bracket by round at 0..15, 16..23, 24..27 and
                // 28..29. This stub's entry sits at 0, 16 or 24, plus side times half that round's
                // size, plus k / 2.
                if (currentStage > 6 - level) {
                    if (level == 1) {
                        if (bracketSlots[28 + side] == matchTeams[0])
                            graphics.setColor(0xFF3000);
                        else
                            graphics.setColor(0xFFFF00);
                    } else if (bracketSlots[(4 - level) * (10 - 2 * (4 - level)) * 2
                            + side * powersOfTwo[level - 1] + k / 2] == matchTeams[0])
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
                if (bracketSlots[16 + (4 - level) * (10 - 2 * (4 - level)) + side * powersOfTwo[level - 2]
                        + (k / 2) / 2] == bracketSlots[
                        (4 - level) * (10 - 2 * (4 - level)) * 2 + side * powersOfTwo[level - 1] + k
                                / 2]
                        && currentStage > 6 - level + 1) {
                    if (bracketSlots[16 + (4 - level) * (10 - 2 * (4 - level))
                            + side * powersOfTwo[level - 2] + (k / 2) / 2] == matchTeams[0])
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

        int col = qualifierMode ? 4 : cupIndex;

        // The clip shows one 20-px frame of trophyImage, and shifting by col * 20 picks it. For
        // example, col 2 draws the image from x 115.
        graphics.setClip(155, 87, 20, 22);
        graphics.drawImage(trophyImage, 155 - col * 20, 87, 0);
    }


    private static void syncLockRecord(boolean save) {
        try {
            // This uses one byte per bit of the 24-bit lockedTeamBits. 16777215 is 2^24 - 1, so all 24
            // bits start set.
            byte[] bits = new byte[24];
            recordStore = RecordStore.openRecordStore("lockinfo", true);

            if (save) {
                for (int bit = 0; bit < bits.length; bit++)
                    if ((lockedTeamBits & 1 << bit) != 0)
                        bits[bit] = 1;
                    else
                        bits[bit] = 0;
                // Record id 1 is the id of the first record added to a new store.
                recordStore.setRecord(1, bits, 0, bits.length);
            } else if (recordStore.getNumRecords() > 0) {
                // The read comes before lockedTeamBits is cleared, so a failed read keeps the old mask.
                recordStore.getRecord(1, bits, 0);
                lockedTeamBits = 0;
                for (int bit = 0; bit < bits.length; bit++)
                    if (bits[bit] == 1)
                        lockedTeamBits |= 1 << bit;
            } else {
                // With no record yet, the current mask becomes the first record.
                for (int bit = 0; bit < bits.length; bit++)
                    if ((lockedTeamBits & 1 << bit) != 0)
                        bits[bit] = 1;
                    else
                        bits[bit] = 0;
                recordStore.addRecord(bits, 0, bits.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }


    private static boolean isTeamLocked(int slot) {
        // Only slots 32..55 map to bits, with slot 40 testing bit 8. Any other slot gives false.
        if (slot >= 32 && slot < 56 && (lockedTeamBits & 1 << slot - 32) != 0)
            return true;
        return false;
    }


    /**
     * The layout is: 0 currentStage, 1 userSlot, 2 entrantCount, 3..226 standingsTable as 32 rows of 7,
     * 227..258 bracketSlots, 259..322 roundFixtures, 323 durationIndex, 324 difficultyLevel, 325..356 entrantIds, 357
     * userEliminated, 358 userOutcome. From 359 come the fixtureRounds bytes for tournamentType 2, and at 359
     * and 360 the two qualifierMode bytes. Every value is narrowed to a byte and must fit -128..127.
     */
    private static void packSaveState() {
        recordData[0] = (byte) currentStage;
        recordData[1] = (byte) userSlot;
        recordData[2] = (byte) entrantCount;
        for (int i = 0; i < 32; i++)
            System.arraycopy(standingsTable[i], 0, recordData, 3 + i * 7, 7);
        System.arraycopy(bracketSlots, 0, recordData, 227, 32);
        System.arraycopy(roundFixtures, 0, recordData, 259, 64);
        recordData[323] = (byte) durationIndex;
        recordData[324] = (byte) difficultyLevel;
        for (int i = 0; i < 32; i++)
            recordData[325 + i] = entrantIds[i];
        if (userEliminated)
            recordData[357] = 1;
        else
            recordData[357] = 0;
        recordData[358] = userOutcome;
        if (tournamentType == 2) {
            for (int i = 0; i < entrantCount; i++)
                System.arraycopy(fixtureRounds[i], 0, recordData, 359 + i * entrantCount,
                        entrantCount);
        }
        if (qualifierMode) {
            recordData[359] = (byte) qualifierStage;
            recordData[360] = (byte) groupDraw;
        }
    }


    private static void unpackSaveState() {
        currentStage = recordData[0];
        // matchTeams[0] is restored together with userSlot.
        matchTeams[0] = userSlot = recordData[1];
        entrantCount = recordData[2];
        for (int i = 0; i < 32; i++)
            System.arraycopy(recordData, 3 + i * 7, standingsTable[i], 0, 7);
        System.arraycopy(recordData, 227, bracketSlots, 0, 32);
        System.arraycopy(recordData, 259, roundFixtures, 0, 64);
        durationIndex = recordData[323];
        // durationIndex indexes durationOptions, so it must be 0..4. Level 1 gives 5 * 60 * 1000 =
        // 300000 ms. An index outside that range throws here, and the catch in persistState ends
        // the load with earlier fields already replaced.
        matchLengthMs = durationOptions[durationIndex] * 60 * 1000;
        difficultyLevel = recordData[324];
        for (int i = 0; i < 32; i++)
            entrantIds[i] = recordData[325 + i];
        userEliminated = (recordData[357] == 1);
        userOutcome = recordData[358];
        if (tournamentType == 2) {
            // entrantCount was just read, so the arrays are reallocated before the copy.
            allocateLeague();
            for (int i = 0; i < entrantCount; i++)
                System.arraycopy(recordData, 359 + i * entrantCount, fixtureRounds[i], 0,
                        entrantCount);
        }
        if (qualifierMode) {
            qualifierStage = recordData[359];
            groupDraw = recordData[360];
        }
    }


    private static void persistState(boolean save, String name) {
        try {
            // Buffer sizes: 359 bytes stop at userOutcome for tournamentType 1. 1383 = 359 + 32 * 32
            // leaves room for a 32 x 32 table. qualifierMode uses its own store and 361 bytes.
            if (qualifierMode)
                name = "go2006_sav";
            else if (tournamentType == 1) {
                recordData = new byte[359];
            } else
                recordData = new byte[1359 + 24];
            if (qualifierMode)
                recordData = new byte[361];
            recordStore = RecordStore.openRecordStore(name, true);
            if (save) {
                packSaveState();
                recordStore.setRecord(1, recordData, 0, recordData.length);
            } else if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, recordData, 0);
                unpackSaveState();
            } else {
                // On a first load, the current state is written instead of read.
                packSaveState();
                recordStore.addRecord(recordData, 0, recordData.length);
            }
            recordStore.closeRecordStore();
            // recordData exists only inside this call, so pack and unpack depend on it.
            recordData = null;
        } catch (Exception ex) {
        }
    }


    private static void allocateLeague() {
        fixtureRounds = new byte[entrantCount][entrantCount];
        rankOrder = new byte[entrantCount];
    }


    private static void clearStats() {
        currentStage = 0;
        for (int i = 0; i < entrantCount; i++)
            for (int j = 0; j < 7; j++)
                standingsTable[i][j] = 0;
    }


    private static void initOrder() {
        for (int i = 0; i < entrantCount; i++)
            entrantIds[i] = (byte) i;
    }


    // Fills fixtureRounds[row][col] with the round in which row meets col, avoiding clashes within a column.
    private static void buildSchedule() {
        for (int row = 0; row < entrantCount; row++)
            for (int col = 0; col < entrantCount; col++)
                fixtureRounds[row][col] = 0;

        // Row 0 meets each col in round col, so rounds run 1..entrantCount-1. Only cells with col >
        // row are ever filled; the diagonal and lower half stay 0.
        for (byte start = 1; start < entrantCount; start++)
            fixtureRounds[0][start] = start;

        for (byte start = 1; start < entrantCount - 1; start++) {
            for (int col = start + 1; col < entrantCount; col++) {
                // This starts from the round the row above used for this col, plus one. It wraps
                // back into 1..entrantCount-1 and bumps while an earlier row already meets start in
                // that round. With entrantCount 4 the rounds are 1: 0-1 and 2-3, 2: 0-2 and 1-3, 3:
                // 0-3 and 1-2.
                byte value = (byte) (fixtureRounds[start - 1][col] + 1);
                int done = 0;
                while (done == 0) {
                    // The wrap is only checked at the top of the loop, so a value bumped to
                    // entrantCount by a clash returns to 1 on the next pass.
                    if (value > entrantCount - 1)
                        value -= entrantCount - 1;
                    int clash = 0;
                    for (int k = 0; k < start; k++) {
                        if (fixtureRounds[k][start] == value) {
                            clash = 1;
                            value++;
                            break;
                        }
                    }
                    if (clash == 0)
                        done = 1;
                }
                fixtureRounds[start][col] = value;
            }
        }
    }


    private static void listLeagueFixtures() {
        // Only the first entrantCount * 2 bytes are reset. Each match uses 4 bytes, row then col, so
        // entrantCount / 2 matches end at byte 2 * entrantCount - 3.
        for (int i = 0; i < entrantCount * 2; i++)
            roundFixtures[i] = -1;

        int found = 0;
        for (byte row = 0; row < entrantCount; row++) {
            for (byte col = 0; col < entrantCount; col++) {
                // With currentStage 0 every cell on the diagonal and lower half would match, not just
                // one round.
                if (fixtureRounds[row][col] == currentStage) {
                    roundFixtures[4 * found] = row;
                    roundFixtures[4 * found + 1] = col;
                    // matchTeams[1] becomes the opponent of matchTeams[0] this round.
                    if (roundFixtures[found * 4] == matchTeams[0])
                        matchTeams[1] = roundFixtures[found * 4 + 1];
                    else if (roundFixtures[found * 4 + 1] == matchTeams[0])
                        matchTeams[1] = roundFixtures[found * 4];
                    found++;
                }
            }
        }

        loadTeam(1, entrantIds[matchTeams[1]], 0);
    }


    private static void playLeagueRound() {
        fixtureCount = 0;
        for (int row = 0; row < entrantCount; row++) {
            for (int col = 0; col < entrantCount; col++) {
                if (fixtureRounds[row][col] != currentStage)
                    continue;
                byte resolved = resolvePair(row, col);
                // resolved 3 gives row the win and 2 a draw for both; any other value gives col
                // the win. Column 1 collects points, 3 per win and 1 per draw. With resolved 3,
                // row's column 2 and col's column 4 rise; with 1, the reverse.
                standingsTable[row][5 - resolved]++;
                standingsTable[col][1 + resolved]++;

                if (resolved == 3)
                    standingsTable[row][1] += 3;
                else if (resolved == 2) {
                    standingsTable[row][1]++;
                    standingsTable[col][1]++;
                } else
                    standingsTable[col][1] += 3;
            }
        }
        fixtureCount = fixtureCount;
    }


    /**
     * Sorts by points in column 1, highest first, breaking ties by the higher big-endian short
     * from bytes 5 and 6. Points are signed bytes, so a total above 127 wraps negative and sorts
     * last.
     */
    private static void rankTeams() {
        byte[] scores = new byte[entrantCount];
        short[] keys = new short[entrantCount];

        for (int i = 0; i < entrantCount; i++) {
            rankOrder[i] = (byte) i;
            scores[i] = standingsTable[i][1];
            keys[i] = readShortBE(standingsTable[i], 5);
        }

        for (int i = 0; i < entrantCount; i++) {
            for (int j = i + 1; j < entrantCount; j++) {
                if (scores[i] < scores[j]
                        || (scores[i] == scores[j] && keys[i] < keys[j])) {
                    byte swapScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = swapScore;
                    byte swapRank = rankOrder[i];
                    rankOrder[i] = rankOrder[j];
                    rankOrder[j] = swapRank;
                    short swapKey = keys[i];
                    keys[i] = keys[j];
                    keys[j] = swapKey;
                }
            }
        }

        // userRank becomes the 0-based place of matchTeams[0].
        for (int i = 0; i < entrantCount; i++)
            if (rankOrder[i] == matchTeams[0])
                userRank = i;
    }


    /**
     * The 236-byte record holds 0..215 teamResults, 216 lastTrophy, 217..230 trophyRecords as 7 pairs and
     * 231 matchesPlayed. Bytes 232..235 hold helper, defaultDifficultyLevel, defaultDurationIndex and sound.
     */
    private static void packGameData() {
        // settingsReturnScreen 120 keeps the progress bytes already in gameSaveData and refreshes only the
        // settings.
        if (settingsReturnScreen != 120) {
            for (int i = 0; i < 216; i++)
                gameSaveData[i] = teamResults[i];
            gameSaveData[216] = (byte) lastTrophy;
            System.arraycopy(trophyRecords, 0, gameSaveData, 217, 7 * 2);
            gameSaveData[231] = (byte) matchesPlayed;
        }

        gameSaveData[232] = (byte) (hintsEnabled ? 1 : 0);
        gameSaveData[233] = (byte) defaultDifficultyLevel;
        gameSaveData[234] = (byte) defaultDurationIndex;
        gameSaveData[235] = (byte) (moreGamesVisited ? 1 : 0);
    }


    private static void unpackGameData() {
        for (int i = 0; i < 216; i++)
            teamResults[i] = gameSaveData[i];
        lastTrophy = gameSaveData[216];
        System.arraycopy(gameSaveData, 217, trophyRecords, 0, 7 * 2);
        matchesPlayed = gameSaveData[231];
        hintsEnabled = (gameSaveData[232] == 1);
        defaultDifficultyLevel = gameSaveData[233];
        defaultDurationIndex = gameSaveData[234];
        moreGamesVisited = (gameSaveData[235] == 1);
    }


    private static void persistGame(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packGameData();
                recordStore.setRecord(1, gameSaveData, 0, gameSaveData.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                // On a new store, the first load writes the current values as record 1.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, gameSaveData, 0);
                    unpackGameData();
                } else {
                    packGameData();
                    recordStore.addRecord(gameSaveData, 0, gameSaveData.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }


    private static void awardTrophy() {
        // trophyRecords has 7 pairs, so index must be 0..6. qualifierMode uses 4, tournamentType 1 uses cupIndex,
        // and the rest use 5 or 6 by shortFormat.
        int index = qualifierMode ? 4 : (tournamentType == 1 ? cupIndex : 5 + shortFormat);
        // Each pair is a set flag plus the entrantIds entry of matchTeams[0], and it is saved at once.
        trophyRecords[index * 2] = 1;
        trophyRecords[index * 2 + 1] = entrantIds[matchTeams[0]];
        lastTrophy = index;

        persistGame(true);
    }


    // A four-key sequence turns cheat mode on.
    private static void updateCheatCode() {
        if (!cheatOn) {
            // Progress resets when screenFrames is 1. A matching key advances one step; any other key
            // starts over.
            if (screenFrames == 1)
                cheatCodeStep = 0;

            if ((cheatCodeStep == 0 && isKeyPressed(1024))
                    || (cheatCodeStep == 1 && isKeyPressed(64))
                    || (cheatCodeStep == 2 && isKeyPressed(128))
                    || (cheatCodeStep == 3 && isKeyPressed(32))) {
                cheatCodeStep++;
            } else if (isAnyKeyPressed())
                cheatCodeStep = 0;

            if (cheatCodeStep == 4)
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
        // The menu runs only with Match.drillLevel 0 and gameMode not 2, and key 2048 toggles it.
        if (Match.drillLevel != 0)
            return;
        if (gameMode == 2)
            return;

        if (isKeyPressed(2048))
            debugMenuOn = !debugMenuOn;

        if (debugMenuOn) {
            fillScreen(0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("*: back", 0, 0, 0);
            graphics.drawString("1: power cut", 0, 15, 0);
            graphics.drawString("2: forza milan", 0, 15 * 2, 0);
            graphics.drawString("3: qiao inter", 0, 15 * 3, 0);

            // Each action closes the menu and returns, so it fires once.
            if (isKeyPressed(128)) {
                matchPhase = 4;
                nextPhase();
                debugMenuOn = false;
                return;
            } else if (isKeyPressed(1)) {
                Match.enterState(103, 1, 0, 0xF00);
                Match.teams[0].goals++;
                drawScoreBoard();
                recordGoal(0);
                Match.subState = 2;
                Match.phaseChanged = true;
                debugMenuOn = false;
                return;
            } else if (isKeyPressed(2)) {
                Match.enterState(1, 0, 0, 0xF00);
                Match.teams[1].goals++;
                drawScoreBoard();
                recordGoal(1);
                Match.subState = 2;
                Match.phaseChanged = true;
                debugMenuOn = false;
                return;
            }
        }
    }


    // A four-key sequence clears every lock bit and saves it.
    private static void updateTeamUnlock() {
        if (!allUnlocked) {
            if (screenFrames == 1)
                unlockCodeStep = 0;

            if ((unlockCodeStep == 0 && isKeyPressed(1024))
                    || (unlockCodeStep == 1 && isKeyPressed(128))
                    || (unlockCodeStep == 2 && isKeyPressed(2))
                    || (unlockCodeStep == 3 && isKeyPressed(1024))) {
                unlockCodeStep++;
            } else if (isAnyKeyPressed())
                unlockCodeStep = 0;

            if (unlockCodeStep == 4) {
                allUnlocked = true;
                // Clearing lockedTeamBits clears all 24 bits, so isTeamLocked is false for every slot.
                // The mask is written at once so it survives a restart.
                lockedTeamBits = 0;
                syncLockRecord(true);
            }
        }

        if (allUnlocked) {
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
        resumeTune = true;
        hidden = true;
        redrawPauseMenu = true;
        heldKeys = 0;
        if (screenState == 4) {
            setState(2);
            setScreen(3);
            inMatchMenu = true;
        } else if (screenState == 2 && screenId == 50)
            setScreen(52);
        // stopPlayers may throw, and hiding must not fail on that.
        try {
            stopPlayers();
        } catch (Exception ex) {
        }
    }


    protected final void showNotify() {
        // Sounds reload only if soundPlayers was released.
        if (soundPlayers == null)
            loadSounds();
        hidden = false;
        redrawPauseMenu = true;
        dirty = true;
        // Returning in state 5 after the first run sets repaintLoading.
        if (screenState == 5 && !firstRun)
            repaintLoading = true;
        if (screenState == 2 && (screenId == 124 || screenId == 53) && selectedRow == 0
                || screenState == 9)
            selectedRow = 1;
    }




   private static void drawScreen() {
      // The logo is skipped in the outro states 101 to 103, in state 9, in state 1 with subState
      // 0, and in mode 6.
      if (Match.state != 101
              && Match.state != 102
              && Match.state != 103
              && Match.state != 9
              && (Match.state != 1 || Match.subState != 0)
              && gameMode != 6) {

         drawIcon();
      }

      drawChargeMeter();

      if (gameMode == 6) {
         // Mode 6 blanks a 19-pixel strip at the bottom of the screen. It picks one of two labels
         // by whether mainMenuRow is below 2.
         graphics.setColor(0);
         graphics.fillRect(0, 221, 320, 19);
         drawText(graphics, labels[mainMenuRow < 2 ? 45 : 46], 8, 224, 1, 0, 0);

         drawText(graphics, labels[145], 312, 224, 1, 2, 0);

      }

      if (gameMode != 2 && gameMode != 6) {
         // showHud is cleared before the switch. Only state 9 at stateTimer 1 and unlisted states
         // set it again, and that decides whether the panel and helper are drawn below.
         showHud = false;
         switch (Match.state) {
            case 1:
               updateSpawn();
               if (Match.subState <= 2) {
                  graphics.setClip(0, 0, 320, 240);
                  updateParticles();
                  graphics.drawImage(scoreBoardImage, 208, 2, 0);
               }

               if (Match.stateTimer > 100) {
                  break;
               }

               drawBanner();
               break;
            case 2:
               if (Match.subState != 3) {
                  break;
               }

               drawScoreBar();
               break;
            case 3:
               if (Match.subState == 3) {
                  drawSubstitutionPanel(labels[136], statPossessionTicks);
               }

               if (Match.stateTimer > 250) {
                  break;
               }

               drawCaption(labels[99]);
               break;
            case 4:
               if (Match.subState == 3) {
                  drawSubstitutionPanel(labels[129] + ' ' + labels[130], statShots);
               }

               if (Match.stateTimer > 250) {
                  break;
               }

               drawCaption(labels[96]);
               break;
            case 5:
               if (Match.subState == 3) {
                  drawSubstitutionPanel(labels[97], statShotsOnTarget);
               }

               if (Match.stateTimer > 250) {
                  break;
               }

               drawCaption(labels[97]);
               break;
            case 6:
               if (Match.subState == 3) {
                  drawSubstitutionPanel(labels[98], statCorners);
               }

               if (Match.stateTimer > 250) {
                  break;
               }

               drawCaption(labels[101]);
               break;
            case 7:
               if (Match.subState == 3) {
                  drawSubstitutionPanel(labels[98], statCorners);
               }

               if (Match.stateTimer > 250) {
                  break;
               }

               drawCaption(labels[102]);
               break;
            case 8:
               if (Match.subState == 3 && Match.userKeeping == 1) {
                  Entity home = Match.home.players[0];
                  if (Match.penaltySide == -1) {
                     // projectScreen writes screenX and screenY. When the second call runs
                     // it overwrites the first, so the marker sits at the +1280 point.
                     projectScreen(home.worldX - 1280, home.worldY - 7680, 0);
                     if (matchPhase != 99 && !Match.penaltyTaker.body.flipped) {
                        projectScreen(home.worldX + 1280, home.worldY - 7680, 0);
                     }

                     Entity.marker.x = screenX;
                     Entity.marker.y = screenY;
                     // The animation is set only when it differs, so the marker keeps advancing
                     // across frames instead of restarting.
                     if (Entity.marker.animId != 27) {
                        Entity.marker.setAnimation(27, true);
                     }

                     Entity.marker.draw(graphics, cameraX, cameraY);
                     Entity.marker.animate();
                  } else if (Match.penaltySide == 1) {
                     projectScreen(home.worldX - 1280, home.worldY + 5888, 0);
                     if (matchPhase != 99 && !Match.penaltyTaker.body.flipped) {
                        projectScreen(home.worldX + 1280, home.worldY + 5888, 0);
                     }

                     Entity.marker.x = screenX;
                     Entity.marker.y = screenY;
                     if (Entity.marker.animId != 28) {
                        Entity.marker.setAnimation(28, true);
                     }

                     Entity.marker.draw(graphics, cameraX, cameraY);
                     Entity.marker.animate();
                  }
               }

               if (Match.stateTimer > 245) {
                  break;
               }

               if (matchPhase == 99 && Match.shootoutRound != 0) {
                  graphics.setClip(0, 0, 320, 240);
                  drawButton(102, 160, 116, 36, 6710886, 1);
                  drawButton(102, 196, 116, 18, 0, 1);
                  graphics.setClip(0, 0, 320, 240);
                  graphics.setColor(3355443);
                  graphics.drawLine(128, 178, 216, 178);

                  // Five dividers at x 128, 146, ..., 200 split the grid into 18-pixel columns,
                  // matching the mark spacing.
                  for (int col = 0; col < 5; col++) {
                     graphics.drawLine(128 + 18 * col, 161, 128 + 18 * col, 195);
                  }

                  drawTeamSlot(0, 107, 164);
                  drawIconBorder(graphics, 0, 107, 164);
                  drawTeamSlot(1, 107, 182);
                  drawIconBorder(graphics, 1, 107, 182);
                  drawText(graphics, labels[100], 160, 201, 1, 1, 0);

                  // one mark per attempt of the current set of ten
                  for (int i = 0; i < (Match.shootoutRound - 1) % 10 + 1; i++) {
                     // Marks fill a two-row grid column by column, so i = 3 lands at x 155, y 187.
                     // The count wraps every ten: 10 attempts give 10 marks, 11 give 1.
                     Entity.marker.setAnimation(Match.shootoutScored[i] ? 22 : 21, false);
                     Entity.marker.sprite.drawFrame(
                             graphics, 137 + 18 * (i / 2), 169 + 18 * (i % 2), false, false, Entity.marker.frame, 0);
                  }
               } else {
                  graphics.setColor(0);
                  drawCaption(labels[100]);
               }
               break;
            case 9:
               if (Match.stateTimer == 1) {
                  showHud = true;
               }

               if (screenState == 5) {
                  drawMap(cameraX, cameraY);
                  drawScene();
               }

               if (Match.stateTimer < 55) {
                  drawScoreBar();
               } else if (Match.stateTimer == 55) {
                  resetAnimation();
               } else {
                  drawWipeBar(160, 43, 80, 3, 8355711);
                  if (animFrame > 8 && animFrame < 75) {
                     drawMultiline(pendingMessage, 50, 165, 13, 1, 0, 0, -1);
                     drawCursorIcon(5, 148, 0);
                  }
               }
               break;
            case 101:
            case 102:
               if (Match.state == 101) {
                  updateSpawn();
                  advanceFrame();
                  drawCells(500 - cameraX, 160 - cameraY);
                  drawTopBar(104, true);
                  graphics.setClip(0, 24, 320, 192);
                  updateParticles();
               }

               drawTeamIntro(Match.state - 101);
               break;
            case 103:
               updateSpawn();
               advanceFrame();
               drawCells(500 - cameraX, 160 - cameraY);
               graphics.setClip(0, 0, 320, 240);
               updateParticles();
               drawTopBar(104, true);
               drawWipeBar(159, 50, 55, 3, 8355711);
               if (animFrame > 8 && animFrame < 50) {
                  if (animFrame < 30) {
                     graphics.setClip(0, 161, 320, 48);
                     graphics.setColor(8355711);
                     graphics.fillRect(0, 161, 320, 48);
                     visibleLinesTop = 173;

                     drawMultiline(pendingMessage, 50, 165, 15, 1, 0, 0, -1);
                  } else {
                     graphics.setClip(0, 161, 320, 48);
                     drawTeamSlot(scorerSide, 50, 165);
                     drawText(graphics, goalText, 73, 166, 1, 0, 0);
                  }
                  drawCursorIcon(5, 154, 0);
               }
               // The outro holds until stateTimer reaches 60 or the keys in the mask are held. It then
               // hands over to state 1, subState 2.
               if (Match.stateTimer < 60 && !isKeyPressed(8448)) {
                  break;
               }

               setState(2);
               setScreen(51);
               resetAnimation();
               Match.state = 1;
               Match.subState = 2;
               // This returns before the full-screen clip reset at the end of this method.
               return;
            default:
               showHud = true;
         }

         if (showHud) {
            if (matchPhase != 99) {
               if ((Entity.markerState == 1 || Entity.markerState == 10) && !Entity.targetHidden) {
                  projectScreen(Entity.targetX, Entity.targetY, 0);
                  Entity.marker.x = screenX;
                  Entity.marker.y = screenY;
                  Entity.marker.setAnimation(10, true);
                  Entity.marker.draw(graphics, cameraX, cameraY);
               }

               graphics.drawImage(scoreBoardImage, 208, 2, 0);
               drawBottomPanel();
               drawHelper();
            } else {
               drawBottomPanel();
            }
         } else if (Match.state == 8 && Match.subState > 1) {
            graphics.setClip(0, 0, 320, 240);
            if (matchPhase != 99) {
               graphics.drawImage(scoreBoardImage, 208, 2, 0);
            }

            drawBottomPanel();
         } else if ((Match.state == 7
                 || Match.state == 3
                 || Match.state == 6
                 || Match.state == 5
                 || Match.state == 4)
                 && Match.subState > 3) {
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(scoreBoardImage, 208, 2, 0);
            drawBottomPanel();
         }

         graphics.setClip(0, 0, 320, 240);
      }
   }


   private static void drawChargeMeter() {
      int peakWidth = 0;
      // The meter shows while charging in mode 5 from charge 3, in modes 2 and 3, during actions 3
      // and 4, or until tickCount reaches hudUntil.
      if (PlayerSprite.mode == 5 && PlayerSprite.charge >= 3
              || PlayerSprite.mode == 2
              || PlayerSprite.mode == 3
              || PlayerSprite.current != null
              && (PlayerSprite.current.action == 3 || PlayerSprite.current.action == 4)
              || tickCount < PlayerSprite.hudUntil) {
         if (PlayerSprite.current != null
                 && (PlayerSprite.current.action == 3 || PlayerSprite.current.action == 4)) {
            // During actions 3 and 4 the meter is hidden once the player passes 48128 in the
            // facing direction: x >= 48128 unflipped, x <= -48128 flipped.
            if (!PlayerSprite.current.body.flipped) {
               if (PlayerSprite.current.worldX >= 48128) {
                  return;
               }
            } else if (PlayerSprite.current.worldX <= -48128) {
               return;
            }
         }

         if (PlayerSprite.peakCharge != 0) {
            // The width maps charge 0..12 onto 68 pixels, so charge 6 gives 34. Only the peak
            // width is capped at 68 for the clip.
            peakWidth = 68 * PlayerSprite.peakCharge / (PlayerSprite.mode == 2 ? 12 : 12);
            graphics.setClip(chargeMeterX + 1 + hudOffsetX, chargeMeterY + 1, peakWidth < 68 ? peakWidth : 68, 9);
            graphics.drawImage(hudImage, chargeMeterX + 1 + hudOffsetX, chargeMeterY - 30, 0);
         }

         int chargeWidth = 68 * PlayerSprite.charge / (PlayerSprite.mode == 2 ? 12 : 12);

         // The live charge is drawn after the peak, so it lies on top where the two overlap.
         graphics.setClip(chargeMeterX + 1 + hudOffsetX, chargeMeterY + 1, chargeWidth, 9);
         graphics.drawImage(hudImage, chargeMeterX + 1 + hudOffsetX, chargeMeterY + 1 - 40, 0);

         // grey out the part of the meter beyond the larger fill
         int filledWidth = peakWidth > chargeWidth ? peakWidth : chargeWidth;
         // The grey remainder starts right of the wider fill and spans 70 minus that width. A fill
         // of 68 leaves 2 pixels.
         graphics.setClip(chargeMeterX + 1 + filledWidth + hudOffsetX, chargeMeterY + 1, 70 - filledWidth, 9);
         graphics.setColor(8355711);
         graphics.fillRect(chargeMeterX + 1 + filledWidth + hudOffsetX, chargeMeterY + 1, 70 - filledWidth, 9);
         // The frame comes after the fills and grey so it covers their edges.
         graphics.setClip(chargeMeterX + hudOffsetX, chargeMeterY, 69, 11);
         graphics.drawImage(hudImage, chargeMeterX - 1 + hudOffsetX, chargeMeterY - 1, 0);
         graphics.setClip(chargeMeterX + 71 + hudOffsetX, chargeMeterY + 1, 24, 9);
         graphics.drawImage(hudImage, chargeMeterX + 71 - 87 + hudOffsetX - 3, chargeMeterY + 1 - 31, 0);
         graphics.setClip(chargeMeterX + hudOffsetX, chargeMeterY, 70, 13);
         graphics.setColor(16777215);
         graphics.drawRect(chargeMeterX + hudOffsetX, chargeMeterY, 68, 10);
         // The clip returns to the full 320x240 screen so later drawing is not cut to the meter.
         graphics.setClip(0, 0, 320, 240);
      }
   }


   public static final void drawScoreBoard() {
      scoreBoardGraphics.setClip(0, 0, 110, 15);
      scoreBoardGraphics.setColor(16751166);
      scoreBoardGraphics.fillRect(0, 0, 65, 15);
      scoreBoardGraphics.setColor(16777215);
      scoreBoardGraphics.drawRect(0, 0, 109, 14);
      scoreBoardGraphics.setColor(15425025);
      scoreBoardGraphics.drawRect(1, 1, 107, 12);
      if (matchSmallCrestImage != null) {
         scoreBoardGraphics.setClip(3, 4, 8, 7);
         scoreBoardGraphics.drawImage(matchSmallCrestImage, 3, 4, 0);
         scoreBoardGraphics.setClip(52, 4, 8, 7);
         // The 14-pixel-high image is drawn at y -3, so its lower icon (rows 7..13) lands in the
         // clip at y 4..10. That puts the second small icon at x 52.
         scoreBoardGraphics.drawImage(matchSmallCrestImage, 52, -3, 0);
      }

      // The team names are placed at x 32 inside the 65-pixel coloured part. The clock area covers
      // x 63..108.
      drawText(scoreBoardGraphics, new StringBuffer().append(Match.home.name).append("-").append(Match.away.name).toString(), 32, 3, 1, 1, 2);
      drawClock();
   }


   public static final void drawClock() {
      scoreBoardGraphics.setClip(63, 1, 46, 13);
      scoreBoardGraphics.setColor(6381153);
      scoreBoardGraphics.fillRect(63, 1, 46, 13);
      // When blinking in state 0, the digits are hidden on frames where frameCount % 10 is below
      // 5, giving five frames off and five on. In other states they always show.
      if (!blinking || frameCount % 10 >= 5 || Match.state != 0) {
         StringBuffer buffer = new StringBuffer();
         // Both fields are zero-padded to two digits, so 5 minutes 7 seconds reads 05:07. Values
         // of 100 or more are written in full.
         if (minutes < 10) {
            buffer.append('0');
         }

         buffer.append(minutes);
         buffer.append(':');
         if (seconds < 10) {
            buffer.append('0');
         }

         buffer.append(seconds);
         drawText(scoreBoardGraphics, buffer.toString(), 87, 3, 1, 1, 0);
      }
   }


   private static void drawBanner() {
      if (Match.stateTimer < 35) {
         if (Match.stateTimer < 5) {
            // The banner slides in from bannerStartX by bannerSpeed per tick. With 310 and 41, stateTimer
            // 4 puts its centre at 146.
            bannerX = bannerStartX - Match.stateTimer * bannerSpeed;
         } else if (Match.stateTimer < 15) {
            // It rests at bannerRestX (160) for stateTimer 5..14.
            bannerX = bannerRestX;
         } else if (Match.stateTimer < 21) {
            // It then slides left again, so stateTimer 20 gives 160 - 5*41 = -45. From stateTimer 21 to 34
            // the last position is kept.
            bannerX = bannerRestX - (Match.stateTimer - 15) * bannerSpeed;
         }

         // blink while the banner rests in the middle
         if (Match.stateTimer <= 5 || Match.stateTimer >= 15 || Match.stateTimer % 4 >= 2) {
            // Both the clip and the image are centred on bannerX, with half of bannerWidth to
            // each side.
            graphics.setClip(bannerX - (bannerWidth >> 1), bannerY, bannerWidth, bannerHeight);
            graphics.drawImage(bannerImage, bannerX - (bannerWidth >> 1), bannerY, 0);
         }
      } else {
         drawScoreBar();
      }
   }


   private static void drawBottomPanel() {
      if (gameMode != 3 && gameMode != 6) {
         PlayerSprite player;
         if ((player = PlayerSprite.current) != null) {
            // Crossing 107 starts a 300-tick flash. The meter keeps its value until the flash
            // ends, then it is cleared to 0.
            if (!meterFull && player.body.meter > 107) {
               meterFull = true;
               meterFullUntil = tickCount + 300;
            }

            if (meterFull) {
               if (tickCount < meterFullUntil) {
                  graphics.setClip(7 + hudOffsetX, 207, 66, 10);
                  // The fill alternates colours every tick.
                  if (tickCount % 2 == 0) {
                     graphics.setColor(16777215);
                  } else {
                     graphics.setColor(75421);
                  }
                  graphics.fillRect(7 + hudOffsetX, 207, 66, 10);
               } else {
                  meterFull = false;
                  player.body.meter = 0;
               }
            } else {
               // The meter spans 0..110 over 66 pixels, so meter 55 fills 33 and the remaining 33
               // are greyed.
               meterFillWidth = player.body.meter * 66 / 110;
               graphics.setClip(7 + hudOffsetX, 207, 66, 10);
               graphics.drawImage(hudImage, 7 + hudOffsetX, 176, 0);
               graphics.setColor(8355711);
               graphics.fillRect(7 + meterFillWidth + hudOffsetX, 207, 66 - meterFillWidth, 10);
            }
         }

         // The panel frame is drawn after the meter so its border lies on top.
         graphics.setClip(5 + hudOffsetX, 205, 109, 31);
         graphics.drawImage(hudImage, 5 + hudOffsetX, 205, 0);
         graphics.setClip(0, 0, 320, 240);
         // popupTextImage holds the text written by drawPlayerName. It is drawn with the full-screen
         // clip.
         graphics.drawImage(popupTextImage, 19 + hudOffsetX, 222, 0);
      }
   }


   private static void drawHelper() {
      if (hintsEnabled && helperVisible) {
         // The helper follows the camera: horizontal screen centre, 36 pixels below the view's
         // top. It stops being drawn once done.
         Entity.helper.x = cameraX + 160;
         Entity.helper.y = 36 + cameraY;
         Entity.helper.animate();
         Entity.helper.draw(graphics, cameraX, cameraY);
         if (Entity.helper.finished) {
            helperVisible = false;
         }
      }
   }


   public static final void drawPlayerName(String text) {
      // The whole 85x9 buffer is blanked first so earlier text never shows through. The new text
      // is placed at x 42, the buffer's middle.
      popupTextGraphics.setClip(0, 0, 85, 9);
      popupTextGraphics.setColor(0);
      popupTextGraphics.fillRect(0, 0, 85, 9);
      drawText(popupTextGraphics, text, 42, 0, 1, 1, 0);
   }


   private static void drawTeamIcon(Graphics g, int index, int x, int y) {
      g.setClip(x, y, 13, 10);
      // The strip's first 10-pixel row is never shown. Index 0 shifts the image up 10, so the
      // 13x10 clip shows strip rows 10..19, and index 2 shows rows 30..39.
      g.drawImage(crestImage, x, y - (index + 1) * 10, 0);
   }


   private static void drawIconShadow(Graphics g, int index, int x, int y, int color) {
      // This draws only a shadow line under the 13x10 icon and a 2-pixel band along its right
      // side.
      g.setClip(x, y, 15, 11);
      g.setColor(color);
      g.drawLine(x + 1, y + 10, x + 13, y + 10);
      g.fillRect(x + 13, y + 1, 2, 10);
   }


   private static void drawIconBorder(Graphics g, int index, int x, int y) {
      g.setClip(x - 1, y - 1, 15, 12);
      g.setColor(0);
      g.drawRect(x - 1, y - 1, 14, 11);
   }


   private static void drawSmallTeamIcon(Graphics g, int index, int x, int y) {
      g.setClip(x, y, 8, 7);
      // This uses the same layout as the large icons at 8x7. Index 0 shows strip rows 7..13, so
      // the first row of the strip is skipped.
      g.drawImage(smallCrestImage, x, y - (index + 1) * 7, 0);
   }


   private static void drawTeamSlot(int slot, int x, int y) {
      graphics.setClip(x, y, 13, 10);
      // There is no +1 here because matchCrestImage holds exactly two icons. Slot 0 shows its rows 0..9
      // and slot 1 shows rows 10..19; any other slot shows nothing from the image.
      graphics.drawImage(matchCrestImage, x, y - slot * 10, 0);
   }


   private static void buildImages() {
      // Mode 2 keeps whatever images were built earlier, which may still be null. drawScoreBoard
      // checks matchSmallCrestImage for this case.
      if (gameMode == 2) {
         return;
      }

      // A new image is allocated on every call. crestGraphics is left pointing at the last image
      // built.
      matchCrestImage = Image.createImage(13, 20);
      crestGraphics = matchCrestImage.getGraphics();
      if (tournamentType == 0) {
         drawTeamIcon(crestGraphics, matchTeams[0], 0, 0);
         drawTeamIcon(crestGraphics, matchTeams[1], 0, 10);
      } else {
         // When tournamentType is not 0, both matchTeams are mapped through entrantIds before picking a strip
         // row. entrantIds has 32 entries, so the matchTeams must stay within 0..31.
         drawTeamIcon(crestGraphics, entrantIds[matchTeams[0]], 0, 0);
         drawTeamIcon(crestGraphics, entrantIds[matchTeams[1]], 0, 10);
      }

      matchSmallCrestImage = Image.createImage(8, 14);
      crestGraphics = matchSmallCrestImage.getGraphics();
      if (tournamentType == 0) {
         drawSmallTeamIcon(crestGraphics, matchTeams[0], 0, 0);
         drawSmallTeamIcon(crestGraphics, matchTeams[1], 0, 7);
      } else {
         drawSmallTeamIcon(crestGraphics, entrantIds[matchTeams[0]], 0, 0);
         drawSmallTeamIcon(crestGraphics, entrantIds[matchTeams[1]], 0, 7);
      }
   }


   // draws two mirrored pointer frames, side by side when orientation is 1, else above and below
   private static void drawMarkerPair(int x, int y, int gap, int orientation) {
      // Both frames are drawn 5 pixels below y, using animation 13 + orientation.
      y += 5;
      Entity.pointer.setAnimation(13 + orientation, false);
      Entity.pointer.animate();
      if (orientation == 1) {
         Entity.pointer.sprite.drawFrame(graphics, x - gap, y, true, false, Entity.pointer.frame, 0);
         Entity.pointer.sprite.drawFrame(graphics, x + gap, y, false, false, Entity.pointer.frame, 0);
      } else {
         Entity.pointer.sprite.drawFrame(graphics, x, y - gap, false, false, Entity.pointer.frame, 0);
         Entity.pointer.sprite.drawFrame(graphics, x, y + gap, false, true, Entity.pointer.frame, 0);
      }
   }
}
