/*
 * Holds a crossword's state and draws it on a MIDP Graphics: the cursor and acrossMode pick the
 * current word, which the edit, check, reveal and mark methods walk from findWordStart to
 * findWordEnd. The constructor sets only keyMode, so the caller must fill cells, columns, rows,
 * the origin and the three sizes before any other call. Colours and font come from GameSettings
 * once, when the board is built. paint draws in layers, each over the last: backdrop, squares,
 * highlighted word and cursor, break marks, letters, then the clue text under the grid.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the grid as cells[column][row], where null is a block. A cell holds its answer, and
 * currentLetter the entered letter. Word operations act on the unbroken run of non-null cells
 * through the cursor.
 */
public final class CrosswordBoard {
  /**
   * Fixed at construction and handed to every typeKey call.
   */
  private int keyMode;
  
  /**
   * Field initializers copy the settings when the board is built, so later GameSettings changes
   * reach only boards built afterwards. backgroundColor takes the block colour, so blocks, grid
   * lines and the clue text all share it.
   */
  private int backgroundColor = GameSettings.getBlockColor();
  
  private int gridColor = GameSettings.getSquareColor();
  
  private int cursorColor = GameSettings.getCursorColor();
  
  /**
   * Fills every cell of the current word before the cursor cell is painted over it in cursorColor.
   */
  private int highlightColor = GameSettings.getWordColor();
  
  private int normalColor = GameSettings.getPenColor();
  
  private int markedColor = GameSettings.getPencilColor();
  
  private int selectedColor = GameSettings.getAnswerColor();
  
  /**
   * Used by drawLetters for any cell whose entered letter differs from its answer, which includes
   * a blank cell over a non-blank answer.
   */
  private int errorColor = GameSettings.getHintingColor();
  
  /**
   * Pixel position of the top-left cell's corner; the backdrop reaches markSize further up and to
   * the left.
   */
  public int originX;
  
  public int originY;
  
  public int columns;
  
  public int rows;
  
  public int cursorX;
  
  public int cursorY;
  
  public boolean acrossMode;
  
  public T9Input[][] cells;
  
  /**
   * Side of each filled square. Cells sit cellSize apart, so a cellSize larger than glyphSize
   * leaves strips of backgroundColor as grid lines, e.g. cellSize 12 and glyphSize 11 give 1-pixel
   * lines.
   */
  public int glyphSize;
  
  /**
   * Width of the left and top border, thickness unit of dashes and bars, and the gap between grid
   * and clue text.
   */
  public int markSize;
  
  public int cellSize;
  
  /**
   * When set, drawLetters shows every answer in selectedColor in place of the entered letters.
   */
  private boolean showSolution;
  
  /**
   * Both start false and are flipped by toggleDashes and toggleCommas; drawMarks draws nothing
   * while both are false.
   */
  private boolean showDashes;
  
  private boolean showCommas;
  
  /**
   * MIDP font faces are multiples of 32, so fontFace 0, 1 or 2 gives system, monospace or
   * proportional.
   */
  private int fontFace = GameSettings.getFontFace() * 32;
  
  private int fontStyle = GameSettings.getFontStyle();
  
  /**
   * MIDP sizes are 0 medium, 8 small and 16 large, so fontSize 1 gives small and 2 gives large.
   */
  private int fontSize = GameSettings.getFontSize() * 8;
  
  /**
   * Raises the letter baseline: row 0 letters sit at originY + glyphSize - textOffset.
   */
  private int textOffset = GameSettings.getLetterHeight();
  
  public CrosswordBoard(int keyMode) {
    this.keyMode = keyMode;
  }
  
  /**
   * False if any non-null cell has a blank answer; blocks are ignored.
   */
  public final boolean isSolutionComplete() {
    // The scan runs on after the first blank answer; the result is the same either way.
    boolean complete = true;
    for (int y = 0; y < this.rows; y++) {
      for (int x = 0; x < this.columns; x++) {
        if (this.cells[x][y] != null && this.cells[x][y].answer == ' ')
          complete = false; 
      } 
    } 
    return complete;
  }
  
