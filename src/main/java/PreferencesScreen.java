/*
 * Shows an editable form of game preferences and moves values between it, the shared GameSettings
 * state and a record store named "Prefs". The constructor opens the store, loads its first record
 * into GameSettings when one exists, then copies every GameSettings value into the form's choice
 * groups and text fields. Colours are picked by name and mapped through the parallel colorNames
 * and colorValues tables. indexOfColor turns a stored RGB value into a list position, and Save
 * indexes colorValues with the selected position. Save writes the form back into GameSettings and
 * the record, while Back leaves both untouched; each of them closes the store and returns to the
 * previous screen. Restore Defaults changes only the form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Registers itself as its own command listener, so all three commands are handled in
 * commandAction.
 */
public final class PreferencesScreen
    extends Form
    implements CommandListener
{
    /**
     * Used only to switch back to previousScreen after Back or Save.
     */
    private Display display;
    /**
     * Shown again when Back or Save finishes, even if closing or writing the store failed.
     */
    private Displayable previousScreen;

    private Command backCommand;
    private Command saveCommand;
    private Command restoreCommand;

    /**
     * The selected position is itself the device setting: it goes to GameSettings.setDevice and
     * comes back from getDevice.
     */
    private ChoiceGroup deviceGroup;

    private TextField nameField;
    private TextField keyDelayField;
    private TextField squareSizeField;

    private ChoiceGroup fontFaceGroup;
    private ChoiceGroup fontStyleGroup;
    private ChoiceGroup fontSizeGroup;

    private TextField letterHeightField;

    private ChoiceGroup gridBackgroundGroup;
    private ChoiceGroup gridBlockGroup;
    private ChoiceGroup gridSquareGroup;
    private ChoiceGroup gridCursorGroup;
    private ChoiceGroup gridWordGroup;
    private ChoiceGroup gridCluesGroup;
    private ChoiceGroup gridPenGroup;
    private ChoiceGroup gridPencilGroup;
    private ChoiceGroup gridAnswersGroup;
    private ChoiceGroup gridHintingGroup;

    private ChoiceGroup anagramBackgroundGroup;
    private ChoiceGroup anagramLettersGroup;
    private TextField anagramSpacingField;

    private TextField dictionaryUrlField;

    /**
     * Opened once in the constructor and closed by Back or Save.
     */
    private RecordStorage store;
    /**
     * Stays null when opening the store or enumerating its records throws, and Save then skips
     * writing entirely.
     */
    private RecordEnumeration recordEnumeration = null;
    /**
     * Assigned only when the store already held a record; otherwise it keeps its default of 0 and
     * Save takes the addRecord path instead.
     */
    private int recordId;

    /**
     * Positions in this list are stored as the device value, so inserting or reordering names
     * changes what saved settings mean.
     */
    private static final String[] deviceNames = { "Series 60",
                                                  "BlackBerry", "BB Pearl", "Nokia E70" };
    private static final String[] fontFaceNames = { "System",
                                                    "Monospace", "Proportional" };
    /**
     * The empty label at position 3 keeps "Underlined" at position 4, and the position is what
     * setFontStyle receives.
     */
    private static final String[] fontStyleNames = { "Plain", "Bold", "Italic", "", "Underlined" };
    private static final String[] fontSizeNames = { "Medium", "Small", "Large" };
    /**
     * Must keep the same length and order as colorValues: Save looks up colorValues by the
     * selected position, and restoreDefaults hard-codes positions into this list.
     */
    private static final String[] colorNames = { "Aqua", "Black", "Blue", "Fuchsia",
                                                 "Light Grey", "Mid Grey", "Dark Grey", "Green", "Lime", "Maroon",
                                                 "Navy", "Olive", "Purple", "Red", "Silver", "Teal", "White", "Yellow" };
    // RGB values, in the same order as colorNames
    private static final int[] colorValues = { 0xffff, 0x0000, 0x00ff, 0xff00ff,
                                               0xcccccc, 0x999999, 0x666666, 0x008000, 0x00ff00, 0x800000,
                                               0x000080, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x008080,
                                               0xffffff, 0xffff00 };

    /**
     * Builds the form, loads any saved record, then fills every item from GameSettings, so the
     * form shows saved values, or whatever GameSettings already held if loading failed.
     */
    public PreferencesScreen(Display display, Displayable previousScreen)
    {
        super("Preferences");
        this.display = display;
        this.previousScreen = previousScreen;

        // Back has the lowest priority number, so the platform places it most prominently,
        // followed by Save and then Restore Defaults.
        backCommand    = new Command("Back",             Command.BACK,   1);
        saveCommand    = new Command("Save",             Command.OK,     2);
        restoreCommand = new Command("Restore Defaults", Command.SCREEN, 3);
        addCommand(backCommand);
        addCommand(saveCommand);
        addCommand(restoreCommand);

        // POPUP groups are exclusive, so exactly one entry is selected and getSelectedIndex
        // returns that position.
        deviceGroup          = new ChoiceGroup("Device:",              Choice.POPUP,            deviceNames, null);

        // The maximum sizes bound what can be typed, for example three NUMERIC digits allow a key
        // delay of at most 999, and two digits allow a square size of at most 99.
        nameField            = new TextField("Name:",                  "", 16, TextField.NON_PREDICTIVE);
        keyDelayField        = new TextField("Key Press Delay:",       "", 3,  TextField.NUMERIC);
        squareSizeField      = new TextField("Square Size:",           "", 2,  TextField.NUMERIC);

        fontFaceGroup        = new ChoiceGroup("Font Face:",           Choice.POPUP,            fontFaceNames, null);
        fontStyleGroup       = new ChoiceGroup("Font Style:",          Choice.POPUP,            fontStyleNames, null);
        fontSizeGroup        = new ChoiceGroup("Font Size:",           Choice.POPUP,            fontSizeNames, null);
        letterHeightField    = new TextField("Letter Height:",         "", 2,  TextField.NUMERIC);

        gridBackgroundGroup  = new ChoiceGroup("Grid Background:",     Choice.POPUP,            colorNames, null);
        gridBlockGroup       = new ChoiceGroup("Grid Block:",          Choice.POPUP,            colorNames, null);
        gridSquareGroup      = new ChoiceGroup("Grid Square:",         Choice.POPUP,            colorNames, null);
        gridCursorGroup      = new ChoiceGroup("Grid Cursor:",         Choice.POPUP,            colorNames, null);
        gridWordGroup        = new ChoiceGroup("Grid Word:",           Choice.POPUP,            colorNames, null);
        gridCluesGroup       = new ChoiceGroup("Grid Clues:",          Choice.POPUP,            colorNames, null);
        gridPenGroup         = new ChoiceGroup("Grid Pen:",            Choice.POPUP,            colorNames, null);
        gridPencilGroup      = new ChoiceGroup("Grid Pencil:",         Choice.POPUP,            colorNames, null);
        gridAnswersGroup     = new ChoiceGroup("Grid Answers:",        Choice.POPUP,            colorNames, null);
        gridHintingGroup     = new ChoiceGroup("Grid Hinting:",        Choice.POPUP,            colorNames, null);

        anagramBackgroundGroup = new ChoiceGroup("Anag. Background:",  Choice.POPUP,            colorNames, null);
        anagramLettersGroup    = new ChoiceGroup("Anag. Letters:",     Choice.POPUP,            colorNames, null);
        anagramSpacingField    = new TextField("Anag. Letter Spacing:","", 3,  TextField.NUMERIC);

        // URL constraint with up to 256 characters, enough for a search prefix that ends in a
        // query parameter.
        dictionaryUrlField   = new TextField("Dictionary URL:",        "", 256, TextField.URL);

        append(deviceGroup);
        append(nameField);
        append(keyDelayField);
        append(squareSizeField);
        append(fontFaceGroup);
        append(fontStyleGroup);
        append(fontSizeGroup);
        append(letterHeightField);
        append(gridBackgroundGroup);
        append(gridBlockGroup);
        append(gridSquareGroup);
        append(gridCursorGroup);
        append(gridWordGroup);
        append(gridCluesGroup);
        append(gridPenGroup);
        append(gridPencilGroup);
        append(gridAnswersGroup);
        append(gridHintingGroup);
        append(anagramBackgroundGroup);
        append(anagramLettersGroup);
        append(anagramSpacingField);
        append(dictionaryUrlField);

        setCommandListener(this);

        try
        {
            store = new RecordStorage("Prefs");
            recordEnumeration = store.enumerateRecords();
            // Only the first enumerated record is read; the enumeration is kept for Save to rewind
            // later.
            if (recordEnumeration.hasNextElement())
            {
                recordId = recordEnumeration.nextRecordId();
                byte[] record = store.getRecord(recordId);
                // Replaces the in-memory settings with the stored ones before the form is filled
                // below.
                GameSettings.load(record);
            }
        }
        catch (Exception ex)
        {
            // The error is reported but construction continues, so the screen still opens with the
            // current GameSettings values.
            ErrorAlert.showException(this, ex);
        }

        // Passing true with a POPUP group selects this entry and clears the previous selection.
        deviceGroup.setSelectedIndex(GameSettings.getDevice(), true);

        nameField.setString(GameSettings.getPlayerName());
        // The Text getters supply strings because TextField holds only text; parsing is left to
        // GameSettings.
        keyDelayField.setString(GameSettings.getKeyDelayText());
        squareSizeField.setString(GameSettings.getSquareSizeText());

        fontFaceGroup.setSelectedIndex(GameSettings.getFontFace(), true);
        fontStyleGroup.setSelectedIndex(GameSettings.getFontStyle(), true);
        fontSizeGroup.setSelectedIndex(GameSettings.getFontSize(), true);
        letterHeightField.setString(GameSettings.getLetterHeightText());

        // Each stored RGB value is turned back into its list position; for example, 0xff0000 gives
        // position 13, "Red".
        gridBackgroundGroup.setSelectedIndex(indexOfColor(GameSettings.getBackgroundColor(), colorValues), true);
        gridBlockGroup.setSelectedIndex(indexOfColor(GameSettings.getBlockColor(), colorValues), true);
        gridSquareGroup.setSelectedIndex(indexOfColor(GameSettings.getSquareColor(), colorValues), true);
        gridCursorGroup.setSelectedIndex(indexOfColor(GameSettings.getCursorColor(), colorValues), true);
        gridWordGroup.setSelectedIndex(indexOfColor(GameSettings.getWordColor(), colorValues), true);
        gridCluesGroup.setSelectedIndex(indexOfColor(GameSettings.getClueColor(), colorValues), true);
        gridPenGroup.setSelectedIndex(indexOfColor(GameSettings.getPenColor(), colorValues), true);
        gridPencilGroup.setSelectedIndex(indexOfColor(GameSettings.getPencilColor(), colorValues), true);
        gridAnswersGroup.setSelectedIndex(indexOfColor(GameSettings.getAnswerColor(), colorValues), true);
        gridHintingGroup.setSelectedIndex(indexOfColor(GameSettings.getHintingColor(), colorValues), true);

        anagramBackgroundGroup.setSelectedIndex(indexOfColor(GameSettings.getAnagramBackgroundColor(), colorValues), true);
        anagramLettersGroup.setSelectedIndex(indexOfColor(GameSettings.getAnagramLetterColor(), colorValues), true);
        anagramSpacingField.setString(GameSettings.getAnagramSpacingText());

        dictionaryUrlField.setString(GameSettings.getSearchUrl());
    }

    /**
     * Linear search that returns the first position whose value equals color, or -1 when no table
     * entry matches.
     */
    private static int indexOfColor(int color, int[] colorValues)
    {
        for (int i = 0; i < colorValues.length; i++)
        {
            if (colorValues[i] == color)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only resets the form; GameSettings and the record change only if the user then chooses Save,
     * and Back discards these defaults.
     */
    private void restoreDefaults()
    {
        deviceGroup.setSelectedIndex(0, true);

        nameField.setString("Solver");
        keyDelayField.setString("300");
        squareSizeField.setString("0");

        fontFaceGroup.setSelectedIndex(0, true);
        fontStyleGroup.setSelectedIndex(1, true);
        fontSizeGroup.setSelectedIndex(1, true);
        letterHeightField.setString("0");

        // Positions into colorNames: 16 is "White", 1 "Black", 13 "Red", 4 "Light Grey", 2 "Blue",
        // 5 "Mid Grey" and 12 "Purple".
        gridBackgroundGroup.setSelectedIndex(16, true);
        gridBlockGroup.setSelectedIndex(1, true);
        gridSquareGroup.setSelectedIndex(16, true);
        gridCursorGroup.setSelectedIndex(13, true);
        gridWordGroup.setSelectedIndex(4, true);
        gridCluesGroup.setSelectedIndex(1, true);
        gridPenGroup.setSelectedIndex(2, true);
        gridPencilGroup.setSelectedIndex(5, true);
        gridAnswersGroup.setSelectedIndex(12, true);
        gridHintingGroup.setSelectedIndex(13, true);

        // Anagram background becomes "Light Grey" at position 4, and letters become "Black" at
        // position 1.
        anagramBackgroundGroup.setSelectedIndex(4, true);
        anagramLettersGroup.setSelectedIndex(1, true);
        anagramSpacingField.setString("3");

        dictionaryUrlField.setString("http://dictionary.reference.com/search?q=");
    }

    /**
     * Commands are compared by identity with the fields created in the constructor, so only those
     * three objects are recognised.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c == backCommand)
        {
            try
            {
                // Back drops any edits, leaving GameSettings and the record as they were loaded.
                // store stays null when the constructor could not open it.
                if (store != null)
                {
                    store.closeOrDeleteEmpty();
                }
            }
            catch (RecordStoreException ex)
            {
                ErrorAlert.showException(this, ex);
            }
            // Runs whether or not closing succeeded, so Back always leaves this screen.
            display.setCurrent(previousScreen);
        }
        else if (c == saveCommand)
        {
            // All settings are copied into GameSettings before any storage work, so they apply in
            // memory even if writing the record fails.
            GameSettings.setDevice(deviceGroup.getSelectedIndex());

            GameSettings.setPlayerName(nameField.getString());
            // Numeric fields pass their raw text, which may be empty when the user cleared the
            // field.
            GameSettings.setKeyDelay(keyDelayField.getString());
            GameSettings.setSquareSize(squareSizeField.getString());

            GameSettings.setFontFace(fontFaceGroup.getSelectedIndex());
            GameSettings.setFontStyle(fontStyleGroup.getSelectedIndex());
            GameSettings.setFontSize(fontSizeGroup.getSelectedIndex());
            GameSettings.setLetterHeight(letterHeightField.getString());

            // Each colour is recovered from the selected position; for example, "Purple" at 12
            // gives colorValues[12], which is 0x800080.
            GameSettings.setBackgroundColor(colorValues[gridBackgroundGroup.getSelectedIndex()]);
            GameSettings.setBlockColor(colorValues[gridBlockGroup.getSelectedIndex()]);
            GameSettings.setSquareColor(colorValues[gridSquareGroup.getSelectedIndex()]);
            GameSettings.setCursorColor(colorValues[gridCursorGroup.getSelectedIndex()]);
            GameSettings.setWordColor(colorValues[gridWordGroup.getSelectedIndex()]);
            GameSettings.setClueColor(colorValues[gridCluesGroup.getSelectedIndex()]);
            GameSettings.setPenColor(colorValues[gridPenGroup.getSelectedIndex()]);
            GameSettings.setPencilColor(colorValues[gridPencilGroup.getSelectedIndex()]);
            GameSettings.setAnswerColor(colorValues[gridAnswersGroup.getSelectedIndex()]);
            GameSettings.setHintingColor(colorValues[gridHintingGroup.getSelectedIndex()]);

            GameSettings.setAnagramBackgroundColor(colorValues[anagramBackgroundGroup.getSelectedIndex()]);
            GameSettings.setAnagramLetterColor(colorValues[anagramLettersGroup.getSelectedIndex()]);
            GameSettings.setAnagramSpacing(anagramSpacingField.getString());

            GameSettings.setSearchUrl(dictionaryUrlField.getString());

            try
            {
                // reset rewinds the enumeration opened in the constructor so the check sees
                // whether a record existed. An existing record is replaced in place; otherwise a
                // first record is added. Nothing is written when the constructor could not open
                // the store; GameSettings keeps the values.
                if (recordEnumeration != null)
                {
                    recordEnumeration.reset();
                    if (recordEnumeration.hasNextElement())
                    {
                        store.setRecord(recordId, GameSettings.save());
                    }
                    else
                    {
                        store.addRecord(GameSettings.save());
                    }
                    // Closed once the record is written; the recordEnumeration != null check above
                    // means this happens only when the constructor reached the enumeration step.
                    store.closeOrDeleteEmpty();
                }
            }
            catch (RecordStoreException ex)
            {
                ErrorAlert.showException(this, ex);
            }
            // Returns to the previous screen even after a storage error, since the alert is raised
            // on this screen.
            display.setCurrent(previousScreen);
        }
        else if (c == restoreCommand)
        {
            // Stays on this screen so the user can review the defaults before saving.
            restoreDefaults();
        }
    }
}
