import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game's MIDlet in MicroEmulator without a display, presses its keys and waits for its state.
final class Emulator {

   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   private Emulator() {
   }

   static void start() {
      // record stores in memory, or with -Drms=file under user.home, kept for a later start
      Headless.main(new String[]{"--rms", System.getProperty("rms", "memory"), "--resizableDevice", "320", "240", "--appclassloader", "system", "--propertiesjad", "GloftRS06.jad", "GloftRS06"});
   }

   // through the logo, the loading, the sound prompt (row 0 sound on, row 1 off) and the title
   static void toMainMenu(boolean sound) {
      start();
      assertTrue("sound prompt", waitFor(() -> GameCanvas.screenState == 9, 60000));
      if (!sound) {
         press(DOWN);
      }
      press(FIRE);
      assertTrue("title", waitFor(() -> GameCanvas.screenState == 8 && GameCanvas.frameCount > 121, 30000));
      press(FIRE);
      assertTrue("main menu", waitFor(() -> GameCanvas.screenState == 2 && GameCanvas.screenId == 101, 30000));
   }

   // from the load of a match to its kickoff; the first matches of a new game are drills, which
   // the left soft key turns into the match
   static void toKickoff() {
      assertTrue("match", waitFor(() -> GameCanvas.screenState == 4 && Match.state != -1, 60000));
      if (GameCanvas.gameMode == 6) {
         press(SOFT_LEFT);
         assertTrue("intro", waitFor(() -> Match.state == 101, 20000));
      }
      assertTrue("kickoff", waitFor(() -> Match.state == 2, 120000));
   }

   // plays on until the condition holds: passes the ball on, kicks off, takes restarts, leaves
   // replays and ends periods
   static boolean playUntil(BooleanSupplier condition, long millis) {
      long end = System.currentTimeMillis() + millis;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            return false;
         }
         if (GameCanvas.screenState == 2 && (GameCanvas.screenId == 50 || GameCanvas.screenId == 51)) {
            press(SOFT_LEFT);
         } else if (GameCanvas.screenState == 4 && (Match.state == 0 ? PlayerSprite.ballHolder != null && PlayerSprite.ballHolder == PlayerSprite.controlled
               : Match.state != 101 && Match.state != 102)) {
            press(FIRE);
         } else {
            pause(200);
         }
      }
      return true;
   }

   // moves the cursor of the current screen to a row and confirms it
   static void choose(int row) {
      moveTo(row);
      press(SOFT_LEFT);
   }

   static void moveTo(int row) {
      for (int i = 0; i < 16 && (Integer) get("selectedRow") != row; i++) {
         press(DOWN);
      }
      assertEquals(row, get("selectedRow"));
   }

   static void expectScreen(int id) {
      assertTrue("screen " + id, waitFor(() -> GameCanvas.screenState == 2 && GameCanvas.screenId == id, 30000));
   }

   // a GameCanvas field, private ones included
   static Object get(String name) {
      try {
         Field field = GameCanvas.class.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(null);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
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

   static void hold(int keyCode, long millis) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
      pause(millis);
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
