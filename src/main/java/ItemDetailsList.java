/*
 * Shows the stored details of one puzzle and lets the user edit its title and the row at index 3.
 * The constructor maps the chosen list position to a record id through the indexes vector, decodes
 * that record as a Puzzle and fills six rows. commandAction serves both this list and the TextBox
 * it opens. On Save it writes the whole Puzzle back to the same record with toBytes.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStoreException;

public final class ItemDetailsList extends List implements CommandListener {

	private Display display;
	private Displayable previousScreen;

	private Image[] icons;
	private RecordStorage store;
	private int recordIndex;
	private Puzzle details;

	private Command backCommand, changeTitleCommand, changeCommand,
			saveCommand, cancelCommand;

	/**
	 * The row being edited is kept from the Change command until Save, so the edited text goes
	 * back into that row.
	 */
	private int selectedIndex;
	private TextBox editBox;
	/**
	 * Tells Save whether the open TextBox holds the title or a row's text.
	 */
	private boolean editingTitle = false;

	public ItemDetailsList(Display display, Displayable previousScreen,
			Image selectedImage, int selectedIndex, Vector indexes,
			RecordStorage store) throws IOException {

		super("Details", List.IMPLICIT);
		Puzzle details;

		this.display = display;
		this.previousScreen = previousScreen;
		this.store = store;

		// If an icon fails to load, the error is shown and the list is still built; rows whose
		// image slot stays null are appended without an image.
		try {
			icons = new Image[6];
			icons[0] = selectedImage;
			icons[1] = Image.createImage("/icons/downdate.png");
			icons[2] = Image.createImage("/icons/timer.png");
			icons[3] = Image.createImage("/icons/player.png");
			icons[4] = Image.createImage("/icons/copyright.png");
			icons[5] = Image.createImage("/icons/author.png");
		} catch (IOException ioe) {
			ErrorAlert.showException(this, ioe);
		}

		// Parse record
		this.recordIndex = ((Integer) indexes.elementAt(selectedIndex))
				.intValue();
		// On a record store error the commands and listener are never set, and the error alert
		// leads back to the previous screen.
		try {
			details = new Puzzle(store.getRecord(this.recordIndex));

			// Set title of screen to be puzzle title
			setTitle(details.title);

			// Show details
			append(details.author, icons[0]);
			append(details.copyright, icons[1]);
			append(details.formatElapsedTime(), icons[2]);
			append(details.notes, icons[3]);
			append(details.source, icons[4]);
			append(details.editor, icons[5]);

			this.details = details;

			backCommand = new Command("Back", Command.BACK, 1);
			changeTitleCommand = new Command("Change Title", Command.SCREEN, 2);
			changeCommand = new Command("Change", Command.SCREEN, 2);
			addCommand(backCommand);
			addCommand(changeTitleCommand);
			addCommand(changeCommand);
			setCommandListener(this);
		} catch (RecordStoreException rse) {
			ErrorAlert.showException(previousScreen, rse);
		}
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			display.setCurrent(previousScreen);

		} else if (c == changeTitleCommand) {

			editingTitle = true;
			// The 24-character limit matches the length BookFileParser cuts titles to.
			editBox = new TextBox("Title:", this.getTitle(), 24, 0);
			saveCommand = new Command("Save", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 1);
			editBox.addCommand(saveCommand);
			editBox.addCommand(cancelCommand);
			editBox.setCommandListener(this);
			display.setCurrent(editBox);

		} else if (c == List.SELECT_COMMAND || c == changeCommand) {

			selectedIndex = getSelectedIndex();
			switch (selectedIndex) {
			case 3: // Solver's name
				editingTitle = false;
				// The row text must fit in the size or this constructor throws; 16 is the size of
				// the Name field in Preferences, which the converters store here.
				editBox = new TextBox("Name:", this.getString(selectedIndex),
						16, 0);
				saveCommand = new Command("Save", Command.SCREEN, 1);
				cancelCommand = new Command("Cancel", Command.CANCEL, 1);
				editBox.addCommand(saveCommand);
				editBox.addCommand(cancelCommand);
				editBox.setCommandListener(this);
				display.setCurrent(editBox);
				break;
			default: // Can't change anything but our own name
				Alert update;
				update = new Alert("Attention", "Item cannot be changed.",
						null, AlertType.INFO);
				update.setTimeout(Alert.FOREVER);
				display.setCurrent(update, this);
			}
		} else if (c == saveCommand) {

			if (editingTitle) {
				this.setTitle(editBox.getString());
				// The title is read back from the list so that the saved record matches what the
				// screen shows.
				details.title = this.getTitle();
			} else {
				this.set(selectedIndex, editBox.getString(),
						icons[selectedIndex]);
				// Row 3 is the only row that can be edited, so only notes is copied back before
				// the record is rewritten.
				details.notes = this.getString(3);
			}
			// Save the changes
			try {
				// The whole record is replaced with the re-encoded Puzzle under the same record
				// id.
				store.setRecord(recordIndex, details.toBytes());
			} catch (RecordStoreException e) {
				ErrorAlert.showException(this, e);
			}
			display.setCurrent(this);
		} else if (c == cancelCommand) {
			display.setCurrent(this);
		}
	}
}
