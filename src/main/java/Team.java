// One of the two sides of a match: Match.home = teams[0], Match.away = teams[1].
public final class Team {

   public PlayerSprite[] players = new PlayerSprite[11];
   public PlayerSprite keeper;
   public String name = "";
   public int goals;
   public boolean facingRight;
   public int controller;
   public int index;
   public int attackShift;
   public int defenceShift;
   // the formation in use, which load step 43 hands back to setTeam
   public int formationId;
   public int shotCount;
   public int foulCount;

   Team(int index) {
      this.index = index;
   }

   // the team as loadTeam and loadSquad read it from db.bin: its name, the first eleven rows of
   // its squad with their kits, players[0] in goal, and the formation
   public void setTeam(int formation) {
      name = GameCanvas.teamNames[index];
      keeper = players[0];
      // the goal credit falls to the last player on the ball, from the start the home forward
      if (index == 0) {
         PlayerSprite.lastKicker = players[10];
      }
      for (int i = 0; i < 11; i++) {
         players[i].unitIndex = i;
         players[i].slotIndex = i;
         players[i].palette = GameCanvas.squadData[index * 160 + i * 10 + 9];
         if (index == 0) {
            GameCanvas.lineupNames[i] = GameCanvas.squadNames[0][i];
         }
      }
      setFormation(formation);
   }

   // a /form.bin record: the formation's name, then role, fieldX, fieldY, anchorX and baseX of
   // players 1 to 10 (6 bytes each); the keeper keeps his place in goal
   public void setFormation(int formation) {
      formationId = formation;
      int offset = formation * 67;
      GameCanvas.formationNames[index] = new String(GameCanvas.formationData, offset, 7);
      players[0].fieldX = 1;
      players[0].fieldY = 0;
      for (int i = 1; i < 11; i++) {
         int p = offset + 7 + (i - 1) * 6;
         players[i].role = GameCanvas.formationData[p];
         players[i].fieldX = GameCanvas.formationData[p + 1];
         players[i].fieldY = GameCanvas.formationData[p + 2];
         players[i].anchorX = GameCanvas.formationData[p + 3];
         players[i].baseX = GameCanvas.formationData[p + 4];
      }
   }

   final int attackGoal() {
      return facingRight ? 135168 : -135168;
   }

   // nearest player to a point, the keeper and the user's player left out
   final PlayerSprite nearest(int x, int y, PlayerSprite except) {
      PlayerSprite best = null;
      int bestDistance = Integer.MAX_VALUE;
      for (int i = 1; i < 11; i++) {
         PlayerSprite p = players[i];
         int d = GameCanvas.approxDistance(x - p.worldX, y - p.worldY);
         if (p != except && d < bestDistance) {
            best = p;
            bestDistance = d;
         }
      }
      return best;
   }

   // open play: the formation follows the ball, shifted forward in attack and back in defence;
   // the nearest player chases a ball the team does not have, the holder dribbles, passes or
   // shoots, and the keeper guards the goal
   public void updateTactics() {
      if (Match.state != 0) {
         return;
      }
      int dir = facingRight ? 1 : -1;
      PlayerSprite holder = PlayerSprite.ballHolder;
      boolean attacking = holder != null && holder.team == this;
      int shift = (attacking ? attackShift : -defenceShift) * 4096 * dir;
      PlayerSprite user = controller == 0 ? PlayerSprite.controlled : null;
      PlayerSprite chaser = attacking ? null : nearest(Entity.ball.worldX, Entity.ball.worldY, user);
      for (int i = 1; i < 11; i++) {
         PlayerSprite p = players[i];
         if (p == chaser) {
            p.runTo(Entity.ball.worldX, Entity.ball.worldY);
         } else if (p != holder) {
            p.runTo(GameCanvas.clamp(p.homeX() + Entity.ball.worldX / 2 + shift, -126976, 126976),
                  GameCanvas.clamp(p.homeY() + Entity.ball.worldY / 3, -81920, 81920));
         }
      }
      guardGoal();
      if (attacking && holder != user) {
         playBall(holder);
      }
   }

   final void guardGoal() {
      PlayerSprite k = players[0];
      int goal = -attackGoal();
      if (PlayerSprite.ballHolder == k) {
         if (++k.idleTicks > 25) {
            pass(k);
         }
         return;
      }
      k.runTo(goal + (facingRight ? 3072 : -3072), GameCanvas.clamp(Entity.ball.worldY / 4, -6144, 6144));
      // a ball that comes near the keeper below the bar is saved; the computer's keeper reaches as
      // far as the difficulty setting lets him
      if (Match.state == 0 && k.kickDelay == 0 && Entity.ball.worldZ < 3072 && (Entity.ball.velX != 0 || Entity.ball.velY != 0)
            && GameCanvas.approxDistance(Entity.ball.worldX - k.worldX, Entity.ball.worldY - k.worldY) < (controller == 0 ? 4096 : GameCanvas.pickByDifficulty(2560, 4096, 5632))) {
         k.idleTicks = 0;
         Match.takeBall(k);
      }
   }

   // the computer's holder: shoots in range, passes when pressed, else runs at the goal
   final void playBall(PlayerSprite p) {
      int goal = attackGoal();
      if (Math.abs(goal - p.worldX) < 40000) {
         Match.shoot(p, GameCanvas.randomRange(-6000, 6000), 10);
      } else if (GameCanvas.randomRange(0, 60) == 0 || Match.pressed(p)) {
         pass(p);
      } else {
         p.runTo(goal, p.worldY / 2);
      }
   }

   // to the teammate furthest forward among the three nearest, or the nearest if none is ahead
   final void pass(PlayerSprite p) {
      int dir = facingRight ? 1 : -1;
      PlayerSprite best = null;
      int bestScore = Integer.MIN_VALUE;
      for (int i = 1; i < 11; i++) {
         PlayerSprite q = players[i];
         int d = GameCanvas.approxDistance(q.worldX - p.worldX, q.worldY - p.worldY);
         if (q != p && d < 60000 && (q.worldX - p.worldX) * dir - d / 2 > bestScore) {
            best = q;
            bestScore = (q.worldX - p.worldX) * dir - d / 2;
         }
      }
      if (best == null) {
         best = nearest(p.worldX, p.worldY, p);
      }
      Match.pass(p, best);
   }
}
