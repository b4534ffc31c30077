import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public static int cursorX;

    public static int selectedIndex;

    private static boolean running = true;

    public static long tickCount = 0;

    public static int frameCount = 0;

    public static boolean musicOn = true;

    private static Graphics graphics;

    static boolean active2;

    public static String[] labels;

    static int choiceIndex;

    private static final byte[] daysPerMonth =
    {
        30, 24, 37, 23, 32, 24, 29
    };

    static byte[][] tileData;

    static int[][] cupPixels;

    private static int[] buffer4 = new int[4];

    public static int screenId;

    public static int frameDelay = 0x65;

    private static Image backgroundImage;

    private static Image iconImage;

    private static Image fontImage;

    private static Image backgroundImage4;

    private static Image iconImage2;

    private static Image frameImage;

    private static Image[] bgImages = new Image[2];

    private static boolean flagU = false;

    /** Label index for each of the two teams. */
    private static int[] indexes = new int[2];

    public static byte[] colorIndices =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };

    public static byte[] removedIndexes =
    {
        -1, -1, -1, -1, -1, -1
    };

    public static int baseCount = 3;

    public static int rowCount = baseCount;

    public static String statusText;

    private static final String appVersion = ((MIDlet) GloftRS06.instance).getAppProperty("MIDlet-Version");

    private static boolean gameOver = false;

    private static boolean forceRedraw = false;

    public static int[] bonusCounts = new int[5];

    public static int[] polyY = new int[5];

    private static boolean active = false;

    private static boolean flagB = false;

    private static boolean confirmPending = false;

    public static boolean busy = false;

    private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                                       Font.STYLE_PLAIN,
                                                       Font.SIZE_SMALL);

    /** Offsets given to the first team in game mode 2. */
    private static int cursorOffsetX = -4;

    private static int cursorOffsetY = 8;

    /** Match phase, advanced by startPhase(); 99 is the final phase. */
    public static int lastEvent;

    /** Real time in milliseconds elapsed in the current phase. */
    public static long elapsedMillis;

    private static long lastTimeMillis;

    /** Game clock minutes. */
    public static int minutes;

    /** Game clock seconds. */
    public static int seconds;

    /** Seconds value when the clock was last drawn. */
    public static int lastSeconds;

    /** Minute at which the current phase ends. */
    public static int cursorIndex;

    /** Set while the clock is held after the phase time ran out. */
    private static boolean blinking;

    /** Camera limit on X. */
    private static int keyA;

    /** Camera limit on Y. */
    private static int keyB;

    /** Camera X. */
    protected static int cameraX;

    /** Camera Y. */
    protected static int cameraY;

    /** Last camera step on X. */
    private static int velocityX;

    /** Last camera step on Y. */
    private static int velocityY;

    /** 0 follows the default target, 1 follows a given actor, 2 slides to a point. */
    private static int cameraMode;

    /** Flag to snap immediately */
    private static boolean snapCamera;

    /** Actor the camera follows. */
    private static RandomSource rng;

    /** Whether the camera leads the followed actor in its facing direction. */
    private static boolean targetIsActor;

    /** Target coordinates. */
    private static int targetX;

    /** Target coordinates. */
    private static int targetY;

    /** Slide step per frame, 8.8 fixed point. */
    private static int stepX;

    /** Slide step per frame, 8.8 fixed point. */
    private static int stepY;

    /** Number of slide steps taken. */
    private static int stepCount;

    /** Camera position where the slide began. */
    private static int startX;

    /** Camera position where the slide began. */
    private static int startY2;

    /** Camera reached the target */
    public static boolean isAtTarget;

    private static byte[] decodedData;

    private static Image bufferImage;

    private static Graphics bufferGraphics;

    private static Image sceneImage;

    private static Image introImage;

    private static boolean needsRedraw;

    private static int tileMinX;

    private static int tileMinY;

    private static int tileMaxX;

    private static int tileMaxY;

    static int frameIndex = 0;

    static int resumeTicks = 0;

    static int frameSpan = 8;

    static long nextFrameTime = 0;

    static int imageWidth;

    static int imageHeight;

    static short[] cellOrder = new short[1400];

    static int viewRow;

    static int barY;

    static int barLength;

    public static int dirtyFlag;

    public static int maxScore;

    public static boolean isDirty;

    public static int gameMode2;

    public static int maxLevels = 10;

    public static int choiceSix = 6;

    public static int choiceSeven = 7;

    public static short[][] counters = new short[2][maxLevels];

    private static String[] labels2 = new String[72];

    public static int cameraShiftX;

    public static int cameraShiftY = 0;

    /** Real milliseconds that make up 90 game minutes. */
    private static int saveIntervalMs = 300000;

    private static boolean hasBonusA = true;

    private static boolean hasBonusB = true;

    private static byte[] board2 = new byte[32];

    private static int gameType = 0;

    public static int hiScoreSlot = 0;

    /**
     * Puts both teams, the score, the counters and every player back to the start of a match for
     * the current gameMode2.
     */
    private static void resetLevel()
    {
        Contestants.teamA.sideIndex = 0;
        Contestants.teamB.sideIndex = 1;

        // Mode 3 places both teams on side 1. Mode 2 shifts the first team by the cursor offsets.
        if (gameMode2 == 3)
        {
            Contestants.teamA.sideIndex = 1;
        }
        else if (gameMode2 == 2)
        {
            Contestants.teamA.offsetX = cursorOffsetX;
            Contestants.teamA.offsetY = cursorOffsetY;
        }

        Contestants.kickoffTeam = 0;
        Contestants.teamA.facingRight = true;
        Contestants.teamB.facingRight = false;

        for (int i = 0; i < maxLevels; i++)
        {
            counters[0][i] = 0;
            counters[1][i] = 0;
        }

        Contestants.teamA.score = 0;
        Contestants.teamB.score = 0;
        Contestants.primaryFocus = null;
        Contestants.secondaryFocus = null;
        PlayerSprite.ballHolder = null;
        PlayerSprite.markers[0] = null;
        PlayerSprite.markers[1] = null;
        PlayerSprite.markerShown[0] = false;
        PlayerSprite.markerShown[0] = false;
        Contestants.pendingIndex = -1;

        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 11; j++)
            {
                Contestants.teams[i].players[j].reset();
            }
        }

        for (int i = 0; i < 2; i++)
        {
            Contestants.teams[i].shotCount = 0;
            Contestants.teams[i].foulCount = 0;
        }

        Contestants.eventPending = false;
        Contestants.stageTimer = -1;

        // Mode 4 places the ball and starts play directly, with no clock phases.
        if (gameMode2 == 4)
        {
            RandomSource.placeBall(83968, 0);
            updateCamera(true);
            Contestants.state = 0;
        }
        else
        {
            // Modes 1, 2 and 6 skip the walk-on and start from set piece 2.
            if (gameMode2 != 2 && gameMode2 != 1 && gameMode2 != 6)
            {
                Contestants.resetPositions();
                Contestants.state = -1;
                Contestants.previousState = Contestants.state;

                if (!confirmPending)
                {
                    setCameraPosition(true, 567, 112, 0, -1);
                    updateCamera(true);
                    setFrameRange(0, 2);

                    Contestants.startSetPiece(101, Contestants.kickoffTeam, 0,
                                              3840);
                    RandomSource.placeBall(0, 0);
                }

                // Players start off the pitch at posY -102656: team A at -256 and team B at 4096.
                for (int i = 0; i < 11; i++)
                {
                    PlayerSprite player;
                    (player =
                         Contestants.teamA.players[i]).posX
                    = -256;
                    player.posY = -102656;
                    player.direction = 4;
                    player.setActive(true);
                    (player = Contestants.teamB.players[i]).posX = 4096;
                    player.posY = -102656;
                    player.direction = 4;
                    player.setActive(true);
                }
            }
            else
            {
                Contestants.startSetPiece(2, Contestants.kickoffTeam, 0, 3840);
            }

            // startPhase increments lastEvent, so play begins in phase 1.
            lastEvent = 0;
            startPhase();
            drawScoreBoard();
        }

        // A pending confirmation goes straight to phase 99 with set piece 8.
        if (confirmPending)
        {
            lastEvent = 99;
            Contestants.shootoutRound = 0;
            Contestants.kickoffTeam = 0;
            Contestants.teamA.facingRight = true;
            Contestants.teamB.facingRight = false;
            RandomSource.placeBall(103936, 256);
            updateCamera(true);
            Contestants.startSetPiece(8, Contestants.kickoffTeam,
                                      101888, 1024);
        }

        dirtyFlag = 0;
        maxScore = 0;
        isDirty = false;

        if (gameMode2 == 0 || gameMode2 == 3)
        {
            playSound(5);
        }
    }

    /**
     * Resets the 16 colour indices to identity and the first 6 removed indexes to -1, restoring
     * the defaults.
     */
    public static final void initGame()
    {
        setState(5);
        drawMap(cameraX, cameraY);
        resetView();
        drawFrame(false, true);
        updateTicker();
        drawMessageScreen(labels[113], false, false);

        musicOn = true;

        for (int i = 0; i < 16; i++)
        {
            randomizeFlag(0, i);
            colorIndices[i] = (byte) i;

            if (i < 6)
            {
                removedIndexes[i] = -1;
            }
        }

        baseCount = 3;
        rowCount = baseCount;
    }

    public static final boolean isAtPhaseEnd()
    {
        boolean result = false;

        // Phases 2 and 4 end the match unless their bonus flag is set and the scores are level.
        // Phase 99 always ends it.
        if (lastEvent == 2)
        {
            result = !hasBonusA || Contestants.teamA.score != Contestants.teamB.score;
        }
        else if (lastEvent == 4)
        {
            result = !hasBonusB || Contestants.teamA.score != Contestants.teamB.score;
        }
        else if (lastEvent == 99)
        {
            result = true;
        }

        return result;
    }

    public static final void nextPhase()
    {
        // At the match end the game is reinitialised. A level phase 4 leads to phase 99 with a set
        // piece. Any other phase swaps kickoff and sides and moves on.
        if (isAtPhaseEnd())
        {
            initGame();
            frameDelay = 106;

            // The counter saturates at 255.
            if (hiScoreSlot < 255)
            {
                hiScoreSlot++;
            }
        }
        else if (lastEvent == 4)
        {
            lastEvent = 99;
            Contestants.shootoutRound = 0;
            Contestants.kickoffTeam = 0;
            Contestants.teamA.facingRight = true;
            Contestants.teamB.facingRight = false;
            Contestants.startSetPiece(8, Contestants.kickoffTeam, 101888, 1024);
        }
        else
        {
            Contestants.kickoffTeam = 1 - Contestants.kickoffTeam;
            Contestants.teamA.facingRight = !Contestants
                                             .teamA.facingRight;
            Contestants.teamB.facingRight = !Contestants
                                             .teamB.facingRight;
            Contestants.startSetPiece(2, Contestants.kickoffTeam,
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
        GameCanvas.lastEvent++;
        GameCanvas.elapsedMillis = 0L;
        // Phase 2 starts at 45 minutes and phase 4 at 15. Phases 1 and 2 end after 45 minutes, and
        // later ones after 15.
        GameCanvas.minutes = GameCanvas.lastEvent == 2? 45
                       : GameCanvas.lastEvent == 4? 15 : 0;
        GameCanvas.seconds = 0;
        GameCanvas.blinking = false;
        GameCanvas.cursorIndex = GameCanvas.lastEvent <= 2 ? 45 : 15;
    }

    private static void updateTimer()
    {
        if (frameCount != 1 && Contestants.state == 0)
        {
            if (gameMode2 != 2 && gameMode2 != 6)
            {
                if (lastEvent == 99)
                {
                    return;
                }

                if (!GameCanvas.blinking)
                {
                    long now = System.currentTimeMillis();
                    GameCanvas.elapsedMillis += now - GameCanvas.lastTimeMillis;
                    GameCanvas.lastTimeMillis = now;
                    // 5400 game seconds pass in saveIntervalMs real milliseconds
                    GameCanvas.seconds = (int) (5400L * GameCanvas.elapsedMillis
                                                / saveIntervalMs);
                    GameCanvas.minutes = GameCanvas.seconds / 60;
                    GameCanvas.seconds %= 60;
                }

                // At the phase end the clock stops only with the ball between -67584 and 67584, or
                // in state 3 beyond one of those lines depending on the facing of the team in
                // stateTeam. Otherwise it is held and blinks.
                if (GameCanvas.minutes >= GameCanvas.cursorIndex)
                {
                    int canStop = 0;

                    if (RandomSource.ball.posX <= 67584
                            && RandomSource.ball.posX >= -67584)
                    {
                        canStop = 1;
                    }
                    else if (RandomSource.ball.posX > 67584)
                    {
                        if (Contestants.state != 0 && Contestants.state == 3
                                && !Contestants.teams[Contestants.stateTeam].facingRight)
                        {
                            canStop = 1;
                        }
                    }
                    else if (RandomSource.ball.posX < -67584
                             && Contestants.state != 0 && Contestants.state == 3
                             && Contestants.teams[Contestants.stateTeam].facingRight)
                    {
                        canStop = 1;
                    }

                    if (canStop != 0)
                    {
                        Contestants.startSetPiece(9, Contestants.kickoffTeam,
                                                  RandomSource.ball.posX,
                                                  RandomSource.ball.posY);
                        GameCanvas.blinking = false;
                    }
                    else
                    {
                        GameCanvas.blinking = true;
                    }

                    // Resetting minutes every call keeps the offset added below from piling up
                    // while the clock is held.
                    GameCanvas.minutes = GameCanvas.cursorIndex;
                    GameCanvas.seconds = 0;
                }

                // Minutes are counted from the start of the phase. Phase 2 displays from 45 on and
                // phase 4 from 15 on.
                if (GameCanvas.lastEvent == 2)
                {
                    GameCanvas.minutes += 45;
                }
                else if (GameCanvas.lastEvent == 4)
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
        for (i = RandomSource.count - 1; i >= 0; i--)
        {
            RandomSource actor = RandomSource.all[i];

            if (actor.layer == 0)
            {
                actor.animate();
            }
        }

        PlayerSprite.updateAll();

        // While play is halted only the ball is updated.
        if (Contestants.isHalted())
        {
            RandomSource.ball.update();
            return;
        }

        Contestants.updateControl();

        // In modes 1 and 4 the first team runs no tactics.
        if (gameMode2 != 1 && gameMode2 != 4)
        {
            Contestants.teamA.updateTactics();
        }

        Contestants.teamB.updateTactics();

        // In mode 4 only the second team's keeper steps.
        if (gameMode2 == 4)
        {
            Contestants.teamB.keeper.step();
        }
        else
        {
            for (i = 10; i >= 0; i--)
            {
                // In mode 6, once stageTimer reaches 50, only involved first-team players step.
                if (gameMode2 != 6 || Contestants.stageTimer < 50
                        || Contestants.teamA.players[i].involved)
                {
                    Contestants.teamA.players[i].step();
                }

                if (gameMode2 != 2 && gameMode2 != 1
                        && (gameMode2 != 6 || i == 0 || Contestants.state != 0
                            || Contestants.stageTimer >= 50 && i == 9))
                {
                    Contestants.teamB.players[i].step();
                }
                else if (i == 0)
                {
                    Contestants.teamB.keeper.step();
                }
            }
        }

        RandomSource.ball.update();
    }

    public static final void setCameraSnap(boolean snap)
    {
        cameraMode = 0;
        snapCamera = snap;
    }

    public static final void setCameraTarget(boolean snap,
                                             RandomSource actor,
                                             boolean isActor)
    {
        cameraMode = 1;
        snapCamera = snap;
        rng = actor;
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
            targetX = clamp(targetX, 0, keyA);
            targetY = clamp(targetY, 0, keyB);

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
            startX = cameraX;
            startY2 = cameraY;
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
                        || Contestants.state != 0)
                    || PlayerSprite.receiver != null)
            {
                if (PlayerSprite.controlled != null)
                {
                    rng = PlayerSprite.controlled;
                }
                else
                {
                    rng = PlayerSprite.receiver;
                }

                targetIsActor = true;
            }
            else
            {
                rng = RandomSource.ball;
                targetIsActor = false;
            }
        }

        if (cameraMode == 0 || cameraMode == 1)
        {
            // The target comes from the screen position read back from cursorX and selectedIndex
            // after projectScreen. stepX and stepY hold that position minus the actor's anchor and
            // act as step limits in follow mode.
            projectScreen(rng.posX, rng.posY, 0);
            stepX = GameCanvas.cursorX - rng.anchorX;
            stepY = GameCanvas.selectedIndex - rng.anchorY;
            targetX = GameCanvas.cursorX - 160;
            targetY = GameCanvas.selectedIndex - 120;

            if (targetIsActor)
            {
                // The cast requires the followed object to be a PlayerSprite whenever
                // targetIsActor is set.
                switch (((PlayerSprite) rng)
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
            int nextX = startX + (stepX * stepCount >> 8);
            int nextY = startY2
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

        // The clamp applies in every mode, so snaps and slides never leave 0..keyA and 0..keyB.
        cameraX = clamp(cameraX, 0, keyA);
        cameraY = clamp(cameraY, 0, keyB);

        // The banner anchor is chosen by which horizontal band of the map the camera is in.
        if (cameraX < 599)
        {
            RandomSource.banner.anchorX = 48;
            RandomSource.banner.anchorY = 640;
        }
        else if (cameraX < 1391)
        {
            RandomSource.banner.anchorX = 1152;
            RandomSource.banner.anchorY = 1008;
        }
        else if (cameraX < 2183)
        {
            RandomSource.banner.anchorX = 1632;
            RandomSource.banner.anchorY = 112;
        }
        else
        {
            RandomSource.banner.anchorX = 2736;
            RandomSource.banner.anchorY = 479;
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
        bufferImage = Image.createImage(336, 256);
        bufferGraphics = bufferImage.getGraphics();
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
            tileMinX = tileX;
            tileMinY = tileY;
            tileMaxX = endTileX;
            tileMaxY = endTileY;
        }
        else
        {
            // Only the newly exposed strip of columns or rows is drawn. This relies on the old and
            // new tile ranges overlapping; a larger jump needs needsRedraw, which a snap sets.
            if (tileMinX != tileX || tileMaxX != endTileX)
            {
                int fromX;
                int toX;

                if (tileMinX >= tileX && tileMaxX >= endTileX)
                {
                    fromX = tileX;
                    toX = tileMinX - 1;
                }
                else
                {
                    fromX = tileMaxX + 1;
                    toX = endTileX;
                }

                drawTileRange(fromX, tileY, toX, endTileY);
                tileMinX = tileX;
                tileMaxX = endTileX;
            }

            if (tileMinY != tileY || tileMaxY != endTileY)
            {
                int fromY;
                int toY;

                if (tileMinY >= tileY && tileMaxY >= endTileY)
                {
                    fromY = tileY;
                    toY = tileMinY - 1;
                }
                else
                {
                    fromY = tileMaxY + 1;
                    toY = endTileY;
                }

                drawTileRange(tileX, fromY, endTileX, toY);
                tileMinY = tileY;
                tileMaxY = endTileY;
            }
        }

        // The back buffer wraps at 336 by 256. When the visible 320 by 240 window crosses a buffer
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
                byte base = decodedData[offset++];
                byte overlay = decodedData[offset++];
                int baseTransform = Assets.flipTransform((base & 0x80) != 0,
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
                    bufferGraphics.drawImage(sceneImage, drawX - baseSrcX,
                                             drawY - baseSrcY, 0);
                }
                else
                {
                    bufferGraphics.drawRegion(sceneImage, baseSrcX, baseSrcY, 16,
                                              16, baseTransform, drawX,
                                              drawY, 0);
                }

                if (overlay != -1)
                {
                    int overlayTransform = Assets.flipTransform((overlay & 0x80) != 0,
                                                                (overlay & 0x40) != 0);
                    byte overlayTile = (byte) (overlay & 0x3f);
                    int overlaySrcX = overlayTile % 8 << 4;
                    int overlaySrcY = overlayTile / 8 << 4;

                    if (overlayTransform == 0)
                    {
                        bufferGraphics.drawImage(introImage,
                                                 drawX - overlaySrcX,
                                                 drawY - overlaySrcY, 0);
                    }
                    else
                    {
                        bufferGraphics.drawRegion(introImage,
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
        if (Contestants.state == 101)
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
            .drawImage(bufferImage, dstX - srcX, dstY - srcY, 0);
    }

    /**
     * Builds the HUD from two 13 by 10 blocks of fontImage, at rows 0 and 10, each doubled to 26
     * by 20 and followed by a team label.
     */
    static final void loadHudImages()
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
        fontImage.getRGB(parts[1], 0, 13, 0, 0, 13, 10);
        parts[1] = scalePixels(parts[1], 2);
        parts[2] = new int[]
        {
            0, 0, 1
        };
        // The label is drawn in the colour of the first pixel of the scaled block.
        int color = parts[1]
                    [0];

        // With gameType 0 the team index picks the label directly. Otherwise it is mapped through
        // board2 first.
        if (gameType == 0)
        {
            parts[3] = renderText(
                           labels2[indexes[0]], 3, 1, color);
        }
        else
        {
            parts[3] = renderText(
                           labels2[board2[indexes[0]]], 3, 1, color);
        }

        parts[4] = new int[]
        {
            0, 0, 1
        };
        parts[5] = new int[133];
        parts[5][130] = 13;
        parts[5][131] = 10;
        parts[5][132] = 1;
        fontImage
        .getRGB(parts[5], 0, 13, 0, 10, 13,
        10);
        parts[5] = scalePixels(parts[5], 2);
        parts[6] = new int[]
        {
            0, 0, 1
        };
        color = parts[5][0];

        if (gameType == 0)
        {
            parts[7] = renderText(
                           labels2[indexes[1]], 7, 1, color);
        }
        else
        {
            parts[7] = renderText(
                           labels2[board2[indexes[1]]], 7, 1, color);
        }

        buildTileImages(parts);
        setFrameRange(0, 2);
    }

    /**
     * Scales a pixel block by an integer factor. The three trailing entries of the
     * result hold its width, its height and the last entry of the source.
     */
    static final int[] scalePixels(int[] src,
                                   int scale)
    {
        // The loops rely on imageWidth and imageHeight as set by readFrameSize. For example, 13 by
        // 10 at scale 2 gives 26 by 20 and 523 entries.
        readFrameSize(src);
        int width = imageWidth * scale;
        int height = imageHeight * scale;
        int[] scaled;
        (scaled = new int[width * height + 3])[(width * height)] = width;
        scaled[(width * height + 1)]
        = height;
        scaled[(width * height + 2)]
        = src[src.length - 1];

        for (int row = 0; row < imageHeight; row++)
        {
            for (int col = 0; col < imageWidth; col++)
            {
                int pixel = src[col + row * imageWidth];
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
}
