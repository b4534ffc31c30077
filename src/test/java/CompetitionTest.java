import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The cheat code, then a cup round and a league matchday won with the debug menu's goal, then the
// unlock code.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompetitionTest {

   @BeforeClass
   public static void start() {
      Emulator.toMainMenu(false);
   }

   private static void keys(String digits) {
      for (char c : digits.toCharArray()) {
         Emulator.press(c);
      }
   }

   // a new competition from main menu row menuRow and sub-menu row 129: settings, our team, intro
   private static void newCompetition(int menuRow, int row) {
      Emulator.choose(menuRow);
      Emulator.expectScreen(129);
      Emulator.choose(row);
      Emulator.expectScreen(110);
      Emulator.choose(1);
      Emulator.expectScreen(102);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(103);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(113);
      Emulator.press(Emulator.SOFT_LEFT);
   }

   // from the standings (114) and the next round's fixtures (116) through kits, line-up and
   // pre-match menu to a 1:0 win given by the debug menu, and on to the statistics
   private static void winMatch() {
      Emulator.expectScreen(114);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(116);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(104);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(109);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(108);
      Emulator.choose(0);
      assertTrue(Emulator.waitFor(() -> GameCanvas.screenState == 4 && Match.state == 101, 60000));
      assertTrue(Emulator.playUntil(() -> Match.state == 0, 120000));
      keys("*2");
      assertTrue(Emulator.playUntil(() -> Match.home.goals == 1 && Match.state == 0, 60000));
      keys("*1");
      Emulator.expectScreen(106);
      Emulator.press(Emulator.SOFT_LEFT);
   }

   // from the round's result (115) through the standings back to the main menu
   private static void leaveCompetition() {
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(114);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }

   // 0 4 1 7 on the main menu turns cheat mode on
   @Test
   public void t1CheatCode() {
      keys("0417");
      assertEquals(true, Emulator.get("cheatOn"));
   }

   // a cup round won 1:0 moves the cup to its next round, and the group table has our win
   @Test
   public void t2CupRound() {
      newCompetition(3, 1);
      Emulator.expectScreen(128);
      Emulator.press(Emulator.SOFT_LEFT);
      winMatch();
      Emulator.expectScreen(115);
      assertEquals(1, Emulator.get("currentStage"));
      byte[] us = ((byte[][]) Emulator.get("standingsTable"))[(Integer) Emulator.get("userSlot")];
      assertEquals(3, us[1]);
      assertEquals(1, us[2]);
      leaveCompetition();
   }

   // a league matchday played updates the whole table
   @Test
   public void t3LeagueMatchday() {
      newCompetition(4, 0);
      winMatch();
      Emulator.expectScreen(115);
      byte[][] table = (byte[][]) Emulator.get("standingsTable");
      int played = 0;
      for (int i = 0; i < 16; i++) {
         played += table[i][2] + table[i][3] + table[i][4];
      }
      assertEquals(16, played);
      assertEquals(3, table[(Integer) Emulator.get("userSlot")][1]);
      leaveCompetition();
   }

   // a qualification match won against a locked team (32..55) unlocks it and shows 130
   @Test
   public void t3bQualificationUnlock() {
      newCompetition(2, 1);
      Emulator.expectScreen(128);
      int team = ((byte[]) Emulator.get("entrantIds"))[((int[]) Emulator.get("matchTeams"))[1]];
      int bit = 1 << team - 32;
      assertTrue(team >= 32 && team < 56 && ((Integer) Emulator.get("lockedTeamBits") & bit) != 0);
      Emulator.press(Emulator.SOFT_LEFT);
      winMatch();
      Emulator.expectScreen(130);
      assertEquals(0, (Integer) Emulator.get("lockedTeamBits") & bit);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(115);
      leaveCompetition();
   }

   // 0 1 3 0 on the team picker unlocks the locked teams
   @Test
   public void t4UnlockCode() {
      Emulator.choose(1);
      Emulator.expectScreen(102);
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(103);
      assertTrue((Integer) Emulator.get("lockedTeamBits") != 0);
      keys("0130");
      assertEquals(0, Emulator.get("lockedTeamBits"));
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(102);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }
}
