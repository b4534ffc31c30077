import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

// Everything drawn and animated in the match scene: ball, players, markers and effects.
public class Entity {

   public static Entity[] entities = new Entity[0];
   public static int count;
   public static Entity[] drawList = new Entity[0];
   public static int drawCount;
   public static Entity ball;
   public static int anchorX;
   public static int anchorY;
   public static boolean trailEnabled;
   public static boolean drawingTrail;
   public static int trailLength;
   public static int trailMode = 7;
   public static int[] trailHistory = new int[0];
   public static int trailStride = 3;
   public static Entity introSprite;
   public static Entity effect;
   public static PlayerSprite chaseSprite;
   public static Entity banner;
   public static Entity marker;
   public static Entity pointer;
   public static Entity cursor;
   public static PlayerSprite helper;
   public static PlayerSprite current;
   public static int markerState;
   public static boolean hidden;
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

   public static void load(DataInputStream in) throws Exception {
   }

   public static boolean isMarkerFront() {
      return false;
   }

   public static void placeBall(int x, int y) {
   }

   public void setAnimation(int anim, boolean restart) {
   }

   public void animate() {
   }

   public void update() {
   }

   public void draw(Graphics g, int camX, int camY) {
   }

   public void draw(Graphics g, int camX, int camY, boolean flag) {
   }

   public void updateScreen(int camX, int camY) {
   }
}
