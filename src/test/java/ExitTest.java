import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

   // exit, confirmed with "yes", ends the loop and destroys the MIDlet
   @Test
   public void exitFromTheMainMenuEndsTheMidlet() {
      Emulator.toMainMenu(false);
      Emulator.choose(10);
      Emulator.expectScreen(124);
      Emulator.press(Emulator.UP);
      Emulator.press(Emulator.SOFT_LEFT);
      assertTrue("MIDlet destroyed", Emulator.waitFor(() -> GloftRS06.midlet == null, 10000));
   }
}