  /**
   * Steps by the offsets, wrapping at each edge, until it lands on a non-null cell, so blocks are
   * skipped. Rows and columns wrap on their own, e.g. with 15 columns, cursorX 14 and xOffset 1, x
   * becomes 15 and then 0 in the same row. A negative overshoot lands on the last column or row.
   */
  public final void moveCursor(int xOffset, int yOffset) {
    int x = this.cursorX;
    int y = this.cursorY;
    do {
      x += xOffset;
      y += yOffset;
      if (x > this.columns - 1) {
        x -= this.columns;
      } else if (x < 0) {
        x = this.columns - 1;
      } 
      if (y > this.rows - 1) {
        y -= this.rows;
      } else if (y < 0) {
        y = this.rows - 1;
      } 
    } while (this.cells[x][y] == null);
    this.cursorX = x;
    this.cursorY = y;
  }
  
  public final void moveToNextClue(boolean rewind) {
    ClueCell cell = null;
    ClueCell cursor;
    // The cast runs only after isClueCell passes. On a cell holding both clues while in across
    // mode, only the direction flips to down, so the next call is the one that leaves the cell.
    if (this.cells[this.cursorX][this.cursorY].isClueCell && (cursor = (ClueCell)this.cells[this.cursorX][this.cursorY]).acrossClue != null && cursor.downClue != null && this.acrossMode) {
      this.acrossMode = false;
      return;
    } 
    // The cursor moves to its word's start first, because only that cell's previous and next
    // coordinates are used for the jump.
    if (this.acrossMode) {
      this.cursorX = findWordStart();
    } else {
      this.cursorY = findWordStart();
    } 
    // The word's first cell must be a ClueCell, as must the link target cast below.
    cell = (ClueCell)this.cells[this.cursorX][this.cursorY];
    if (rewind) {
      this.cursorX = cell.prevX;
      this.cursorY = cell.prevY;
    } else {
      this.cursorX = cell.nextX;
      this.cursorY = cell.nextY;
    } 
    // A target holding both clues starts in across mode.
    this.acrossMode = ((ClueCell)this.cells[this.cursorX][this.cursorY]).acrossClue != null;
  }
  
  /**
   * Moves the cursor along the offset while the next cell is inside the grid and not a block, with
   * no wrapping. With empty set it stops after one step; otherwise it stops on the first cell
   * whose letter is blank, or on the word's last cell if none is. E.g. across letters A, blank, B
   * with the cursor on A: scanCells(1, 0, false) stops on the blank. At a block or edge the cursor
   * does not move.
   */
  public final void scanCells(int xOffset, int yOffset, boolean empty) {
    int x = this.cursorX + xOffset;
    int y = this.cursorY + yOffset;
    while (x >= 0 && x < this.columns && y >= 0 && y < this.rows && this.cells[x][y] != null) {
      this.cursorX = x;
      this.cursorY = y;
      if (empty || this.cells[x][y].currentLetter == ' ')
        return; 
      x += xOffset;
      y += yOffset;
    } 
  }
  
  /**
   * Key 8, or -8 in key modes 0 and 3, clears the cell and steps back; KEY_NUM0 clears
   * and steps forward. Other codes go to typeKey.
   */
  public final void handleKey(int keyCode) {
    if (((this.keyMode == 0 || this.keyMode == 3) && keyCode == -8) || keyCode == 8) {
      this.cells[this.cursorX][this.cursorY].clearLetter();
      if (this.acrossMode) {
        // At the word's first cell the step meets a block or the edge, so the cursor stays put.
        scanCells(-1, 0, true);
        return;
      } 
      scanCells(0, -1, true);
      return;
    } 
    if (keyCode == Canvas.KEY_NUM0) {
      this.cells[this.cursorX][this.cursorY].clearLetter();
      if (this.acrossMode) {
        scanCells(1, 0, true);
        return;
      } 
      scanCells(0, 1, true);
      return;
    } 
    // Other keys change only the current cell; the cursor is not moved here.
    this.cells[this.cursorX][this.cursorY].typeKey(keyCode, this.keyMode);
  }
  
  /**
   * drawLetters shows pencil cells in markedColor; a second call restores the word.
   */
  public final void toggleWordMark() {
    if (this.acrossMode) {
      // Each flag flips on its own, so a partly marked word comes out with its marks swapped, not
      // all set.
      for (int x = findWordStart(); x <= findWordEnd(); x++)
        this.cells[x][this.cursorY].pencil = !this.cells[x][this.cursorY].pencil; 
    } else {
      for (int y = findWordStart(); y <= findWordEnd(); y++)
        this.cells[this.cursorX][y].pencil = !this.cells[this.cursorX][y].pencil; 
    } 
  }
  
  /**
   * Also stores the flag in GameSettings, so GameSettings.save keeps it; toggleCommas does the
   * same for breaks.
   */
  public final void toggleDashes() {
    this.showDashes = !this.showDashes;
    GameSettings.setShowHyphens(this.showDashes);
  }
  
