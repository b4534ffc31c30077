// The match: its state machine, the two teams, the set pieces and the user's control. All static,
// as GameCanvas reads it.
public final class Match {

   // state codes: -1 reset, 0 open play, 1 goal, 2 kickoff, 3 throw-in, 4 goal kick, 5 corner,
   // 6 free kick, 7 offside, 8 penalty, 9 end of period, 101 intro, 102 line-ups, 103 goal with
   // the scorer's text
   public static int state = -1;
   public static int subState;
   public static int stateTimer;
   public static int stateTeam;
   public static int previousState;
   public static int kickoffTeam;
   public static Team[] teams = new Team[]{new Team(0), new Team(1)};
   public static Team home = teams[0];
   public static Team away = teams[1];
   public static Team player = home;
   public static PlayerSprite penaltyTaker;
   public static PlayerSprite shootoutKicker;
   public static PlayerSprite primaryFocus;
   public static PlayerSprite secondaryFocus;
   public static int pendingIndex = -1;
   public static boolean eventPending;
   public static int stageTimer = -1;
   public static int shootoutRound;
   public static boolean[] shootoutScored = new boolean[10];
   public static int penaltySide = 1;
   public static int userKeeping;
   public static int drillLevel;
   public static boolean paused;
   public static long pauseUntil;
   public static int messageIndex;
   public static boolean resumeRequested;
   public static boolean barVisible;
   public static boolean effectForced;
   public static boolean phaseChanged;
   public static int score;
   public static boolean overlayFlipped;

   // the team that touched the ball last, the passer's team until the pass arrives, the set
   // piece's spot and taker, and the shoot-out's goals
   static Team lastTouch;
   private static Team passTeam;
   private static int spotX;
   private static int spotY;
   private static PlayerSprite taker;
   private static int[] shootoutGoals = new int[2];
   private static boolean saved;

   // texts of the end of a period and of a goal, after the labels the menus use
   private static final int GOAL_TEXT = 184;
   private static final int PERIOD_TEXT = 185;

   public static void enterState(int newState, int team, int x, int y) {
      previousState = state;
      state = newState;
      subState = 0;
      stateTimer = 0;
      stateTeam = team;
      spotX = x;
      spotY = y;
      PlayerSprite.ballHolder = null;
      // each state's banner, caption or text runs from its first frame
      GameCanvas.resetAnimation();
      // resetMatch marks a new match with stageTimer -1: it starts unpaused
      if (stageTimer == -1) {
         paused = false;
      }
      if (newState == 9) {
         GameCanvas.pendingMessage = GameCanvas.labels[PERIOD_TEXT + (GameCanvas.isLastPhase() ? 1 : GameCanvas.matchPhase == 2 ? 2 : GameCanvas.matchPhase == 4 ? 3 : 0)];
      }
   }

   // before the walk-on: no control, no holder, an empty shoot-out
   public static void resetControl() {
      PlayerSprite.controlled = PlayerSprite.receiver = PlayerSprite.current = null;
      PlayerSprite.mode = PlayerSprite.charge = PlayerSprite.peakCharge = 0;
      lastTouch = passTeam = null;
      shootoutGoals[0] = shootoutGoals[1] = 0;
   }

   // runs the state machine one tick; play is halted while the period has ended, the line-ups
   // show or a goal is announced
   public static boolean isHalted() {
      stateTimer++;
      switch (state) {
      case 101:
         if (stateTimer == 1) {
            arrange(true);
            GameCanvas.pendingMessage = GameCanvas.teamNames[0] + "^" + GameCanvas.labels[304] + "^" + GameCanvas.teamNames[1];
         } else if (stateTimer >= 180 || stateTimer > 110 && GameCanvas.isKeyPressed(8448)) {
            enterState(102, kickoffTeam, 0, 3840);
         }
         break;
      case 102:
         if (stateTimer >= 362) {
            enterState(2, kickoffTeam, 0, 3840);
         }
         break;
      case 1:
         if (subState == 0 && stateTimer >= 15 && (GameCanvas.gameMode == 2 || GameCanvas.gameMode == 6)) {
            subState = 2;
         } else if (subState == 0 && stateTimer >= 15) {
            GameCanvas.updateGoalText();
            GameCanvas.pendingMessage = GameCanvas.labels[GOAL_TEXT];
            enterState(103, stateTeam, 0, 3840);
         } else if (subState == 2 && stateTimer > 100) {
            enterState(2, stateTeam, 0, 3840);
         }
         break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         setPiece();
         break;
      case 8:
         penalty();
         break;
      case 9:
         if (stateTimer > 60 && (GameCanvas.isKeyPressed(8448) || stateTimer > 400)) {
            GameCanvas.nextPhase();
         }
         break;
      }
      return state == 9 || state == 102 || state == 103;
   }

