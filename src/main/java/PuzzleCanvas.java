import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Displays a crossword for editing and viewing.
 */
public final class PuzzleCanvas extends Canvas implements CommandListener
{
  /** Reference to midlet, needed for platform request. */
  private MIDlet midlet;
  /** Reference to display, needed for canvas display. */
  private Display display;
  /** Reference to previous screen. */
  private Displayable previous;
  /** Saves the puzzle. */
  private Command saveCommand;
  /** On screen anagram generator. */
  private Command anagramCommand;
  /** Saves the puzzle and returns to the previous screen. */
  private Command backCommand;
  /** Switches between pencil and pen. */
  private Command pencilCommand;
  /** Looks up the definition of the current word. */
  private Command definitionCommand;
  /** Shows or hides hyphens. */
  private Command hyphensCommand;
  /** Shows or hides breaks. */
  private Command breaksCommand;
  /** Check the word under the cursor. */
  private Command checkCommand;
  /** Check all possible words. */
  private Command checkAllCommand;
  /** Reveal the word under the cursor. */
  private Command revealCommand;
  /** Reveal all possible words. */
  private Command revealAllCommand;
  /** Anagram screen. */
  private T9InputCanvas anagramScreen;
  /** Reference to RMS. */
  private RecordStorage store;
  /** Temporary instance used to save board data. */
  private Puzzle savedPuzzle;
  /** Index of current saved puzzle within our record store. */
  private int savedIndex;
  /** The game board. */
  private CrosswordBoard board;
  /** Width of canvas in pixels. */
  private int width;
  /** Height of canvas in pixels. */
  private int height;
  /** Background colour. */
  private int background = GameSettings.getBackgroundColor();
  /** Size of cell stored here. */
  private int cellSize = GameSettings.getSquareSize();
  /** Space between cells. */
  private int gap;
  /** Moves the cursor on after a key release pause. */
  private Timer timer;
  /** Task run by the timer. */
  private ClockTask timerTask;
  /** Toggles between across and down cursor movement. */
  private int backspaceKey;
  /** Used to move cell cursor left. */
  private final int leftKey;
  /** Used to move cell cursor down. */
  private final int downKey;
  /** Used to move cell cursor up. */
  private final int upKey;
  /** Used to move cell cursor right. */
  private final int rightKey;
  /** Alternative to the hash key. */
  private int hashKey;
  /** Alternative to the star key. */
  private int starKey;
  /** Time GUI was displayed, or the puzzle last saved since. */
  private long lastShownTime;
  /** Key layout of the device. */
  private int mode;
  /** Delay before the cursor moves on after a key release. */
  private long delayMillis;
  /** Number of key presses, limited in the trial. */
  private int usageCount;

  /**
   * Constructor.
   * @param midlet Reference to midlet, needed for platform request.
   * @param display Reference to display, needed for canvas display.
   * @param previous previous item, to return to
   * @param store reference to RMS instance holding the puzzle
   * @param index in record store
   * @throws IOException if the stored puzzle can't be read
   */
  public PuzzleCanvas(final MIDlet midlet, final Display display, final Displayable previous, final RecordStorage store, final int index)
    throws IOException
  {
    this.midlet = midlet;
    this.display = display;
    this.previous = previous;
    this.store = store;
    savedIndex = index;
    mode = GameSettings.getDevice();
    delayMillis = Long.parseLong(GameSettings.getKeyDelayText());
    usageCount = GameSettings.getSelectedSource();
    backspaceKey = getKeyCode(Canvas.FIRE);
    leftKey = getKeyCode(Canvas.LEFT);
    downKey = getKeyCode(Canvas.DOWN);
    upKey = getKeyCode(Canvas.UP);
    rightKey = getKeyCode(Canvas.RIGHT);
    // Key codes depend on the device mode
    if (mode == 0)
    {
      backspaceKey = -5;
    }
    else if (mode == 1)
    {
      backspaceKey = -8;
      hashKey = ' ';
      starKey = '\n';
    }
    else if (mode == 2)
    {
      backspaceKey = -8;
    }
    else if (mode == 3)
    {
      backspaceKey = -5;
      hashKey = ' ';
      starKey = '\n';
    }
    board = new CrosswordBoard(mode);
    try
    {
      savedPuzzle = new Puzzle(store.getRecord(savedIndex));
      board = savedPuzzle.grid;
      saveCommand = new Command("Save", Command.SCREEN, 1);
      backCommand = new Command("Back", Command.BACK, 1);
      anagramCommand = new Command("Anagram", Command.SCREEN, 2);
      pencilCommand = new Command("Pencil/Pen", Command.SCREEN, 3);
      hyphensCommand = new Command("Show/Hide Hyphens", Command.SCREEN, 4);
      breaksCommand = new Command("Show/Hide Breaks", Command.SCREEN, 5);
      checkCommand = new Command("Check Answer", Command.SCREEN, 6);
      checkAllCommand = new Command("Check All Answers", Command.SCREEN, 7);
      revealCommand = new Command("Reveal Answer", Command.SCREEN, 8);
      revealAllCommand = new Command("Reveal All Answers", Command.SCREEN, 9);
      definitionCommand = new Command("Definition", Command.SCREEN, 10);
      addCommand(saveCommand);
      addCommand(backCommand);
      addCommand(anagramCommand);
      addCommand(pencilCommand);
      addCommand(hyphensCommand);
      addCommand(breaksCommand);
      if (board.isSolutionComplete())
      {
        addCommand(checkCommand);
        addCommand(checkAllCommand);
        addCommand(revealCommand);
        addCommand(revealAllCommand);
      }
      addCommand(definitionCommand);
      setCommandListener(this);
      repaint();
    }
    catch (RecordStoreException exception)
    {
      ErrorAlert.showException(previous, exception);
    }
  }

