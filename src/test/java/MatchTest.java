import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One quick match, played through its jobs in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {

   @BeforeClass
   public static void start() {
      Emulator.toMainMenu(false);
   }

   private static void openPlay() {
      assertTrue("open play", Emulator.playUntil(() -> Match.state == 0 && PlayerSprite.controlled != null, 60000));
   }

   // two teams, kickoff, open play with the clock running
   @Test
   public void t1QuickMatchReachesOpenPlay() {
      Emulator.choose(0);
      Emulator.expectScreen(104);
      Emulator.press(Emulator.FIRE);
      Emulator.toKickoff();
      assertNotNull(Match.home.name);
      assertNotEquals(Match.home.name, Match.away.name);
      openPlay();
      int clock = GameCanvas.minutes * 60 + GameCanvas.seconds;
      assertTrue("clock runs", Emulator.playUntil(() -> GameCanvas.minutes * 60 + GameCanvas.seconds > clock + 30, 20000));
   }

   // the view follows the play: the controlled player is on screen, and still is after a run
   @Test
   public void t1bViewFollowsThePlayer() {
      openPlay();
      PlayerSprite p = PlayerSprite.controlled;
      Match.takeBall(p);
      assertTrue("in view", inView(p));
      Emulator.hold(Emulator.RIGHT, 1000);
      assertTrue("in view after a run", inView(p));
   }

   // nobody holds the ball, and every outfield player is far beyond the touch line, where none
   // can take a ball placed next before it crosses a line
   private static void freeBall() {
      PlayerSprite.ballHolder = null;
      for (int i = 1; i < 11; i++) {
         Match.home.players[i].worldY = Match.away.players[i].worldY = -200000;
      }
   }

   private static boolean inView(Entity e) {
      int x = e.x - GameCanvas.cameraX;
      int y = e.y - GameCanvas.cameraY;
      return x >= 0 && x < 320 && y >= 0 && y < 240;
   }

   // the pause menu stops the match, the right soft key resumes it
   @Test
   public void t2PauseStopsAndResumes() {
      openPlay();
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(3);
      long ticks = GameCanvas.tickCount;
      Emulator.pause(1000);
      assertEquals(ticks, GameCanvas.tickCount);
      Emulator.press(Emulator.SOFT_RIGHT);
      assertTrue(Emulator.waitFor(() -> GameCanvas.screenState == 4 && GameCanvas.tickCount > ticks + 5, 5000));
   }

   // a direction moves the controlled player that way on screen, held fire shoots
   @Test
   public void t3PlayerMovesAndShoots() {
      openPlay();
      PlayerSprite p = PlayerSprite.controlled;
      // with the ball in midfield, so that neither a pass nor the touch line takes control away,
      // and the computer's outfield players far beyond the other touch line, where none can
      // reach the ball in either step
      p.worldX = p.worldY = 0;
      Match.takeBall(p);
      for (int i = 1; i < 11; i++) {
         Match.away.players[i].worldY = -200000;
      }
      int x = p.worldX;
      int y = p.worldY;
      Emulator.hold(Emulator.RIGHT, 1000);
      assertTrue("screen right is +x +y", p.worldX > x + 1024 && p.worldY > y + 1024);
      openPlay();
      p = PlayerSprite.controlled;
      int goal = p.team.attackGoal();
      p.worldX = goal - Integer.signum(goal) * 30000;
      p.worldY = 0;
      Match.takeBall(p);
      int shots = GameCanvas.matchStats[p.team.index][GameCanvas.statShots];
      Emulator.hold(Emulator.FIRE, 1200);
      assertEquals(shots + 1, GameCanvas.matchStats[p.team.index][GameCanvas.statShots]);
      assertTrue("shot at the goal", Math.abs(goal - Entity.ball.worldX) < 26000);
   }

   // a ball over the goal line between the posts scores, the replay shows and returns
   @Test
   public void t4GoalShowsTheReplay() {
      openPlay();
      int goals = Match.home.goals;
      freeBall();
      Match.away.keeper.worldY = 80000;
      Entity.placeBall(Match.home.attackGoal() - Integer.signum(Match.home.attackGoal()) * 2048, 0);
      Entity.ball.velX = Integer.signum(Match.home.attackGoal()) * 1024;
      assertTrue("goal", Emulator.waitFor(() -> Match.home.goals == goals + 1, 5000));
      Emulator.expectScreen(50);
      Emulator.press(Emulator.SOFT_LEFT);
      assertTrue("back to the match", Emulator.waitFor(() -> GameCanvas.screenState == 4, 5000));
      assertTrue("kickoff", Emulator.waitFor(() -> Match.state == 2, 20000));
   }

   // a ball over the touch line gives the other team a throw-in
   @Test
   public void t5ThrowIn() {
      openPlay();
      freeBall();
      Match.lastTouch = Match.away;
      Entity.placeBall(0, 85000);
      Entity.ball.velY = 2048;
      assertTrue(Emulator.waitFor(() -> Match.state == 3, 5000));
      assertEquals(0, Match.stateTeam);
   }

   // a formation chosen on screen 107 moves the players' formation places
   @Test
   public void t6FormationChangesPlaces() {
      openPlay();
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(3);
      Emulator.choose(2);
      Emulator.expectScreen(107);
      String name = GameCanvas.formationNames[0];
      int[] places = new int[11];
      for (int i = 0; i < 11; i++) {
         places[i] = Match.home.players[i].homeX() * 31 + Match.home.players[i].homeY();
      }
      Emulator.press(Emulator.RIGHT);
      assertNotEquals(name, GameCanvas.formationNames[0]);
      boolean moved = false;
      for (int i = 0; i < 11; i++) {
         moved |= places[i] != Match.home.players[i].homeX() * 31 + Match.home.players[i].homeY();
      }
      assertTrue(moved);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(3);
      Emulator.press(Emulator.SOFT_RIGHT);
   }

   // a substitution on screen 105 brings the bench player on at the next stoppage
   @Test
   public void t7SubstitutionComesOn() {
      openPlay();
      Emulator.press(Emulator.SOFT_LEFT);
      Emulator.expectScreen(3);
      Emulator.choose(1);
      Emulator.expectScreen(105);
      String bench = GameCanvas.squadNames[0][12];
      Emulator.moveTo(1);
      Emulator.press(Emulator.FIRE);
      Emulator.moveTo(12);
      Emulator.press(Emulator.FIRE);
      assertEquals(bench, GameCanvas.squadNames[0][1]);
      Emulator.press(Emulator.SOFT_RIGHT);
      Emulator.expectScreen(3);
      Emulator.press(Emulator.SOFT_RIGHT);
      openPlay();
      freeBall();
      Entity.placeBall(0, 85000);
      Entity.ball.velY = 2048;
      assertTrue(Emulator.waitFor(() -> Match.state == 3, 5000));
      assertTrue(Emulator.waitFor(() -> bench == GameCanvas.lineupNames[1], 5000));
      assertTrue("play goes on", Emulator.playUntil(() -> Match.state == 0, 60000));
   }

   // the difficulty setting acts on the computer's side: its keeper, sent off his place, runs
   // back faster at hard than at easy
   @Test
   public void t8DifficultySetsTheComputersPace() {
      openPlay();
      Match.takeBall(PlayerSprite.controlled);
      int[] pace = new int[3];
      for (int level = 0; level < 3; level += 2) {
         GameCanvas.difficultyLevel = level;
         Match.away.keeper.worldY = 60000;
         Emulator.pause(500);
         pace[level] = GameCanvas.approxDistance(Match.away.keeper.velX, Match.away.keeper.velY);
      }
      assertTrue("easy " + pace[0] + ", hard " + pace[2], pace[2] > pace[0]);
   }
}
