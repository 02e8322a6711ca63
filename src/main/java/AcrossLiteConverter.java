/*
 * Turns an Across Lite puzzle stream into the app's common record format and returns it as a byte
 * array. The method reads in a fixed order: header, solution grid, player grid, text fields, then
 * clues. It then writes a new header, the grid cells and the clues. Grid size, names and the
 * output streams sit in shared fields that convert fills in as it goes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

/**
 * Converts from Across Lite file format to the common format.
 */
public final class AcrossLiteConverter extends StreamCodec
{
  /**
   * Reads a crossword file in Across Lite format and writes it to the RMS image using the common format.
   * @param dataInput source of crossword data stream
   * @param sourceCode the source is stored as this code
   * @param title stored with the converted crossword
   * @return converted crossword data
   * @throws java.lang.Exception for any error
   */
  public final byte[] convert(final DataInputStream dataInput, final int sourceCode, final String title)
    throws Exception
  {
    // Sizes both clue arrays, so each direction holds at most this many clues; if the grid yields
    // more, the store throws ArrayIndexOutOfBoundsException.
    short clueNumber = 0;
    byteBuffer = new ByteArrayOutputStream();
    dataOutput = new DataOutputStream(byteBuffer);

    try
    {
      // Source type 7 starts with 13 extra bytes
      if (sourceCode == 7)
      {
        dataInput.skipBytes(13);
      }

      // Reading header data
      dataInput.skipBytes(2);
      StreamCodec.readString(dataInput);
      dataInput.skipBytes(10);
      dataInput.skipBytes(4);
      dataInput.skipBytes(4);
      dataInput.skipBytes(12);
      // Width and height are one byte each, width first.
      width = (int) dataInput.readByte();
      height = (int) dataInput.readByte();
      clueNumber = StreamCodec.readShort(dataInput);
      dataInput.skipBytes(4);

      // Reading the board data
      final char[][] boxes = new char[width][height];
      for (int row = 0; row < height; row++)
      {
        for (int column = 0; column < width; column++)
        {
          // Cells arrive row by row but are indexed [column][row]; '.' marks a blocked cell, and
          // every later scan tests for it.
          boxes[column][row] = (char) dataInput.readByte();
        }
      }
      final char[][] userBoxes = new char[width][height];
      for (int row = 0; row < height; row++)
      {
        for (int column = 0; column < width; column++)
        {
          // The player grid follows the solution grid with the same size and order; a '-' here is
          // written later as a space.
          userBoxes[column][row] = (char) dataInput.readByte();
        }
      }

      // Reading text fields in sequence
      name = StreamCodec.readString(dataInput);
      if (name.length() > 24)
      {
        // Names are capped at 24 characters, so a 30-character name keeps only its first 24.
        name = name.substring(0, 24);
      }
      description = StreamCodec.readString(dataInput).trim();
      label = StreamCodec.readString(dataInput);
      label = label.startsWith("(c)") ? label.substring(3) : label;
      label = label.startsWith("\u00a9") ? label.substring(1) : label;
      label = label.trim();
      final String[] acrossClueNumbers = new String[clueNumber];
      final String[] downClueNumbers = new String[clueNumber];

      // Reading clues
      int acrossCount = 0;
      int downCount = 0;
      // Clue strings are stored in grid order, so they are read by scanning cells the same way. A
      // cell starts an across clue if its left side is blocked or at the edge and its right
      // neighbour is open; down clues follow the same rule vertically. Within one cell the across
      // string is read before the down string, so an open corner cell with open neighbours right
      // and below consumes two strings.
      for (int row = 0; row < height; row++)
      {
        for (int column = 0; column < width; column++)
        {
          if (boxes[column][row] == '.')
          {
            continue;
          }
          if (column + 1 < width && boxes[column + 1][row] != '.')
          {
            if (column == 0 || boxes[column - 1][row] == '.')
            {
              acrossClueNumbers[acrossCount++] = StreamCodec.readString(dataInput);
            }
          }
          if (row + 1 < height && boxes[column][row + 1] != '.')
          {
            if (row == 0 || boxes[column][row - 1] == '.')
            {
              downClueNumbers[downCount++] = StreamCodec.readString(dataInput);
            }
          }
        }
      }

      // Writing puzzle header
      dataOutput.writeUTF(name);
      dataOutput.writeInt(sourceCode);
      dataOutput.writeUTF("Unknown");
      date = new Date();
      // Keeps the first 16 characters of Date.toString(), the weekday, month, day and
      // hours:minutes part.
      dataOutput.writeUTF(date.toString().substring(0, 16));
      dataOutput.writeLong(0);
      dataOutput.writeUTF(title);
      dataOutput.writeUTF(label);
      dataOutput.writeUTF(description);
      dataOutput.writeInt(width);
      dataOutput.writeInt(height);
      dataOutput.writeInt(0);
      dataOutput.writeInt(0);

      // Writing board notations and solutions
      dataOutput.writeBoolean(true);
      for (int row = 0; row < height; row ++)
      {
        for (int column = 0; column < width; column++)
        {
          final boolean blocked = boxes[column][row] == '.';
          dataOutput.writeBoolean(blocked);
          if (! blocked)
          {
            dataOutput.writeBoolean(false);
            // Replace - by space (32)
            dataOutput.writeChar(userBoxes[column][row] == '-' ? 32: userBoxes[column][row]);
            dataOutput.writeChar(boxes[column][row] == '.' ? 32: boxes[column][row]);
          }
        }
      }

      // Writing clues
      for (int index = 0; index < acrossCount; index++)
      {
        dataOutput.writeUTF(acrossClueNumbers[index]);
      }
      for (int index = 0; index < downCount; index++)
      {
        dataOutput.writeUTF(downClueNumbers[index]);
      }
      dataOutput.flush();
      byteArray = byteBuffer.toByteArray();
    }
    catch (final Exception exception)
    {
      throw exception;
    }
    finally
    {
      // Each stream is closed separately; a failed close only clears its field, since byteArray
      // was already copied out.
      if (dataOutput != null)
      {
        try
        {
          dataOutput.close();
        }
        catch (Exception exception)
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
        catch (Exception exception)
        {
          byteBuffer = null;
        }
      }
    }
    return byteArray;
  }
}
