import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// the three rows of screen 131, each started and left back to 131.
public class TrainingTest {

   @BeforeClass
   public static void start() {
      Emulator.toMainMenu(false);
      Emulator.choose(6);
      Emulator.expectScreen(131);
   }

   private static void startRow(int row, int gameMode) {
      Emulator.choose(row);
      assertTrue(Emulator.waitFor(() -> GameCanvas.screenState == 4 && Match.state == 2, 60000));
      assertEquals(gameMode, GameCanvas.gameMode);
   }

   // free practice: no clock, and leaving through the pause menu goes back to 131
   @Test
   public void freePractice() {
      startRow(2, 2);
      assertTrue(Emulator.playUntil(() -> Match.state == 0, 20000));
      Emulator.pause(2000);
      assertEquals(0, GameCanvas.minutes * 60 + GameCanvas.seconds);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(3);
      Emulator.choose(2);
      Emulator.expectScreen(124);
      Emulator.press(Emulator.UP);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(131);
   }

   // the first drill: its instruction shows, fire resumes, moving moves it to the pass step
   @Test
   public void basicDrillMovesToItsNextStep() {
      startRow(0, 6);
      assertTrue(Emulator.waitFor(() -> Match.paused && Match.messageIndex == 189, 10000));
      Emulator.pause(1000);
      Emulator.press(Emulator.FIRE);
      assertTrue(!Match.paused);
      assertTrue(Emulator.waitFor(() -> Match.state == 2 && Match.subState == 3, 20000));
      Emulator.press(Emulator.FIRE);
      assertTrue(Emulator.waitFor(() -> Match.state == 0 && PlayerSprite.controlled != null, 10000));
      Emulator.hold(Emulator.RIGHT, 4000);
      assertTrue(Emulator.waitFor(() -> Match.paused && Match.messageIndex == 190, 5000));
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(131);
   }

   // the second drill starts with the tackle
   @Test
   public void advancedDrillStarts() {
      startRow(1, 6);
      assertTrue(Emulator.waitFor(() -> Match.paused && Match.messageIndex == 193, 10000));
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(131);
   }
}
