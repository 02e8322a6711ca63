/*
 * Drives XWord through the Phone helper as a user would, opening the sample three-by-five grid and
 * checking the board's cursor, letters, colours and alerts after each key or command. open picks
 * the device layout and key delay on the preferences screen, saves, adds the sample to the list
 * and then reopen selects list item 0, so each test starts from a freshly wiped record store.
 * board is the CrosswordBoard the canvas holds, read directly, so the assertions see the state the
 * canvas paints. Timed steps sleep 1300 ms, longer than the largest key delay used (999 ms), so
 * that a pending letter has been committed by then.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Solving on the canvas and the anagram helper (jobs 9 to 17), on the sample grid ONAIR / A###O / TOUSE. */
public class CanvasTest
{
    /**
     * Replaced by each open or reopen; board is the grid taken from it, so its fields change as
     * the phone handles keys.
     */
    private PuzzleCanvas canvas;
    private CrosswordBoard board;

    /** Starts with this device layout and key delay, downloads the sample and opens it from the list. */
    private void open(int device, String keyDelay) throws Exception
    {
        // start wipes the record store, so the sample added below is the only list entry and is
        // item 0.
        Phone.start();
        // Item 0 of the preferences is the device layout choice and item 2 the key delay in
        // milliseconds, set as text.
        PreferencesScreen prefs = (PreferencesScreen) Phone.waitFor(PreferencesScreen.class);
        ((ChoiceGroup) prefs.get(0)).setSelectedIndex(device, true);
        ((TextField) prefs.get(2)).setString(keyDelay);
        Phone.press("Save");
        Phone.waitFor(PuzzleListScreen.class);
        Phone.addSample();
        reopen();
    }

    private void reopen() throws Exception
    {
        // Selecting item 0 opens the canvas; settle then waits for the queued events and the first
        // paint.
        Phone.select(0);
        canvas = (PuzzleCanvas) Phone.waitFor(PuzzleCanvas.class);
        board = PuzzleCanvas.getGrid(canvas);
        Phone.settle();
    }

    private char letter(int x, int y)
    {
        // Cells are indexed column first, then row; block cells are null, so only letter cells may
        // be read here.
        return board.cells[x][y].currentLetter;
    }

    /**
     * Checks column, row and direction together; across false means the cursor runs down.
     */
    private void assertCursor(int x, int y, boolean across)
    {
        assertEquals("x", x, board.cursorX);
        assertEquals("y", y, board.cursorY);
        assertEquals("across", across, board.acrossMode);
    }

    private Image paint()
    {
        // Paints the canvas into an off-screen image of the same size, so pixel colours can be
        // read back.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    private static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so the value compares with the 0xRRGGBB colours
        // of GameSettings.
        return pixel[0] & 0xffffff;
    }

