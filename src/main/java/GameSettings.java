/*
 * Keeps the user's preferences in static fields shared by the whole program, with getters and
 * setters, default values from resetDefaults, and a binary form. save writes the fields in a fixed
 * order with DataOutputStream and load reads them back in that same order with DataInputStream;
 * the two sequences must change together, since the bytes carry no field names. Numeric settings
 * edited as text go through the getters ending in Text and the String setters. CrosswordBoard
 * copies colours and font values when a board is built.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSettings {
  private static int device;
  
  private static String playerName;
  
  /**
   * Kept as an int but edited as text through getKeyDelayText and setKeyDelay.
   */
  private static int keyDelay;
  
  private static int squareSize;
  
  private static int fontFace;
  
  private static int fontStyle;
  
  private static int fontSize;
  
  /**
   * Becomes CrosswordBoard's textOffset, the pixels its letter baseline is raised.
   */
  private static int letterHeight;
  
  /**
   * CrosswordBoard does not read this one; it takes blockColor for its backdrop.
   */
  private static int backgroundColor;
  
  /**
   * CrosswordBoard's backdrop, grid line and clue text colour.
   */
  private static int blockColor;
  
  private static int squareColor;
  
  private static int cursorColor;
  
  /**
   * CrosswordBoard's highlight for the current word.
   */
  private static int wordColor;
  
  private static int clueColor;
  
  private static int penColor;
  
  private static int pencilColor;
  
  private static int answerColor;
  
  /**
   * Colour CrosswordBoard gives a letter that differs from its answer.
   */
  private static int hintingColor;
  
  /**
   * Copies of CrosswordBoard's dash and bar flags, set by its toggles and kept by save.
   */
  private static boolean showHyphens;
  
  private static boolean showBreaks;
  
  private static int anagramBackgroundColor;
  
  private static int anagramLetterColor;
  
  private static int anagramSpacing;
  
  private static String searchUrl;
  
  private static int fileType;
  
  private static int sourceCount;
  
  /**
   * Rows of three strings each; save writes sourceCount rows, so sourceCount must not exceed the
   * row count.
   */
  private static String[][] sources;
  
  /**
   * Index of a row in sources.
   */
  private static int selectedSource;
  
  /**
   * Reads big-endian ints, one-byte booleans and length-prefixed modified UTF-8 strings in the
   * order save writes them. Input that ends early throws EOFException, an IOException, so the
   * method returns false; fields read before that point keep their new values. E.g. the fixed part
   * is 23 ints and 2 booleans, 94 bytes, plus 2 bytes and the text for each string, so the name
   * Solver adds 8.
   */
  public static boolean load(byte[] bytes) {
    DataInputStream dataInput = null;
    ByteArrayInputStream byteInput = null;
    byteInput = new ByteArrayInputStream(bytes);
    dataInput = new DataInputStream(byteInput);
    try {
      device = dataInput.readInt();
      playerName = dataInput.readUTF();
      keyDelay = dataInput.readInt();
      squareSize = dataInput.readInt();
      fontFace = dataInput.readInt();
      fontStyle = dataInput.readInt();
      fontSize = dataInput.readInt();
      letterHeight = dataInput.readInt();
      backgroundColor = dataInput.readInt();
      blockColor = dataInput.readInt();
      squareColor = dataInput.readInt();
      cursorColor = dataInput.readInt();
      wordColor = dataInput.readInt();
      clueColor = dataInput.readInt();
      penColor = dataInput.readInt();
      pencilColor = dataInput.readInt();
      answerColor = dataInput.readInt();
      hintingColor = dataInput.readInt();
      showHyphens = dataInput.readBoolean();
      showBreaks = dataInput.readBoolean();
      anagramBackgroundColor = dataInput.readInt();
      anagramLetterColor = dataInput.readInt();
      anagramSpacing = dataInput.readInt();
      searchUrl = dataInput.readUTF();
      fileType = dataInput.readInt();
      sourceCount = dataInput.readInt();
      // The table is sized from the stored count before its strings are read, 3 per row in column
      // order.
      sources = new String[sourceCount][3];
      for (int i = 0; i < sourceCount; i++) {
        for (int j = 0; j < 3; j++)
          sources[i][j] = dataInput.readUTF(); 
      } 
      selectedSource = dataInput.readInt();
      return true;
    } catch (IOException ioe) {
      ioe.printStackTrace();
      return false;
    } finally {
      // Closing is best effort: a failed close is ignored and the result already chosen stands.
      try {
        dataInput.close();
      } catch (IOException ioe) {}
      try {
        byteInput.close();
      } catch (IOException ioe) {}
      dataInput = null;
      byteInput = null;
    } 
  }
  
  /**
   * Returns the bytes, or null when a write throws IOException. A string longer than 65535 encoded
   * bytes makes writeUTF throw UTFDataFormatException, an IOException, so it too gives null.
   */
  public static byte[] save() {
    ByteArrayOutputStream byteOutput = null;
    DataOutputStream dataOutput = null;
    byte[] bytes = null;
    byteOutput = new ByteArrayOutputStream();
    dataOutput = new DataOutputStream(byteOutput);
    try {
      dataOutput.writeInt(device);
      dataOutput.writeUTF(playerName);
      dataOutput.writeInt(keyDelay);
      dataOutput.writeInt(squareSize);
      dataOutput.writeInt(fontFace);
      dataOutput.writeInt(fontStyle);
      dataOutput.writeInt(fontSize);
      dataOutput.writeInt(letterHeight);
      dataOutput.writeInt(backgroundColor);
      dataOutput.writeInt(blockColor);
      dataOutput.writeInt(squareColor);
      dataOutput.writeInt(cursorColor);
      dataOutput.writeInt(wordColor);
      dataOutput.writeInt(clueColor);
      dataOutput.writeInt(penColor);
      dataOutput.writeInt(pencilColor);
      dataOutput.writeInt(answerColor);
      dataOutput.writeInt(hintingColor);
      dataOutput.writeBoolean(showHyphens);
      dataOutput.writeBoolean(showBreaks);
      dataOutput.writeInt(anagramBackgroundColor);
      dataOutput.writeInt(anagramLetterColor);
      dataOutput.writeInt(anagramSpacing);
      dataOutput.writeUTF(searchUrl);
      dataOutput.writeInt(fileType);
      dataOutput.writeInt(sourceCount);
      for (int i = 0; i < sourceCount; i++) {
        for (int j = 0; j < 3; j++)
          dataOutput.writeUTF(sources[i][j]); 
      } 
      dataOutput.writeInt(selectedSource);
      // flush passes any pending bytes on to byteOutput before its array is copied.
      dataOutput.flush();
      bytes = byteOutput.toByteArray();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      try {
        dataOutput.close();
      } catch (IOException ioe) {}
      try {
        byteOutput.close();
      } catch (IOException ioe) {}
      dataOutput = null;
      byteOutput = null;
    } 
    return bytes;
  }
  
  /**
   * Colours are packed RGB ints as Graphics.setColor takes them. CrosswordBoard reads fontFace
   * 0 as the system face, fontStyle 1 as bold style, fontSize 1 as size 8, small, and
   * letterHeight 0 as its text offset.
   */
  public static void resetDefaults() {
    device = 0;
    playerName = "Solver";
    keyDelay = 300;
    squareSize = 0;
    fontFace = 0;
    fontStyle = 1;
    fontSize = 1;
    letterHeight = 0;
    backgroundColor = 16777215;
    blockColor = 0;
    squareColor = 16777215;
    cursorColor = 16711680;
    wordColor = 13421772;
    clueColor = 0;
    penColor = 255;
    pencilColor = 10066329;
    answerColor = 8388736;
    hintingColor = 8388608;
    showHyphens = false;
    showBreaks = false;
    anagramBackgroundColor = 13421772;
    anagramLetterColor = 0;
    anagramSpacing = 3;
    searchUrl = "http://dictionary.reference.com/search?q=";
    fileType = 0;
    // sourceCount matches the eight rows set next, as save needs.
    sourceCount = 8;
    sources = new String[][] { { "http://puzzles.example/cryptic1.puz", "", "" }, { "http://puzzles.example/cryptic1.cmo", "", "" }, { "http://select.nytimes.com/premium/xword/Mar1007.puz", "user", "pass" }, { "http://www.roundpoint.com/live/online/guardiancw/egbtcm/pay/1.pdb", "", "" }, { "http://www.roundpoint.com/live/online/independentcw/YourDir/pay/1.pdb", "", "" }, { "http://www.roundpoint.com/live/online/mobtgraphcword/YourDir/pay/TodayCryptic.pdb", "", "" }, { "http://www.roundpoint.com/live/online/timescw/YourDir/pay/1.pdb", "", "" }, { "http://crosswords.washingtonpost.com/wp-srv/style/crosswords/util/csserve.cgi?p=1&z=daily", "", "" } };
    selectedSource = 0;
  }
  
  public static int getDevice() {
    return device;
  }
  
  public static void setDevice(int d) {
    device = d;
  }
  
  public static int getAnagramBackgroundColor() {
    return anagramBackgroundColor;
  }
  
  public static void setAnagramBackgroundColor(int abc) {
    anagramBackgroundColor = abc;
  }
  
  public static int getAnagramLetterColor() {
    return anagramLetterColor;
  }
  
  public static void setAnagramLetterColor(int alc) {
    anagramLetterColor = alc;
  }
  
  /**
   * Decimal text of the int, e.g. 3 gives "3".
   */
  public static String getAnagramSpacingText() {
    return Integer.toString(anagramSpacing);
  }
  
  /**
   * Integer.parseInt throws NumberFormatException on non-numeric text, leaving the old value;
   * setKeyDelay, setSquareSize and setLetterHeight behave the same.
   */
  public static void setAnagramSpacing(String as) {
    anagramSpacing = Integer.parseInt(as);
  }
  
  public static int getAnswerColor() {
    return answerColor;
  }
  
  public static void setAnswerColor(int ac) {
    answerColor = ac;
  }
  
  public static int getBackgroundColor() {
    return backgroundColor;
  }
  
  /**
   * Colour setters take any int without checks; Graphics.setColor uses only the low 24 bits.
   */
  public static void setBackgroundColor(int bc) {
    backgroundColor = bc;
  }
  
  public static int getBlockColor() {
    return blockColor;
  }
  
  public static void setBlockColor(int bc) {
    blockColor = bc;
  }
  
  public static int getClueColor() {
    return clueColor;
  }
  
  public static void setClueColor(int cc) {
    clueColor = cc;
  }
  
  public static int getCursorColor() {
    return cursorColor;
  }
  
  public static void setCursorColor(int cc) {
    cursorColor = cc;
  }
  
  public static int getPenColor() {
    return penColor;
  }
  
  public static void setPenColor(int pc) {
    penColor = pc;
  }
  
  public static int getSquareColor() {
    return squareColor;
  }
  
  public static void setSquareColor(int sc) {
    squareColor = sc;
  }
  
  public static int getWordColor() {
    return wordColor;
  }
  
  public static void setWordColor(int wc) {
    wordColor = wc;
  }
  
  public static int getHintingColor() {
    return hintingColor;
  }
  
  public static void setHintingColor(int hc) {
    hintingColor = hc;
  }
  
  public static String getPlayerName() {
    return playerName;
  }
  
  public static void setPlayerName(String pn) {
    playerName = pn;
  }
  
  public static String getKeyDelayText() {
    return Integer.toString(keyDelay);
  }
  
  public static void setKeyDelay(String kd) {
    keyDelay = Integer.parseInt(kd);
  }
  
  public static int getFileType() {
    return fileType;
  }
  
  public static void setFileType(int ft) {
    fileType = ft;
  }
  
  public static int getFontFace() {
    return fontFace;
  }
  
  public static void setFontFace(int ff) {
    fontFace = ff;
  }
  
  public static int getFontStyle() {
    return fontStyle;
  }
  
  public static void setFontStyle(int fs) {
    fontStyle = fs;
  }
  
  public static int getFontSize() {
    return fontSize;
  }
  
  public static void setFontSize(int fs) {
    fontSize = fs;
  }
  
  public static String getSquareSizeText() {
    return Integer.toString(squareSize);
  }
  
  public static int getSquareSize() {
    return squareSize;
  }
  
  public static void setSquareSize(String ss) {
    squareSize = Integer.parseInt(ss);
  }
  
  public static String getLetterHeightText() {
    return Integer.toString(letterHeight);
  }
  
  public static int getLetterHeight() {
    return letterHeight;
  }
  
  public static void setLetterHeight(String lh) {
    letterHeight = Integer.parseInt(lh);
  }
  
  public static int getPencilColor() {
    return pencilColor;
  }
  
  public static void setPencilColor(int pc) {
    pencilColor = pc;
  }
  
  public static String getSearchUrl() {
    return searchUrl;
  }
  
  public static void setSearchUrl(String su) {
    searchUrl = su;
  }
  
  /**
   * CrosswordBoard calls this and setShowBreaks from its toggles, so the stored flags follow the
   * board.
   */
  public static void setShowHyphens(boolean sh) {
    showHyphens = sh;
  }
  
  public static void setShowBreaks(boolean sb) {
    showBreaks = sb;
  }
  
  public static int getSelectedSource() {
    return selectedSource;
  }
  
  public static void setSelectedSource(int ss) {
    selectedSource = ss;
  }
  
  /**
   * Returns the array itself, so a caller's edits change the stored table and what save writes.
   */
  public static String[][] getSources() {
    return sources;
  }
}