  public final void toggleCommas() {
    this.showCommas = !this.showCommas;
    GameSettings.setShowBreaks(this.showCommas);
  }
  
  /**
   * A cell counts as wrong when its letter differs from the answer, so a blank cell fails unless
   * its answer is blank too; the loop runs on after a miss.
   */
  public final boolean isWordCorrect() {
    boolean result = true;
    if (this.acrossMode) {
      for (int x = findWordStart(); x <= findWordEnd(); x++) {
        if (this.cells[x][this.cursorY].currentLetter != this.cells[x][this.cursorY].answer)
          result = false; 
      } 
    } else {
      for (int y = findWordStart(); y <= findWordEnd(); y++) {
        if (this.cells[this.cursorX][y].currentLetter != this.cells[this.cursorX][y].answer)
          result = false; 
      } 
    } 
    return result;
  }
  
  /**
   * Same test as isWordCorrect, over every non-null cell of the grid.
   */
  public final boolean isGridCorrect() {
    boolean success = true;
    for (int y = 0; y < this.rows; y++) {
      for (int x = 0; x < this.columns; x++) {
        if (this.cells[x][y] != null && this.cells[x][y].currentLetter != this.cells[x][y].answer)
          success = false; 
      } 
    } 
    return success;
  }
  
  /**
   * Writes the answers into the entered letters; pencil flags are left as they were.
   */
  public final void revealWord() {
    if (this.acrossMode) {
      for (int x = findWordStart(); x <= findWordEnd(); x++)
        this.cells[x][this.cursorY].currentLetter = this.cells[x][this.cursorY].answer; 
    } else {
      for (int y = findWordStart(); y <= findWordEnd(); y++)
        this.cells[this.cursorX][y].currentLetter = this.cells[this.cursorX][y].answer; 
    } 
  }
  
  public final void toggleSolution() {
    this.showSolution = !this.showSolution;
  }
  
  /**
   * Returns a column in across mode and a row in down mode, walking back from the cursor until the
   * edge or a block. E.g. an across row of block, A, B, C with the cursor on C at column 3 gives
   * 1.
   */
  private int findWordStart() {
    int x = 0;
    int y = 0;
    if (this.acrossMode) {
      x = this.cursorX;
      while (x - 1 >= 0 && this.cells[x - 1][this.cursorY] != null)
        x--; 
    } else {
      y = this.cursorY;
      while (y - 1 >= 0 && this.cells[this.cursorX][y - 1] != null)
        y--; 
    } 
    return this.acrossMode ? x : y;
  }
  
  /**
   * Mirror of findWordStart, walking forward to the last non-null cell before a block or the far
   * edge.
   */
  private int findWordEnd() {
    int x = 0;
    int y = 0;
    if (this.acrossMode) {
      x = this.cursorX;
      while (x + 1 <= this.columns - 1 && this.cells[x + 1][this.cursorY] != null)
        x++; 
    } else {
      y = this.cursorY;
      while (y + 1 <= this.rows - 1 && this.cells[this.cursorX][y + 1] != null)
        y++; 
    } 
    return this.acrossMode ? x : y;
  }
  
  /**
   * Letters run from the word's first to last cell with blanks included, so the text length equals
   * the word length.
   */
  public final String getWordText() {
    StringBuffer text = new StringBuffer();
    if (this.acrossMode) {
      for (int x = findWordStart(); x <= findWordEnd(); x++)
        text.append(this.cells[x][this.cursorY].currentLetter); 
    } else {
      for (int y = findWordStart(); y <= findWordEnd(); y++)
        text.append(this.cells[this.cursorX][y].currentLetter); 
    } 
    return text.toString();
  }
  
  /**
   * Fills each non-null cell with gridColor over the backdrop; blocks keep backgroundColor.
   */
  private void drawCells(Graphics g) {
    for (int y = 0; y < this.rows; y++) {
      for (int x = 0; x < this.columns; x++) {
        if (this.cells[x][y] != null) {
          g.setColor(this.gridColor);
          g.fillRect(this.originX + x * this.cellSize, this.originY + y * this.cellSize, this.glyphSize, this.glyphSize);
        } 
      } 
    } 
  }
  
  /**
   * Same geometry as drawCells; the caller sets the colour first.
   */
  private void fillCell(int x, int y, Graphics g) {
    g.fillRect(this.originX + x * this.cellSize, this.originY + y * this.cellSize, this.glyphSize, this.glyphSize);
  }
  
