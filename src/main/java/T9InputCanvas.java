/*
 * Collects up to fifteen typed letters and draws them in a circle around the screen centre. A key
 * press writes into the slot at letterCount. In multi-tap modes, repeated presses cycle that slot,
 * and a TimerTask set on release moves letterCount on after commitDelay unless a new press cancels
 * it. keypadMode, read from GameSettings, picks the letter mapping, shuffle key and delete key.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class T9InputCanvas extends Canvas implements CommandListener {

	private Display display;
	private Displayable previousScreen;
	private int canvasWidth, canvasHeight;
	private Command clearCommand, shuffleCommand, backCommand;

	private char[] letters;
	private int backgroundColor = GameSettings.getAnagramBackgroundColor();
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_LARGE);
	private int textColor = GameSettings.getAnagramLetterColor();
	/**
	 * The radius grows by this many pixels per letter, so the circle widens as letters are added.
	 */
	private int radiusStep = Integer.parseInt(GameSettings.getAnagramSpacingText());

	private int letterCount;

	private Timer timer;
	private TimerTask pendingTask;
	private int keypadMode = GameSettings.getDevice();
	private int shuffleKeyCode = getKeyCode(FIRE);
	private long commitDelay = Long.parseLong(GameSettings.getKeyDelayText());

	public T9InputCanvas(Display display, Displayable previousScreen) {

		// Store display and previous screen
		this.display = display;
		this.previousScreen = previousScreen;

		// Get width and height of canvas
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		clearCommand = new Command("Clear", Command.SCREEN, 1);
		shuffleCommand = new Command("Shuffle", Command.SCREEN, 2);
		backCommand = new Command("Back", Command.SCREEN, 3);

		addCommand(clearCommand);
		addCommand(shuffleCommand);
		addCommand(backCommand);
		setCommandListener(this);

		letters = new char[15];

		if (keypadMode == 0) { // T9
			shuffleKeyCode = -5;
		} else if (keypadMode == 1) { // Standard Alpha
			shuffleKeyCode = -8;
		} else if (keypadMode == 2) { // Alternative Alpha
			shuffleKeyCode = -8;
		} else if (keypadMode == 3) { // Alternative T9
			shuffleKeyCode = -5;
		}
	}

	private void shuffle() {
		if (letterCount < 3) {
			return;
		}

		Random rand = new Random();
		int i = 0;
		int randIndex1, randIndex2;
		char temp;

		// Makes letterCount random swaps; both picks may be the same index, so a swap can leave
		// the order unchanged.
		while (i < letterCount) {
			randIndex1 = rand.nextInt(letterCount);
			randIndex2 = rand.nextInt(letterCount);
			temp = letters[randIndex1];
			letters[randIndex1] = letters[randIndex2];
			letters[randIndex2] = temp;
			i++;
		}

		repaint();

	}

	private void addLetter(int keyCode) {
		if (letterCount < letters.length) {
			if (keypadMode == 1
					|| ((keypadMode == 0 || keypadMode == 3) && keyCode >= 97 && keyCode <= 122)
					|| (keyCode >= 65 && keyCode <= 90)) { // Standard Alpha

				// Lower-case codes 97 to 122 lie 32 above upper-case 65 to 90, so 'a' (97) becomes
				// 'A' (65).
				if (keyCode >= 97) { // i.e., is lowercase
					keyCode -= 32; // convert to uppercase
				}
				letters[letterCount] = ((char) keyCode);
			} else if (keypadMode == 2) { // Alternative Alpha
				letters[letterCount] = cycleAltLetter(letters[letterCount],
						keyCode);
			} else { // T9
				letters[letterCount] = cycleLetter(letters[letterCount], keyCode);
			}
		}
	}

	private void deleteLetter() {
		if (letterCount > 0) {
			letters[letterCount - 1] = ' ';
			letterCount--;
		}
	}

	/**
	 * Key codes '2' (50) to '9' (57) index the strings, and each string ends with its first letter
	 * again so cycling wraps. For example, key '7' (55) gives index 5, "PQRSP", so 'S' becomes
	 * 'P'; a letter not in the string, such as a blank slot, gives the key's first letter.
	 */
	private static char cycleLetter(char current, int key) {
		String[] options = new String[] { new String("ABCA"),
				new String("DEFD"), new String("GHIG"), new String("JKLJ"),
				new String("MNOM"), new String("PQRSP"), new String("TUVT"),
				new String("WXYZW") };
		char[] firstOption = new char[] { 'A', 'D', 'G', 'J', 'M', 'P', 'T',
				'W' };
		String option = options[key - 50];

		for (int i = 0; i < option.length(); i++) {
			if (option.charAt(i) == current) {
				return option.charAt(i + 1);
			}
		}
		return firstOption[key - 50];
	}

	/**
	 * Keys '1' to '9' map to indexes 0 to 8, 'a' to 9, 'l' to 10, 'o' (111) to 11, 'q' (113) to
	 * 13, and any other key to 12. Key '1' then cycles a slot from blank to 'E', then 'R', then
	 * back to 'E'.
	 */
	private static char cycleAltLetter(char current, int key) {
		String[] options = new String[] { "ERE", "TYT", "UIU", "DFD", "GHG",
				"JKJ", "CVC", "BNB", "MM", "ASA", "LL", "OPO", "ZXZ", "QWQ" };
		char[] firstOption = new char[] { 'E', 'T', 'U', 'D', 'G', 'J', 'C',
				'B', 'M', 'A', 'L', 'O', 'Z', 'Q' };
		String option;

		int optionNumber = 12; // any other key
		if (key >= 49 && key <= 57) { // 1-9
			optionNumber = key - 49;
		} else if (key == 97) { // 'a'
			optionNumber = 9;
		} else if (key == 108) { // 'l'
			optionNumber = 10;
		} else if (key == 111 || key == 113) { // 'o' or 'q'
			optionNumber = key - 100;
		}

		option = options[optionNumber];

		for (int i = 0; i < option.length(); i++) {
			if (option.charAt(i) == current) {
				return option.charAt(i + 1);
			}
		}

		return firstOption[optionNumber];
	}

	public final void keyRepeated(int keyCode) {
		if (hasRepeatEvents()) {
			keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		// In modes 1 and 3 a letter key is final at once, so the count moves on at release without
		// a timer.
		if ((keypadMode == 1 || keypadMode == 3)
				&& ((keyCode >= 65 && keyCode <= 90) || (keyCode >= 97 && keyCode <= 122))) {
			if (letterCount < 15) {
				letterCount++;
			}
			repaint();
		} else if (keyCode >= 50 && keyCode <= 57 || keyCode >= 97
				&& keyCode <= 122 || keypadMode == 2 && keyCode == 49) {
			// Set timer for when we can increment the letter counter
			timer = new Timer();
			// Each release makes a new Timer; unless a press cancels it within commitDelay
			// milliseconds, the slot just written is kept and the next press starts a new slot.
			pendingTask = new TimerTask() {
				public void run() {
					if (letterCount < 15) {
						letterCount++;
					}
					repaint();
				}
			};
			timer.schedule(pendingTask, commitDelay);
		}
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == shuffleKeyCode) {
			shuffle();
		} else if ((keyCode >= 97 && keyCode <= 122) || (keyCode >= 65 && keyCode <= 90) || //A-Za-z
		   (keyCode >= 50 && keyCode <= 57)  || (keyCode == 49 && keypadMode == 2)) {			
			try {
				// timer is null until the first timed release, and the catch also absorbs that
				// case. Cancelling stops the pending move to the next slot, so a quick repeat
				// press cycles the same letter.
				timer.cancel();
			} catch (Exception e) {
			}
			addLetter(keyCode);
		} else if ((keyCode == -8 && (keypadMode == 0 || keypadMode == 3))
				|| (keyCode == 8 && (keypadMode == 1 || keypadMode == 2))) {
			// Modes 0 and 3 delete on key code -8, and modes 1 and 2 delete on key code 8.
			deleteLetter();
		}
		repaint();
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == clearCommand) {
			while (letterCount > 0) {
				deleteLetter();
			}
			repaint();

		} else if (c == shuffleCommand) {
			shuffle();
			repaint();

		} else if (c == backCommand) {
			display.setCurrent(previousScreen);
		}
	}

	private void drawLetters(Graphics g) {
		if (letterCount < 1) {
			return;
		}

		int x, y;
		int angle = 360;
		g.setFont(font);
		g.setColor(textColor);
		double midX = canvasWidth / 2;
		double midY = canvasHeight / 2;
		// With 4 letters the step is 90, so the angles are 360, 270, 180 and 90. Subtracting the
		// cosine for x places the letters left, top, right and bottom of the centre, a clockwise
		// order on screen.
		double r = radiusStep * letterCount;
		// This is integer division, so with 7 letters the step is 51 and the circle is not quite
		// closed.
		int step = 360 / letterCount;

		for (int idx = 0; idx < letterCount; idx++) {
			double thetaInRadians = angle * Math.PI / 180.0;
			x = (int) (0 - r * Math.cos(thetaInRadians) + midX);
			y = (int) (r * Math.sin(thetaInRadians) + midY);
			// The last counted letter is drawn in red, then the text colour is restored.
			if (idx == letterCount - 1) {
				g.setColor(0xFF0000);
				g.drawChar(letters[idx], x, y, Graphics.BASELINE
						| Graphics.HCENTER);
				g.setColor(textColor);
			} else {
				g.drawChar(letters[idx], x, y, Graphics.BASELINE
						| Graphics.HCENTER);
			}
			angle -= step;

			if (angle < 0) {
				angle = 360 + angle;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		drawLetters(g);
	}

}
