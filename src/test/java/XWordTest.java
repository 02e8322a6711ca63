/*
 * Drives the XWord MIDlet on an emulated phone and checks the puzzle list, delete confirmation,
 * details screen, preferences form, About alert and Exit. Each test starts afresh through
 * Phone.start, mostly by way of startWithSettings. Tests press commands by their labels and then
 * call waitFor for the expected screen class before reading it, so the next screen is current
 * before any check. GameSettings is static and outlives a restart, so tests reset it to defaults
 * before Phone.restart, which means any value seen afterwards must have come from the stored
 * record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The list, delete, details, preferences, About and Exit (jobs 1 to 7). */
public class XWordTest
{
    /** Starts on an empty store and saves the default settings, leaving the list shown. */
    private static PuzzleListScreen startWithSettings() throws Exception
    {
        // On an empty store the first screen is the preferences form. The list is only reached
        // after Save stores the settings.
        Phone.start();
        Phone.waitFor(PreferencesScreen.class);
        Phone.press("Save");
        return (PuzzleListScreen) Phone.waitFor(PuzzleListScreen.class);
    }

    @Test
    public void firstStartShowsPreferencesOverTheListThenTheStoredSettings() throws Exception
    {
        Phone.start();
        PreferencesScreen prefs = (PreferencesScreen) Phone.waitFor(PreferencesScreen.class);
        // Field 1 of the form is the player name, and its default is Solver.
        assertEquals("Solver", ((TextField) prefs.get(1)).getString());
        ((TextField) prefs.get(1)).setString("Ann");
        Phone.press("Save");
        PuzzleListScreen list = (PuzzleListScreen) Phone.waitFor(PuzzleListScreen.class);
        assertEquals("XWord", list.getTitle());

        Phone.destroy();
        // The defaults are restored in memory before the restart, so the name Ann seen afterwards
        // can only come from the record that Save wrote.
        GameSettings.resetDefaults();
        Phone.restart();
        Thread.sleep(500);
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals("Ann", GameSettings.getPlayerName());
    }

    @Test
    public void listShowsTitlesWithIconsAndOpensAPuzzle() throws Exception
    {
        PuzzleListScreen list = startWithSettings();
        assertEquals(0, list.size());
        // With no puzzles the delete command is absent, not just disabled, so the lookup returns
        // null.
        assertNull(Phone.command(list, "Delete Crossword"));
        Phone.addSample();
        assertEquals(1, list.size());
        assertEquals("Sample Cryptic", list.getString(0));
        assertNotNull(list.getImage(0));
        Phone.select(0);
        Phone.waitFor(PuzzleCanvas.class);
    }

    @Test
    public void deleteAsksFirst() throws Exception
    {
        PuzzleListScreen list = startWithSettings();
        Phone.addSample();
        Phone.press("Delete Crossword");
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        assertEquals("Are you sure you want to delete \"Sample Cryptic\"?", alert.getString());
        Phone.press("No");
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals(1, list.size());

        Phone.press("Delete Crossword");
        Phone.waitFor(Alert.class);
        Phone.press("Yes");
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals(0, list.size());
        // Once the last puzzle is gone, both commands that need a selected puzzle are removed
        // again.
        assertNull(Phone.command(list, "Delete Crossword"));
        assertNull(Phone.command(list, "Crossword Details"));
    }

