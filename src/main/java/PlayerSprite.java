// A footballer on the pitch.
public final class PlayerSprite extends Entity {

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
   public static int rangeStart;
   public static int rangeEnd;
   public static PlayerSprite backgroundImage;
   public static PlayerSprite popupSprite;
   public static PlayerSprite statusSprite;

   public int role;
   public int fieldX;
   public int fieldY;
   public int anchorX;
   public int baseX;
   public Team team;
   public int status;
   public int unitIndex;
   public int score;
   public int powerFlags;
   public int action;
   public int speed;
   public int direction;
   public boolean involved;
   public int idleTicks;
   public Body body = new Body();

   // the power meter's side and fill
   public static final class Body {
      public boolean flipped;
      public int meter;
   }

   public static void updateAll() {
   }

   public void reset() {
   }

   public void step() {
   }

   public void setActive(boolean active) {
   }

   public boolean floorLog2() {
      return false;
   }
}