   // every player to his place for the restart: the kickoff in the own half, the others by the
   // formation with the opponents kept off the spot
   private static void arrange(boolean snap) {
      for (int t = 0; t < 2; t++) {
         Team team = teams[t];
         int dir = team.facingRight ? 1 : -1;
         for (int i = 0; i < 11; i++) {
            PlayerSprite p = team.players[i];
            int x = p.homeX();
            int y = p.homeY();
            if (state == 2 || state == 101) {
               x = dir * Math.min(x * dir, t == stateTeam ? -2048 : -24576);
            } else if (state != 8 && t != stateTeam && GameCanvas.approxDistance(x - spotX, y - spotY) < 20480) {
               x -= dir * 20480;
            }
            p.runTo(x, y);
            if (snap && state != 101) {
               p.arrive();
            }
         }
      }
   }

   private static void setPiece() {
      Team team = teams[stateTeam];
      if (subState == 0) {
         if (stateTimer == 1) {
            // substitutions made on screen 105 during play come on now
            if (GameCanvas.substitutionsPending) {
               GameCanvas.substitutionsPending = false;
               GameCanvas.applySubstitutions();
               home.setTeam(home.formationId);
            }
            taker = state == 4 ? team.keeper : state == 2 ? team.players[10] : team.nearest(spotX, spotY, null);
            arrange(false);
            taker.runTo(spotX - (team.facingRight ? 1024 : -1024), spotY);
            GameCanvas.setCameraTarget(false, taker, true);
         } else if (stateTimer >= 40) {
            arrange(true);
            taker.arrive();
            Entity.placeBall(spotX, spotY);
            subState = 3;
            GameCanvas.setCameraTarget(true, taker, true);
         }
      } else if (subState == 3 && state != 2) {
         // held while the substitution panel still has to show; it begins after 240 ticks, 40 in
         // a free kick
         if (GameCanvas.announcedSubsLeft == GameCanvas.substitutionsLeft) {
            subState = 4;
         } else if (stateTimer == (state == 6 ? 41 : 241)) {
            GameCanvas.resetAnimation();
         }
      } else if (team.controller == 0 ? GameCanvas.isKeyPressed(256) || stateTimer > 400 : stateTimer > 70) {
         // the user's side takes it with fire, the computer's on its own
         taker.face(team.attackGoal() - taker.worldX, -taker.worldY);
         team.pass(taker);
         state = 0;
         subState = 0;
         stateTimer = 0;
         GameCanvas.setCameraSnap(false);
      }
   }

