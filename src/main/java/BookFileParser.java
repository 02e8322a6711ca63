import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * Converts a binary puzzle file, read at fixed offsets, into the record layout written below.
 */
public final class BookFileParser extends StreamCodec {

	public String author;

	/**
	 * Returns the record bytes; any exception ends parsing silently, and the method then returns
	 * whatever byteArray already held.
	 */
	public final byte[] convert(DataInputStream b, int sourceCode, String playerName) {

		int x, y, i, j;
		int c;
		StringBuffer sb = new StringBuffer();
		String puzzleText;
		boolean validContents = false;

		// Get information: 0=posStart, 1=posLength
		int[][] info = new int[2][11];
		int[][] bitmap;
		int acrossIdx = 0;

		byteBuffer = new ByteArrayOutputStream();
		dataOutput = new DataOutputStream(byteBuffer);

		try {
			// Skip header and read width, height and clue count
			b.skipBytes(130);
			// readByte is signed, so every size, count and length read with it must be below 128.
			width = b.readByte();
			height = b.readByte();
			int cluesCount = b.readByte();

			b.skipBytes(8);
			int headerChecksum = 0;

			b.skipBytes(2);

			c = b.readByte();
			// Each entry is 12 bytes; the first type outside 2 to 10 ends the table and is already
			// consumed.
			while (c > 1 && c < 11) { // Field types 2 to 10

				b.skipBytes(1);

				// Field length
				info[1][c] = b.readByte();

				b.skipBytes(2);

				// Field position
				info[0][c] = b.readShort();

				b.skipBytes(5);

				// Get next field type
				c = b.readByte();
			}

			// Read information for each clue
			bitmap = new int[7][cluesCount];
			for (i = 0; i < cluesCount; i++) {

				// Clue number
				b.skipBytes(1);

				// Entry type (Across or Down)
				bitmap[0][i] = b.readByte();

				// Position: x, y
				bitmap[1][i] = b.readByte();
				bitmap[2][i] = b.readByte();

				// Skip checksum and solution field
				b.skipBytes(7);

				// Clue length
				bitmap[3][i] = b.readByte();

				// Skip checksum field
				b.skipBytes(2);

				// Clue position
				bitmap[4][i] = b.readShort();

				// Skip checksum field, solution length and solution
				b.skipBytes(19);

				// Solution length
				bitmap[5][i] = b.readByte();

				// Skip checksum field
				b.skipBytes(2);

				// Solution position
				bitmap[6][i] = b.readShort();

				// Skip checksum field
				b.skipBytes(6);
			}
			// Skip checksum, unknown and contents checksum fields
			b.skipBytes(26);

			// Read contents
			boolean contentsEOF = false;
			while (!contentsEOF) {
				try {
					// The rest of the file becomes one string, one char per byte, so the positions
					// read above index it directly.
					sb.append((char) b.readByte());
				} catch (EOFException eofe) {
					contentsEOF = true;
				}
			}
			puzzleText = sb.toString();

			// Create blank grid
			char[][] g = new char[width][height];
			for (y = 0; y < height; y++) {
				for (x = 0; x < width; x++) {
					g[x][y] = ' ';
				}
			}

			// Fill in answers
			int clueNumber = 0;
			for (i = 0; i < cluesCount; i++) {
				x = bitmap[1][i];
				y = bitmap[2][i];

				// Only 1 is filled Across; any other value is filled Down, but only type 2 clue
				// text is written out.
				if (bitmap[0][i] == 1) { // Solution runs Across
					for (j = 0; j < bitmap[5][i]; j++) {
						g[x + j][y] = puzzleText.charAt(bitmap[6][i] + j);
					}
				} else { // Solution runs Down

					for (j = 0; j < bitmap[5][i]; j++) {
						g[x][y + j] = puzzleText.charAt(bitmap[6][i] + j);
					}
				}
			}

			// Read title, author, copyright, editor and description
			title = puzzleText.substring(info[0][6], info[0][6] + info[1][6]);
			// Truncated so the title fits the title edit box.
			if (title.length() > 24) { // 24 = defined max title length
				title = title.substring(0, 24);
			}
			source = puzzleText.substring(info[0][5], info[0][5] + info[1][5]);

			// Read Solver's name
			author = puzzleText.substring(info[0][7], info[0][7] + info[1][7]);

			copyright = puzzleText.substring(info[0][3], info[0][3]
					+ info[1][3]);
			copyright = copyright.startsWith("(c)") ? copyright.substring(3)
					: copyright;
			copyright = copyright.startsWith("©") ? copyright.substring(1)
					: copyright;
			copyright = copyright.trim();

			editor = puzzleText.substring(info[0][4], info[0][4] + info[1][4]);

			// Write out the details
			dataOutput.writeUTF(title);
			dataOutput.writeInt(sourceCode);
			dataOutput.writeUTF(source);
			dataOutput.writeUTF(author);
			dataOutput.writeLong(0);
			dataOutput.writeUTF(playerName);
			dataOutput.writeUTF(copyright);
			dataOutput.writeUTF((editor == null) ? "Unknown" : editor);

			// Write out the grid details
			dataOutput.writeInt(width);
			dataOutput.writeInt(height);
			dataOutput.writeInt(0); // number of across clues will be changed
			dataOutput.writeInt(0); // number of down clues will be changed

			validContents = true;
			dataOutput.writeBoolean(validContents);

			// Write out the cells
			for (y = 0; y < height; y++) {
				for (x = 0; x < width; x++) {
					if (g[x][y] == ' ') {
						dataOutput.writeBoolean(true); // clue cell
					} else {
						dataOutput.writeBoolean(false); // user-entry cell
						dataOutput.writeBoolean(false); // not solved
						dataOutput.writeChar(' '); // no guess made
						dataOutput.writeChar(g[x][y]); // actual solution
					}
				}
			}

			// Write out the Across clues
			for (i = 0; i < cluesCount; i++) {
				if (bitmap[0][i] == 1) {
					dataOutput.writeUTF(puzzleText.substring((int) bitmap[4][i],
							(int) bitmap[4][i] + bitmap[3][i]));
				}
			}

			// Write out the Down clues
			for (i = 0; i < cluesCount; i++) {
				if (bitmap[0][i] == 2) {
					dataOutput.writeUTF(puzzleText.substring((int) bitmap[4][i],
							(int) bitmap[4][i] + bitmap[3][i]));
				}
			}
			dataOutput.flush();
			byteArray = byteBuffer.toByteArray();
		} catch (Exception e) {
			// Parsing errors
		} finally { // Clean up
			if (dataOutput != null) {
				try {
					dataOutput.close();
				} catch (Exception ex2) {
					dataOutput = null;
				}
			}
			if (byteBuffer != null) {
				try {
					byteBuffer.close();
				} catch (Exception ex3) {
					byteBuffer = null;
				}
			}
		}
		return byteArray;
	}
}