    @Test
    public void detailsShowAndSaveTitleAndName() throws Exception
    {
        PuzzleListScreen list = startWithSettings();
        Phone.addSample();
        // An hour, two minutes and three seconds of solving, written through the list's store
        java.lang.reflect.Field field = PuzzleListScreen.class.getDeclaredField("store");
        // The list's store field is private, so reflection is used to rewrite the same record the
        // list reads from.
        field.setAccessible(true);
        Puzzle puzzle = Phone.stored(1);
        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s, shown at row 2 of the details as 01:02:03.
        puzzle.elapsedMillis = 3723000;
        ((RecordStorage) field.get(list)).setRecord(1, puzzle.toBytes());

        Phone.press("Crossword Details");
        ItemDetailsList details = (ItemDetailsList) Phone.waitFor(ItemDetailsList.class);
        assertEquals(6, details.size());
        assertEquals("Sample Cryptic", details.getTitle());
        assertEquals("01:02:03", details.getString(2));
        assertEquals("Solver", details.getString(3));

        Phone.press("Change Title");
        TextBox box = (TextBox) Phone.waitFor(TextBox.class);
        box.setString("Renamed");
        Phone.press("Save");
        Phone.waitFor(ItemDetailsList.class);
        assertEquals("Renamed", Phone.stored(1).title);
        // Renaming rewrites the record, and the solving time must survive that rewrite unchanged.
        assertEquals(3723000, Phone.stored(1).elapsedMillis);

        // As long as the Name field in Preferences allows
        Phone.select(3);
        box = (TextBox) Phone.waitFor(TextBox.class);
        box.setString("Roberta Jansens");
        Phone.press("Save");
        Phone.waitFor(ItemDetailsList.class);
        assertEquals("Roberta Jansens", details.getString(3));
        // Row 3 of the details is backed by the puzzle's notes field, so the edited name is stored
        // there.
        assertEquals("Roberta Jansens", Phone.stored(1).notes);

        Phone.select(3);
        Phone.waitFor(TextBox.class);
        // Cancel returns to the details without writing, and the name checked above stays as it
        // is.
        Phone.press("Cancel");
        Phone.waitFor(ItemDetailsList.class);

        Phone.select(1);
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        // Row 1 has no editor, so selecting it raises this alert, and the test makes the details
        // current again itself.
        assertEquals("Item cannot be changed.", alert.getString());
        Phone.display().setCurrent(details);
        Phone.waitFor(ItemDetailsList.class);
        Phone.press("Back");
        Phone.waitFor(PuzzleListScreen.class);
    }

