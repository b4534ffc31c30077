// The match: its state machine, the two teams and the set pieces. All static, as GameCanvas reads it.
public final class Match {

   // state codes: -1 reset, 0 open play, 1 goal, 2 kickoff, 3-7 set pieces, 8 penalty, 9 end of
   // period, 101 intro, 102 line-ups, 103 goal with the scorer's text
   public static int state = -1;
   public static int subState;
   public static int stateTimer;
   public static int stateTeam;
   public static int previousState;
   public static int kickoffTeam;
   public static Team[] teams = new Team[]{new Team(0), new Team(1)};
   public static Team home = teams[0];
   public static Team away = teams[1];
   public static Team player = home;
   public static PlayerSprite activePlayer;
   public static PlayerSprite fallbackPlayer;
   public static PlayerSprite primaryFocus;
   public static PlayerSprite secondaryFocus;
   public static int pendingIndex = -1;
   public static boolean eventPending;
   public static int stageTimer = -1;
   public static int shootoutRound;
   public static boolean[] results = new boolean[10];
   public static int direction = 1;
   public static int phase;
   public static int level;
   public static boolean paused;
   public static long pauseUntil;
   public static int messageIndex;
   public static boolean resumeRequested;
   public static boolean barVisible;
   public static boolean overlay;
   public static boolean phaseChanged;
   public static int score;
   public static boolean sprites;

   public static void startSetPiece(int newState, int team, int x, int y) {
      previousState = state;
      state = newState;
      subState = 0;
      stateTimer = 0;
      stateTeam = team;
   }

   public static void resetPositions() {
   }

   public static boolean isHalted() {
      return false;
   }

   public static void updateControl() {
   }

   public static void nextTurn() {
   }
}
