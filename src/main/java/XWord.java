/*
 * Entry point of the MIDlet: it opens the puzzle store and shows the list screen, loads saved
 * preferences from a separate store or asks for them on first run, and on exit writes the
 * preferences back and closes both stores. ErrorAlert gets the display in the constructor, before
 * any error can be shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public class XWord
    extends MIDlet
{
    private RecordStorage       puzzleStore;
    private RecordStorage       prefsStore;
    private Display             display
        = Display.getDisplay(this);
    private PuzzleListScreen    listScreen;
    private RecordEnumeration   records;
    private int                 recordId;

    public XWord()
    {
        ErrorAlert.setDisplay(display);
        listScreen = new PuzzleListScreen(this, display, "Crossword");
    }

    public void startApp()
        throws MIDletStateChangeException
    {
        try 
        {
            // If opening fails an alert is shown, and finally makes the list current whether or
            // not the store opened.
            puzzleStore = new RecordStorage("Crossword");
            listScreen.showStore(puzzleStore);
        }
        catch (RecordStoreException rse)
        {
            ErrorAlert.showException(listScreen, rse);
        }
        finally
        {
            display.setCurrent(listScreen);
        }

        try
        {
            prefsStore = new RecordStorage("Prefs");
            records = prefsStore.enumerateRecords();
            // Preferences live in the first record of the Prefs store; with none, defaults are set
            // and the preferences screen replaces the list, which it is handed.
            if (records.hasNextElement())
            {
                recordId = records.nextRecordId();
                GameSettings.load(prefsStore.getRecord(recordId));
            }
            else
            {
                GameSettings.resetDefaults();
                PreferencesScreen prefsScreen = new PreferencesScreen(display,
                                                                      listScreen);
                display.setCurrent(prefsScreen);
            }
        }
        catch (RecordStoreException rse)
        {
            ErrorAlert.showException(listScreen, rse);
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
        // Runs only if startApp opened the prefs store; settings overwrite the first record if
        // there is one, otherwise a new record is added.
        if (prefsStore != null)
        {
            try 
            {
                // Reopened: the Preferences form may have closed the shared store
                prefsStore = new RecordStorage("Prefs");
                records = prefsStore.enumerateRecords();
                if (records.hasNextElement())
                    prefsStore.setRecord(records.nextRecordId(), GameSettings.save());
                else
                    prefsStore.addRecord(GameSettings.save());

                // The field is cleared only after a successful save and close, so a later call
                // skips a store already handled; the puzzle store below follows the same rule.
                prefsStore.closeOrDeleteEmpty();
                prefsStore = null;
            }
            catch (RecordStoreException rse)
            {
                ErrorAlert.showException(listScreen, rse);
            }
        }

        if (puzzleStore != null)
        {
            try
            {
                puzzleStore.closeOrDeleteEmpty();
                puzzleStore = null;
            }
            catch (RecordStoreException rse)
            {
                ErrorAlert.showException(listScreen, rse);
            }
        }
    }
}
