// One of the two sides of a match: Match.home = teams[0], Match.away = teams[1].
public final class Team {

   public PlayerSprite[] players = new PlayerSprite[11];
   public PlayerSprite keeper;
   public String name = "";
   public int goals;
   public boolean facingRight;
   public int sideIndex;
   public int index;
   public int attackShift;
   public int defenceShift;
   public int teamId;
   public int shotCount;
   public int foulCount;

   Team(int index) {
      this.index = index;
   }

   public void setTeam(int id) {
      teamId = id;
   }

   // a /form.bin record: the formation's name, then role, fieldX, fieldY, anchorX and baseX of
   // players 1 to 10 (6 bytes each); the keeper keeps his place in goal
   public void setFormation(int formation) {
      int offset = formation * 67;
      GameCanvas.playerNames[index] = new String(GameCanvas.settingsData, offset, 7);
      players[0].fieldY = 10;
      for (int i = 1; i < 11; i++) {
         int p = offset + 7 + (i - 1) * 6;
         players[i].role = GameCanvas.settingsData[p];
         players[i].fieldX = GameCanvas.settingsData[p + 1];
         players[i].fieldY = GameCanvas.settingsData[p + 2];
         players[i].anchorX = GameCanvas.settingsData[p + 3];
         players[i].baseX = GameCanvas.settingsData[p + 4];
      }
   }

   public void updateTactics() {
   }
}
