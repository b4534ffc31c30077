import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Each test starts and ends on the main menu.
public class MenuTest {

   @BeforeClass
   public static void start() {
      Emulator.toMainMenu(false);
   }

   private static void toOptions() {
      Emulator.choose(7);
      Emulator.expectScreen(120);
   }

   private static void backToMenu() {
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }

   @Test
   public void optionsOpenAndComeBack() {
      toOptions();
      Emulator.press(Emulator.DOWN);
      Emulator.press(Emulator.RIGHT);
      assertEquals(false, Emulator.get("radarEnabled"));
      Emulator.press(Emulator.LEFT);
      backToMenu();
   }

   @Test
   public void helpOpensFromOptions() {
      toOptions();
      Emulator.choose(3);
      Emulator.expectScreen(121);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(120);
      backToMenu();
   }

   // before any title every trophy page reads "not won"
   @Test
   public void trophiesOpenFromOptions() {
      toOptions();
      Emulator.choose(4);
      Emulator.expectScreen(125);
      Emulator.press(Emulator.RIGHT);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(120);
      backToMenu();
   }

   // the duration chosen in the default settings is what a friendly starts with
   @Test
   public void defaultMatchSettingsAreKept() {
      toOptions();
      Emulator.choose(5);
      Emulator.expectScreen(102);
      int before = (Integer) Emulator.get("durationIndex");
      Emulator.press(Emulator.RIGHT);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(120);
      backToMenu();
      Emulator.choose(1);
      Emulator.expectScreen(102);
      assertEquals((before + 1) % 5, Emulator.get("durationIndex"));
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }

   // the about text's eighth line carries the JAD's MIDlet-Version
   @Test
   public void aboutShowsTheVersion() {
      Emulator.choose(9);
      Emulator.expectScreen(119);
      assertEquals("1.0.0", Emulator.get("appVersion"));
      assertTrue(GameCanvas.labels[162].split("\\^").length >= 8);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }

   // the pages are the URL properties that are set and not DEL (URL-MHMP is DEL)
   @Test
   public void moreGamesSkipsTheDeletedUrl() {
      Emulator.choose(8);
      Emulator.expectScreen(132);
      assertEquals(0, Emulator.get("selectedRow"));
      Emulator.press(Emulator.RIGHT);
      assertEquals(1, Emulator.get("selectedRow"));
      Emulator.press(Emulator.RIGHT);
      assertEquals(3, Emulator.get("selectedRow"));
      Emulator.press(Emulator.RIGHT);
      assertEquals(0, Emulator.get("selectedRow"));
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }
}