  public final void sizeChanged(final int width, final int height)
  {
    this.width = width;
    this.height = height;
  }

  /**
   * Set the cell size according to font size and the crossword width and height.
   */
  private void layoutBoard()
  {
    final int columns = board.columns;
    final int rows = board.rows;
    final int fontHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition();
    int cellSize1;
    int cellSize2;

    if (cellSize <= 0)
    {
      cellSize1 = width / (columns + 1 + (columns + 1) / 10);
      cellSize2 = (height - 3 * fontHeight) / (rows + 1 + (rows + 1) / 10);
      cellSize = (cellSize1 < cellSize2) ? cellSize1 : cellSize2;
    }
    gap = (cellSize / 10 > 0) ? cellSize / 10 : 1;
    board.glyphSize = cellSize;
    board.markSize = gap;
    board.cellSize = cellSize + gap;
    // center the board horizontally
    board.originX = (width - ((columns + 1) * gap) - (columns * cellSize)) / 2;
    board.originY = 2;
  }

  public final void keyRepeated(final int keyCode)
  {
    if (hasRepeatEvents())
    {
      keyPressed(keyCode);
    }
  }

  public final void keyReleased(final int keyCode)
  {
    if (mode == 1 || mode == 3)
    {
      if ((keyCode >= 'A' && keyCode <= 'Z') || (keyCode >= 'a' && keyCode <= 'z')) // auto-move while letter typing
      {
        if (board.acrossMode)
        {
          board.scanCells(1, 0, false);
        }
        else
        {
          board.scanCells(0, 1, false);
        }
        repaint();
        return;
      }
    }
    if (((keyCode >= '2' && keyCode <= '9')
      || (keyCode >= 'a' && keyCode <= 'z')) || ((mode == 2) && (keyCode == '1')))
    {
      // keyPressed never cancels the timer in mode 1, so one timer runs all its tasks there
      if (mode != 1 || timer == null)
      {
        timer = new Timer();
      }
      timerTask = new ClockTask(this);
      timer.schedule(timerTask, delayMillis);
    }
  }

  public final void keyPressed(final int keyCode)
  {
    if (usageCount > 1000)
    {
      final Alert alert = new Alert("Information",
        "Your trial period has come to an end. \nYou can buy the full version from where you downloaded the trial.",
          null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, this);
      return;
    }
    usageCount++;
    if (keyCode == rightKey)
    {
      // move cell cursor to the right
      board.moveCursor(1, 0);
    }
    else if (keyCode == leftKey)
    {
      // move cell cursor to the left
      board.moveCursor(-1, 0);
    }
    else if (keyCode == downKey)
    {
      // move cell cursor down
      board.moveCursor(0, 1);
    }
    else if (keyCode == upKey)
    {
      // move cell cursor up
      board.moveCursor(0, -1);
    }
    else if (keyCode == backspaceKey)
    {
      // toggle horizontal/vertical cell cursor move
      board.acrossMode = !board.acrossMode;
    }
    else if (keyCode == '#' || keyCode == hashKey)
    {
      board.moveToNextClue(true);
    }
    else if (keyCode == '*' || keyCode == starKey)
    {
      board.moveToNextClue(false);
    }
    else if ((keyCode >= 'a' && keyCode <= 'z') // letters, digits and device specific keys
                 || (keyCode >= 'A' && keyCode <= 'Z')
                 || (keyCode >= '2' && keyCode <= '9')
                 || (keyCode == '0')
                 || (keyCode == 8 && (mode == 1 || mode == 2))
                 || (keyCode == -8 && (mode == 0 || mode == 3))
                 || (keyCode == '1' && mode == 2))
    {
      if (mode != 1)
      {
        try
        {
          timer.cancel();
        }
        catch (Exception exception)
        {
        }
      }
      board.handleKey(keyCode);
    }
    repaint();
  }

