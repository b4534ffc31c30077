import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static int status;
	public static long timestamp = 0L;
	public static int gameState = 1;
	public static int loadStep = 0;
	private static Graphics screenGraphics;
	private static boolean skipOptionalImage = false;
	public static String[] labels;
	static int paletteIndex;
	/**
	 * These are indexed by cup number 0..6, which is the digit after "cup" in the file name minus
	 * one.
	 */
	private static final byte[] cupWidths = {30, 24, 37, 23, 32, 24, 29};
	private static final boolean[] cupMirrored = {false, true, true, true, false, true, true};
	static byte[][] cupPixels;
	static int[][] cupPalettes;
	static int[] cupPaletteSizes;
	static int[] cupBits;
	/**
	 * Scratch buffer shared by every decoder. Each load step allocates it large enough for the
	 * images it decodes and releases it afterwards.
	 */
	static int[] rgbBuffer;
	static int[][] palettes;
	public static byte[][] byteTableA;
	public static int menuScreen = 101;
	private static Image splashImage;
	private static Image optionalImage;
	private static Image panelImage;
	private static Image backgroundImage;
	private static Image scoreBarImage;
	private static Image timerBarImage;
	private static Image headerImage;
	private static Image iconImage;
	private static Image fieldImage;
	private static Image overlayImage;
	private static Image buttonImage;
	private static Image extraImage;
	private static Image frameImage;
	private static Image titleImage;
	private static Image[] arrowImages = new Image[2];
	private static Image boxImage;
	private static Image cursorImage;
	private static Image[] tintedImages = new Image[16];
	static Graphics scoreBarGraphics;
	static Graphics timerBarGraphics;
	static Graphics extraGraphics;
	public static int round = 0;
	private static boolean flagW = false;
	private static boolean firstLoad = true;
	private static boolean flagZ = false;
	static byte[][][] groupTable;
	public static byte selectedIndex = 0;
	public static short[][] shortTableA;
	public static short[][] shortTableB;
	private static boolean flagA = false;
	private static boolean flagB = false;
	private static boolean flagC = false;
	public static boolean loadingActive = false;
	public static int homeTeamId = 0;
	public static int awayTeamId = 0;
	private static int blockOffset;
	private static int blockCount;
	private static byte[] blockData;
	private static Image bufferImage;
	private static Graphics bufferGraphics;
	private static Image kitImage;
	private static Image matchImage;
	static int frameTicks;
	static Image[] portraitImages;
	public static int baseX = 18;
	public static int baseY = 160;
	static byte[][] byteTableB;
	private static short[] shortBuffer;
	public static int sceneType;
	static byte[] packedData;
	public static int level = 0;

	// Loads one step of the menu resources; odd steps do the work, even steps let the VM breathe
	private static void loadMenuRes()
	{
		// Any exception ends the current step silently, so the fields that step sets stay null.
		try
		{
			if ((loadStep & 1) != 0)
			{
				debugLog(loadStep + " loadMenuRes begin: ");
			}
			switch (loadStep)
			{
			case 1:
				releaseResources();
				break;
			case 3:
				if (!firstLoad)
				{
					titleImage = Image.createImage(labels[307]);
				}
				break;
			case 5:
				// These must exist before the cup files below are read, because loadImage stores
				// into them by cup number.
				cupPixels = new byte[7][];
				cupPalettes = new int[7][];
				cupBits = new int[7];
				cupPaletteSizes = new int[7];
				palettes = new int[4][256];
				loadImage(labels[333], 0);
				loadImage(labels[334], 0);
				loadImage(labels[335], 0);
				loadImage(labels[336], 0);
				loadImage(labels[337], 0);
				loadImage(labels[338], 0);
				loadImage(labels[339], 0);
				break;
			case 7:
				loadCommonRes();
				break;
			case 9:
				arrowImages[0] = Image.createImage(labels[308]);
				arrowImages[1] = Image.createImage(labels[309]);
				break;
			case 11:
				// One buffer serves every decode up to step 25. It must hold the largest of those
				// images.
				rgbBuffer = new int[12582];
				tintedImages[1] = loadImage(labels[318], 1);
				tintedImages[2] = loadImage(labels[318], 2);
				backgroundImage = loadImage(labels[317], 0);
				frameImage = loadImage(labels[330], 0);
				break;
			case 13:
				boxImage = loadImage(labels[331], 0);
				break;
			case 15:
				tintedImages[5] = loadImage(labels[319], 1);
				tintedImages[6] = loadImage(labels[319], 2);
				tintedImages[7] = loadImage(labels[319], 3);
				panelImage = loadImage(labels[322], 0);
				break;
			case 17:
				tintedImages[9] = loadImage(labels[320], 1);
				tintedImages[10] = loadImage(labels[320], 2);
				tintedImages[13] = loadImage(labels[321], 1);
				tintedImages[14] = loadImage(labels[321], 2);
				tintedImages[15] = loadImage(labels[321], 3);
				break;
			case 19:
				iconImage = loadImage(labels[327], 0);
				break;
			case 21:
				headerImage = loadImage(labels[323], 0);
				if (!skipOptionalImage)
				{
					optionalImage = loadImage(labels[324], 0);
				}
				break;
			case 23:
				buttonImage = loadImage(labels[329], 0);
				break;
			case 25:
				cursorImage = loadImage(labels[310], 0);
				// Step 25 is the last decode of the menu load, so the decode buffers are dropped
				// here.
				palettes = null;
				rgbBuffer = null;
				break;
			case 27:
			{
				byte[] tableData = new byte[1113];
				readResource("/array.bin", tableData);
				// Table 3 (byteTableB) is not read during the menu load.
				for (int table = 0; table < 5; table++)
				{
					if (table != 3)
					{
						readTable(tableData, table);
					}
				}
				break;
			}
			case 29:
				sceneType = 0;
				break;
			case 31:
				loadingActive = false;
				// The first load ends on state 9 and drops the splash image. Later loads return to
				// state 2 at menuScreen.
				if (firstLoad)
				{
					setState(9);
					firstLoad = false;
					splashImage = null;
					System.gc();
					break;
				}
				setState(2);
				setScreen(menuScreen);
				break;
			default:
				System.gc();
				Thread.sleep(200L);
				break;
			}
			if ((loadStep & 1) != 0)
			{
				debugLog(loadStep + " end: ");
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	private static void releaseResources()
	{
		try
		{
			cursorImage = null;
			boxImage = null;
			titleImage = null;
			tintedImages[15] = null;
			tintedImages[14] = null;
			tintedImages[13] = null;
			tintedImages[10] = null;
			tintedImages[9] = null;
			tintedImages[7] = null;
			tintedImages[6] = null;
			tintedImages[5] = null;
			tintedImages[2] = null;
			tintedImages[1] = null;
			optionalImage = null;
			cupPixels = null;
			cupPalettes = null;
			cupPaletteSizes = null;
			cupBits = null;
			arrowImages[1] = null;
			arrowImages[0] = null;
			Sprite.images[2] = null;
			Sprite.images[4] = null;
			portraitImages = null;
			byteTableA = null;
			shortTableA = null;
			shortTableB = null;
			headerImage = null;
			panelImage = null;
			backgroundImage = null;
			frameImage = null;
			buttonImage = null;
			overlayImage = null;
			fieldImage = null;
			iconImage = null;
			extraGraphics = null;
			timerBarImage = null;
			scoreBarImage = null;
			rgbBuffer = null;
			bufferImage = null;
			bufferGraphics = null;
			kitImage = null;
			matchImage = null;
			scoreBarImage = null;
			scoreBarGraphics = null;
			timerBarImage = null;
			timerBarGraphics = null;
			packedData = null;
			shortBuffer = null;
			// The pause after collection gives the VM time to reclaim memory before the next step
			// allocates.
			System.gc();
			Thread.sleep(200L);
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	// Loads one step of the match resources; odd steps do the work, even steps let the VM breathe
	private static void loadGameRes()
	{
		try
		{
			if ((loadStep & 1) != 0)
			{
				debugLog(loadStep + " begin: ");
			}
			switch (loadStep)
			{
			case 1:
				// The menu is closed before its resources are released.
				closeMenu();
				releaseResources();
				break;
			case 3:
				prepareMatch();
				break;
			case 5:
				matchImage = Image.createImage(labels[311]);
				break;
			case 7:
				Sprite.images[4] = Image.createImage("/goal_new.png");
				break;
			case 9:
				kitImage = Image.createImage(80, 128);
				break;
			case 11:
			{
				// This buffer is shared by steps 11 and 13 and released at the end of step 13.
				rgbBuffer = new int[5200];
				Image image = loadImage(labels[312], paletteIndex);
				Graphics graphics = kitImage.getGraphics();
				graphics.drawImage(image, 0, -1, 0);
				break;
			}
			case 13:
			{
				Image image = loadImage(labels[313], paletteIndex);
				Graphics graphics = kitImage.getGraphics();
				// The second image fills only the lower half of the 80x128 kit image. The clip
				// keeps it from overwriting the upper half drawn in step 11.
				graphics.setClip(0, 64, 80, 64);
				graphics.drawImage(image, 0, 63, 0);
				rgbBuffer = null;
				break;
			}
			case 15:
			// These steps do no work and, unlike even steps, get no collection or pause.
			case 27:
			case 31:
				break;
			case 17:
				shortBuffer = new short[2580];
				break;
			case 19:
				// This buffer serves decodes through step 25, where it is released.
				rgbBuffer = new int[5782];
				panelImage = loadImage(labels[322], 0);
				break;
			case 21:
				// The crowd is loaded only for sceneTypes 0, 3 and 6.
				if (sceneType != 0 && sceneType != 3 && sceneType != 6)
				{
					break;
				}
				loadGli("/tifo.gli");
				initCrowd();
				break;
			case 23:
				fieldImage = loadImage(labels[316], 0);
				break;
			case 25:
				headerImage = loadImage(labels[323], 0);
				rgbBuffer = null;
				break;
			case 29:
				rgbBuffer = new int[1800];
				iconImage = loadImage(labels[327], 0);
				break;
			case 33:
				overlayImage = loadImage(labels[315], 0);
				rgbBuffer = null;
				break;
			case 35:
				rgbBuffer = new int[3339];
				tintedImages[5] = loadImage(labels[319], 1);
				tintedImages[6] = loadImage(labels[319], 2);
				tintedImages[7] = loadImage(labels[319], 3);
				rgbBuffer = null;
				break;
			case 37:
				rgbBuffer = new int[3339];
				tintedImages[9] = loadImage(labels[320], 1);
				tintedImages[10] = loadImage(labels[320], 2);
				tintedImages[13] = loadImage(labels[321], 1);
				tintedImages[14] = loadImage(labels[321], 2);
				tintedImages[15] = loadImage(labels[321], 3);
				rgbBuffer = null;
				break;
			case 39:
				rgbBuffer = new int[675];
				buttonImage = loadImage(labels[329], 0);
				rgbBuffer = null;
				break;
			case 41:
				scoreBarImage = Image.createImage(110, 15);
				scoreBarGraphics = scoreBarImage.getGraphics();
				scoreBarGraphics.setClip(0, 0, 110, 15);
				scoreBarGraphics.setColor(0);
				scoreBarGraphics.fillRect(0, 0, 110, 15);
				timerBarImage = Image.createImage(85, 9);
				timerBarGraphics = timerBarImage.getGraphics();
				timerBarGraphics.setColor(0);
				timerBarGraphics.fillRect(0, 0, 85, 9);
				break;
			case 43:
				groupTable = null;
				homeTeamId = Match.home.teamId;
				awayTeamId = Match.away.teamId;
				Match.home.setTeam(homeTeamId);
				Match.away.setTeam(awayTeamId);
				// The early levels of the first two rounds force sceneType 6 and pass the level to
				// Match.
				if (level <= 1 && round < 2)
				{
					sceneType = 6;
					Match.level = level;
				}
				setState(3);
				break;
			default:
				System.gc();
				Thread.sleep(200L);
				break;
			}
			if ((loadStep & 1) != 0)
			{
				debugLog(loadStep + " end: ");
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	// Decodes run-length cup data into the RGB buffer and draws it, mirroring the right half when needed
	public static final void drawCup(int[] palette, byte[] data, int x, int y, int width, int height, int bits, int cup, int paletteRow, int paletteSize)
	{
		int pixel = 0;
		int pos = 0;
		int total = width * height;
		int paletteOffset = paletteRow * paletteSize;
		// The data holds no pixel count, so decoding stops by comparing against width * height.
		// rgbBuffer must have at least that many entries.
		while (pixel < total)
		{
			int code = data[pos++] & 0xff;
			int run = (code >> bits) + 1;
			// The mask parses as 255 >> (8 - bits), so the low bits of each code pick the palette
			// entry and the high bits hold the run length minus one. With bits = 4 and code 0x35,
			// the run is 3 + 1 = 4 pixels of palette entry 5.
			int color = palette[paletteOffset + (code & 255 >> 8 - bits)];
			int runEnd = pixel + run;
			while (pixel < runEnd)
			{
				rgbBuffer[pixel++] = color;
			}
		}
		if (cupMirrored[cup])
		{
			// Mirrored cups are drawn as two halves that meet at x. Each half is clipped to the
			// cup's width and 78 rows.
			screenGraphics.setClip(x - cupWidths[cup], y, cupWidths[cup], 78);
			screenGraphics.drawRGB(rgbBuffer, 0, width, x - cupWidths[cup], y, width, height, true);
			screenGraphics.setClip(x, y, cupWidths[cup], 78);
			// Each row is reversed in place, so the right half is drawn as the mirror of the left
			// half that was just drawn. rowEnd starts at -1 so that the first row begins at index
			// 0.
			int rowEnd = -1;
			for (int row = 0; row < height; row++)
			{
				int rowStart = rowEnd + 1;
				rowEnd = rowStart + width - 1;
				int right = rowEnd;
				for (int left = rowStart; left < right; left++, right--)
				{
					int swap = rgbBuffer[left];
					rgbBuffer[left] = rgbBuffer[right];
					rgbBuffer[right] = swap;
				}
			}
			screenGraphics.drawRGB(rgbBuffer, 0, width, x, y, width, height, true);
			return;
		}
		// Unmirrored cups are centred on x. With width 30, the cup is drawn from x - 15.
		screenGraphics.setClip(x - (cupWidths[cup] >> 1), y, cupWidths[cup], 78);
		screenGraphics.drawRGB(rgbBuffer, 0, width, x - (cupWidths[cup] >> 1), y, width, height, true);
	}

	// Reads a paletted run-length image; cup files are only stored for later drawing
	public static final Image loadImage(String name, int palette) throws Exception
	{
		// Header layout: 4 skipped bytes, then width and height as u16, 1 skipped byte, bits per
		// palette index, data length as int, palette count and palette size.
		DataInputStream stream = new DataInputStream(name.getClass().getResourceAsStream(name));
		stream.skipBytes(4);
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes(1);
		int bits = stream.readUnsignedByte();
		int mask = 255 >> 8 - bits;
		int dataLength = stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int paletteSize = stream.readUnsignedByte();
		// In gameState 5 the existing palettes are reused. They must already have at least
		// paletteCount rows of paletteSize entries.
		if (gameState != 5)
		{
			palettes = new int[paletteCount][];
		}
		if (name.substring(1, 4).equals("cup"))
		{
			// '1'..'7' become cup indexes 0..6. The cup arrays must be allocated before any cup
			// file is read.
			int cup = name.charAt(4) - 49;
			cupPalettes[cup] = new int[paletteCount * paletteSize];
			cupPaletteSizes[cup] = paletteSize;
		}
		for (int row = 0; row < paletteCount; row++)
		{
			if (gameState != 5)
			{
				palettes[row] = new int[paletteSize];
			}
			for (int col = 0; col < paletteSize; col++)
			{
				int color = stream.readInt();
				// A colour whose top byte is zero is stored as 0, so any pixel with no alpha ends
				// up fully transparent black.
				if ((color & ~0xffffff) == 0)
				{
					color = 0;
				}
				palettes[row][col] = color;
				if (name.substring(1, 4).equals("cup"))
				{
					cupPalettes[name.charAt(4) - 49][row * paletteSize + col] = color;
				}
			}
		}
		if (name.substring(1, 4).equals("cup"))
		{
			int cup = name.charAt(4) - 49;
			cupBits[cup] = bits;
			cupPixels[cup] = new byte[dataLength];
			stream.readFully(cupPixels[cup]);
			stream.close();
			// Cup files are not turned into images. Their raw run data is kept so drawCup can
			// decode it later with a chosen palette row.
			return null;
		}
		int pixel = 0;
		int total = width * height;
		while (pixel < total)
		{
			int code = stream.readUnsignedByte() & 0xff;
			int run = (code >> bits) + 1;
			int color = palettes[palette][code & mask];
			int runEnd = pixel + run;
			while (pixel < runEnd)
			{
				rgbBuffer[pixel++] = color;
			}
		}
		// In gameStates 5 and 6 the palettes survive the call, so later decodes can reuse them.
		if (gameState != 5 && gameState != 6)
		{
			palettes = null;
		}
		stream.close();
		return Image.createRGBImage(rgbBuffer, width, height, true);
	}

	private static void loadData()
	{
		try
		{
			// The sections are read in file order: strings, block, entities, sprites. Sprites must
			// come last, because linking them needs the entities already loaded.
			DataInputStream stream = new DataInputStream("/o.bin".getClass().getResourceAsStream("/o.bin"));
			int headerSize = stream.readUnsignedShort() * 4;
			stream.skipBytes(headerSize);
			readStrings(stream);
			readBlock(stream);
			readEntities(stream);
			readSprites(stream);
			stream.close();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	private static void readStrings(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		// A table of count 4-byte entries comes before the strings and is skipped. labels is
		// indexed directly by the load steps.
		stream.skipBytes(count * 4);
		labels = new String[count];
		for (int index = 0; index < count; index++)
		{
			labels[index] = stream.readUTF();
		}
	}

	private static void readBlock(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		byte[] offsets = new byte[count * 4];
		stream.readFully(offsets);
		stream.skip(12L);
		// The first offset counts the 12 skipped bytes, so the block itself is 12 bytes shorter.
		int length = readInt(offsets, 0) - 12;
		blockData = new byte[length];
		stream.readFully(blockData);
		blockOffset = 2559;
		blockCount = 847;
	}

	private static void readEntities(DataInputStream stream) throws Exception
	{
		stream.skipBytes(stream.readUnsignedShort() * 4);
		Entity.load(stream);
	}

	private static void readSprites(DataInputStream stream) throws Exception
	{
		int count = stream.readUnsignedShort();
		Sprite.sprites = new Sprite[count];
		for (int index = 0; index < count; index++)
		{
			// Each sprite record is preceded by 2 bytes that are skipped. A sprite's id is its
			// position in the file.
			stream.skipBytes(2);
			Sprite.sprites[index] = new Sprite();
			Sprite.sprites[index].id = index;
			Sprite.sprites[index].load(stream);
		}
		// Link every entity to its sprite now that all sprites are loaded
		for (int index = 0; index < Entity.count; index++)
		{
			Entity.entities[index].sprite = Sprite.sprites[Entity.entities[index].spriteIndex];
			Entity.entities[index].setFrame(Entity.entities[index].frame, true);
		}
	}

	// Table 0 fills the group table, 1 and 3 byte tables, 2 and 4 short tables
	static final void readTable(byte[] data, int table)
	{
		// The data starts with a count and that many shorts. The first entry gives no offset, so
		// table 0 starts right after them. With a count of 4, pos starts at 10, and table 2 adds
		// the short at offset 4.
		int pos = 2 + readShort(data, 0) * 2;
		if (table != 0)
		{
			pos += readShort(data, 2 + (table - 1) * 2);
		}
		if (table == 0)
		{
			// Every count here is a signed byte, so each must be 0..127 or the allocation fails.
			byte groupCount = data[pos++];
			groupTable = new byte[groupCount][][];
			for (int group = 0; group < groupCount; group++)
			{
				byte entryCount = data[pos++];
				groupTable[group] = new byte[entryCount][];
				for (int entry = 0; entry < entryCount; entry++)
				{
					groupTable[group][entry] = new byte[8];
					System.arraycopy(data, pos, groupTable[group][entry], 0, 8);
					pos += 8;
				}
			}
		}
		else
		{
			if (table == 2 || table == 4)
			{
				byte rowCount = data[pos++];
				short[][] rows = new short[rowCount][];
				for (int row = 0; row < rowCount; row++)
				{
					byte length = data[pos++];
					rows[row] = new short[length];
					for (int col = 0; col < length; col++)
					{
						rows[row][col] = readShort(data, pos);
						pos += 2;
					}
				}
				if (table == 2)
				{
					shortTableA = rows;
					return;
				}
				shortTableB = rows;
				return;
			}
			if (table == 1 || table == 3)
			{
				byte rowCount = data[pos++];
				byte[][] rows = new byte[rowCount][];
				for (int row = 0; row < rowCount; row++)
				{
					byte length = data[pos++];
					rows[row] = new byte[length];
					System.arraycopy(data, pos, rows[row], 0, length);
					pos += length;
				}
				if (table == 1)
				{
					byteTableA = rows;
					return;
				}
				byteTableB = rows;
			}
		}
	}
}
