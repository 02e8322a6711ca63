/*
 * Shows each stored puzzle as an entry in an implicit list and sends the list's commands to other
 * screens. showStore rebuilds the entries from a RecordStorage and keeps puzzleIds in the same
 * order as the entries, so a selected index maps to a record id. The screen registers as a record
 * listener, so adding or deleting a record brings a rebuild. Deletion goes through a yes/no alert
 * whose commands return to the same commandAction.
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
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PuzzleListScreen
    extends List
    implements CommandListener, RecordListener
{
    private MIDlet          midlet;
    private Display         display;
    private String          puzzleName;

    private Command         newCommand;
    private Command         deleteCommand;
    private Command         detailsCommand;
    private Command         prefsCommand;
    private Command         aboutCommand;
    private Command         exitCommand;
    private Command         yesCommand;
    private Command         noCommand;

    /**
     * Record ids as Integer objects, element i belonging to list entry i.
     */
    private Vector          puzzleIds = new Vector();

    /**
     * Entry icons, indexed by each puzzle's version number.
     */
    private Image[]         icons;
    private RecordStorage   store;
    private RecordEnumeration records;
    /**
     * Record id of the puzzle last opened through the select command.
     */
    private int             selectedId;

    private PuzzleCanvas      puzzleScreen;
    private DownloadForm         newPuzzleScreen;
    private ItemDetailsList detailsScreen;
    private PreferencesScreen  prefsScreen;

    public PuzzleListScreen(MIDlet midlet,
                            Display display,
                            String puzzleName)
    {
        // The title comes from the MIDlet-Name application property; IMPLICIT makes choosing an
        // entry fire List.SELECT_COMMAND.
        super(midlet.getAppProperty("MIDlet-Name"), List.IMPLICIT);
        this.midlet = midlet;
        this.display = display;
        this.puzzleName = puzzleName;
        // Labels use the name the caller passes, so XWord's Crossword gives New Crossword; the
        // priorities order the menu.
        this.newCommand = new Command("New " + puzzleName, Command.SCREEN, 1);
        this.deleteCommand = new Command("Delete " + puzzleName, Command.SCREEN, 2);
        this.detailsCommand = new Command(puzzleName + " Details", Command.SCREEN, 3);
        this.prefsCommand = new Command("Preferences", Command.SCREEN, 5);
        this.aboutCommand = new Command("About", Command.SCREEN, 6);
        this.exitCommand = new Command("Exit", Command.EXIT, 0);

        try
        {
            // All nine loads share one try, so a missing resource leaves that icon and every later
            // one null.
            icons = new Image[9];
            icons[0] = Image.createImage("/icons/aclite.png");
            icons[1] = Image.createImage("/icons/cmaestro.png");
            icons[2] = Image.createImage("/icons/nytimes.png"); 
            icons[3] = Image.createImage("/icons/guardian.png");
            icons[4] = Image.createImage("/icons/indepen.png");
            icons[5] = Image.createImage("/icons/telegrap.png");
            icons[6] = Image.createImage("/icons/times.png");
            icons[7] = Image.createImage("/icons/washpost.png");
            icons[8] = Image.createImage("/icons/unknown.png");
        }
        catch (IOException e) 
        {
            // Icons that fail to load are left out
        }
    }

    /**
     * Can run many times: it drops the old enumeration, the ids and the entries before reading the
     * store again, and the listener callbacks call it to refresh.
     */
    public final void showStore(RecordStorage store)
    {
        Puzzle puzzle;

        this.store = store;
        store.addListener(this);

        if (records != null)
        {
            records.destroy();
        }
        records = null;
        puzzleIds.removeAllElements();
        this.deleteAll();

        try
        {
            // First pass collects only ids; an error stops it, keeping whatever was collected.
            records = store.enumerateRecords();
            while(records.hasNextElement())
            {
                puzzleIds.addElement(new Integer(records.nextRecordId()));
            }
        }
        catch (Exception ioe)
        {
        }

        // Rewinding lets the second pass meet the records in the same order as the ids, keeping
        // list index and puzzleIds in step.
        records.reset();

        try
        {
            while(records.hasNextElement())
            {
                // Only the header is read: the title becomes the entry text and the version picks
                // the icon. An exception, such as a version outside 0 to 8, ends the loop quietly
                // and later records get no entry.
                puzzle = new Puzzle();
                puzzle.readFrom(records.nextRecord());

                this.append(puzzle.title, (Image)icons[puzzle.version]); 
            }
        }
        catch (Exception ioe)
        {
        }

        // Adding a command already on the screen has no effect in MIDP, so repeated rebuilds do
        // not duplicate menu items.
        this.addCommand(newCommand);
        if (records.numRecords() > 0)
        {
            this.addCommand(deleteCommand);
            this.addCommand(detailsCommand);
        }
        else
        {
            // Nothing left to delete or show details for
            this.removeCommand(deleteCommand);
            this.removeCommand(detailsCommand);
        }
        this.addCommand(prefsCommand);
        this.addCommand(aboutCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s)
    {
        if(c == List.SELECT_COMMAND)
        {
            // The index becomes a record id through puzzleIds; if PuzzleCanvas fails with an
            // IOException, an alert is shown and the list stays current.
            selectedId = ((Integer)puzzleIds.elementAt(this.getSelectedIndex())).intValue();
            try
            {
                puzzleScreen = new PuzzleCanvas(midlet, display, this, store, selectedId);
                display.setCurrent(puzzleScreen);
            }
            catch (IOException ex_ioe)
            {
                ErrorAlert.showException(this, ex_ioe);
            }
        }
        else if(c == exitCommand)
        {
            // notifyDestroyed does not call destroyApp, so it is called first to save preferences
            // and close the stores; a MIDletStateChangeException is ignored and the MIDlet exits
            // anyway.
            try
            {
                ((XWord)midlet).destroyApp(true);
            }
            catch (MIDletStateChangeException ex_msce)
            {
            }
            midlet.notifyDestroyed();
        }
        else if(c == newCommand)
        {
            newPuzzleScreen = new DownloadForm(midlet, display, this, puzzleName, store);
            display.setCurrent(newPuzzleScreen);
        }
        else if(c == deleteCommand)
        {
            // New Yes and No commands are made for each prompt; the later branches compare c with
            // these very objects.
            yesCommand = new Command("Yes", Command.SCREEN, 1);
            noCommand = new Command("No", Command.CANCEL, 2);
            Alert alert = new Alert("Delete " + puzzleName + "?",
                              "Are you sure you want to delete " +
                              "\"" + getString(getSelectedIndex()) +
                              "\"?",
                              null,
                              AlertType.WARNING);
            // FOREVER keeps the alert up until Yes or No is chosen.
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
            alert.setCommandListener(this);
            display.setCurrent(alert);
        }
        else if(c == detailsCommand)
        {
            try
            {
                // The details screen gets the entry's icon and index plus the whole id list and
                // store, so it can find the record itself.
                detailsScreen = new ItemDetailsList(display,
                                                            this,
                                                            this.getImage(this.getSelectedIndex()),
                                                            this.getSelectedIndex(),
                                                            puzzleIds,
                                                            store);
                display.setCurrent(detailsScreen);
            }
            catch (IOException ex_ioe)
            {
                ErrorAlert.showException(this, ex_ioe);
            }
        }
        else if(c == prefsCommand)
        {
            prefsScreen = new PreferencesScreen(display, this);
            display.setCurrent(prefsScreen);
        }
        else if(c == aboutCommand)
        {
            AboutDialog.showAboutAlert(display, midlet);
        }
        else if(c == yesCommand)
        {
            // The selection is still the entry named in the alert, so its index gives the record
            // to delete; a failure shows an alert, and the list is rebuilt through recordDeleted.
            int index = this.getSelectedIndex();
            int deleteId = ((Integer)puzzleIds.elementAt(index)).intValue();

            try
            {
                store.deleteRecord(deleteId);
            }
            catch (RecordStoreException ex_rse)
            {
                ErrorAlert.showException(this, ex_rse);
            }
            display.setCurrent(this);
        }
        else if(c == noCommand)
        {
            display.setCurrent(this);
        }
    }

    /**
     * Any added record, such as one saved from the download form, rebuilds the whole list; the id
     * argument is not used.
     */
    public final void recordAdded(RecordStore recordStore, int recordId)
    {
        showStore(store);
    }

    /**
     * Changes to an existing record leave the entries as first read.
     */
    public final void recordChanged(RecordStore recordStore, int recordId)
    {
    }

    /**
     * Rebuilding also drops Delete and Details once the last record is gone.
     */
    public final void recordDeleted(RecordStore recordStore, int recordId)
    {
        showStore(store);
    }
}
