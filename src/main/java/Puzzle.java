import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Puzzle
{
    // Various puzzle fields: -
    // Title
    // Version number
    // Author
    // Copyright
    // Source
    // Editor
    // Time
    // Notes
    // Grid 
    public String           title;
    /**
     * Also picks the list icon: PuzzleListScreen uses it as an index into its nine-entry icon
     * array, so only 0 through 8 can be shown there.
     */
    public int              version;
    public String           author;
    public String           copyright;
    public String           source;
    /**
     * Solving time in milliseconds; formatElapsedTime turns it into hh:mm:ss.
     */
    public long             elapsedMillis;
    public String           notes;
    /**
     * Created by parseGrid; its cells array is indexed [column][row] and holds null for blank
     * squares.
     */
    public CrosswordBoard   grid;
    public String           editor;

    /**
     * Column and row of clue 1, the head of the circular clue list; -1 until parseGrid links a
     * cell, and both clue walks in toBytes start here.
     */
    private int             firstX = -1;
    private int             firstY = -1;
    /**
     * Column and row of the highest-numbered clue cell; parseGrid's down-clue loop stops once it
     * reaches the cell whose previous link points here.
     */
    private int             lastX = -1;
    private int             lastY = -1;

    public Puzzle()
    {
    }

    /**
     * Parses the full puzzle, board and clues included; any read or validation failure is thrown
     * to the caller, with header fields read so far already set.
     */
    public Puzzle(byte[] puzzleBytes) throws IOException
    {
        parseGrid(puzzleBytes);
    }

    /**
     * Reads only the header, stopping before the board, so a list can show a title and icon
     * without building the grid. An IOException, for example from a truncated array, is printed
     * and swallowed; fields read before the failure keep their new values and the rest stay as
     * they were.
     */
    public final void readFrom(byte[] puzzleBytes)
    {
        ByteArrayInputStream byteArrayIn = null;
        DataInputStream dataIn = null;

        byteArrayIn = new ByteArrayInputStream(puzzleBytes);
        dataIn = new DataInputStream(byteArrayIn);

        try
        {
            // 
            // Store the header fields...
            //
            this.title = dataIn.readUTF();
            this.version = dataIn.readInt();
            this.author = dataIn.readUTF();
            this.copyright = dataIn.readUTF();
            this.elapsedMillis = dataIn.readLong();
            this.notes = dataIn.readUTF();
            this.source = dataIn.readUTF();
            this.editor = dataIn.readUTF();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                dataIn.close();
            }
            catch(IOException e)
            {
            }

            try
            {
                byteArrayIn.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Needs a fresh object, as the constructor gives it: the list code treats -1 in firstX as no
     * clue cell linked yet.
     */
    private void parseGrid(byte[] puzzleBytes) throws IOException
    {
        // The cells are first read into 'inGrid'; afterwards every cell
        // that starts a word is replaced by a ClueCell, and the ClueCells
        // are linked into a circular list in clue-number order.
        boolean blank;

        ByteArrayInputStream byteArrayIn = null;
        DataInputStream dataIn = null;

        // The board is built from the device setting in effect at parse time.
        this.grid = new CrosswordBoard(GameSettings.getDevice());
        T9Input[][] inGrid;

        int puzzleRows = 0;
        int puzzleCols = 0;
        int currentX = -1;
        int currentY = -1;

        byteArrayIn = new ByteArrayInputStream(puzzleBytes);
        dataIn = new DataInputStream(byteArrayIn);

        try
        {
            // 
            // Store the header fields...
            //
            this.title = dataIn.readUTF();
            this.version = dataIn.readInt();
            this.author = dataIn.readUTF();
            this.copyright = dataIn.readUTF();
            this.elapsedMillis = dataIn.readLong();
            this.notes = dataIn.readUTF();
            this.source = dataIn.readUTF();
            this.editor = dataIn.readUTF();

            //
            // Fetch the board details...
            //
            puzzleCols = dataIn.readInt();
            puzzleRows = dataIn.readInt();

            //
            // Every cell takes at least one byte, so the grid cannot
            // hold more cells than there are bytes left to read...
            //
            int remaining = dataIn.available();
            // With 100 bytes left, a 15 by 15 grid (225 cells) is rejected; the product is taken
            // in long so that counts such as 65536 by 65536 cannot wrap to 0 as an int and slip
            // past, and negative counts are refused outright.
            if ((puzzleCols < 0) || (puzzleRows < 0) ||
                (puzzleCols > remaining) ||
                ((long)puzzleCols * (long)puzzleRows > (long)remaining))
            {
                throw new IOException("Invalid grid size");
            }
            grid.columns = puzzleCols;
            grid.rows = puzzleRows;
            grid.cursorX = dataIn.readInt();
            grid.cursorY = dataIn.readInt();
            grid.acrossMode = dataIn.readBoolean();

            //
            // Read the cells; a true flag marks a blank square...
            //
            inGrid = new T9Input[puzzleCols][puzzleRows];
            // Rows form the outer loop and columns the inner, the same order toBytes writes.
            for (int j = 0; j < puzzleRows; j++)
            {
                for (int i = 0; i < puzzleCols; i++)
                {
                    if(blank = dataIn.readBoolean())
                    {
                        inGrid[i][j] = null;
                    }
                    else
                    {
                        inGrid[i][j] = new T9Input();
                        inGrid[i][j].pencil = dataIn.readBoolean();
                        inGrid[i][j].currentLetter = dataIn.readChar();
                        inGrid[i][j].answer = dataIn.readChar();
                    }
                }
            }

            //
            // Set clue number for individual cells...
            //
            int number = 1;
            boolean addNextCell = false;
            ClueCell acrossCell = null;


            for (int j = 0; j < puzzleRows; j++)
            {
                for (int i = 0; i < puzzleCols; i++)
                {
                    if (inGrid[i][j] != null)
                    {
                        // A cell starts an across word when its right neighbour is filled and it
                        // sits at the left edge or after a blank; its across clue is read from the
                        // stream at once, so across clues come in number order.
                        if (((i + 1) < puzzleCols) && (inGrid[i + 1][j] != null))
                        {
                            if ((i==0) || (inGrid[i - 1][j] == null))
                            {
                                acrossCell = new ClueCell(inGrid[i][j]);
                                acrossCell.acrossClue = dataIn.readUTF();
                                addNextCell = true;
                            }
                        }

                        // Down starts are found the same way from the cells above and below; their
                        // clues come later in the stream, so an empty string marks the cell for
                        // the second pass. A cell already made a ClueCell for an across word gets
                        // the mark on that same object.
                        if (((j + 1) < puzzleRows) && (inGrid[i][j + 1] != null))
                        {
                            if ((j==0) || (inGrid[i][j - 1] == null))
                            {
                                if (addNextCell == false)
                                {
                                    acrossCell = new ClueCell(inGrid[i][j]);
                                };

                                acrossCell.downClue = "";
                                addNextCell = true;
                            }
                        }
                            
                        // In a 3 by 3 grid with no blanks, (0,0) starts both words and is 1, (1,0)
                        // and (2,0) start only down words and are 2 and 3, and (0,1) and (0,2)
                        // start only across words and are 4 and 5.
                        if (addNextCell == true)
                        {
                            acrossCell.number = number;
                            // The new cell points forward to the head so the list stays circular;
                            // for the very first cell the head is still -1 here, which the
                            // loop-closing step below repairs.
                            acrossCell.nextX = this.firstX;
                            acrossCell.nextY = this.firstY;
                            inGrid[i][j] = acrossCell;
                            if (this.firstX == -1)
                            {
                                this.firstX = i;
                                this.firstY = j;
                            }
                            else
                            {
                                // Add to end of list...
                                acrossCell.prevX = currentX;
                                acrossCell.prevY = currentY;

                                // acrossCell is reused to reach the old tail and point it at the
                                // new cell, which is already stored in inGrid.
                                acrossCell = (ClueCell)inGrid[currentX][currentY];
                                acrossCell.nextX = i;
                                acrossCell.nextY = j;
                            }
                            
                            currentX = i;
                            currentY = j;
                            addNextCell = false;
                            number++;
                        }
                    }
                }
            }

            // A board with zero rows or columns, or whose filled cells never form a word of two or
            // more, has no list to close.
            if (this.firstX == -1)
            {
                throw new IOException("Grid has no clues");
            }

            //
            // Close the loop to make a circular list...
            //
            acrossCell = (ClueCell)inGrid[this.firstX][this.firstY];
            acrossCell.prevX = currentX;
            acrossCell.prevY = currentY;
            this.lastX = currentX;
            this.lastY = currentY;
            // The last cell links back to the first; with a single clue cell the two are one.
            ((ClueCell)inGrid[currentX][currentY]).nextX = this.firstX;
            ((ClueCell)inGrid[currentX][currentY]).nextY = this.firstY;

            // Second pass in number order: each cell marked with an empty down clue takes the next
            // string from the stream. The loop stops on returning to the head, whose previous link
            // is the tail, so each cell is visited once, even a single cell linked to itself.
            do
            {
                if ("".equals(acrossCell.downClue))
                {
                    acrossCell.downClue = dataIn.readUTF();
                }
                acrossCell = (ClueCell)inGrid[acrossCell.nextX]
                                      [acrossCell.nextY];
            }
            while ((acrossCell.prevX != lastX) ||
                   (acrossCell.prevY != lastY));
            

            // The cells reach the board only after every read has succeeded, so a failed parse
            // never hands it the partly built array.
            this.grid.cells = inGrid;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // Printed and then rethrown to the constructor's caller; the finally block still
            // closes both streams.
            throw ioe;
        }
        finally
        {
            try
            {
                dataIn.close();
            }
            catch(IOException e)
            {
            }

            try
            {
                byteArrayIn.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Writes the fields in the order parseGrid reads them, and relies on firstX and firstY from a
     * parse, since both clue walks start there and cast each visited cell to ClueCell. An
     * IOException is printed and null is returned.
     */
    public final byte[] toBytes()
    {
        ByteArrayOutputStream byteArrayOut = null;
        DataOutputStream dataOut = null;
        byte[] puzzleBytes = null;
        int puzzleRows = 0;
        int puzzleCols = 0;
        T9Input[][] inGrid;

        inGrid = this.grid.cells;
        byteArrayOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteArrayOut);

        try
        {
            //
            // Write out header values..
            //
            dataOut.writeUTF(this.title);
            dataOut.writeInt(this.version);
            dataOut.writeUTF(this.author);
            dataOut.writeUTF(this.copyright);
            dataOut.writeLong(this.elapsedMillis);
            dataOut.writeUTF(this.notes);
            dataOut.writeUTF(this.source);
            dataOut.writeUTF(this.editor);

            //
            // Write out the board details...
            //
            puzzleCols = this.grid.columns;
            puzzleRows = this.grid.rows;
            dataOut.writeInt(puzzleCols);
            dataOut.writeInt(puzzleRows);
            dataOut.writeInt(this.grid.cursorX);
            dataOut.writeInt(this.grid.cursorY);
            dataOut.writeBoolean(this.grid.acrossMode);

            //
            // Write out cells...
            //
            for (int j = 0; j < puzzleRows; j++)
            {
                for (int i = 0; i < puzzleCols; i++)
                {
                    // A blank is a single true flag; any other cell is false plus pencil flag and
                    // two chars, as parseGrid expects.
                    if (inGrid[i][j] == null)
                    {
                        dataOut.writeBoolean(true);
                    }
                    else
                    {
                        dataOut.writeBoolean(false);
                        dataOut.writeBoolean(inGrid[i][j].pencil);
                        dataOut.writeChar(inGrid[i][j].currentLetter);
                        dataOut.writeChar(inGrid[i][j].answer);
                    }
                }
            }

            //
            // Now write out the across clues in clue-number order...
            //
            int currentX = this.firstX;
            int  currentY = this.firstY;
            ClueCell acrossCell;
            // Only cells with a non-null across clue write one, keeping the stream to one entry
            // per across word when down-only cells carry a null across clue.
            do
            {
                acrossCell = (ClueCell)inGrid[currentX][currentY];
                if (acrossCell.acrossClue != null)
                {
                    dataOut.writeUTF(acrossCell.acrossClue);
                }
                currentX = acrossCell.nextX;
                currentY = acrossCell.nextY;
            }
            while ((currentX != this.firstX) ||
                   (currentY != this.firstY));

            //
            // Now write out the down clues in clue-number order...
            //
            ClueCell downCell;
            currentX = this.firstX;
            currentY = this.firstY;
            downCell = (ClueCell)inGrid[currentX][currentY];
            // Walks the same list again for the down clues, matching parseGrid's second pass, and
            // stops when the next position is the head again.
            do
            {
                if (downCell.downClue != null)
                {
                    dataOut.writeUTF(downCell.downClue);
                }
                currentX = downCell.nextX;
                currentY = downCell.nextY;
                downCell = (ClueCell)inGrid[currentX][currentY];
            }
            while ((currentX != this.firstX) ||
                   (currentY != this.firstY));

            // Pushes any buffered bytes into the byte array before it is copied.
            dataOut.flush();
            puzzleBytes = byteArrayOut.toByteArray();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                dataOut.close();
            }
            catch(IOException e)
            {
            }

            try
            {
                byteArrayOut.close();
            }
            catch(IOException e)
            {
            }
        }

        return puzzleBytes;
    }

    /**
     * Pads each part to two digits: 3723000 ms is 3723 s, so 1 hour, 2 minutes and 3 seconds give
     * 01:02:03. Hours of 100 or more print every digit, and any part below one, including those
     * from a negative time, prints as 00.
     */
    public final String formatElapsedTime()
    {
        // Format the solving time as hh:mm:ss...
        long elapsedSeconds = elapsedMillis / 1000;
        long hrs = elapsedSeconds / 3600;
        long mins = (elapsedSeconds % 3600) / 60;
        long secs = (elapsedSeconds % 3600) % 60;
        StringBuffer buffer =
            new StringBuffer("");
        
        if (hrs < 1)
        {
            buffer.append("00");
        }
        else if (hrs < 10)
        {
            buffer.append("0").append(hrs);
        }
        else
        {
            buffer.append(hrs);
        }
        buffer.append(":");
        
        if (mins < 1)
        {
            buffer.append("00");
        }
        else if (mins < 10)
        {
            buffer.append("0").append(mins);
        }
        else
        {
            buffer.append(mins);
        }
        buffer.append(":");

        if (secs < 1)
        {
            buffer.append("00");
        }
        else if (secs < 10)
        {
            buffer.append("0").append(secs);
        }
        else
        {
            buffer.append(secs);
        }

        String time = buffer.toString();
        return time;
    }
}
