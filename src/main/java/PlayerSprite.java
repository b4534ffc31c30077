// A footballer on the pitch: runs to the place his team gives him, or where the user steers him.
public final class PlayerSprite extends Entity {

   // world steps (length 256) of the eight screen directions: up-left, up, up-right, right,
   // down-right, down, down-left, left
   static final int[] DIR_X = {123, 189, 233, 189, -123, -189, -233, -189};
   static final int[] DIR_Y = {-225, -173, -106, 173, 225, 173, 106, -173};

   public static PlayerSprite current;
   public static PlayerSprite controlled;
   public static PlayerSprite receiver;
   public static int controlTicks;
   public static PlayerSprite ballHolder;
   public static PlayerSprite[] markers = new PlayerSprite[2];
   public static boolean[] markerShown = new boolean[2];
   public static int mode;
   public static int charge;
   public static int peakCharge;
   public static long hudUntil;
   public static PlayerSprite partner;
   public static boolean raised;
   public static int rangeStart = -30720;
   public static int rangeEnd = 30720;
   public static PlayerSprite backgroundImage;
   public static PlayerSprite popupSprite;
   public static PlayerSprite lastKicker;

   public int role;
   public int fieldX;
   public int fieldY;
   public int anchorX;
   public int baseX;
   public Team team;
   public int slotIndex;
   public int unitIndex;
   public int score;
   public int powerFlags;
   public int action;
   public int aimSpeed = 3;
   public int direction;
   public boolean involved;
   public int idleTicks;
   public Body body = new Body();
   // where the player runs to, and the ticks until he may touch the ball again after a kick
   int destX;
   int destY;
   int kickDelay;

   // the power meter's side and fill
   public static final class Body {
      public boolean flipped;
      public int meter;
   }

   // every match frame: the ball stays at the holder's feet, and possession is counted
   public static void updateAll() {
      controlTicks++;
      PlayerSprite p = ballHolder;
      if (p != null) {
         ball.worldX = p.worldX + (DIR_X[p.direction] << 4);
         ball.worldY = p.worldY + (DIR_Y[p.direction] << 4);
         ball.worldZ = 0;
         ball.velX = ball.velY = ball.velZ = 0;
         if (Match.state == 0) {
            GameCanvas.incrementCounter(p.team.index, GameCanvas.statPossessionTicks);
         }
      }
      if (Match.state == 0) {
         GameCanvas.incrementCounter(0, GameCanvas.statTicksPlayed);
         GameCanvas.incrementCounter(1, GameCanvas.statTicksPlayed);
      }
   }

   // the place in the formation: fieldX runs from the own goal (0) to the other (33), fieldY
   // across the pitch from its centre line (-10 to 10), both in 32-px units
   final int homeX() {
      int x = fieldX * 8192 - 135168;
      return team.facingRight ? x : -x;
   }

   final int homeY() {
      return fieldY * 8192;
   }

   public void reset() {
      action = 0;
      idleTicks = 0;
      involved = false;
      kickDelay = 0;
      velX = velY = 0;
      worldX = destX = homeX();
      worldY = destY = homeY();
   }

   public void setActive(boolean active) {
      state = active ? 0 : 3;
   }

   // in shooting range of the goal this player attacks, with the ball at his feet
   public boolean inShootingRange() {
      int goal = team.facingRight ? 135168 : -135168;
      return ballHolder == this && Math.abs(goal - worldX) < 56000;
   }

   final void runTo(int x, int y) {
      destX = x;
      destY = y;
   }

   // there at once, for the restarts
   final void arrive() {
      worldX = destX;
      worldY = destY;
   }

   final void face(int dx, int dy) {
      int best = 0;
      for (int d = 1; d < 8; d++) {
         if (DIR_X[d] * dx + DIR_Y[d] * dy > DIR_X[best] * dx + DIR_Y[best] * dy) {
            best = d;
         }
      }
      direction = best;
      body.flipped = DIR_X[best] < 0;
   }

   // the ball is kicked from this player's feet with the given velocity
   final void kick(int vx, int vy, int vz) {
      ballHolder = null;
      kickDelay = 8;
      Match.lastTouch = team;
      ball.worldX = worldX + (DIR_X[direction] << 4);
      ball.worldY = worldY + (DIR_Y[direction] << 4);
      ball.velX = vx;
      ball.velY = vy;
      ball.velZ = vz;
      lastKicker = this;
   }

   // runs toward destX/destY (the user's player is moved by Match.updateControl), faces where
   // he runs, and picks up a loose ball in open play
   public void step() {
      if (kickDelay > 0) {
         kickDelay--;
      }
      if (this != controlled || team.controller != 0 || Match.state != 0) {
         int dx = destX - worldX;
         int dy = destY - worldY;
         int d = GameCanvas.approxDistance(dx, dy);
         // the computer's side runs at the pace of the difficulty setting
         int run = Match.state != 0 && Match.state != 1 ? 768 : team.controller == 0 ? 448 : GameCanvas.pickByDifficulty(384, 448, 512);
         if (d > run) {
            velX = dx * run / d;
            velY = dy * run / d;
         } else {
            velX = dx;
            velY = dy;
         }
      }
      worldX += velX;
      worldY += velY;
      if (velX != 0 || velY != 0) {
         face(velX, velY);
      } else if (ballHolder != this) {
         face(ball.worldX - worldX, ball.worldY - worldY);
      }
      setAnimation(velX != 0 || velY != 0 ? 1 : 0, false);
      flags = body.flipped ? 1 : 0;
      if (Match.state == 0 && ballHolder == null && kickDelay == 0 && ball.worldZ < 2048
            && GameCanvas.approxDistance(ball.worldX - worldX, ball.worldY - worldY) < 2048) {
         Match.takeBall(this);
      }
   }
}