  /**
   * Before drawing, pushes the cursor right past blocks in its row and fixes acrossMode: a cell
   * with no across neighbour turns to down, and one with no down neighbour turns to across, which
   * wins for a cell with neither. Painting can thus change acrossMode, which the later word
   * methods and drawClue read.
   */
  private void drawCursor(Graphics g) {
    while (this.cells[this.cursorX][this.cursorY] == null && this.cursorX < this.columns)
      this.cursorX++; 
    g.setColor(this.highlightColor);
    if ((this.cursorX + 1 > this.columns - 1 || this.cells[this.cursorX + 1][this.cursorY] == null) && (this.cursorX - 1 < 0 || this.cells[this.cursorX - 1][this.cursorY] == null))
      this.acrossMode = false; 
    if ((this.cursorY + 1 > this.rows - 1 || this.cells[this.cursorX][this.cursorY + 1] == null) && (this.cursorY - 1 < 0 || this.cells[this.cursorX][this.cursorY - 1] == null))
      this.acrossMode = true; 
    // The whole word goes in highlightColor first so the cursor cell drawn next sits on top.
    if (this.acrossMode) {
      for (int x = findWordStart(); x <= findWordEnd(); x++)
        fillCell(x, this.cursorY, g); 
    } else {
      for (int y = findWordStart(); y <= findWordEnd(); y++)
        fillCell(this.cursorX, y, g); 
    } 
    g.setColor(this.cursorColor);
    fillCell(this.cursorX, this.cursorY, g);
  }
  
  private void drawMarks(Graphics g) {
    if (this.showDashes || this.showCommas) {
      g.setColor(this.normalColor);
      for (int y = 0; y < this.rows; y++) {
        for (int x = 0; x < this.columns; x++) {
          ClueCell clue;
          // Only cells with isClueCell are read as ClueCell; null or empty clues get no
          // marks.
          if (this.cells[x][y] != null && this.cells[x][y].isClueCell) {
            if ((clue = (ClueCell)this.cells[x][y]).acrossClue != null) {
              String text = clue.acrossClue;
              if (!"".equals(text))
                drawClueMarks(g, x, y, text, true); 
            } 
            if (clue.downClue != null) {
              String text = clue.downClue;
              if (!"".equals(text))
                drawClueMarks(g, x, y, text, false); 
            } 
          } 
        } 
      } 
    } 
  }
  
  // Parses the trailing "(n,n-n)" length list of a clue and marks the word breaks
  private void drawClueMarks(Graphics g, int x, int y, String clue, boolean acrossMode) {
    // Offsets add up, so each mark sits that many cells from the clue's first cell. E.g. (3,4-2):
    // after 3 the comma gives a bar at 3, after 4 the hyphen gives a dash at 7, and after 2 the
    // ')' ends the loop.
    int offset = 0;
    int index = clue.length() - 1;
    // A clue not ending in ')' gets no marks.
    if (clue.charAt(index) != ')')
      return; 
    StringBuffer sb = new StringBuffer();
    while (clue.charAt(index) != '(')
      index--; 
    while (clue.charAt(index) != ')') {
      index++;
      sb.setLength(0);
      // The leading '0' lets parseInt succeed on an empty digit run, which then adds 0.
      sb.append('0');
      while (Character.isDigit(clue.charAt(index))) {
        sb.append(clue.charAt(index));
        index++;
      } 
      offset += Integer.parseInt(sb.toString());
      if (clue.charAt(index) == '-' && this.showDashes)
        drawDash(g, x, y, offset, acrossMode); 
      if (clue.charAt(index) == ',' && this.showCommas)
        drawBar(g, x, y, offset, acrossMode); 
    } 
  }
  
  /**
   * Draws on the boundary before cell dist of the word: across, a rect 3 marks wide starting 2
   * marks left of that line and 2 marks tall from half the glyph height down; down is the same
   * turned. E.g. markSize 1, cellSize 12, originX 0, x 0 and dist 3 give a rect from pixel 34 to
   * 37.
   */
  private void drawDash(Graphics g, int x, int y, int dist, boolean across) {
    if (across) {
      g.fillRect(this.originX + (x + dist) * this.cellSize - 2 * this.markSize, this.originY + y * this
          .cellSize + this.glyphSize / 2, 3 * this.markSize, 2 * this.markSize);
    } else {
      g.fillRect(this.originX + x * this.cellSize + this.glyphSize / 2, this.originY + (y + dist) * this.cellSize - 2 * this.markSize, 2 * this.markSize, 3 * this.markSize);
    } 
  }
  
