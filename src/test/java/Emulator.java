import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game's MIDlet in MicroEmulator without a display, presses its keys and waits for its state.
final class Emulator {

   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private Emulator() {
   }

   static void start() {
      Headless.main(new String[]{"--resizableDevice", "320", "240", "--appclassloader", "system", "--propertiesjad", "GloftRS06.jad", "GloftRS06"});
   }

   static boolean waitFor(BooleanSupplier condition, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            return false;
         }
         pause(20);
      }
      return true;
   }

   // held for three frames, so that the frame loop sees it as newly pressed
   static void press(int keyCode) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      pause(300);
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
      pause(300);
   }

   static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }
}
