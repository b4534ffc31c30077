/*
 * Starts a match from main menu row 5, then waits for Match.state 8 on screenState 4. It plays
 * until shootoutRound reaches two and then until statistics screen 106, where both the round count
 * and the goal counts are checked.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootoutTest {

   // the shoot-out is taken kick by kick until one team has won
   @Test
   public void shootoutEndsWithAWinner() {
      Emulator.toMainMenu(false);
      Emulator.choose(5);
      Emulator.expectScreen(103);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.press(Emulator.RIGHT);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(104);
      Emulator.press(Emulator.FIRE);
      assertTrue("shoot-out", Emulator.waitFor(() -> GameCanvas.screenState == 4 && Match.state == 8, 60000));
      assertTrue("kicks marked", Emulator.playUntil(() -> Match.shootoutRound >= 2, 60000));
      assertTrue("statistics", Emulator.playUntil(() -> GameCanvas.screenState == 2 && GameCanvas.screenId == 106, 300000));
      // The shoot-out must have run at least six rounds by the end, and the two goal counts must
      // differ.
      assertTrue(Match.shootoutRound >= 6);
      assertNotEquals(Match.home.goals, Match.away.goals);
   }
}
