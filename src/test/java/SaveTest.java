import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

// a cup round is saved; the MIDlet started again in a new JVM continues the cup.
public class SaveTest {

   @Test
   public void savedCupContinuesAfterRestart() throws Exception {
      File home = new File("target/rms-home").getAbsoluteFile();
      deleteAll(home);
      home.mkdirs();
      Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-Drms=file",
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SaveTest").inheritIO().start();
      assertEquals(0, first.waitFor());
      System.setProperty("user.home", home.getPath());
      System.setProperty("rms", "file");
      Emulator.toMainMenu(false);
      Emulator.choose(3);
      Emulator.expectScreen(129);
      Emulator.choose(1);
      Emulator.expectScreen(110);
      assertEquals(1, Emulator.get("currentStage"));
      Emulator.choose(0);
      Emulator.expectScreen(114);
   }

   // the first run: the cup round of CompetitionTest, then the JVM ends
   public static void main(String[] args) {
      CompetitionTest.start();
      CompetitionTest test = new CompetitionTest();
      test.t1CheatCode();
      test.t2CupRound();
      System.exit(0);
   }

   private static void deleteAll(File file) {
      File[] files = file.listFiles();
      if (files != null) {
         for (File f : files) {
            deleteAll(f);
         }
      }
      file.delete();
   }
}
