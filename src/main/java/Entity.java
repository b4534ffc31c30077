import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

// Everything drawn and animated in the match scene: ball, players, markers and effects.
public class Entity {

   // the static objects the scene and the HUD draw, in the order of an entity record's slot byte
   private static final int SLOTS = 13;
   public static Entity[] entities = new Entity[0];
   public static int count;
   public static Entity[] drawList = new Entity[0];
   public static int drawCount;
   public static Entity ball;
   public static int ballGroundX;
   public static int ballGroundY;
   public static boolean trailEnabled;
   public static boolean drawingTrail;
   public static int trailLength;
   public static int trailMode = 7;
   public static int[] trailHistory = new int[3 * 8];
   public static int trailStride = 3;
   public static Entity aimTarget;
   public static Entity effect;
   public static Entity chaseSprite;
   public static Entity banner;
   public static Entity marker;
   public static Entity pointer;
   public static Entity cursor;
   public static Entity helper;
   public static Entity kitPreview;
   public static int markerState;
   public static boolean targetHidden;
   public static int targetX;
   public static int targetY;
   public static Entity terrain;
   public static Entity overlay;

   public int worldX;
   public int worldY;
   public int worldZ;
   public int velX;
   public int velY;
   public int velZ;
   public int x;
   public int y;
   public int type;
   public int state;
   public boolean visible;
   public int layer;
   public int animId;
   public int frameIndex;
   public int animTimer;
   public int frame;
   public int flags;
   public boolean finished;
   public SpriteSheet sprite;
   public int spriteIndex;
   public int palette;

   // u16 count, then per entity: type, state, layer, sprite, animation, slot (bytes) and its
   // position (two ints): world coordinates for types 0 to 3, map pixels for the others.
   // Type-0 entries are the players, eleven a side.
   public static void load(DataInputStream in) throws Exception {
      count = in.readUnsignedShort();
      entities = new Entity[count];
      drawList = new Entity[count];
      Entity[] slots = new Entity[SLOTS];
      int players = 0;
      for (int i = 0; i < count; i++) {
         int type = in.readUnsignedByte();
         Entity e = type == 0 ? new PlayerSprite() : new Entity();
         e.type = type;
         e.state = in.readUnsignedByte();
         e.layer = in.readUnsignedByte();
         e.spriteIndex = in.readUnsignedByte();
         e.animId = in.readUnsignedByte();
         slots[in.readUnsignedByte()] = e;
         int px = in.readInt();
         int py = in.readInt();
         if (type <= 3) {
            e.worldX = px;
            e.worldY = py;
         } else {
            e.x = px;
            e.y = py;
         }
         if (type == 0) {
            PlayerSprite p = (PlayerSprite) e;
            p.team = Match.teams[players / 11];
            p.team.players[players % 11] = p;
            p.palette = players / 11;
            players++;
         }
         entities[i] = e;
      }
      ball = slots[1];
      marker = slots[2];
      pointer = slots[3];
      cursor = slots[4];
      helper = slots[5];
      aimTarget = slots[6];
      effect = slots[7];
      chaseSprite = slots[8];
      banner = slots[9];
      kitPreview = slots[10];
      terrain = slots[11];
      overlay = slots[12];
   }

   // beyond the goal line, the ball is in front of the goal unless it is inside the goal mouth
   // and under the bar
   public static boolean isBallInFront() {
      return ball.worldY > 7680 || ball.worldY < -7680 || ball.worldZ > 3072;
   }

   // the ball between the posts and under the bar
   static boolean inGoalMouth() {
      return Math.abs(ball.worldY) < 7680 && ball.worldZ < 3072;
   }

   public static void placeBall(int x, int y) {
      ball.worldX = x;
      ball.worldY = y;
      ball.worldZ = 0;
      ball.velX = 0;
      ball.velY = 0;
      ball.velZ = 0;
   }

   public void setAnimation(int anim, boolean restart) {
      if (restart || anim != animId) {
         animId = anim;
         frameIndex = 0;
         animTimer = 0;
         finished = false;
         frame = sprite.animFrame(anim, 0);
      }
   }

   // one tick; finished is set when the last frame has run, and the animation starts over
   public void animate() {
      if (++animTimer >= sprite.animTicks(animId, frameIndex)) {
         animTimer = 0;
         if (++frameIndex >= sprite.animLength(animId)) {
            frameIndex = 0;
            finished = true;
         }
         frame = sprite.animFrame(animId, frameIndex);
      }
   }

   // the ball: flies with gravity, bounces, rolls to a stop, keeps its trail and goes out
   // over the lines
   public void update() {
      if (PlayerSprite.ballHolder == null) {
         worldX += velX;
         worldY += velY;
         worldZ += velZ;
         if (worldZ > 0) {
            velZ -= 48;
         } else {
            worldZ = 0;
            velZ = velZ < -256 ? -velZ / 2 : 0;
            velX -= velX / 24;
            velY -= velY / 24;
            if (Math.abs(velX) + Math.abs(velY) < 24) {
               velX = velY = 0;
            }
         }
      }
      System.arraycopy(trailHistory, trailStride, trailHistory, 0, trailHistory.length - trailStride);
      trailHistory[trailHistory.length - 3] = worldX;
      trailHistory[trailHistory.length - 2] = worldY;
      trailHistory[trailHistory.length - 1] = worldZ;
      Match.checkBall();
   }

   // drawn through its sprite at its map position less the camera, and recorded for the replay
   public void draw(Graphics g, int camX, int camY) {
      draw(g, camX, camY, (flags & 1) != 0);
   }

   public void draw(Graphics g, int camX, int camY, boolean flipH) {
      boolean flipV = (flags & 2) != 0;
      sprite.drawFrame(g, x - camX, y - camY, flipH, flipV, frame, palette);
      GameCanvas.recordSprite(sprite.id, x - camX, y - camY, flipH, flipV, frame, palette);
   }

   // world position to map position, as projectScreen computes it; the ball's ground point is
   // its sort anchor
   public void updateScreen(int camX, int camY) {
      if (type <= 3) {
         GameCanvas.projectScreen(worldX, worldY, worldZ);
         x = GameCanvas.screenX;
         y = GameCanvas.screenY;
         if (this == ball) {
            GameCanvas.projectScreen(worldX, worldY, 0);
            ballGroundX = GameCanvas.screenX;
            ballGroundY = GameCanvas.screenY;
         }
      }
      visible = x > camX - 64 && x < camX + 384 && y > camY - 64 && y < camY + 304;
   }
}
