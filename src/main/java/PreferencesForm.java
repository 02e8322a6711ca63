/*
 * Presents the game preferences as an editable form and keeps them in the "Prefs" record store.
 * The constructor opens the store, loads its first record into GameSettings, then fills every item
 * from GameSettings. On Save, commandAction reads the items back into GameSettings and writes
 * GameSettings.save() over that record, or adds it when the store is empty. Colors and font sizes
 * pass between items and GameSettings through parallel name and value tables: a selected index
 * becomes a value, and indexOf turns a value back into an index. Save relies on the store,
 * enumeration and record id that the constructor leaves behind.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;

/**
 * Form for setting preferences
 */
final public class PreferencesForm extends Form implements CommandListener {

  /**
   * Used to switch back to previousDisplayable once Back or Save finishes.
   */
  private Display display;
  private Displayable previousDisplayable;
  
  private Command backCommand;
  private Command saveCommand;
  private Command restoreCommand;
  
  private TextField nameField;
  private TextField keyPressDelayField;
  private TextField squareSizeField;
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
  private ChoiceGroup anagBackgroundGroup;
  private ChoiceGroup anagLettersGroup;
  private TextField dictionaryUrlField;

  /**
   * Opened in the constructor and left null if opening throws. Back tests this field for null, and
   * Save tests recordEnumeration, which is also null whenever this is.
   */
  private RecordStorage preferenceStore;
  /**
   * Kept after loading so that Save can reset it and test whether the store holds a record.
   */
  private RecordEnumeration recordEnumeration = null;
  /**
   * Id of the first record found at load. It stays 0 when the store was empty, and Save uses it
   * only after confirming that a record exists.
   */
  private int recordId;
  
  /**
   * Indexed in step with fontSizeValues, so a choice index maps straight to a Font size constant.
   */
  private static final String[] sizeNames = { "Large", "Medium", "Small" };
  /**
   * MIDP defines SIZE_MEDIUM as 0, SIZE_SMALL as 8 and SIZE_LARGE as 16. Dividing by 8 gives the
   * stored 0, 1 or 2, and multiplying by 8 maps it back.
   */
  private static final int[] fontSizeValues = { Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL };
  
  /**
   * Parallel to colorValues entry for entry, with 18 items each. Every color group is built from
   * these names, so a selected index addresses both arrays.
   */
  private static final String[] colorNames = {
          "Aqua", "Black", "Blue", "Fuchsia", "Light Grey", "Mid Grey", "Dark Grey",
          "Green", "Lime", "Maroon", "Navy", "Olive", "Purple", "Red", "Silver",
          "Teal", "White", "Yellow" };
  /**
   * 0xRRGGBB values, all distinct, so indexOf finds exactly one entry for any listed color. Aqua
   * is written 0xFFFF, which equals 0x00FFFF.
   */
  private static final int[] colorValues = { 0xFFFF, 0x0000, 0x00FF, 0xFF00FF, 0xCCCCCC,
          0x999999, 0x666666, 0x008000, 0x00FF00, 0x800000, 0x000080, 0x808000,
          0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00 };
    
  /**
   * Linear search that returns the first index whose value equals color, or -1 when no entry
   * matches. For example, indexOf(0x800000, colorValues) returns 9, the position of Maroon.
   */
  private static int indexOf(int color, int[] values) {
       for (int i = 0; i < values.length; i++)
          if (values[i] == color) return i;
       return -1;
  }
  
  /**
   * Resets the form items only; nothing reaches GameSettings or the store until Save. Indices
   * point into colorNames: 16 is White, 1 Black, 13 Red, 4 Light Grey, 2 Blue, 5 Mid Grey, 12
   * Purple; font index 2 is Small.
   */
  private void restoreDefaults() {
          nameField.setString("Solver");
          keyPressDelayField.setString("300");
          squareSizeField.setString("0");
          fontSizeGroup.setSelectedIndex(2, true);
          letterHeightField.setString("0");
          gridBackgroundGroup.setSelectedIndex(16, true);
          gridBlockGroup.setSelectedIndex(1, true);
          gridSquareGroup.setSelectedIndex(16, true);
          gridCursorGroup.setSelectedIndex(13, true);
          gridWordGroup.setSelectedIndex(4, true);
          gridCluesGroup.setSelectedIndex(1, true);
          gridPenGroup.setSelectedIndex(2, true);
          gridPencilGroup.setSelectedIndex(5, true);
          gridAnswersGroup.setSelectedIndex(12, true);
          anagBackgroundGroup.setSelectedIndex(4, true);
          anagLettersGroup.setSelectedIndex(1, true);
          dictionaryUrlField.setString("http://dictionary.reference.com/search?q=");
  }
  