  /**
   * Same boundary as drawDash, but spans the full glyph across the word, 3 marks thick, to split
   * it into words.
   */
  private void drawBar(Graphics g, int x, int y, int dist, boolean across) {
    if (across) {
      g.fillRect(this.originX + (x + dist) * this.cellSize - 2 * this.markSize, this.originY + y * this.cellSize, 3 * this.markSize, this.glyphSize);
    } else {
      g.fillRect(this.originX + x * this.cellSize, this.originY + (y + dist) * this.cellSize - 2 * this.markSize, this.glyphSize, 3 * this.markSize);
    } 
  }
  
  private void drawLetters(Graphics g) {
    g.setColor(this.showSolution ? this.selectedColor : this.normalColor);
    g.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
    // Each row resets x to the first cell's centre and moves ty down one cellSize; letters are
    // centred on x with their baseline at ty.
    for (int y = 0, x = this.originX + this.glyphSize / 2, ty = this.originY + this.glyphSize - this.textOffset; y < this.rows; y++, x = this.originX + this.glyphSize / 2, ty += this.cellSize) {
      for (int i = 0; i < this.columns; i++, x += this.cellSize) {
        if (this.cells[i][y] != null) {
          if (this.showSolution) {
            g.drawChar(this.cells[i][y].answer, x, ty, Graphics.HCENTER | Graphics.BASELINE);
          } else {
            // A mismatch beats pencil: a wrong letter shows errorColor even when marked, and only
            // correct pencil cells show markedColor.
            g.setColor(this.cells[i][y].currentLetter != this.cells[i][y].answer ? this.errorColor : (this.cells[i][y].pencil ? this.markedColor : this.normalColor));
            g.drawChar(this.cells[i][y].currentLetter, x, ty, Graphics.HCENTER | Graphics.BASELINE);
          } 
        } 
      } 
    } 
  }
  
  /**
   * Builds the clue number, a or d, and the clue text from the word's first cell, which must be a
   * ClueCell, then draws it in backgroundColor under the grid in a small proportional font.
   */
  private void drawClue(Graphics g) {
    String clue = "";
    if (this.acrossMode) {
      ClueCell cell;
      clue = String.valueOf(clue) + (cell = (ClueCell)this.cells[findWordStart()][this.cursorY]).number;
      clue = String.valueOf(clue) + "a: ";
      clue = String.valueOf(clue) + cell.acrossClue;
    } else {
      ClueCell cell;
      clue = String.valueOf(clue) + (cell = (ClueCell)this.cells[this.cursorX][findWordStart()]).number;
      clue = String.valueOf(clue) + "d: ";
      clue = String.valueOf(clue) + cell.downClue;
    } 
    int length = clue.length();
    int start = 0;
    int space = 0;
    // Text starts markSize below the last row.
    int offsetY = this.originY + this.markSize + this.rows * this.cellSize;
    g.setColor(this.backgroundColor);
    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    int offset = f.getBaselinePosition();
    int i;
    for (i = 0; i < length; i++) {
      if (clue.charAt(i) == ' ')
        space = i; 
      // When the text since start is wider than the grid plus markSize, the line is cut at the
      // last space and the next begins after it, baseline height plus 1 lower. A line with no
      // space is cut before the char that made it too wide.
      if (f.substringWidth(clue, start, i - start) > this.columns * this.cellSize + this.markSize) {
        int end = (space > start) ? space : i - 1;
        g.drawString(clue.substring(start, end), this.originX, offsetY, Graphics.TOP | Graphics.LEFT);
        offsetY += offset + 1;
        // With no space the next line starts at the char left out of this one; with a space it
        // starts just after it, dropping the space.
        start = (space > start) ? space + 1 : end;
      } 
    } 
    // Whatever follows the last cut goes out as the final line.
    g.drawString(clue.substring(start, i), this.originX, offsetY, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * The backdrop spans from markSize above and left of the origin to the grid's far edge, so the
   * right and bottom border is only the gap of cellSize minus glyphSize. drawCursor runs before
   * drawClue so the clue shown matches the direction it may have just fixed.
   */
  public final void paint(Graphics g) {
    g.setColor(this.backgroundColor);
    g.fillRect(this.originX - this.markSize, this.originY - this.markSize, this.cellSize * this.columns + this.markSize, this.cellSize * this.rows + this.markSize);
    drawCells(g);
    drawCursor(g);
    drawMarks(g);
    drawLetters(g);
    drawClue(g);
  }
}
