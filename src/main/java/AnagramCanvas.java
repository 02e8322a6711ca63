/*
 * Collects up to fifteen letters typed on the phone keypad in multi-tap style and draws them in a
 * ring around the middle of the screen, where they can be shuffled. Each digit press cycles the
 * letter in the slot at letterCount through that key's letters. Each release of a digit key starts
 * a Timer running a LetterTimerTask after the delay set in GameSettings, and the next digit press
 * cancels that timer first. The letter count is read and written through the static accessors. The
 * clear key removes the last letter, and the fire key or the Shuffle command reorders them.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AnagramCanvas
extends Canvas
implements CommandListener {

    private Display display;
    private Displayable previous;
    /**
     * Canvas size is captured once in the constructor, and paint and drawLetters use these values,
     * so the ring is centred on the size at construction.
     */
    private int width, height;
    private Command shuffleCommand, backCommand;
    /**
     * Fixed capacity of 15 slots; slots start as '\0' and deleted ones become ' ', and neither
     * matches any key's letters, so the next press on such a slot gives that key's first letter.
     */
    private char[] letters;
    /**
     * A new Timer and task are created on each digit-key release; timer stays null until the first
     * release.
     */
    private Timer timer;
    private LetterTimerTask task;
    private int background;
    private int foreground;
    /**
     * Number of letters that count as entered and are drawn; the slot at this index is the one
     * being cycled by key presses. Nothing in this class increases it, so it grows only through
     * setLetterCount.
     */
    private int letterCount;
    private Font font;

    public AnagramCanvas(Display display, Displayable previous) {
        this.display = display;
        this.previous = previous;
        this.width = this.getWidth();
        this.height = this.getHeight();

        this.shuffleCommand = new Command("Shuffle", Command.SCREEN, 1);
        this.backCommand = new Command("Back", Command.SCREEN, 2);

        this.addCommand(this.shuffleCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);

        this.background = GameSettings.getAnagramBackgroundColor();
        this.letters = new char[15];
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                 Font.SIZE_LARGE);
        this.foreground = GameSettings.getAnagramLetterColor();
    }

    private void shuffleLetters() {
        // Fewer than three letters are left in their order.
        if (this.letterCount < 3) {
            return;
        }

        Random random = new Random();

        // Makes letterCount random pair swaps; from and to may be equal, so a swap can leave
        // letters in place.
        for(int i=0; i<this.letterCount; i++) {
            int from = random.nextInt(this.letterCount);
            int to = random.nextInt(this.letterCount);
            char temp = this.letters[from];

            this.letters[from] =  this.letters[to];
            this.letters[to] = temp;
        }

        this.repaint();
    }

    private void typeLetter(int keyCode) {
        // Overwrites the current slot without advancing letterCount, so repeated presses replace
        // the same letter; once all 15 slots are counted, presses are ignored.
        if (this.letterCount < this.letters.length) {
            this.letters[this.letterCount] = nextLetter(
                    this.letters[this.letterCount], keyCode);
        }
    }

    private void deleteLetter() {
        // Blanks the last counted letter with a space and shrinks the count; with zero letters
        // nothing happens.
        if (this.letterCount > 0) {
            this.letters[this.letterCount - 1] = ' ';
            --this.letterCount;
        }
    }

    private static char nextLetter(char c, int keyCode) {
        String letters = null;
        // First letter of each key from 2 to 9, indexed by keyCode - KEY_NUM2.
        char[] standard = {
                'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W'
        };

        // Each cycle string repeats its first letter at the end so the letter after the last one
        // wraps round: 'C' on key 2 becomes 'A', while 'A' matches at index 0 first and gives 'B'.
        // Because the last character equals the first, a match always happens before the last
        // index, so i + 1 stays in range.
        switch(keyCode) {
            case KEY_NUM2:
                letters = "ABCA";
                break;
            case KEY_NUM3:
                letters = "DEFD";
                break;
            case KEY_NUM4:
                letters = "GHIG";
                break;
            case KEY_NUM5:
                letters = "JKLJ";
                break;
            case KEY_NUM6:
                letters = "MNOM";
                break;
            case KEY_NUM7:
                letters = "PQRSP";
                break;
            case KEY_NUM8:
                letters = "TUVT";
                break;
            case KEY_NUM9:
                letters = "WXYZW";
                break;
            default:
                letters = "ABCA";
        }

        for (int i=0; i<letters.length(); i++) {
            if (letters.charAt(i) == c) {
                return letters.charAt(i + 1);
            }
        }

        // A character outside this key's cycle, such as another key's letter or an empty slot,
        // starts at the key's first letter: pressing 3 on a slot holding 'B' gives 'D'.
        return standard[keyCode - KEY_NUM2];
    }

    public final void keyRepeated(int keyCode) {
        // Auto-repeat counts as another press only when the device reports repeat events.
        if (hasRepeatEvents()) {
            this.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: // fall through
            case KEY_NUM3: // fall through
            case KEY_NUM4: // fall through
            case KEY_NUM5: // fall through
            case KEY_NUM6: // fall through
            case KEY_NUM7: // fall through
            case KEY_NUM8: // fall through
            case KEY_NUM9:
                // A fresh Timer is made on each release, because keyPressed cancels the previous
                // one and a cancelled java.util.Timer cannot schedule again.
                this.timer = new Timer();
                this.task = new LetterTimerTask(this);
                // The delay text from GameSettings is parsed as milliseconds.
                this.timer.schedule(this.task,
                        Long.parseLong(GameSettings.getKeyDelayText()));

                this.repaint();
        		break;
        	default:
        }
	}

    public final void keyPressed(int keyCode) {
        if (keyCode == -5) { // fire key
            this.shuffleLetters();
        }

        switch (keyCode) {
            case KEY_NUM2: // fall through
            case KEY_NUM3: // fall through
            case KEY_NUM4: // fall through
            case KEY_NUM5: // fall through
            case KEY_NUM6: // fall through
            case KEY_NUM7: // fall through
            case KEY_NUM8: // fall through
            case KEY_NUM9:
                // Stops the task scheduled at the previous release before changing the letter;
                // before any release timer is null, and the catch absorbs the resulting exception.
                try{
                    this.timer.cancel();
                } catch(Exception e){}
                this.typeLetter(keyCode);
                break;
            case -8 : this.deleteLetter(); // clear key
        }

        // Repaints after every key, including ones not handled above.
        this.repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.shuffleCommand) {
            this.shuffleLetters();
            // shuffleLetters repaints only when it shuffles, so this also covers fewer than three
            // letters.
            this.repaint();
        } else if (c == this.backCommand) {
                this.display.setCurrent(this.previous);
        }
    }

    private void drawLetters(Graphics g) {
        // Only the first letterCount slots are drawn, so the slot still being cycled is not shown.
        if (this.letterCount < 1) {
            return;
        }

        g.setFont(this.font);
        g.setColor(this.foreground);

        double centerX = (double) (this.width / 2);
        double centerY = (double) (this.height / 2);
        // The ring radius grows by 3 pixels per letter, and letters are spaced 360 / letterCount
        // degrees apart by integer division.
        double radius = 3 * this.letterCount;
        int angle = 360;
        int increment = 360 / this.letterCount;

        // Starting at 360 degrees and stepping down, with x taken as centre minus cosine, letters
        // run clockwise from the left: with 4 letters the radius is 12 and the angles 360, 270,
        // 180, 90 put them left, above, right and below the centre.
        for (int i=0; i<this.letterCount; i++) {
            double radians = Math.PI * angle / 180;
            int x = (int) (centerX - radius * Math.cos(radians));
            int y = (int) (centerY + radius * Math.sin(radians));
            g.drawChar(this.letters[i], x, y, Graphics.HCENTER | Graphics.BASELINE);
            angle = angle - increment;

            if (angle < 0) {
                angle += 360;
            }
        }
    }

    public final void paint(Graphics g) {
        // Clears the whole canvas first so letters from the previous layout or shuffle do not
        // remain.
        g.setColor(this.background);
        g.fillRect(0, 0, this.width, this.height);
        drawLetters(g);
    }
    /**
     * Static accessors give other classes read and write access to the private letter count.
     */
    public static int getLetterCount(AnagramCanvas o) {
		return o.letterCount;
	}
    public static void setLetterCount(AnagramCanvas o, int i) {
		o.letterCount = i;
	}

}