    @Test
    public void preferencesSaveRestoreAndBack() throws Exception
    {
        startWithSettings();
        Phone.press("Preferences");
        PreferencesScreen prefs = (PreferencesScreen) Phone.waitFor(PreferencesScreen.class);
        ((ChoiceGroup) prefs.get(0)).setSelectedIndex(1, true);
        ((TextField) prefs.get(2)).setString("500");
        ((ChoiceGroup) prefs.get(8)).setSelectedIndex(17, true);
        ((ChoiceGroup) prefs.get(19)).setSelectedIndex(13, true);
        ((TextField) prefs.get(21)).setString("http://dict.example/?w=");
        // Index 8 choice 17 and index 19 choice 13 become the background colour 0xffff00 and the
        // anagram letter colour 0xff0000 checked below.
        Phone.press("Save");
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals(1, GameSettings.getDevice());
        assertEquals("500", GameSettings.getKeyDelayText());
        assertEquals(0xffff00, GameSettings.getBackgroundColor());
        assertEquals(0xff0000, GameSettings.getAnagramLetterColor());
        assertEquals("http://dict.example/?w=", GameSettings.getSearchUrl());

        // The stored record holds them: reloading it over the defaults brings them back.
        RecordStore store = RecordStore.openRecordStore("Prefs", false);
        // Resetting first means the key delay checked next can only have been read back from the
        // record.
        GameSettings.resetDefaults();
        // The Prefs store's first enumerated record holds the whole settings block that load
        // parses.
        GameSettings.load(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
        assertEquals("500", GameSettings.getKeyDelayText());

        Phone.press("Preferences");
        prefs = (PreferencesScreen) Phone.waitFor(PreferencesScreen.class);
        assertEquals(1, ((ChoiceGroup) prefs.get(0)).getSelectedIndex());
        assertEquals("500", ((TextField) prefs.get(2)).getString());
        // Restore Defaults only refills the form, showing 300, while GameSettings keeps the saved
        // 500 until a Save. Back then discards the refilled form.
        Phone.press("Restore Defaults");
        assertEquals(0, ((ChoiceGroup) prefs.get(0)).getSelectedIndex());
        assertEquals("300", ((TextField) prefs.get(2)).getString());
        assertEquals("500", GameSettings.getKeyDelayText());
        Phone.press("Back");
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals("500", GameSettings.getKeyDelayText());
        assertEquals(1, GameSettings.getDevice());

        // A Prefs store that can't be opened: Save keeps the settings in memory, Back leaves
        File prefsFile = new File(System.getProperty("user.home"), ".microemulator/suite-null/Prefs.rs");
        // A directory in place of the store's file makes opening the Prefs store fail, which
        // drives the path where Save keeps settings only in memory.
        prefsFile.delete();
        prefsFile.mkdir();
        try
        {
            Phone.press("Preferences");
            prefs = (PreferencesScreen) Phone.waitFor(PreferencesScreen.class);
            ((TextField) prefs.get(2)).setString("400");
            Phone.press("Save");
            Phone.waitFor(PuzzleListScreen.class);
            assertEquals("400", GameSettings.getKeyDelayText());
            Phone.press("Preferences");
            Phone.waitFor(PreferencesScreen.class);
            Phone.press("Back");
            Phone.waitFor(PuzzleListScreen.class);
        }
        finally
        {
            // Removing the directory lets later tests open Prefs again.
            prefsFile.delete();
        }

        // The canvas takes the new device layout: a letter key types at once and moves on.
        Phone.addSample();
        Phone.select(0);
        PuzzleCanvas canvas = (PuzzleCanvas) Phone.waitFor(PuzzleCanvas.class);
        // With device 1 chosen above, the o key types O into the top-left cell at once and moves
        // the cursor to column 1.
        Phone.key('o');
        assertEquals('O', PuzzleCanvas.getGrid(canvas).cells[0][0].currentLetter);
        assertEquals(1, PuzzleCanvas.getGrid(canvas).cursorX);
    }

    @Test
    public void aboutShowsTheDescriptor() throws Exception
    {
        startWithSettings();
        Phone.press("About");
        Alert about = (Alert) Phone.waitFor(Alert.class);
        assertEquals("About XWord", about.getTitle());
        assertTrue(about.getString().startsWith("XWord \nVersion: 1.0.0 on "));
        assertTrue(about.getString().indexOf("Copyright (c) 2003-2007 XWord.") > 0);
        assertTrue(about.getString().endsWith("Visit: http://xword.example/"));
    }

    @Test
    public void exitEndsAndTheHostsDestroyWritesTheSettings() throws Exception
    {
        startWithSettings();
        Phone.addSample();
        Phone.select(0);
        Phone.waitFor(PuzzleCanvas.class);
        Phone.key(-3);
        Phone.key(-4);
        Phone.press("Back");
        Phone.waitFor(PuzzleListScreen.class);
        // The source chosen on the canvas reaches the list's settings only after Back.
        assertEquals(2, GameSettings.getSelectedSource());

        // Exit writes the key count that only the canvas held
        XWord midlet = (XWord) MIDletBridge.getCurrentMIDlet();
        Phone.press("Exit");
        // Exit ends the MIDlet asynchronously, so this polls up to 100 times at 50 ms each, about
        // five seconds, until the bridge no longer holds it.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
        {
            Thread.sleep(50);
        }
        // Any other current MIDlet is acceptable, as long as it is no longer an XWord.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof XWord);
        GameSettings.resetDefaults();
        Phone.restart();
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals(2, GameSettings.getSelectedSource());

        // So does the phone when it closes XWord
        GameSettings.setSelectedSource(3);
        // The host's destroy must write the source 3 set just above, which the restart after the
        // reset then reads back.
        Phone.destroy();
        GameSettings.resetDefaults();
        Phone.restart();
        Phone.waitFor(PuzzleListScreen.class);
        assertEquals(3, GameSettings.getSelectedSource());
    }
}
