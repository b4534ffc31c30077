import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{	
	public static int curScore;
	private static Graphics graphics;
	public static String[] labels;
	private static int[] buffer4 = new int[4];
	private static Image arrowImage;
	private static int animTick=0;
	private static int selectedRow;
	private static int[] indexes = new int[2]; 
	
	private static final String appVersion = ((MIDlet) GloftRS06.instance).getAppProperty("MIDlet-Version");
	
	public static int[] bonusCounts = new int[5];
	public static short[][] shortTable;
	
	private static RandomSource rng;
	
	static final boolean flags[] = new boolean[] {
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				false,
				true
	   		};
  
	public static int gameMode, actualPlayer, playerVisibleHand, colorCurrent=0, highlightColor=0;
	public static int moves=0;
	public static int screenHeight = 480;
	
	static byte[] cardValues;
	static boolean autoSave=true;
	private static Player[] players = null;
	public static int cameraShiftX;

	/**
	 * Each row holds stats for one entry: column 0 is strength, 1 is points, 2-4 are wins, draws
	 * and losses, and 5-6 are a signed total stored high byte first.
	 */
	private static byte[][] cardData = new byte[32][7];
	
	private static byte[] board = new byte[32];
	
	// Start of each knockout round inside board: 16, 8, 4, 2 and 1 entries
	private static final byte[] chainOffsets = {
		(byte)0,
		(byte)16,
		(byte)24,
		(byte)28,
		(byte)30,
	};

	private static byte[] board2 = new byte[32];
	
	private static byte[] deck = new byte[56];
	private static int clueCount=0;
	private static int highlightIndex=0;
	
	/**
	 * This holds sixteen 4-byte records: first entry, second entry, first entry's score, second
	 * entry's score. A value of -1 marks an unused record.
	 */
	private static byte[] moveLog = new byte[64];
	private static int lastMove=0;
	
	private static byte captureColor = 0;
	private static boolean aiEnabled;

	private static int boardSize=0;
	private static int gameType=0;
	private static int phase=0;
	private static int comMode;
	private static boolean altDeck;
	private static int deckVariant=0;
	
	/**
	 * This releases every player. Afterwards playSound does nothing until players is filled again.
	 */
	private static void stopSounds()
	{
		try
		{
			if (players!=null)
			{
				for( int i=0; i<players.length; i++ )
				{
					players[i].stop();
					players[i].close();
					players[i]=null;
				}
				players=null;
			}
			System.gc();
			Thread.yield();
		}
		catch( Exception e )
		{
			
		}
	}

	public static final void playSound(int index)
	{
		if (players!=null && index >= 0 && index<players.length && players[index]!=null)
		{
			// These sound indexes are never played.
			switch (index) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				return;
				
			default:
				break;
			}
			
			if (!autoSave)
			{
				return;
			}
			
			try
			{				
				System.out.println("PLAYING SOUND!");
				// Only one sound plays at a time, so anything already started is stopped first.
				stopPlayers();

				players[index].realize();
			}
			catch( Exception e )
			{
			}
			
			try
			{
				((VolumeControl)((Controllable)players[index]).getControl("VolumeControl")).setLevel(60);

				players[index].start();
			}
			catch( Exception e )
			{
				
			}
		}
	}
	
	private static void stopPlayers()  throws Exception 
	{
		if (players==null)
		{
			return;
		}
		
		// This assumes players has at least 12 entries. A shorter array throws out of this method,
		// because the index check is outside the try.
		for( int i=0; i<12; i++ )
		{
			if (players[i]!=null)
			{
				try {
					// 400 = Player.STARTED
					if(players[i].getState() == 400) players[i].stop();
			    } catch (Exception ex)
			    {System.out.println("Err stop");}
			}
		}
	}
	
	/**
	 * cameraShiftX 0 selects the first value, 2 selects the third, and any other value selects the
	 * second.
	 */
	public static final int pickByVariant(int value1,int value2,int value3){
		if (cameraShiftX==0){
			return value1;
		}else if (cameraShiftX==2){
			return value3;
		}else{
			return value2;
		}
	}
	
	// Settles the pairing tile1 vs tile2, updates both totals in columns 5-6 and logs the result;
	// for computed pairings 3, 2 or 1 means a win, draw or loss of tile1
	private static byte resolvePair(int tile1,int tile2){
		int temp,row,tot,card1,card2,stronger;
		// The highlighted entry takes its score from the played match instead of the simulation,
		// and its outcome from captureColor.
		if (tile1==highlightIndex){
			moveLog[lastMove*4]=(byte)tile1;
			moveLog[lastMove*4+1]=(byte)tile2;
			moveLog[lastMove*4+2]=(byte)Match.direH.score;
			moveLog[lastMove*4+3]=(byte)Match.shieldH.score;
			lastMove++;
			
			tot=(short)(readShortBE(cardData[tile1],5)+(Match.direH.score-Match.shieldH.score));
			cardData[tile1][5]=(byte)((tot&0xFF00)>>8);
			cardData[tile1][6]=(byte)(tot&0xFF);

			tot=(short)(readShortBE(cardData[tile2],5)+(Match.shieldH.score-Match.direH.score));
			cardData[tile2][5]=(byte)((tot&0xFF00)>>8);
			cardData[tile2][6]=(byte)(tot&0xFF);

			return captureColor;
		}
		// This is the mirrored case. The scores are logged swapped so that the third byte stays
		// tile1's score, and 4-captureColor turns 3 into 1 and keeps 2.
		if (tile2==highlightIndex){
			moveLog[lastMove*4+1]=(byte)tile2;
			moveLog[lastMove*4]=(byte)tile1;
			moveLog[lastMove*4+3]=(byte)Match.direH.score;
			moveLog[lastMove*4+2]=(byte)Match.shieldH.score;
			lastMove++;
			
			tot=readShortBE(cardData[tile1],5)+(Match.shieldH.score-Match.direH.score);
			cardData[tile1][5]=(byte)((tot&0xFF00)>>8);
			cardData[tile1][6]=(byte)(tot&0xFF);

			tot=readShortBE(cardData[tile2],5)+(Match.direH.score-Match.shieldH.score);
			cardData[tile2][5]=(byte)((tot&0xFF00)>>8);
			cardData[tile2][6]=(byte)(tot&0xFF);

			return (byte)(4-captureColor);
		}
		card1=tile1;
		card2=tile2;
		tot=(cardData[card1][0]+cardData[card2][0])/2;
		stronger=cardData[card1][0]>=cardData[card2][0]?0:1;
		// The stronger side scores a tenth of its lead over the average, and at least 1. For
		// strengths 80 and 40 the average is 60, giving (80-60)/10 = 2.
		if ((temp=(cardData[stronger==0?card1:card2][0]-tot)/10)==0) temp=1;
		// The random shift can push the score below zero, so it is clamped at 0. The weaker side
		// gets 0 to 2.
		if ((temp+=randomRange(-2,2))<0) temp=0;
		row=randomRange(0,2);
		// From the fourth round on, a computed tie goes to the stronger side, so computed knockout
		// pairings never end level.
		if (clueCount>2 && row==temp){
			temp++;
		}
		if (stronger==0){
			tot=readShortBE(cardData[card1],5)+(temp-row);
			cardData[card1][5]=(byte)((tot&0xFF00)>>8);
			cardData[card1][6]=(byte)(tot&0xFF);
	
			tot=readShortBE(cardData[card2],5)+(row-temp);
			cardData[card2][5]=(byte)((tot&0xFF00)>>8);
			cardData[card2][6]=(byte)(tot&0xFF);

			moveLog[lastMove*4]=(byte)card1;
			moveLog[lastMove*4+1]=(byte)card2;
			moveLog[lastMove*4+2]=(byte)temp;
			moveLog[lastMove*4+3]=(byte)row;
			lastMove++;
			
			return temp>row?(byte)3:temp==row?(byte)2:(byte)1;
		}else{
			tot=readShortBE(cardData[card2],5)+(temp-row);
			cardData[card2][5]=(byte)((tot&0xFF00)>>8);
			cardData[card2][6]=(byte)(tot&0xFF);
	
			tot=readShortBE(cardData[card1],5)+(row-temp);
			cardData[card1][5]=(byte)((tot&0xFF00)>>8);
			cardData[card1][6]=(byte)(tot&0xFF);

			moveLog[lastMove*4]=(byte)card1;
			moveLog[lastMove*4+1]=(byte)card2;
			moveLog[lastMove*4+2]=(byte)row;
			moveLog[lastMove*4+3]=(byte)temp;
			lastMove++;
			
			return temp>row?(byte)1:temp==row?(byte)2:(byte)3;
		}
	}
	
	// Plays the current round: group pairings for the first three rounds, then the knockout rounds
	private static void planRound(){
		lastMove=0;
		for (int m=0;m<64;m++) moveLog[m]=(byte)-1;
		byte out;
		if (clueCount<3){
			// Each group is four consecutive entries. Rounds 0, 1 and 2 pair (0,1)(2,3), then
			// (0,2)(1,3), then (0,3)(1,2), so every pair meets once.
			for (int b1=0;b1<boardSize/4;b1++){
				out=resolvePair(b1*4,b1*4+clueCount+1);
				
				// Column 5-out maps 3 to column 2, 2 to column 3 and 1 to column 4. The opponent's
				// 1+out is the mirror of this.
				cardData[b1*4][5-out]++;
				cardData[b1*4+clueCount+1][1+out]++;
				if (out==3){
					cardData[b1*4][1]+=3;
				}else if (out==2){
					cardData[b1*4][1]++;
					cardData[b1*4+clueCount+1][1]++;
				}else{
					cardData[b1*4+clueCount+1][1]+=3;
				}

				out=resolvePair(b1*4+(4-clueCount)/2,b1*4+3-clueCount/2);
				
				cardData[b1*4+(4-clueCount)/2][5-out]++;
				cardData[b1*4+3-clueCount/2][1+out]++;
				if (out==3){
					cardData[b1*4+(4-clueCount)/2][1]+=3;
				}else if (out==2){
					cardData[b1*4+(4-clueCount)/2][1]++;
					cardData[b1*4+3-clueCount/2][1]++;
				}else{
					cardData[b1*4+3-clueCount/2][1]+=3;
				}
			}
			if (clueCount==2){

				for (int b1=0;b1<boardSize/4;b1++){
				byte[] v=new byte[]{cardData[b1*4][1],cardData[b1*4+1][1],cardData[b1*4+2][1],cardData[b1*4+3][1]};
				short[] s=new short[]{readShortBE(cardData[b1*4],5),readShortBE(cardData[b1*4+1],5),readShortBE(cardData[b1*4+2],5),readShortBE(cardData[b1*4+3],5)};
				byte[] i2=new byte[]{0,1,2,3};
				
				// Sort the group by points, then by the total in columns 5-6
				for (byte i=0;i<4;i++) for (byte j=(byte)(i+1);j<4;j++){
					if (v[i]<v[j] || (v[i]==v[j] && s[i]<s[j])){
						short tim=v[i];
						v[i]=v[j];
						v[j]=(byte)tim;
						tim=i2[i];
						i2[i]=i2[j];
						i2[j]=(byte)tim;
						tim=s[i];
						s[i]=s[j];
						s[j]=tim;
					}
				}
				
				// A highlighted entry tied exactly with second place on points and total is moved
				// up to second.
				if (b1*4<=highlightIndex && highlightIndex<=b1*4+3){
					if (i2[3]+b1*4==highlightIndex){
						if (v[3]==v[1] && s[3]==s[1]){
							byte temp=i2[3];
							i2[3]=i2[1];
							i2[1]=(byte)temp;
						}
					}else if (i2[2]+b1*4==highlightIndex){
						if (v[2]==v[1] && s[2]==s[1]){
							byte temp=i2[2];
							i2[2]=i2[1];
							i2[1]=(byte)temp;
						}
					}
					// aiEnabled ends false when the highlighted entry is in the top two, and true
					// otherwise.
					if (i2[0]+b1*4==highlightIndex || i2[1]+b1*4==highlightIndex){
						aiEnabled=false;
					}else{
						aiEnabled=true;
					}
				}
				
				board[phase%2*16+b1*2]=(byte)(b1*4+i2[0]);
				board[phase%2*16+b1*2+1]=(byte)(b1*4+i2[1]);
				}
				// This turns the qualifiers into knockout pairings. With boardSize 32 it swaps
				// slots 1 and 8, 3 and 10, 5 and 12, and 7 and 14.
				for (int i=0;i<boardSize/8;i++){
					byte temp=board[phase%2*16+i*2+1];
					board[phase%2*16+i*2+1]=board[phase%2*16+i*2+boardSize/4];
					board[phase%2*16+i*2+boardSize/4]=temp;
				}
			}
			
		}else if (clueCount<7){
			aiEnabled=true;
			// Round clueCount-3 holds 2^(6-clueCount) pairings, from 8 at clueCount 3 down to 1 at
			// clueCount 6. Winners go into the next chainOffsets block.
			for (int v1=0;v1<power(2,6-clueCount);v1++){
				// Only a result of 3 advances the first entry; a 2 or a 1 advances the second.
				if (resolvePair(board[chainOffsets[clueCount-3]+v1*2],board[chainOffsets[clueCount-3]+v1*2+1])==3){
					board[chainOffsets[clueCount-2]+v1]=board[chainOffsets[clueCount-3]+v1*2];
					if (board[chainOffsets[clueCount-3]+v1*2]==indexes[0]){
						aiEnabled=false;
					}
				}else{
					board[chainOffsets[clueCount-2]+v1]=board[chainOffsets[clueCount-3]+v1*2+1];
					if (board[chainOffsets[clueCount-3]+v1*2+1]==indexes[0]){
						aiEnabled=false;
					}
				}
			}
		}
	}
	
	// Lists the pairings of the current round and finds the opponent of indexes[0]
	private static void collectMoves(){
		lastMove=0;
		for (int m=0;m<64;m++) moveLog[m]=(byte)-1;

		if (clueCount<3){
			for (int b1=0;b1<boardSize>>2;b1++){
				moveLog[lastMove*4]=(byte)(b1*4);
				moveLog[lastMove*4+1]=(byte)(b1*4+clueCount+1);
				lastMove++;
				moveLog[lastMove*4]=(byte)(b1*4+(4-clueCount)/2);
				moveLog[lastMove*4+1]=(byte)(b1*4+3-clueCount/2);
				lastMove++;
			}
			// indexes[1] keeps its old value if indexes[0] is in no pairing.
			for (int p1=0;p1<boardSize>>1;p1++){
				if (moveLog[p1<<2]==indexes[0]){
					indexes[1]=moveLog[(p1<<2)+1];
					return;
				}
				if (moveLog[(p1<<2)+1]==indexes[0]){
					indexes[1]=moveLog[p1<<2];
					return;
				}
			}
		}else if (clueCount<7){
			for (int v1=0;v1<power(2,6-clueCount);v1++){
				moveLog[lastMove*4]=board[chainOffsets[clueCount-3]+v1*2];
				moveLog[lastMove*4+1]=board[chainOffsets[clueCount-3]+v1*2+1];
				if (moveLog[lastMove*4]==indexes[0]){
					indexes[1]=moveLog[lastMove*4+1];
				}else if (moveLog[lastMove*4+1]==indexes[0]){
					indexes[1]=moveLog[lastMove*4];
				}
				lastMove++;
			}
		}
	}
	
	/**
	 * This only handles non-negative exponents; zero or a negative exponent gives 1.
	 */
	private static int power(int base,int power){
		int m,s=1;
		for (m=0;m<power;m++){
			s*=base;
		}
		return s;
	}
	
	private static void resetBoard(){
		// This goes back to the first group round and sets board slots to -1 (empty). board2 is
		// left as it is.
		clueCount=0;
		for (int v1=0;v1<cardData.length;v1++){
			for (int col=0;col<7;col++){
				cardData[v1][col]=0;
			}
			board[v1]=-1;
		}
	}
	
	private static void placeCard(byte key,boolean exclude){
		int fin2,fin=0;
		if (exclude){
			do{
				fin=randomRange(0,boardSize-1);
			}while (board2[fin]<32 && board2[fin]%4==0);
		}else{
			fin=randomRange(0,boardSize-1);
		}
		board2[fin]=key;
		cardData[fin][0]=cardValues[board2[fin]];
		fin2=fin;

		// The placed slot becomes the highlighted entry used by resolvePair and by the tables.
		indexes[0]=fin;
		highlightIndex=fin2;
	}

	// Fills the deck for the current mode, then copies it to board2 or draws count distinct entries from it
	private static void setupDeck(boolean shuffle,int count){
		int deckSize=16;
		if (gameType==1){
			if (altDeck){
				if (deckVariant==0){
					for (int i=0;i<16;i++){
						deck[i]=(byte)(i+32);
					}
				}else{
					deckSize=32;
					for (int i=0;i<32;i++){
						deck[i]=(byte)i;
					}
				}
			}else if (comMode!=2 && comMode!=3){
				deckSize=32;
				for (int i=0;i<32;i++){
					deck[i]=(byte)i;
				}
				// Ids 32-55 join only when isSlotFree reports them taken. deck has room for all
				// 56.
				for (int i=32;i<56;i++){
					if (!isSlotFree(i)){
						deck[deckSize]=(byte)i;
						deckSize++;
					}
				}
			}else{
				for (int i=0;i<16;i++){
					deck[i]=(byte)(i+56);
				}
			}
		}else if (gameType==2){
			if (phase==0){
				deckSize=32;
				for (int i=0;i<32;i++){
					deck[i]=(byte)i;
				}
				for (int i=32;i<56;i++){
					if (!isSlotFree(i)){
						deck[deckSize]=(byte)i;
						deckSize++;
					}
				}
			}else if (phase==1){
				for (int i=0;i<16;i++){
					deck[i]=(byte)(i+56);
				}
			}
		}
		if (!shuffle){
			for (int i=0;i<32;i++){
				board2[i]=deck[i];
			}
		}else{
			for (int i=0;i<board2.length;i++){
				board2[i]=-1;
			}
			int placed=0;
			// count must not exceed deckSize, or the search below never finishes.
			while (placed<count){
				int pick=randomRange(0,deckSize-1);
				while (true){
					boolean taken=false;
					for (int k=0;k<placed;k++){
						if (board2[k]==deck[pick]){
							taken=true;
							break;
						}
					}
					if (!taken){
						board2[placed]=deck[pick];
						placed++;
						break;
					}
					// On a duplicate, the search steps on from the random pick instead of drawing
					// again.
					pick++;
					pick=wrapIndex(pick,deckSize);
				}
			}
		}
		prepareCards();
	}

	// Draws the standings table of one group (gameType 1) or of all entries
	private static void drawBoard2(){
		byte[] pos;

		// In gameType 1, selectedRow is the group index. Otherwise it is the first of four visible
		// rows out of all entries.
		int rows=gameType==1?4:boardSize;
		pos=new byte[rows];
		for (byte k=0;k<rows;k++) pos[k]=k;
		int score;
		
		byte[] var=new byte[rows];
		short[] i2=new short[rows];

		if (gameType==1){
			for (int j=0;j<4;j++){
				var[j]=cardData[selectedRow*4+j][1];
				i2[j]=readShortBE(cardData[selectedRow*4+j],5);
			}
		}else{
			for (int j=0;j<rows;j++){
				var[j]=cardData[j][1];
				i2[j]=readShortBE(cardData[j],5);
			}
		}
		for (int i=0;i<rows;i++) for (int j=i+1;j<rows;j++){
			if (var[i]<var[j] || (var[i]==var[j] && i2[i]<i2[j])){
				short item=var[i];
				var[i]=var[j];
				var[j]=(byte)item;
				item=pos[i];
				pos[i]=pos[j];
				pos[j]=(byte)item;
				item=i2[i];
				i2[i]=i2[j];
				i2[j]=item;
			}
		}
		
		if (gameType==1){
			drawBand(48,26);
			drawText(graphics,new StringBuffer().append(labels[90]).append(" ").append((char)('A'+selectedRow)).toString(),160,56,1,1,0);
			drawPanel(159,55,48,1);
		}else{
			drawPanel(160,141,43,0);
		}
		graphics.setClip(0,0,320,240);
		drawBox(57,103,206,82,10986151,1);
		graphics.setColor(0);
		for (int k=0;k<6;k++){
			if (k%2==0){
				graphics.setColor(8355711);
				graphics.fillRect(95+k*28,111,28,74);
			}
		}
		drawTitleBar(graphics,57,103,207,20);
		for (int k=0;k<6;k++){
			drawText(graphics,labels[84+k],95+k*28+15,108,1,1,2);
		}
		// On the first tick the view scrolls to the highlighted entry, clamped so four rows stay
		// filled. This needs at least 4 rows.
		if (gameType==2 && animTick==1){
			for (byte j=0;j<rows;j++){
				if (highlightIndex==pos[j]){
					selectedRow=j;
					break;
				}
			}
			if (selectedRow>rows-4) selectedRow=rows-4;
		}
		
		for (int i=0;i<4;i++){
			if (gameType==1){
				// The highlighted entry blinks: it is hidden for 5 ticks out of every 10.
				if (selectedRow*4+pos[i]!=highlightIndex || animTick%10<5){
					drawEntryIcon(graphics,board2[selectedRow*4+pos[i]],70,128+i*14);
					drawEntryName(graphics,board2[selectedRow*4+pos[i]],70,128+i*14);
				}
				drawText(graphics,new StringBuffer().append("").append(i+1).toString(),109,128+i*14,1,1,2);
				for (int j=1;j<5;j++){
					drawText(graphics,new StringBuffer().append("").append(cardData[selectedRow*4+pos[i]][j]).toString(),94+j*28+15,128+i*14,1,1,2);
				}
				score=readShortBE(cardData[selectedRow*4+pos[i]],5);
				// The cast keeps negative totals signed.
				drawText(graphics,new StringBuffer().append("").append((short)score).toString(),249,128+i*14,1,1,2);
			}else{
				if (pos[selectedRow+i]!=highlightIndex || animTick%10<5){
					drawEntryIcon(graphics,board2[pos[i+selectedRow]],70,128+i*14);
					drawEntryName(graphics,board2[pos[i+selectedRow]],70,128+i*14);
				}
				drawText(graphics,new StringBuffer().append("").append(selectedRow+i+1).toString(),109,128+i*14,1,1,2);
				for (int j=1;j<5;j++){
					drawText(graphics,new StringBuffer().append("").append(cardData[pos[i+selectedRow]][j]).toString(),94+j*28+15,128+i*14,1,1,2);
				}
				score=readShortBE(cardData[pos[i+selectedRow]],5);
				drawText(graphics,new StringBuffer().append("").append((short)score).toString(),249,128+i*14,1,1,2);
			}
		}
	}
}