    /**
     * Counts every pixel whose RGB equals the colour, ignoring alpha; a count above zero shows
     * that something was drawn in it.
     */
    private static int count(Image image, int color)
    {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int i = 0; i < pixels.length; i++)
        {
            n += (pixels[i] & 0xffffff) == color ? 1 : 0;
        }
        return n;
    }

    private static String alertText() throws Exception
    {
        // Waits for the alert that the last command raised and returns its message.
        return ((Alert) Phone.waitFor(Alert.class)).getString();
    }

    private void back() throws Exception
    {
        // Puts the canvas back in place of the alert and waits until it is current, so the next
        // press reaches the canvas's commands.
        Phone.display().setCurrent(canvas);
        Phone.waitFor(PuzzleCanvas.class);
    }

    @Test
    public void paintDrawsGridCursorWordAndClue() throws Exception
    {
        open(0, "300");
        // Not full screen, so that the phone's soft keys reach the commands
        assertFalse(MIDletBridge.getMIDletAccess().getDisplayAccess().isFullScreenMode());
        Image image = paint();
        // Centre of cell (0,0), where the cursor sits after opening; adding cellSize steps one
        // cell right or down, so the four probes are the cursor, the rest of ONAIR, a letter of
        // row 1 outside the word, and the block at (1,1).
        int x = board.originX + board.glyphSize / 2;
        int y = board.originY + board.glyphSize / 2;
        int step = board.cellSize;
        assertEquals(GameSettings.getCursorColor(), rgb(image, x, y));
        assertEquals(GameSettings.getWordColor(), rgb(image, x + step, y));
        assertEquals(GameSettings.getSquareColor(), rgb(image, x, y + step));
        assertEquals(GameSettings.getBlockColor(), rgb(image, x + step, y + step));
        // A 20-pixel strip just below the three rows and the mark margin, where the current clue
        // is drawn in the block colour.
        Image below = Image.createImage(image, 0, board.originY + 3 * step + board.markSize, image.getWidth(), 20, 0);
        assertTrue(count(below, GameSettings.getBlockColor()) > 0);

        // A word wider than the grid is cut where it overflows, and goes on in the next line
        ((ClueCell) board.cells[0][0]).acrossClue = "Pneumonoultramicroscopicsilicovolcanoconiosis (45)";
        // The 40 pixels below that strip hold the rest of the 45-letter word; text there shows it
        // went on to a following line.
        Image lines = Image.createImage(paint(), 0, board.originY + 3 * step + board.markSize + 20, image.getWidth(), 40, 0);
        assertTrue(count(lines, GameSettings.getBlockColor()) > 0);
    }

    @Test
    public void keypadKeysMoveTypeAndJump() throws Exception
    {
        // With this layout -4 moves right and -3 left, wrapping from column 0 to column 4: the
        // cursor goes 0 to 1, then 1 to 0 to 4.
        open(0, "999");
        Phone.key(-4);
        assertCursor(1, 0, true);
        Phone.key(-3);
        Phone.key(-3);
        assertCursor(4, 0, true);
        // A cell with no neighbour across turns the cursor down
        Phone.key(-2);
        assertCursor(4, 1, false);
        // Moving left in row 1 skips the three blocks and lands on column 0; -4 skips them back to
        // column 4.
        Phone.key(-3);
        assertCursor(0, 1, false);
        Phone.key(-4);
        assertCursor(4, 1, false);
        // Three ups from row 1 visit rows 0, 2 and 1, so up wraps within the three rows.
        Phone.key(-1);
        Phone.key(-1);
        Phone.key(-1);
        assertCursor(4, 1, false);
        // Up reaches (4,0) still going down; -5 then flips the direction to across, and a second
        // -5 flips it back.
        Phone.key(-1);
        Phone.key(-5);
        assertCursor(4, 0, true);
        Phone.key(-5);
        assertCursor(4, 0, false);

        // Three presses of 6 cycle to O; the letter shows at once but the cursor stays until the
        // key delay passes with no further press.
        Phone.key('6');
        Phone.key('6');
        Phone.key('6');
        assertEquals('O', letter(4, 0));
        assertCursor(4, 0, false);
        // 1300 ms exceeds the 999 ms delay, so the timer has committed the letter and moved the
        // cursor one cell down.
        Thread.sleep(1300);
        assertCursor(4, 1, false);

        // 8 starts a pending letter at (4,1); -8 clears it and steps back up, so the cell stays
        // blank.
        Phone.key('8');
        Phone.key(-8);
        assertEquals(' ', letter(4, 1));
        assertCursor(4, 0, false);
        // 0 blanks the current cell and advances as a typed letter does.
        Phone.key('0');
        assertEquals(' ', letter(4, 0));
        assertCursor(4, 1, false);

        // From (4,1) going down, # lands on (0,0) across.
        Phone.key('#');
        assertCursor(0, 0, true);
        // Each * steps to the next word: (0,0) down, (4,0) down, (0,2) across, then it wraps to
        // (0,0) across.
        Phone.key('*');
        assertCursor(0, 0, false);
        Phone.key('*');
        assertCursor(4, 0, false);
        Phone.key('*');
        assertCursor(0, 2, true);
        Phone.key('*');
        assertCursor(0, 0, true);

        // A letter key types its letter, here and in the anagram helper
        Phone.key('t');
        assertEquals('T', letter(0, 0));
        Phone.press("Anagram");
        T9InputCanvas anagram = (T9InputCanvas) Phone.waitFor(T9InputCanvas.class);
        Phone.settle();
        // With this layout the helper's letter is read only after waiting past the 999 ms delay.
        Phone.key('b');
        Thread.sleep(1300);
        assertEquals("B", letters(anagram));
    }

    @Test
    public void letterKeysInTheOtherLayouts() throws Exception
    {
        // BlackBerry: letter keys type at once, backspace deletes, -8 turns, space and enter jump
        open(1, "300");
        Phone.key('o');
        assertEquals('O', letter(0, 0));
        assertCursor(1, 0, true);
        // Backspace (key code 8) leaves (1,0) blank and steps back to (0,0).
        Phone.key(8);
        assertEquals(' ', letter(1, 0));
        assertCursor(0, 0, true);
        Phone.key(-8);
        assertCursor(0, 0, false);
        // Enter from (0,0) going down reaches (4,0) down; space then returns to (0,0) across.
        Phone.key('\n');
        assertCursor(4, 0, false);
        Phone.key(' ');
        assertCursor(0, 0, true);
        // Digit keys move on after the delay, all on one timer and so one thread
        java.lang.reflect.Field timer = PuzzleCanvas.class.getDeclaredField("timer");
        timer.setAccessible(true);
        java.util.Set timers = new java.util.HashSet();
        for (int i = 0; i < 5; i++)
        {
            Phone.key('2');
            timers.add(timer.get(canvas));
        }
        assertEquals(1, timers.size());

        // BB Pearl: the paired-letter keys cycle, 1 is E then R
        open(2, "999");
        Phone.key('1');
        Phone.key('1');
        assertEquals('R', letter(0, 0));
        // -8 turns the direction in this layout too.
        Phone.key(-8);
        assertCursor(0, 0, false);

        // Nokia E70: letter keys type at once, the keypad cycles, -5 turns
        open(3, "999");
        // Two presses of 2 cycle to B, the key's second letter.
        Phone.key('2');
        Phone.key('2');
        assertEquals('B', letter(0, 0));
        Phone.key(-5);
        assertCursor(0, 0, false);
        // The letter key commits at once and, since the cursor was turned down, moves to (0,1).
        Phone.key('o');
        assertEquals('O', letter(0, 0));
        assertCursor(0, 1, false);
        // The clear key deletes and steps back
        Phone.key(-8);
        assertCursor(0, 0, false);
        // With (0,1) empty the first press only moved back; the second blanks the O at (0,0).
        Phone.key(-8);
        assertEquals(' ', letter(0, 0));
    }

    @Test
    public void saveBackAndHidingKeepTheProgress() throws Exception
    {
        // o and n fill (0,0) and (1,0), two rights go from (2,0) to (4,0) and -5 turns down; the
        // sleep lets at least 300 ms of shown time pass before Save.
        open(3, "300");
        long shown = System.currentTimeMillis();
        Phone.key('o');
        Phone.key('n');
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(-5);
        Thread.sleep(300);
        Phone.press("Save");
        // Save writes record 1 at once; read back as the canvas reads it, it already holds N.
        assertEquals('N', Phone.stored(1).grid.cells[1][0].currentLetter);
        Phone.press("Anagram");
        Phone.waitFor(T9InputCanvas.class);
        Phone.settle();
        Phone.press("Back");
        Phone.waitFor(PuzzleCanvas.class);
        // Moves to (4,1) after the save, so reopening on that cell shows that Back stores the
        // cursor as well.
        Phone.key(-2);
        Phone.press("Back");
        Phone.waitFor(PuzzleListScreen.class);
        Phone.settle();
        // Saving, hiding and Back count each shown moment once
        assertTrue(Phone.stored(1).elapsedMillis < System.currentTimeMillis() - shown + 100);

        reopen();
        assertEquals('O', letter(0, 0));
        assertEquals('N', letter(1, 0));
        assertCursor(4, 1, false);
        // The 300 ms slept before Save is part of the stored time.
        assertTrue(Phone.stored(1).elapsedMillis >= 300);
        // Clues in both directions survive the save and the reload.
        assertEquals("Fish eggs (3)", ((ClueCell) board.cells[4][0]).downClue);
        assertEquals("For a purpose (2,3)", ((ClueCell) board.cells[0][2]).acrossClue);
    }

    @Test
    public void commandsOnTheWord() throws Exception
    {
        open(0, "300");
        // Pencil/Pen toggles the pencil flag on the current word's cells, here ONAIR in row 0, and
        // leaves TOUSE in row 2 alone.
        Phone.press("Pencil/Pen");
        assertTrue(board.cells[4][0].pencil);
        assertFalse(board.cells[4][2].pencil);
        Phone.press("Pencil/Pen");
        assertFalse(board.cells[4][0].pencil);

        // dashX is just left of the border between columns 1 and 2, where ON-AIR's hyphen goes in
        // row 0; barY is in the upper part of row 2, where the break of TO USE (2,3) goes.
        int dashX = board.originX + 2 * board.cellSize - board.markSize;
        int dashY = board.originY + board.glyphSize / 2 + board.markSize / 2;
        int barY = board.originY + 2 * board.cellSize + board.glyphSize / 4;
        int marks = GameSettings.getPenColor();
        // Marks start hidden; each Show/Hide command flips only its own kind, so hyphens can be
        // hidden again while breaks stay shown.
        assertTrue(rgb(paint(), dashX, dashY) != marks);
        Phone.press("Show/Hide Hyphens");
        assertEquals(marks, rgb(paint(), dashX, dashY));
        assertTrue(rgb(paint(), dashX, barY) != marks);
        Phone.press("Show/Hide Breaks");
        assertEquals(marks, rgb(paint(), dashX, barY));
        Phone.press("Show/Hide Hyphens");
        assertTrue(rgb(paint(), dashX, dashY) != marks);

        // The cells are still blank, so the word is wrong; after Reveal Answer fills ONAIR the
        // same check passes.
        Phone.press("Check Answer");
        assertEquals("Your answer is not correct.", alertText());
        back();
        Phone.press("Reveal Answer");
        assertEquals("ONAIR", board.getWordText());
        Phone.press("Check Answer");
        assertEquals("Your answer is correct.", alertText());
        back();
        // Only one word is filled, so the whole-grid check starts with Sorry!
        Phone.press("Check All Answers");
        assertTrue(alertText().startsWith("Sorry!"));
        back();

        // Reveal All Answers toggles answers drawn in the answer colour: none before, some after
        // one press, none after the second.
        int solution = GameSettings.getAnswerColor();
        assertEquals(0, count(paint(), solution));
        Phone.press("Reveal All Answers");
        assertTrue(count(paint(), solution) > 0);
        Phone.press("Reveal All Answers");
        assertEquals(0, count(paint(), solution));

        // Copies each answer into its cell, skipping the null block cells, so every word is right
        // for the final check.
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 5; x++)
            {
                if (board.cells[x][y] != null)
                {
                    board.cells[x][y].currentLetter = board.cells[x][y].answer;
                }
            }
        }
        Phone.press("Check All Answers");
        assertTrue(alertText().startsWith("Congratulations!"));
    }

    @Test
    public void definitionAsksThePhoneForTheWord() throws Exception
    {
        open(0, "300");
        // The real emulator is kept so the proxy can pass each other call on to it and the finally
        // block can put it back.
        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        final String[] requested = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { MicroEmulator.class }, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    // platformRequest is how the canvas hands the phone a URL; the proxy records
                    // it and answers false, meaning the MIDlet need not exit.
                    if (method.getName().equals("platformRequest"))
                    {
                        requested[0] = (String) args[0];
                        return Boolean.FALSE;
                    }
                    return method.invoke(phone, args);
                }
            }));
        try
        {
            // Reveal fills the word, so the request carries ONAIR in lower case after the search
            // prefix.
            Phone.press("Reveal Answer");
            Phone.press("Definition");
            assertEquals("http://dictionary.reference.com/search?q=onair", requested[0]);
        }
        finally
        {
            // Restored even when an assertion fails, so later tests reach the real emulator.
            MIDletBridge.setMicroEmulator(phone);
        }
    }

    @Test
    public void trialEndsAfterAThousandKeys() throws Exception
    {
        open(0, "300");
        Phone.press("Back");
        Phone.waitFor(PuzzleListScreen.class);
        Phone.settle();
        // Back first lets the canvas store its state; with 1001 stored through setSelectedSource,
        // the first key press after reopening raises the trial alert and types nothing, leaving
        // cell and cursor as they were.
        GameSettings.setSelectedSource(1001);
        reopen();
        Phone.key('2');
        assertTrue(alertText().startsWith("Your trial period has come to an end."));
        assertEquals(' ', letter(0, 0));
        assertCursor(0, 0, true);
    }

    @Test
    public void anagramHelper() throws Exception
    {
        // Layout 3, so keypad keys cycle with the 999 ms delay while letter keys commit at once.
        open(3, "999");
        Phone.press("Anagram");
        T9InputCanvas anagram = (T9InputCanvas) Phone.waitFor(T9InputCanvas.class);
        Phone.settle();
        // The B is still pending, so no letter is counted until the delay has passed.
        Phone.key('2');
        Phone.key('2');
        assertEquals(0, letterCount(anagram));
        Thread.sleep(1300);
        assertEquals("B", letters(anagram));
        Phone.key('o');
        Phone.key('n');
        Phone.key('e');
        assertEquals("BONE", letters(anagram));
        // -8 removes the last committed letter.
        Phone.key(-8);
        assertEquals("BON", letters(anagram));

        // The sorted letters are the invariant: -5 and Shuffle, tried in turn up to 40 times, must
        // each keep the same letters; the loop ends once their order differs from BON.
        char[] sorted = letters(anagram).toCharArray();
        Arrays.sort(sorted);
        boolean mixed = false;
        for (int i = 0; i < 40 && !mixed; i++)
        {
            if (i % 2 == 0)
            {
                Phone.key(-5);
            }
            else
            {
                Phone.press("Shuffle");
            }
            char[] now = letters(anagram).toCharArray();
            mixed = !letters(anagram).equals("BON");
            Arrays.sort(now);
            assertEquals(new String(sorted), new String(now));
        }
        assertTrue(mixed);

        // Paints the helper off screen and checks that both 0xff0000 and the anagram letter colour
        // appear.
        Image image = Image.createImage(anagram.getWidth(), anagram.getHeight());
        anagram.paint(image.getGraphics());
        assertTrue(count(image, 0xff0000) > 0);
        assertTrue(count(image, GameSettings.getAnagramLetterColor()) > 0);

        // Clear empties the letters, and Back returns to the canvas.
        Phone.press("Clear");
        assertEquals(0, letterCount(anagram));
        Phone.press("Back");
        Phone.waitFor(PuzzleCanvas.class);
    }

    private static int letterCount(T9InputCanvas anagram) throws Exception
    {
        // letterCount is private, so it is read by reflection.
        java.lang.reflect.Field field = T9InputCanvas.class.getDeclaredField("letterCount");
        field.setAccessible(true);
        return field.getInt(anagram);
    }

    /** The committed letters. */
    private static String letters(T9InputCanvas anagram) throws Exception
    {
        // The array can hold more than is committed; only the first letterCount chars count.
        java.lang.reflect.Field field = T9InputCanvas.class.getDeclaredField("letters");
        field.setAccessible(true);
        return new String((char[]) field.get(anagram), 0, letterCount(anagram));
    }
}
