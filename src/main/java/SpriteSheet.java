import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One sprite of /o.bin: its frames and animations, with the static sprite, image and palette tables.
public final class SpriteSheet {

   public static SpriteSheet[] sprites;
   // slot 1 is the HUD sheet, slot 4 the goal (/goal_new.png, loaded with the match)
   public static Image[] images = new Image[8];
   // colour rows picked by the kit colours of db.bin; each row runs from dark to light
   public static int[][] paletteTable = new int[23][5];
   // the palettes that drawFrame's last argument picks: 0 and 1 per side, 6.. per player
   private static int[][] palettes = new int[50][];
   public static boolean terrainFlipped;
   public int id;

   private int imageSlot;
   private short[] frames;
   private byte[][] anims;

   static {
      int[] colours = {0xE01010, 0x1040E0, 0xF0F0F0, 0x202020, 0xF0D000, 0x10A030, 0xF07000, 0x802080, 0x70B0F0, 0x800000, 0x808080, 0x003070,
            0xF0C8A0, 0xD09870, 0xA06840, 0x603818, 0x302010, 0xE0C060, 0xA04020, 0x000000, 0x909090, 0x504030, 0xFFFFFF};
      for (int row = 0; row < 23; row++) {
         for (int shade = 0; shade < 5; shade++) {
            int c = colours[row];
            int level = 128 + shade * 32;
            int r = Math.min(255, (c >> 16 & 255) * level >> 8);
            int g = Math.min(255, (c >> 8 & 255) * level >> 8);
            int b = Math.min(255, (c & 255) * level >> 8);
            paletteTable[row][shade] = r << 16 | g << 8 | b;
         }
      }
   }

   // image slot and file (label index, -1 when the game loads the image itself), then frames
   // (x, y, w, h, offset x, offset y, colour) and animations (frame, ticks pairs)
   public void load(DataInputStream in) throws Exception {
      imageSlot = in.readByte();
      int label = in.readShort();
      if (label >= 0 && images[imageSlot] == null) {
         images[imageSlot] = Image.createImage(GameCanvas.labels[label]);
      }
      int count = in.readUnsignedByte();
      frames = new short[count * 7];
      for (int i = 0; i < frames.length; i++) {
         frames[i] = (i % 7 < 2) ? in.readShort() : (i % 7 < 4) ? (short) in.readUnsignedByte() : in.readByte();
      }
      anims = new byte[in.readUnsignedByte()][];
      for (int i = 0; i < anims.length; i++) {
         anims[i] = new byte[in.readUnsignedByte() * 2];
         in.readFully(anims[i]);
      }
   }

   // number of frames of an animation, and the frame and ticks at a position in it
   final int animLength(int anim) {
      return anims[anim].length / 2;
   }

   final int animFrame(int anim, int index) {
      return anims[anim][index * 2] & 255;
   }

   final int animTicks(int anim, int index) {
      return anims[anim][index * 2 + 1] & 255;
   }

   // a frame is a region of its image, or a flat box whose colour 0-4 is a palette entry and any
   // other a paletteTable row
   public void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame, int palette) {
      int f = frame * 7;
      int w = frames[f + 2];
      int h = frames[f + 3];
      int dx = flipH ? x - frames[f + 4] - w : x + frames[f + 4];
      int dy = flipV ? y - frames[f + 5] - h : y + frames[f + 5];
      Image img = imageSlot >= 0 ? images[imageSlot] : null;
      if (img != null) {
         g.drawRegion(img, frames[f], frames[f + 1], w, h, flipTransform(flipH, flipV), dx, dy, 0);
         return;
      }
      int colour = frames[f + 6];
      g.setColor(colour < 5 ? (palettes[palette] != null ? palettes[palette][colour] : paletteTable[20][colour]) : paletteTable[colour][2]);
      g.fillRect(dx, dy, w, h);
   }

   // frameIndex of animation anim; flags bit 0 flips horizontally, bit 1 vertically
   public void drawFrame(Graphics g, int x, int y, int anim, int frameIndex, int flags, int palette) {
      drawFrame(g, x, y, (flags & 1) != 0, (flags & 2) != 0, animFrame(anim, frameIndex), palette);
   }

   public static int flipTransform(boolean flipH, boolean flipV) {
      if (flipH) {
         return flipV ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
      }
      return flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
   }

   // palette index from the kit colours a (shirt), b (shorts), c (socks) and the player's skin d
   // and hair e; mode -1 and -2 give a white kit, -3 a grey figure
   public static void setPalette(int index, int mode, int a, int b, int c, int d, int e) {
      int[] row = {a, b, c, d, e};
      palettes[index] = new int[5];
      for (int i = 0; i < 5; i++) {
         palettes[index][i] = mode == -3 ? paletteTable[20][i] : (mode < 0 && i < 3) ? paletteTable[22][4 - i] : paletteTable[row[i]][2];
      }
   }
}
