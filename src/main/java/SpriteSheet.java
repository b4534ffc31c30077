import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One sprite of /o.bin, with the static sprite, image and palette tables.
public final class SpriteSheet {

   public static SpriteSheet[] sprites;
   public static Image[] images = new Image[8];
   public static int[][] paletteTable = new int[16][8];
   public static boolean image;
   public int id;

   public void load(DataInputStream in) throws Exception {
   }

   public void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame, int palette) {
   }

   public void drawFrame(Graphics g, int x, int y, int anim, int frameIndex, int flags, int palette) {
   }

   public static int flipTransform(boolean flipH, boolean flipV) {
      return 0;
   }

   public static void setSprite(int index, int mode, int a, int b, int c, int d, int e) {
   }
}