   // shoot-out kicks (matchPhase 99), all at the goal on the right
   private static void penalty() {
      Team kicking = teams[stateTeam];
      Team keeping = teams[1 - stateTeam];
      PlayerSprite keeper = keeping.players[0];
      if (subState == 0) {
         if (stateTimer == 1) {
            penaltyTaker = shootoutKicker = kicking.players[10 - (shootoutRound / 2) % 10];
            Entity.placeBall(spotX, spotY);
            for (int t = 0; t < 2; t++) {
               for (int i = 0; i < 11; i++) {
                  teams[t].players[i].runTo(i * 2048 - 10240, t * 8192 - 4096);
                  teams[t].players[i].arrive();
               }
            }
            penaltyTaker.runTo(spotX - 2048, spotY);
            keeper.runTo(133120, 0);
         } else if (stateTimer >= 20) {
            penaltyTaker.arrive();
            keeper.arrive();
            penaltyTaker.face(1, 0);
            userKeeping = keeping.controller == 0 ? 1 : 0;
            subState = 3;
            GameCanvas.setCameraTarget(true, penaltyTaker, true);
         }
      } else if (subState == 3) {
         // the user picks the corner as kicker, or the side to dive as keeper
         if (GameCanvas.isKeyHeld(1)) {
            penaltySide = -1;
         } else if (GameCanvas.isKeyHeld(16)) {
            penaltySide = 1;
         }
         if (kicking.controller == 0 ? GameCanvas.isKeyPressed(256) : stateTimer > 60) {
            int side = kicking.controller == 0 ? penaltySide : GameCanvas.randomRange(0, 1) * 2 - 1;
            int dive = keeping.controller == 0 ? penaltySide : GameCanvas.randomRange(0, 1) * 2 - 1;
            int aim = GameCanvas.randomRange(0, 9) == 0 ? side * 9216 : side * GameCanvas.randomRange(2048, 6656);
            saved = dive == side && GameCanvas.randomRange(0, 2) != 0;
            keeper.runTo(133120, dive * 5120);
            shoot(penaltyTaker, aim, 9);
            GameCanvas.setCameraTarget(false, Entity.ball, false);
            subState = 5;
            stateTimer = 0;
         }
      } else if (subState == 5) {
         if (saved && Entity.ball.worldX > 130048) {
            Entity.ball.velX = -Entity.ball.velX / 4;
            saved = false;
         }
         if (stateTimer > 60) {
            kicked(false);
         }
      } else if (subState == 6 && stateTimer > 30) {
         int n = shootoutRound;
         int g0 = shootoutGoals[0];
         int g1 = shootoutGoals[1];
         if (n <= 10 && (g0 > g1 + 5 - n / 2 || g1 > g0 + 5 - (n + 1) / 2) || n >= 10 && n % 2 == 0 && g0 != g1) {
            enterState(9, kickoffTeam, Entity.ball.worldX, Entity.ball.worldY);
         } else {
            enterState(8, 1 - stateTeam, 101888, 1024);
         }
      }
   }

   // a shoot-out kick is marked in shootoutScored once its ball is in or out
   private static void kicked(boolean scored) {
      shootoutScored[shootoutRound % 10] = scored;
      shootoutRound++;
      subState = 6;
      stateTimer = 0;
   }

   // called by the ball each tick: goals, and balls out over the lines
   static void checkBall() {
      Entity b = Entity.ball;
      if (state == 8 && subState == 5 && b.worldX > 135168) {
         boolean in = Entity.inGoalMouth();
         if (in) {
            shootoutGoals[stateTeam]++;
            score(teams[stateTeam]);
         }
         b.velX = b.velY = b.velZ = 0;
         kicked(in);
         return;
      }
      if (state != 0) {
         return;
      }
      if (Math.abs(b.worldX) > 135168) {
         Team attacker = home.facingRight == b.worldX > 0 ? home : away;
         Team defender = teams[1 - attacker.index];
         int side = b.worldY < 0 ? -1 : 1;
         if (Entity.inGoalMouth()) {
            b.velX = b.velY = b.velZ = 0;
            GameCanvas.setCameraTarget(false, b, false);
            enterState(1, defender.index, 0, 3840);
            score(attacker);
            GameCanvas.incrementCounter(attacker.index, GameCanvas.statGoals);
         } else if (lastTouch == defender) {
            GameCanvas.incrementCounter(attacker.index, GameCanvas.statCorners);
            enterState(5, attacker.index, b.worldX > 0 ? 133120 : -133120, side * 84992);
         } else {
            enterState(4, defender.index, b.worldX > 0 ? 122880 : -122880, 0);
         }
      } else if (Math.abs(b.worldY) > 86016) {
         enterState(3, lastTouch == home ? 1 : 0, b.worldX, b.worldY < 0 ? -84992 : 84992);
      }
   }

   // a goal as the debug menu gives one: the count, the score bar and the goal log
   private static void score(Team scorer) {
      scorer.goals++;
      GameCanvas.drawScoreBoard();
      GameCanvas.recordGoal(scorer.index);
   }

   static void takeBall(PlayerSprite p) {
      PlayerSprite.ballHolder = p;
      if (passTeam == p.team) {
         GameCanvas.incrementCounter(p.team.index, GameCanvas.statPassesCompleted);
      }
      passTeam = null;
      lastTouch = p.team;
      PlayerSprite.receiver = null;
   }

