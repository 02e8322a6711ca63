import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Date;

public final class PuzzleExporter
    extends StreamCodec
{
    /**
     * Returns the inherited byteArray; any exception ends the conversion silently, and byteArray
     * is then not reassigned here, so the method returns whatever that field already held.
     */
    public final byte[] convertPuzzle(DataInputStream sourceInput, int sourceCode, String playerName)
    {
        try
        {
            byteBuffer = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteBuffer);

            int attribute;
            // The first two header strings are read only to advance past them.
            for (attribute = 0; attribute < 2; attribute++)
            {
                readLengthPrefixedString(sourceInput);
            }

            name = readLengthPrefixedString(sourceInput);
            if ("".equals(name))
            {
                name = "Unknown";
            }
            // The name falls back to "Unknown" when empty and is cut to its first 24 characters.
            if (name.length() > 24)
            {
                name = name.substring(0, 24);
            }
            dataOutput.writeUTF(name);

            copyright = readLengthPrefixedString(sourceInput);
            if ("".equals(copyright))
            {
                copyright = "Unknown";
            }

            if (copyright.startsWith("(c)"))
            {
                copyright = copyright.substring(3);
            }

            if (copyright.startsWith("\u00a9"))
            {
                copyright = copyright.substring(1);
            }

            copyright = copyright.trim();

            creator = readLengthPrefixedString(sourceInput);
            if ("".equals(creator))
            {
                creator = "Unknown";
            }

            for (attribute = 0; attribute < 4; attribute++)
            {
                readLengthPrefixedString(sourceInput);
            }

            dataOutput.writeInt(sourceCode);

            // Zero selects "Quick"; any other value selects "Cryptic".
            if (readInt(sourceInput) == 0)
            {
                dataOutput.writeUTF("Quick");
            }
            else
            {
                dataOutput.writeUTF("Cryptic");
            }

            date = new Date();
            // Keeps the first 16 characters of Date.toString, written with a zero long after it.
            String dateString = date.toString().substring(0, 16);
            dataOutput.writeUTF(dateString);
            dataOutput.writeLong(0);

            dataOutput.writeUTF(playerName);
            dataOutput.writeUTF(copyright);
            dataOutput.writeUTF(creator);

            sourceInput.skipBytes(20);

            width = readInt(sourceInput);
            height = readInt(sourceInput);
            dataOutput.writeInt(width);
            dataOutput.writeInt(height);

            sourceInput.skipBytes(8);
            dataOutput.writeInt(0);
            dataOutput.writeInt(0);
            dataOutput.writeBoolean(true);

            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    boolean blank;

                    // Only a flag of exactly 1 marks the cell blank; every other value is treated
                    // as a letter cell.
                    int blankFlag = readInt(sourceInput);
                    if (blankFlag == 1)
                    {
                        blank = true;
                    }
                    else
                    {
                        blank = false;
                    }

                    sourceInput.skipBytes(12);

                    dataOutput.writeBoolean(blank);
                    if (blank)
                    {
                        // Both branches consume six bytes (byte, four skipped, byte), which keeps
                        // each cell record aligned with the next.
                        sourceInput.readByte();
                        sourceInput.skipBytes(4);
                        sourceInput.skipBytes(1);
                    }
                    else
                    {
                        dataOutput.writeBoolean(false);

                        byte letter = sourceInput.readByte();
                        // A zero byte means no letter and is written as a space.
                        if (letter == 0)
                        {
                            dataOutput.writeChar(' ');
                        }
                        else
                        {
                            dataOutput.writeChar((char)letter);
                        }

                        sourceInput.skipBytes(4);
                        letter = sourceInput.readByte();
                        if (letter == 0)
                        {
                            dataOutput.writeChar(' ');
                        }
                        else
                        {
                            dataOutput.writeChar((char)letter);
                        }
                    }

                    // The last twelve bytes and a trailing string of each cell record are
                    // discarded.
                    sourceInput.skipBytes(4);
                    sourceInput.skipBytes(8);

                    readLengthPrefixedString(sourceInput);
                }
            }

            // Clues run until the end of the stream
            String clue;
            // Set to true by an EOFException from any read in the body, which is the only way the
            // loop ends.
            boolean hasMoreClues = false;
            while (!hasMoreClues)
            {
                try
                {
                    clue = readLengthPrefixedString(sourceInput);
                    // Written before its trailing fields are read, so a clue is kept even when the
                    // stream ends inside those fields.
                    dataOutput.writeUTF(clue);
                    sourceInput.skipBytes(12);
                    for (int unknownString = 0; unknownString < 3; unknownString++)
                    {
                        readLengthPrefixedString(sourceInput);
                    }
                }
                catch (EOFException ex)
                {
                    hasMoreClues = true;
                }
            }

            dataOutput.flush();
            byteArray = byteBuffer.toByteArray();
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Closes both streams after success or failure; a failed close just drops the field's
            // reference.
            if (dataOutput != null)
            {
                try
                {
                    dataOutput.close();
                }
                catch (Exception ex)
                {
                    dataOutput = null;
                }
            }
            if (byteBuffer != null)
            {
                try
                {
                    byteBuffer.close();
                }
                catch (Exception ex)
                {
                    byteBuffer = null;
                }
            }
        }
        return byteArray;
    }
}
