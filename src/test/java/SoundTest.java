import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {

   // sound off at the prompt stays off on the menu; options row 2 turns it on again
   @Test
   public void soundOffAtThePromptAndOnAgainInOptions() {
      Emulator.toMainMenu(false);
      assertEquals(false, Emulator.get("soundOn"));
      Emulator.choose(7);
      Emulator.expectScreen(120);
      Emulator.press(Emulator.DOWN);
      Emulator.press(Emulator.DOWN);
      Emulator.press(Emulator.RIGHT);
      assertEquals(true, Emulator.get("soundOn"));
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(101);
   }
}