   // an opponent close to the holder
   static boolean pressed(PlayerSprite p) {
      Team other = teams[1 - p.team.index];
      PlayerSprite q = other.nearest(p.worldX, p.worldY, null);
      return GameCanvas.approxDistance(q.worldX - p.worldX, q.worldY - p.worldY) < 4096;
   }

   // a pass along the ground to a teammate, who may be caught offside beyond the last defenders
   static void pass(PlayerSprite p, PlayerSprite q) {
      int dx = q.worldX - p.worldX;
      int dy = q.worldY - p.worldY;
      int d = Math.max(GameCanvas.approxDistance(dx, dy), 1);
      int speed = Math.min(d / 20 + 256, 2560);
      p.face(dx, dy);
      p.kick(dx * speed / d, dy * speed / d, 0);
      passTeam = p.team;
      PlayerSprite.receiver = q;
      q.runTo(q.worldX, q.worldY);
      GameCanvas.incrementCounter(p.team.index, GameCanvas.statPassesTried);
      if (state == 0 && offside(p, q)) {
         GameCanvas.incrementCounter(p.team.index, GameCanvas.statOffsides);
         enterState(7, 1 - p.team.index, q.worldX, q.worldY);
      }
   }

   private static boolean offside(PlayerSprite p, PlayerSprite q) {
      int dir = p.team.facingRight ? 1 : -1;
      int beyond = 0;
      Team other = teams[1 - p.team.index];
      for (int i = 0; i < 11; i++) {
         if ((other.players[i].worldX - q.worldX) * dir >= 0) {
            beyond++;
         }
      }
      return q.worldX * dir > 0 && (q.worldX - p.worldX) * dir > 0 && beyond < 2;
   }

   // a shot at the goal the player attacks, at height y across the goal, power 0-12
   static void shoot(PlayerSprite p, int y, int power) {
      int goal = p.team.attackGoal();
      int dx = goal - p.worldX;
      int dy = y - p.worldY;
      int d = Math.max(GameCanvas.approxDistance(dx, dy), 1);
      int speed = 1536 + power * 160;
      p.face(dx, dy);
      p.kick(dx * speed / d, dy * speed / d, 96 + power * 8);
      p.team.shotCount++;
      GameCanvas.incrementCounter(p.team.index, GameCanvas.statShots);
      if (Math.abs(y) < 7680) {
         GameCanvas.incrementCounter(p.team.index, GameCanvas.statShotsOnTarget);
      }
   }

   // a tackle on the holder: won, or now and then a foul and a free kick
   static void tackle(PlayerSprite p) {
      PlayerSprite holder = PlayerSprite.ballHolder;
      if (holder == null || holder.team == p.team || GameCanvas.approxDistance(holder.worldX - p.worldX, holder.worldY - p.worldY) > 3072) {
         return;
      }
      int roll = GameCanvas.randomRange(0, 9);
      if (roll < 5) {
         takeBall(p);
      } else if (roll == 9) {
         p.team.foulCount++;
         GameCanvas.incrementCounter(p.team.index, GameCanvas.statFouls);
         enterState(6, holder.team.index, holder.worldX, holder.worldY);
      }
   }

