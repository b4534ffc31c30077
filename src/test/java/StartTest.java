/*
 * Starts the emulator and checks its start-up states in order: 1, 5, 9 and 8. Fire is pressed at
 * state 9 and again at state 8, and main menu screen 101 must follow.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

   // logo with its loading steps, menu loading, sound prompt, title, main menu
   @Test
   public void startReachesTheMainMenu() {
      Emulator.start();
      assertTrue("frames painted on the logo screen", Emulator.waitFor(() -> GameCanvas.screenState == 1 && GameCanvas.frameCount > 2, 20000));
      assertTrue("menu loading", Emulator.waitFor(() -> GameCanvas.screenState == 5, 30000));
      // The label table is checked only once state 5 is reached, so it must already hold 341
      // entries by then.
      assertTrue("string table loaded", GameCanvas.labels != null && GameCanvas.labels.length == 341);
      assertTrue("sound prompt", Emulator.waitFor(() -> GameCanvas.screenState == 9, 60000));
      Emulator.press(Emulator.FIRE);
      assertTrue("title", Emulator.waitFor(() -> GameCanvas.screenState == 8 && GameCanvas.frameCount > 121, 30000));
      Emulator.press(Emulator.FIRE);
      Emulator.expectScreen(101);
   }
}
