/*
 * Shows the stored details of one puzzle as a six-row list and lets the user rename the puzzle and
 * edit the name in row 3, writing each change back to the same record. The constructor turns a
 * position in identifier into a record id, decodes that record into a Puzzle and fills the rows.
 * commandAction opens a TextBox whose Save or Cancel comes back to the same handler. editingTitle,
 * selectedIndex and textBox carry what is being edited from the opening command to Save.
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

public final class DetailsList
extends List
implements CommandListener {

    private Display display;
    private Displayable previous;
    /**
     * Row icons in row order; Save reuses icons[selectedIndex] for the row it rewrites, so indices
     * must line up with the appended rows.
     */
    private Image[] icons;
    private RecordStorage store;
    /**
     * Record id in the store, used both to load the puzzle and to write it back.
     */
    private int puzzleId;
    private Puzzle state;
    private Command backCommand, changeTitleCommand, changeCommand, saveCommand,
            cancelCommand;
    private int selectedIndex;
    private TextBox textBox;
    /**
     * Tells Save whether the open TextBox holds the title or a row value.
     */
    private boolean editingTitle;

    public DetailsList(Display display, Displayable previous,
            Image defaultImage, int index, Vector identifier,
            RecordStorage store) throws IOException {
        super("Details", List.IMPLICIT);
        this.editingTitle = false;
        this.display = display;
        this.previous = previous;
        this.store = store;

        // If an icon fails to load the error is shown, but construction continues and that icon
        // and those after it stay null.
        try {
            this.icons = new Image[6];
            this.icons[0] = defaultImage;
            this.icons[1] = Image.createImage("/icons/downdate.png");
            this.icons[2] = Image.createImage("/icons/timer.png");
            this.icons[3] = Image.createImage("/icons/player.png");
            this.icons[4] = Image.createImage("/icons/copyright.png");
            this.icons[5] = Image.createImage("/icons/author.png");
        } catch (IOException e) {
            ErrorAlert.showException(this, e);
        }

        // index is a position in identifier, whose elements are Integer record ids.
        this.puzzleId = ((Integer) identifier.elementAt(index)).intValue();

        // If the record cannot be read, the error is shown over previous, and no rows or commands
        // are added.
        try {
            this.state = new Puzzle(this.store.getRecord(this.puzzleId));
            this.setTitle(this.state.title);
            super.append(this.state.author, this.icons[0]);
            super.append(this.state.copyright, this.icons[1]);
            super.append(this.state.formatElapsedTime(), this.icons[2]);//time spent
            super.append(this.state.notes, this.icons[3]);//player name
            super.append(this.state.source, this.icons[4]);//copyright
            super.append(this.state.editor, this.icons[5]);//author

            this.backCommand = new Command("Back", Command.BACK, 1);
            this.changeTitleCommand = new Command("Change Title", Command.SCREEN, 2 );
            this.changeCommand = new Command("Change", Command.SCREEN, 2);

            super.addCommand(this.backCommand);
            super.addCommand(this.changeTitleCommand);
            super.addCommand(this.changeCommand);
            super.setCommandListener(this);
        } catch (RecordStoreException e) {
            ErrorAlert.showException(previous, e);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            this.display.setCurrent(this.previous);
        } else if (c == this.changeTitleCommand) {
            this.editingTitle = true;
            // TextBox rejects initial text longer than its maximum size with
            // IllegalArgumentException, so the title must fit 24 characters and the name 16, the
            // size of the Name field in Preferences.
            // Constraint 0 is TextField.ANY.
            this.textBox = new TextBox("Title:", super.getTitle(),
                    24, 0);
            this.saveCommand = new Command("Save", Command.SCREEN, 1);
            this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            this.textBox.addCommand(this.saveCommand);
            this.textBox.addCommand(this.cancelCommand);
            this.textBox.setCommandListener(this);
            this.display.setCurrent(this.textBox);
        } else if (c == List.SELECT_COMMAND || c == this.changeCommand) {
            // Only row 3 can be edited; any other row shows an alert that stays until dismissed
            // and then returns to this list.
            this.selectedIndex = super.getSelectedIndex();

            switch (this.selectedIndex) {
                case 3:
                    // Cleared so Save updates the selected row instead of the title.
                    this.editingTitle = false;
                    this.textBox = new TextBox("Name:",
                            super.getString(this.selectedIndex), 16, 0);
                    // Each editor gets new Save and Cancel commands; commands are compared by
                    // identity, so these replace the ones the checks below look for.
                    this.saveCommand = new Command("Save", Command.SCREEN, 1);
                    this.cancelCommand = new Command("Cancel", Command.CANCEL,
                            1);

                    this.textBox.addCommand(this.saveCommand);
                    this.textBox.addCommand(this.cancelCommand);
                    this.textBox.setCommandListener(this);
                    this.display.setCurrent(this.textBox);
                    break;
                default:
                    Alert alert = new Alert("Attention",
                        "Item cannot be changed.", null, AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    this.display.setCurrent(alert, this);
            }
        } else if (c == this.saveCommand) {
            if (this.editingTitle) {
                // The title is read back from the list so the Puzzle and the screen hold the same
                // text.
                super.setTitle(this.textBox.getString());
                this.state.title = super.getTitle();
            } else {
                // selectedIndex is 3 here, since only that row opens the name editor, and notes is
                // then read from row 3.
                super.set(this.selectedIndex, this.textBox.getString(),
                          this.icons[this.selectedIndex]);
                this.state.notes = super.getString(3);
            }

            try {
                // The whole Puzzle is serialised again and written over its record, so both title
                // and notes changes are kept.
                this.store.setRecord(this.puzzleId, this.state.toBytes());
            } catch (RecordStoreException e) {
                ErrorAlert.showException(this, e);
            }

            this.display.setCurrent(this);
        } else if (c == this.cancelCommand) {
            // Cancel drops the TextBox text, leaving the list and the Puzzle unchanged.
            this.display.setCurrent(this);
        }
    }
}