   // the user's side (controller 0): the directions move the controlled player, fire passes, held
   // fire charges a shot, and without the ball fire tackles; control goes to the player nearest
   // the ball
   public static void updateControl() {
      Team user = home.controller == 0 ? home : away.controller == 0 ? away : null;
      if (user == null || state != 0) {
         return;
      }
      PlayerSprite holder = PlayerSprite.ballHolder;
      PlayerSprite want = holder != null && holder.team == user ? holder
            : PlayerSprite.receiver != null && PlayerSprite.receiver.team == user ? PlayerSprite.receiver
            : user.nearest(Entity.ball.worldX, Entity.ball.worldY, null);
      PlayerSprite c = PlayerSprite.controlled;
      // while the user steers, control stays with his player unless a teammate gets the ball
      if (c == null || c.team != user || want != c && (want == holder || PlayerSprite.controlTicks > 15 && !GameCanvas.isKeyHeld(255))) {
         PlayerSprite.controlled = PlayerSprite.current = c = want;
         PlayerSprite.controlTicks = 0;
         if (GameCanvas.squadNames[user.index][c.unitIndex] != null) {
            GameCanvas.drawPlayerName(GameCanvas.squadNames[user.index][c.unitIndex]);
         }
      }
      c.velX = c.velY = 0;
      for (int k = 0; k < 8; k++) {
         if (GameCanvas.isKeyHeld(1 << k)) {
            c.velX = PlayerSprite.DIR_X[(k + 1) % 8] * 2;
            c.velY = PlayerSprite.DIR_Y[(k + 1) % 8] * 2;
         }
      }
      if (GameCanvas.isKeyPressed(256)) {
         PlayerSprite.mode = 5;
         PlayerSprite.charge = 0;
      } else if (PlayerSprite.mode == 5 && GameCanvas.isKeyHeld(256) && PlayerSprite.charge < 12 && (GameCanvas.tickCount & 1) == 0) {
         PlayerSprite.charge++;
      }
      if (PlayerSprite.mode == 5 && !GameCanvas.isKeyHeld(256)) {
         PlayerSprite.mode = 0;
         PlayerSprite.peakCharge = PlayerSprite.charge;
         PlayerSprite.hudUntil = GameCanvas.tickCount + 15;
         if (holder != c) {
            tackle(c);
         } else if (PlayerSprite.charge < 3) {
            user.pass(c);
         } else {
            shoot(c, GameCanvas.aimBarVisible ? PlayerSprite.rangeStart + (PlayerSprite.rangeEnd - PlayerSprite.rangeStart) * (GameCanvas.aimCursorX - GameCanvas.aimBarX) / 67
                  : GameCanvas.randomRange(-6144, 6144), PlayerSprite.charge);
         }
         PlayerSprite.charge = 0;
      }
   }

   // the drills of gameMode 6, one per drillLevel: each step shows its instruction until it is read
   // and ends when the user has done what it asks (move, pass, shoot, score, tackle)
   private static final int[][] DRILLS = {{0, 1, 2, 3}, {4, 1, 3}};
   private static final int DRILL_TEXT = 189;
   private static int drillStep;
   private static int drillMark;

   public static void updateDrill() {
      int[] drill = DRILLS[drillLevel];
      if (stageTimer < 0) {
         drillStep = 0;
         beginStep();
      }
      stageTimer++;
      int task = drill[drillStep];
      if (task == 0 && PlayerSprite.controlled != null && GameCanvas.isKeyHeld(255) && ++drillMark > 20
            || task == 1 && GameCanvas.matchStats[0][GameCanvas.statPassesCompleted] > drillMark
            || task == 2 && GameCanvas.matchStats[0][GameCanvas.statShots] > drillMark
            || task == 3 && home.goals > drillMark
            || task == 4 && PlayerSprite.ballHolder != null && PlayerSprite.ballHolder.team == home) {
         drillStep++;
         if (drillStep == drill.length) {
            drillStep = 0;
            messageIndex = DRILL_TEXT + 8;
            paused = true;
            pauseUntil = GameCanvas.tickCount + 5;
            return;
         }
         beginStep();
      }
   }

   // shows the step's instruction and marks the players it involves: the two forwards, and for a
   // tackle the ball goes to an opponent beside the user's player
   private static void beginStep() {
      int task = DRILLS[drillLevel][drillStep];
      messageIndex = DRILL_TEXT + drillLevel * 4 + drillStep;
      paused = true;
      pauseUntil = GameCanvas.tickCount + 5;
      for (int i = 0; i < 11; i++) {
         home.players[i].involved = i >= 9;
      }
      PlayerSprite c = PlayerSprite.controlled;
      drillMark = task == 0 ? 0 : task == 1 ? GameCanvas.matchStats[0][GameCanvas.statPassesCompleted]
            : task == 2 ? GameCanvas.matchStats[0][GameCanvas.statShots] : home.goals;
      if (task == 4 && c != null && state == 0) {
         PlayerSprite d = away.players[9];
         d.worldX = c.worldX + (home.facingRight ? 6144 : -6144);
         d.worldY = c.worldY;
         takeBall(d);
      }
   }
}