  /**
   * Builds the items, loads the first record of the "Prefs" store into GameSettings, then copies
   * GameSettings into the items. With an empty store the items show whatever GameSettings
   * already holds.
   */
  public PreferencesForm(Display display, Displayable previousDisplayable) {
          super("Preferences");
          this.display = display;
          this.previousDisplayable = previousDisplayable;
          
          // commands
          backCommand = new Command("Back", Command.BACK, 1);
          // The priorities 1 to 3 order the commands when the device gathers them into a menu.
          saveCommand = new Command("Save", Command.OK, 2);
          restoreCommand = new Command("Restore Defaults", Command.SCREEN, 3);
          addCommand(backCommand);
          addCommand(saveCommand);
          addCommand(restoreCommand);
          
          // items
          nameField = new TextField("Name:", "", 16, TextField.INITIAL_CAPS_WORD);
          // Field sizes cap what can be typed: three characters for the delay and two each for
          // square size and letter height. A typed delay therefore cannot exceed 999.
          keyPressDelayField = new TextField("Key Press Delay:", "", 3, TextField.NUMERIC);
          squareSizeField = new TextField("Square Size:", "", 2, TextField.NUMERIC);
          // Each POPUP group shows one selection at a time and is built from a name table whose
          // indices line up with its value table.
          fontSizeGroup = new ChoiceGroup("Font Size:", Choice.POPUP, sizeNames, null);
          letterHeightField = new TextField("Letter Height:", "", 2, TextField.NUMERIC);
          gridBackgroundGroup = new ChoiceGroup("Grid Background:", Choice.POPUP, colorNames, null);
          gridBlockGroup = new ChoiceGroup("Grid Block:", Choice.POPUP, colorNames, null);
          gridSquareGroup = new ChoiceGroup("Grid Square:", Choice.POPUP, colorNames, null);
          gridCursorGroup = new ChoiceGroup("Grid Cursor:", Choice.POPUP, colorNames, null);
          gridWordGroup = new ChoiceGroup("Grid Word:", Choice.POPUP, colorNames, null);
          gridCluesGroup = new ChoiceGroup("Grid Clues:", Choice.POPUP, colorNames, null);
          gridPenGroup = new ChoiceGroup("Grid Pen:", Choice.POPUP, colorNames, null);
          gridPencilGroup = new ChoiceGroup("Grid Pencil:", Choice.POPUP, colorNames, null);
          gridAnswersGroup = new ChoiceGroup("Grid Answers:", Choice.POPUP, colorNames, null);
          anagBackgroundGroup = new ChoiceGroup("Anag. Background:", Choice.POPUP, colorNames, null);
          anagLettersGroup = new ChoiceGroup("Anag. Letters:", Choice.POPUP, colorNames, null);
          dictionaryUrlField = new TextField("Dictionary URL:", "", 256, TextField.URL);
          append(nameField);
          append(keyPressDelayField);
          append(squareSizeField);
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
          append(anagBackgroundGroup);
          append(anagLettersGroup);
          append(dictionaryUrlField);
          
          setCommandListener(this);

          //load preferences
          try {
                  // If opening throws, preferenceStore and recordEnumeration both stay null, and
                  // Save then writes nothing.
                  preferenceStore = new RecordStorage("Prefs");
                  recordEnumeration = preferenceStore.enumerateRecords();
                  // Only the first record is read, and its bytes are handed to GameSettings.load.
                  if (recordEnumeration.hasNextElement()) {
                          recordId = recordEnumeration.nextRecordId();
                          GameSettings.load(preferenceStore.getRecord(recordId));
                  }
          } catch (Exception e) {
                  // On failure the error is shown and the items below are still filled from
                  // GameSettings.
                  ErrorAlert.showException(this, e);
          }

          // The items are filled from GameSettings whether or not a record was loaded, so they
          // always reflect the in-memory settings.
          nameField.setString(GameSettings.getPlayerName());
          keyPressDelayField.setString(GameSettings.getKeyDelayText());
          squareSizeField.setString(GameSettings.getSquareSizeText());
          // Converts the stored size back to a Font constant before the lookup. A stored 1 becomes
          // 8, which is SIZE_SMALL, found at index 2, "Small".
          fontSizeGroup.setSelectedIndex(indexOf(GameSettings.getFontSize() * 8, fontSizeValues), true);
          letterHeightField.setString(GameSettings.getLetterHeightText());
          // Each color is looked up by value in colorValues and the matching index is selected in
          // its group. For example, 0xFFFFFF selects index 16, White.
          gridBackgroundGroup.setSelectedIndex(indexOf(GameSettings.getBackgroundColor(), colorValues), true);
          gridBlockGroup.setSelectedIndex(indexOf(GameSettings.getBlockColor(), colorValues), true);
          gridSquareGroup.setSelectedIndex(indexOf(GameSettings.getSquareColor(), colorValues), true);
          gridCursorGroup.setSelectedIndex(indexOf(GameSettings.getCursorColor(), colorValues), true);
          gridWordGroup.setSelectedIndex(indexOf(GameSettings.getWordColor(), colorValues), true);
          gridCluesGroup.setSelectedIndex(indexOf(GameSettings.getClueColor(), colorValues), true); 
          gridPenGroup.setSelectedIndex(indexOf(GameSettings.getPenColor(), colorValues), true);
          gridPencilGroup.setSelectedIndex(indexOf(GameSettings.getPencilColor(), colorValues), true); 
          gridAnswersGroup.setSelectedIndex(indexOf(GameSettings.getAnswerColor(), colorValues), true);  
          anagBackgroundGroup.setSelectedIndex(indexOf(GameSettings.getAnagramBackgroundColor(), colorValues), true);  
          anagLettersGroup.setSelectedIndex(indexOf(GameSettings.getAnagramLetterColor(), colorValues), true);  
          dictionaryUrlField.setString(GameSettings.getSearchUrl());
  }

