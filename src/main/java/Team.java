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

   public void setFormation(int formation) {
   }

   public void updateTactics() {
   }
}
