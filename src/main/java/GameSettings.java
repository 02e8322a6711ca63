import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings live in static fields; resetDefaults or load must run before CrosswordBoard is
 * constructed, since it copies several values then.
 */
public final class GameSettings {
  private static int version;
  
  private static String title;
  
  private static int width;
  
  private static int startRow;
  
  private static int startColumn;
  
  private static int cellSpacing;
  
  private static int borderWidth;
  
  private static int lineSpacing;
  
  private static int backgroundColorValue;
  
  private static int foregroundColor;
  
  private static int highlightColor;
  
  private static int errorColorValue;
  
  private static int gridColorValue;
  
  private static int textColorValue;
  
  private static int markerColor;
  
  private static int shadingColor;
  
  private static int wordColor;
  
  private static int cursorColorValue;
  
  private static boolean showAnswers;
  
  private static boolean showNumbers;
  
  private static int clueColor;
  
  private static int fontStyleValue;
  
  private static int hintLimit;
  
  private static String searchUrl;
  
  private static int fontFaceValue;
  
  private static int sourceCount;
  
  private static String[][] sources;
  
  private static int selectedSource;
  
  /**
   * Reads fields in exactly the order save writes them, so adding, removing or reordering a field
   * must change both methods together. On an IOException, such as data that ends early, it returns
   * false, but fields read before the failure keep their new values.
   */
  public static boolean load(byte[] bytes) {
    DataInputStream dataInput = null;
    ByteArrayInputStream byteInput = null;
    byteInput = new ByteArrayInputStream(bytes);
    dataInput = new DataInputStream(byteInput);
    try {
      version = dataInput.readInt();
      title = dataInput.readUTF();
      width = dataInput.readInt();
      startRow = dataInput.readInt();
      startColumn = dataInput.readInt();
      cellSpacing = dataInput.readInt();
      borderWidth = dataInput.readInt();
      lineSpacing = dataInput.readInt();
      backgroundColorValue = dataInput.readInt();
      foregroundColor = dataInput.readInt();
      highlightColor = dataInput.readInt();
      errorColorValue = dataInput.readInt();
      gridColorValue = dataInput.readInt();
      textColorValue = dataInput.readInt();
      markerColor = dataInput.readInt();
      shadingColor = dataInput.readInt();
      wordColor = dataInput.readInt();
      cursorColorValue = dataInput.readInt();
      showAnswers = dataInput.readBoolean();
      showNumbers = dataInput.readBoolean();
      clueColor = dataInput.readInt();
      fontStyleValue = dataInput.readInt();
      hintLimit = dataInput.readInt();
      searchUrl = dataInput.readUTF();
      fontFaceValue = dataInput.readInt();
      sourceCount = dataInput.readInt();
      // Each source is read as three strings.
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
   * Returns null if writing fails. writeUTF fails with an IOException on text whose encoding
   * exceeds 65535 bytes, which is caught, but throws NullPointerException on a null string, which
   * is not.
   */
  public static byte[] save() {
    ByteArrayOutputStream byteOutput = null;
    DataOutputStream dataOutput = null;
    byte[] bytes = null;
    byteOutput = new ByteArrayOutputStream();
    dataOutput = new DataOutputStream(byteOutput);
    try {
      dataOutput.writeInt(version);
      dataOutput.writeUTF(title);
      dataOutput.writeInt(width);
      dataOutput.writeInt(startRow);
      dataOutput.writeInt(startColumn);
      dataOutput.writeInt(cellSpacing);
      dataOutput.writeInt(borderWidth);
      dataOutput.writeInt(lineSpacing);
      dataOutput.writeInt(backgroundColorValue);
      dataOutput.writeInt(foregroundColor);
      dataOutput.writeInt(highlightColor);
      dataOutput.writeInt(errorColorValue);
      dataOutput.writeInt(gridColorValue);
      dataOutput.writeInt(textColorValue);
      dataOutput.writeInt(markerColor);
      dataOutput.writeInt(shadingColor);
      dataOutput.writeInt(wordColor);
      dataOutput.writeInt(cursorColorValue);
      dataOutput.writeBoolean(showAnswers);
      dataOutput.writeBoolean(showNumbers);
      dataOutput.writeInt(clueColor);
      dataOutput.writeInt(fontStyleValue);
      dataOutput.writeInt(hintLimit);
      dataOutput.writeUTF(searchUrl);
      dataOutput.writeInt(fontFaceValue);
      // sourceCount, not sources.length, drives the loop, so the two must agree.
      dataOutput.writeInt(sourceCount);
      for (int i = 0; i < sourceCount; i++) {
        for (int j = 0; j < 3; j++)
          dataOutput.writeUTF(sources[i][j]); 
      } 
      dataOutput.writeInt(selectedSource);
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
   * Colours are packed RGB ints as Graphics.setColor takes them. CrosswordBoard reads startColumn
   * 0 as the system face, cellSpacing 1 as bold style, borderWidth 1 as size 8, small, and
   * lineSpacing 0 as its text offset.
   */
  public static void resetDefaults() {
    version = 0;
    title = "Solver";
    width = 300;
    startRow = 0;
    startColumn = 0;
    cellSpacing = 1;
    borderWidth = 1;
    lineSpacing = 0;
    backgroundColorValue = 16777215;
    foregroundColor = 0;
    highlightColor = 16777215;
    errorColorValue = 16711680;
    gridColorValue = 13421772;
    textColorValue = 0;
    markerColor = 255;
    shadingColor = 10066329;
    wordColor = 8388736;
    cursorColorValue = 8388608;
    showAnswers = false;
    showNumbers = false;
    clueColor = 13421772;
    fontStyleValue = 0;
    hintLimit = 3;
    searchUrl = "http://dictionary.reference.com/search?q=";
    fontFaceValue = 0;
    // Must equal the row count of sources below.
    sourceCount = 8;
    sources = new String[][] { { "http://puzzles.example/cryptic1.puz", "", "" }, { "http://puzzles.example/cryptic1.cmo", "", "" }, { "http://select.nytimes.com/premium/xword/Mar1007.puz", "user", "pass" }, { "http://www.roundpoint.com/live/online/guardiancw/egbtcm/pay/1.pdb", "", "" }, { "http://www.roundpoint.com/live/online/independentcw/YourDir/pay/1.pdb", "", "" }, { "http://www.roundpoint.com/live/online/mobtgraphcword/YourDir/pay/TodayCryptic.pdb", "", "" }, { "http://www.roundpoint.com/live/online/timescw/YourDir/pay/1.pdb", "", "" }, { "http://crosswords.washingtonpost.com/wp-srv/style/crosswords/util/csserve.cgi?p=1&z=daily", "", "" } };
    selectedSource = 0;
  }
  
  public static int getDevice() {
    return version;
  }
  
  public static void setDevice(int v) {
    version = v;
  }
  
  public static int getAnagramBackgroundColor() {
    return clueColor;
  }
  
  public static void setAnagramBackgroundColor(int cc) {
    clueColor = cc;
  }
  
  public static int getAnagramLetterColor() {
    return fontStyleValue;
  }
  
  public static void setAnagramLetterColor(int fs) {
    fontStyleValue = fs;
  }
  
  public static String getAnagramSpacingText() {
    return Integer.toString(hintLimit);
  }
  
  /**
   * Integer.parseInt throws NumberFormatException on non-numeric text, leaving the old value;
   * setKeyDelay, setSquareSize and setLetterHeight behave the same.
   */
  public static void setAnagramSpacing(String hl) {
    hintLimit = Integer.parseInt(hl);
  }
  
  public static int getAnswerColor() {
    return wordColor;
  }
  
  public static void setAnswerColor(int wc) {
    wordColor = wc;
  }
  
  public static int getBackgroundColor() {
    return backgroundColorValue;
  }
  
  public static void setBackgroundColor(int bc) {
    backgroundColorValue = bc;
  }
  
  public static int getBlockColor() {
    return foregroundColor;
  }
  
  public static void setBlockColor(int fc) {
    foregroundColor = fc;
  }
  
  public static int getClueColor() {
    return textColorValue;
  }
  
  public static void setClueColor(int tc) {
    textColorValue = tc;
  }
  
  public static int getCursorColor() {
    return errorColorValue;
  }
  
  public static void setCursorColor(int ec) {
    errorColorValue = ec;
  }
  
  public static int getPenColor() {
    return markerColor;
  }
  
  public static void setPenColor(int wmc) {
    markerColor = wmc;
  }
  
  public static int getSquareColor() {
    return highlightColor;
  }
  
  public static void setSquareColor(int ch) {
    highlightColor = ch;
  }
  
  public static int getWordColor() {
    return gridColorValue;
  }
  
  public static void setWordColor(int gc) {
    gridColorValue = gc;
  }
  
  public static int getHintingColor() {
    return cursorColorValue;
  }
  
  public static void setHintingColor(int cc) {
    cursorColorValue = cc;
  }
  
  public static String getPlayerName() {
    return title;
  }
  
  public static void setPlayerName(String t) {
    title = t;
  }
  
  public static String getKeyDelayText() {
    return Integer.toString(width);
  }
  
  public static void setKeyDelay(String w) {
    width = Integer.parseInt(w);
  }
  
  public static int getFileType() {
    return fontFaceValue;
  }
  
  public static void setFileType(int ff) {
    fontFaceValue = ff;
  }
  
  public static int getFontFace() {
    return startColumn;
  }
  
  public static void setFontFace(int sc) {
    startColumn = sc;
  }
  
  public static int getFontStyle() {
    return cellSpacing;
  }
  
  public static void setFontStyle(int cs) {
    cellSpacing = cs;
  }
  
  public static int getFontSize() {
    return borderWidth;
  }
  
  public static void setFontSize(int bw) {
    borderWidth = bw;
  }
  
  public static String getSquareSizeText() {
    return Integer.toString(startRow);
  }
  
  public static int getSquareSize() {
    return startRow;
  }
  
  public static void setSquareSize(String sr) {
    startRow = Integer.parseInt(sr);
  }
  
  public static String getLetterHeightText() {
    return Integer.toString(lineSpacing);
  }
  
  public static int getLetterHeight() {
    return lineSpacing;
  }
  
  public static void setLetterHeight(String ls) {
    lineSpacing = Integer.parseInt(ls);
  }
  
  public static int getPencilColor() {
    return shadingColor;
  }
  
  public static void setPencilColor(int sc) {
    shadingColor = sc;
  }
  
  public static String getSearchUrl() {
    return searchUrl;
  }
  
  public static void setSearchUrl(String su) {
    searchUrl = su;
  }
  
  public static void setShowHyphens(boolean sa) {
    showAnswers = sa;
  }
  
  public static void setShowBreaks(boolean sn) {
    showNumbers = sn;
  }
  
  public static int getSelectedSource() {
    return selectedSource;
  }
  
  public static void setSelectedSource(int ss) {
    selectedSource = ss;
  }
  
  /**
   * Returns the live array, so edits made through it are what save writes.
   */
  public static String[][] getSources() {
    return sources;
  }
}