  /**
   * Handle commands.
   */
  public final void commandAction(Command c, Displayable d) {

          // Back button
          if (c == backCommand) {
                    // Back leaves GameSettings and the record unchanged; edits made in the form
                    // are not saved.
                    // preferenceStore stays null when the constructor could not open it.
                    try { if (preferenceStore != null) preferenceStore.closeOrDeleteEmpty(); }
                    catch (javax.microedition.rms.RecordStoreException e) {
                            ErrorAlert.showException(this, e);
                    }
                    // Returns to the screen given to the constructor, whether or not closing
                    // succeeded.
                    display.setCurrent(previousDisplayable);

          // Save button
          } else if (c == saveCommand) {
                  
                  // gather from form
                  int fontSizeIndex = fontSizeGroup.getSelectedIndex();
                  // These indices address colorValues directly, because every color group lists
                  // colorNames in the same order.
                  int gridBackgroundIndex = gridBackgroundGroup.getSelectedIndex();
                  int gridBlockIndex = gridBlockGroup.getSelectedIndex();
                  int gridSquareIndex = gridSquareGroup.getSelectedIndex();
                  int gridCursorIndex = gridCursorGroup.getSelectedIndex();
                  int gridWordIndex = gridWordGroup.getSelectedIndex();
                  int gridCluesIndex = gridCluesGroup.getSelectedIndex();
                  int gridPenIndex = gridPenGroup.getSelectedIndex();
                  int gridPencilIndex = gridPencilGroup.getSelectedIndex();
                  int gridAnswersIndex = gridAnswersGroup.getSelectedIndex();
                  int anagBackgroundIndex = anagBackgroundGroup.getSelectedIndex();
                  int anagLettersIndex = anagLettersGroup.getSelectedIndex();

                  // save to GameSettings
                  GameSettings.setPlayerName(nameField.getString());
                  // Delay, square size and letter height are passed to GameSettings as the raw
                  // field text, while colors and font size are passed as ints.
                  GameSettings.setKeyDelay(keyPressDelayField.getString());
                  GameSettings.setSquareSize(squareSizeField.getString());
                  // The inverse of the load conversion: "Large" at index 0 is SIZE_LARGE, 16,
                  // which is stored as 2.
                  GameSettings.setFontSize(fontSizeValues[fontSizeIndex] / 8);
                  GameSettings.setLetterHeight(letterHeightField.getString());
                  // Each selected index is turned back into its RGB value through the parallel
                  // table, so index 13 stores 0xFF0000, Red.
                  GameSettings.setBackgroundColor(colorValues[gridBackgroundIndex]);
                  GameSettings.setBlockColor(colorValues[gridBlockIndex]);
                  GameSettings.setSquareColor(colorValues[gridSquareIndex]);
                  GameSettings.setCursorColor(colorValues[gridCursorIndex]);
                  GameSettings.setWordColor(colorValues[gridWordIndex]);
                  GameSettings.setClueColor(colorValues[gridCluesIndex]);
                  GameSettings.setPenColor(colorValues[gridPenIndex]);
                  GameSettings.setPencilColor(colorValues[gridPencilIndex]);
                  GameSettings.setAnswerColor(colorValues[gridAnswersIndex]);
                  GameSettings.setAnagramBackgroundColor(colorValues[anagBackgroundIndex]);
                  GameSettings.setAnagramLetterColor(colorValues[anagLettersIndex]);
                  GameSettings.setSearchUrl(dictionaryUrlField.getString());

                  // store preferences
                  try {
                          // The constructor consumed the enumeration with nextRecordId, so it is
                          // rewound before testing whether the store holds a record. If it does,
                          // that record is overwritten; otherwise the first one is added, keeping
                          // a single record. Nothing is written when the constructor could not
                          // open the store.
                          if (recordEnumeration != null) {
                                  recordEnumeration.reset();
                                  if (recordEnumeration.hasNextElement()) {
                                          // GameSettings.save() runs only after all the setters
                                          // above, so the written bytes include this form's edits.
                                          preferenceStore.setRecord(recordId, GameSettings.save());
                                  } else {
                                          preferenceStore.addRecord(GameSettings.save());
                                  }
                                  // Called after either write, so the store is released before the
                                  // form returns to the previous screen.
                                  preferenceStore.closeOrDeleteEmpty();
                          }
                  } catch (javax.microedition.rms.RecordStoreException e) {
                          // A store error is reported, but GameSettings has already been updated
                          // in memory, and the form still returns to the previous screen.
                          ErrorAlert.showException(this, e);
                  }

                  display.setCurrent(previousDisplayable);

          // Restore Defaults
          } else if (c == restoreCommand) {
                  // Only the items are reset. The form stays on screen so the user can then Save
                  // the defaults or go Back and discard them.
                  restoreDefaults();
          }
  }
  
}
