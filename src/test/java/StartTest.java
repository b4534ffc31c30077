import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

   @Test
   public void startPaintsTheLogoAndLeavesIt() {
      Emulator.start();
      assertTrue("frames painted on the logo screen", Emulator.waitFor(() -> GameCanvas.screenState == 1 && GameCanvas.frameCount > 2, 20000));
      assertTrue("left the logo screen", Emulator.waitFor(() -> GameCanvas.screenState != 1, 30000));
   }
}