  public final void commandAction(final Command command, final Displayable displayable)
  {
    if (command == saveCommand)
    {
      GameSettings.setSelectedSource(usageCount);
      savedPuzzle.elapsedMillis += System.currentTimeMillis() - lastShownTime;
      lastShownTime = System.currentTimeMillis();
      savedPuzzle.grid = board;
      try
      {
        if (savedIndex > 0)
        {
          store.setRecord(savedIndex, savedPuzzle.toBytes());
        }
        else
        {
          savedIndex = store.addRecord(savedPuzzle.toBytes());
        }
      }
      catch (final RecordStoreException exception)
      {
        ErrorAlert.showException(this, exception);
      }
    }
    else if (command == backCommand)
    {
      GameSettings.setSelectedSource(usageCount);
      savedPuzzle.elapsedMillis += System.currentTimeMillis() - lastShownTime;
      lastShownTime = System.currentTimeMillis();
      savedPuzzle.grid = board;
      try
      {
        if (savedIndex > 0)
        {
          store.setRecord(savedIndex, savedPuzzle.toBytes());
        }
        else
        {
          savedIndex = store.addRecord(savedPuzzle.toBytes());
        }
        display.setCurrent(previous);
      }
      catch (final RecordStoreException exception)
      {
        ErrorAlert.showException(this, exception);
      }
    }
    else if (command == anagramCommand)
    {
      if (anagramScreen == null)
      {
        anagramScreen = new T9InputCanvas(display, this);
      }
      display.setCurrent(anagramScreen);
    }
    else if (command == pencilCommand)
    {
      board.toggleWordMark();
      repaint();
    }
    else if (command == hyphensCommand)
    {
      board.toggleDashes();
      repaint();
    }
    else if (command == breaksCommand)
    {
      board.toggleCommas();
      repaint();
    }
    else if (command == checkCommand)
    {
      String message;
      if (board.isWordCorrect())
      {
        message = "Your answer is correct.";
      }
      else
      {
        message = "Your answer is not correct.";
      }
      final Alert alert = new Alert("Check Answer", message, null, null);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, this);
      repaint();
    }
    else if (command == checkAllCommand)
    {
      String message;
      if (board.isGridCorrect())
      {
        message = "Congratulations! You have successfully completed the crossword.";
      }
      else
      {
        message = "Sorry! You have not successfully completed the crossword.";
      }
      final Alert alert = new Alert("Check All Answers", message, null, null);
      alert.setTimeout(Alert.FOREVER);
      display.setCurrent(alert, this);
      repaint();
    }
    else if (command == revealCommand)
    {
      board.revealWord();
      repaint();
    }
    else if (command == revealAllCommand)
    {
      board.toggleSolution();
      repaint();
    }
    else if (command == definitionCommand)
    {
      try
      {
        final String word = board.getWordText().toLowerCase();
        if ("".equals(word))
        {
          return;
        }
        final String url = GameSettings.getSearchUrl() + word;
        midlet.platformRequest(url);
      }
      catch (ConnectionNotFoundException exception)
      {
        ErrorAlert.showException(this, exception);
      }
    }
  }

  /** Static accessor for the board. */
  public static CrosswordBoard getGrid(final PuzzleCanvas canvas)
  {
    return canvas.board;
  }

  public final void showNotify()
  {
    lastShownTime = System.currentTimeMillis();
  }

  /**
   * Saves the puzzle when the canvas is hidden.
   */
  public final void hideNotify()
  {
    commandAction(saveCommand, this);
  }

  public final void paint(final Graphics graphics)
  {
    width = getWidth();
    height = getHeight();
    layoutBoard();
    graphics.setColor(background);
    graphics.fillRect(0, 0, width, height);
    board.paint(graphics);
  }

  /**
   * Moves the cursor to the next cell after a pause following a key release.
   */
  public final class ClockTask extends TimerTask
  {
    public final PuzzleCanvas canvas;

    private ClockTask(final PuzzleCanvas canvas)
    {
      this.canvas = canvas;
    }

    public final void run()
    {
      if (canvas.board.acrossMode)
      {
        canvas.board.scanCells(1, 0, false);
      }
      else
      {
        canvas.board.scanCells(0, 1, false);
      }
      canvas.repaint();
    }
  }
}
