import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftRS06 extends MIDlet {

   // GameCanvas's static initialisers read the JAD properties through this field.
   public static GloftRS06 midlet;
   private static GameCanvas canvas;

   public GloftRS06() {
      midlet = this;
   }

   protected final void startApp() {
      // A resume after pauseApp finds the canvas already running; its showNotify does the rest.
      if (canvas == null) {
         midlet = this;
         canvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(canvas);
         new Thread(canvas).start();
      }
   }

   protected final void pauseApp() {
   }

   public final void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }
}
