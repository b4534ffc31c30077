import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A friendly of three minutes between the first two teams, played to its end.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendlyTest {

   @BeforeClass
   public static void start() {
      Emulator.toMainMenu(false);
   }

   // settings, two picks, kits, line-up and the pre-match menu lead to the kickoff
   @Test
   public void t1FriendlyReachesKickoff() {
      Emulator.choose(1);
      Emulator.expectScreen(102);
      for (int i = 0; i < 5 && (Integer) Emulator.get("durationIndex") != 0; i++) {
         Emulator.press(Emulator.LEFT);
      }
      Emulator.press(Emulator.FIRE);
      Emulator.expectScreen(103);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.press(Emulator.RIGHT);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(104);
      int[] picked = (int[]) Emulator.get("matchTeams");
      assertNotEquals(picked[0], picked[1]);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(109);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(108);
      Emulator.choose(0);
      Emulator.toKickoff();
      assertEquals(3 * 60 * 1000, Emulator.get("matchLengthMs"));
   }

   // the final whistle leads to the statistics, and the result goes to the first team's record
   @Test
   public void t2MatchEndsWithStatistics() {
      assertTrue("statistics", Emulator.playUntil(() -> GameCanvas.screenState == 2 && GameCanvas.screenId == 106, 600000));
      int home = Match.home.goals;
      int away = Match.away.goals;
      int column = home > away ? 0 : home == away ? 1 : 2;
      byte[] record = (byte[]) Emulator.get("teamResults");
      int before = record[3 * ((int[]) Emulator.get("matchTeams"))[0] + column];
      assertNotEquals(0, GameCanvas.matchStats[0][GameCanvas.statTicksPlayed]);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(101);
      assertEquals(before + 1, record[3 * ((int[]) Emulator.get("matchTeams"))[0] + column]);
   }
}
