/*
 * Runs XWord's New Crossword form against a local HTTP server and the phone's file system,
 * checking what each file type makes of the sample puzzle. startHost starts PuzzleHost once for
 * the class, serving the puzzles directory, and makes it the HTTP proxy, so every http URL,
 * whatever its host, reaches it. Each test goes through openForm, which wipes the record store
 * first, so the downloaded puzzle is record 1 and the only list entry. assertSampleOpened checks
 * the grid on the canvas and the title and clues as read back from that record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class DownloadTest
{
    /**
     * The sample in two formats; the .puz bytes are reused behind a prefix and the .cmo text is
     * edited to reach its clue parser.
     */
    private static final String PUZ = "src/main/resources/puzzles/cryptic1.puz";
    private static final String CMO = "src/main/resources/puzzles/cryptic1.cmo";

    @BeforeClass
    public static void startHost() throws Exception
    {
        // Port 0 lets the system pick a free port; the socket is closed so PuzzleHost can bind the
        // same one.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        PuzzleHost.main(new String[] { Integer.toString(port), "src/main/resources/puzzles" });
        // With the proxy set, every HTTP request goes to PuzzleHost, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /** Starts XWord, saves the default settings and opens the New Crossword form. */
    private static DownloadForm openForm() throws Exception
    {
        // start wipes the record store; saving the preferences unchanged leads to the puzzle list.
        Phone.start();
        Phone.waitFor(PreferencesScreen.class);
        Phone.press("Save");
        Phone.waitFor(PuzzleListScreen.class);
        Phone.press("New Crossword");
        return (DownloadForm) Phone.waitFor(DownloadForm.class);
    }

    private static String field(DownloadForm form, int index)
    {
        return ((TextField) form.get(index)).getString();
    }

    /** Picks the file type as the user does; the form fills its fields. */
    private static void choose(DownloadForm form, int type)
    {
        // Item 0 is the file type choice; setting it in code does not notify the form, so
        // itemStateChanged is called as the phone would.
        ChoiceGroup types = (ChoiceGroup) form.get(0);
        types.setSelectedIndex(type, true);
        form.itemStateChanged(types);
    }

    /**
     * Items 1 to 3 are the URL, user name and password fields.
     */
    private static void type(DownloadForm form, String url, String user, String password)
    {
        ((TextField) form.get(1)).setString(url);
        ((TextField) form.get(2)).setString(user);
        ((TextField) form.get(3)).setString(password);
    }

    /** Checks that the canvas shows the sample grid, stored as record 1 with its clues. */
    private static void assertSampleOpened(String title) throws Exception
    {
        PuzzleCanvas canvas = (PuzzleCanvas) Phone.waitFor(PuzzleCanvas.class);
        CrosswordBoard board = PuzzleCanvas.getGrid(canvas);
        // Column x, row y; a # must be a null cell and every other cell must hold that letter as
        // its answer.
        String[] rows = { "ONAIR", "A###O", "TOUSE" };
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 5; x++)
            {
                char answer = rows[y].charAt(x);
                assertEquals(answer == '#', board.cells[x][y] == null);
                assertTrue(answer == '#' || board.cells[x][y].answer == answer);
            }
        }
        // Reading record 1 checks the saved copy, not only the one on screen.
        Puzzle stored = Phone.stored(1);
        assertEquals(title, stored.title);
        ClueCell first = (ClueCell) stored.grid.cells[0][0];
        assertEquals("Broadcasting live (2-3)", first.acrossClue);
        assertEquals("Cereal grain (3)", first.downClue);
        assertEquals("Fish eggs (3)", ((ClueCell) stored.grid.cells[4][0]).downClue);
    }

    @Test
    public void acrossLiteOverHttp() throws Exception
    {
        DownloadForm form = openForm();
        // The form opens on file type 0 with its default URL filled in; this type stores version
        // 0, the book file below stores 3.
        assertEquals("http://puzzles.example/cryptic1.puz", field(form, 1));
        Phone.press("Download");
        assertSampleOpened("Sample Cryptic");
        assertEquals(0, Phone.stored(1).version);
    }

    @Test
    public void crosswordMaestroOverHttp() throws Exception
    {
        DownloadForm form = openForm();
        choose(form, 1);
        Phone.press("Download");
        assertSampleOpened("Sample Cryptic");
    }

    @Test
    public void bookFileOverHttp() throws Exception
    {
        DownloadForm form = openForm();
        choose(form, 3);
        // Type 3 fills a URL ending in /1.pdb, and that download still yields the sample.
        assertTrue(field(form, 1).endsWith("/1.pdb"));
        Phone.press("Download");
        assertSampleOpened("Sample Cryptic");
        assertEquals(3, Phone.stored(1).version);
    }

    @Test
    public void nyTimesThroughTheConversionServiceWantsAPassword() throws Exception
    {
        DownloadForm form = openForm();
        // Type 2 goes through the conversion service with user and password; an empty password
        // makes it answer 401, which the Error alert shows.
        choose(form, 2);
        type(form, "http://select.example/premium/xword/cryptic1.puz", "user", "");
        Phone.press("Download");
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        assertEquals("Error", alert.getTitle());
        assertTrue(alert.getString(), alert.getString().indexOf("401") >= 0);

        // Puts the form back in place of the alert before typing again.
        Phone.display().setCurrent(form);
        Phone.waitFor(DownloadForm.class);
        // Reserved characters reach the service as they were typed
        type(form, "http://select.example/premium/xword/cryptic1.puz", "my user", "pa&ss#1");
        // A space, & and # in the fields would break a query string if sent raw; the sample
        // opening shows they arrived intact.
        Phone.press("Download");
        assertSampleOpened("Sample Cryptic");
    }

    /** Puts the bytes in the phone's file system and downloads them from a file URL as this type. */
    private static DownloadForm downloadFile(int fileType, byte[] bytes) throws Exception
    {
        File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        root.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "test.file"));
        out.write(bytes);
        out.close();
        DownloadForm form = openForm();
        choose(form, fileType);
        type(form, "file:///c/test.file", "", "");
        // The phone is still busy as Download is pressed, so a file that fails at once fails before the progress form shows
        Phone.busy(1000);
        Phone.press("Download");
        // settle lets the busy runnable and the Download handling run, so the caller sees the
        // outcome.
        Phone.settle();
        return form;
    }

    @Test
    public void washingtonPostFromAFileUrl() throws Exception
    {
        byte[] puz = Files.readAllBytes(new File(PUZ).toPath());
        // A 13-byte prefix goes ahead of the .puz bytes; type 7 has to read past it to find the
        // same puzzle.
        byte[] wapo = new byte[13 + puz.length];
        System.arraycopy(puz, 0, wapo, 13, puz.length);
        downloadFile(7, wapo);
        assertSampleOpened("Sample Cryptic");
    }

    @Test
    public void crosswordMaestroClueLengths() throws Exception
    {
        // A clue of 128 to 254 characters has its length in one byte
        String cmo = new String(Files.readAllBytes(new File(CMO).toPath()), "ISO-8859-1");
        StringBuffer clue = new StringBuffer();
        while (clue.length() < 130)
        {
            clue.append("Fish eggs ");
        }
        clue.setLength(130);
        // ISO-8859-1 maps each byte to one char and back, so the file is edited as text; the \r is
        // char 13, the length byte of the 13-character clue Fish eggs (3), and is replaced by char
        // 130 ahead of a clue cut to 130 characters.
        downloadFile(1, cmo.replace("\rFish eggs (3)", (char) 130 + clue.toString()).getBytes("ISO-8859-1"));
        Phone.waitFor(PuzzleCanvas.class);
        assertEquals(clue.toString(), ((ClueCell) Phone.stored(1).grid.cells[4][0]).downClue);

        // A file cut short in its clues is not a puzzle: the list keeps it but opens neither it nor its details
        DownloadForm form = downloadFile(1, cmo.substring(0, 720).getBytes("ISO-8859-1"));
        // downloadFile starts a wiped phone, so the one list entry checked below is this broken
        // record.
        assertEquals("Error", ((Alert) Phone.waitFor(Alert.class)).getTitle());
        Phone.display().setCurrent(form);
        Phone.waitFor(DownloadForm.class);
        Phone.press("Back");
        PuzzleListScreen list = (PuzzleListScreen) Phone.waitFor(PuzzleListScreen.class);
        Phone.settle();
        assertEquals(1, list.size());
        Phone.select(0);
        assertEquals("Error", ((Alert) Phone.waitFor(Alert.class)).getTitle());
        Phone.display().setCurrent(list);
        Phone.waitFor(PuzzleListScreen.class);
        Phone.press("Crossword Details");
        assertEquals("Error", ((Alert) Phone.waitFor(Alert.class)).getTitle());
    }

    @Test
    public void resourceNameAndRememberedFields() throws Exception
    {
        DownloadForm form = openForm();
        // A URL with no scheme is read from the jar; the fields are still remembered as source 0,
        // URL first and password third.
        type(form, "/puzzles/cryptic1.puz", "me", "secret");
        Phone.press("Download");
        assertSampleOpened("Sample Cryptic");
        assertEquals(0, GameSettings.getFileType());
        assertEquals("/puzzles/cryptic1.puz", GameSettings.getSources()[0][0]);
        assertEquals("secret", GameSettings.getSources()[0][2]);
    }

    @Test
    public void fileThatDoesNotConvert() throws Exception
    {
        DownloadForm form = openForm();
        // Type 4 fed the .puz sample cannot open it and says so in the alert.
        choose(form, 4);
        type(form, "http://puzzles.example/cryptic1.puz", "", "");
        Phone.press("Download");
        Alert alert = (Alert) Phone.waitFor(Alert.class);
        assertEquals("Unable to open file.", alert.getString());
    }

    @Test
    public void fileTypeAndRefreshFillTheFields() throws Exception
    {
        DownloadForm form = openForm();
        choose(form, 1);
        // Choosing a type fills its URL and, for type 2, a user name and password.
        assertEquals("http://puzzles.example/cryptic1.cmo", field(form, 1));
        choose(form, 2);
        assertEquals("user", field(form, 2));
        assertEquals("pass", field(form, 3));
        type(form, "edited", "", "");
        // Refresh replaces the edited URL with the one type 2 computes and keeps the user name.
        Phone.press("Refresh");
        assertEquals("http://select.nytimes.com/premium/xword/Mar1007.puz", field(form, 1));
        assertEquals("user", field(form, 2));
    }

    @Test
    public void stopLeavesTheFormAndBackReturns() throws Exception
    {
        // Nothing ever reads from this socket, so a connection to it is queued but never answered
        // and the download waits until stopped.
        ServerSocket silent = new ServerSocket(0);
        try
        {
            DownloadForm form = openForm();
            // The form takes keys: shown once, it keeps the focus that they move
            Phone.key(-2);
            type(form, "http://127.0.0.1:" + silent.getLocalPort() + "/slow.puz", "", "");
            Phone.press("Download");
            // The progress screen that replaced the form is kept, so Stop can be pressed on it
            // later before it is shown.
            Displayable progress = Phone.waitForOther(form);
            Phone.settle();
            Phone.press("Stop");
            assertSame(form, Phone.waitFor(DownloadForm.class));
            // Stop pressed before the phone has shown the progress form and started the download
            Phone.busy(500);
            Phone.press("Download");
            // Stop reaches the progress screen while it is not yet current; the form must still
            // come back.
            Phone.press(progress, "Stop");
            Phone.settle();
            assertSame(form, Phone.waitFor(DownloadForm.class));
            Phone.press("Back");
            Phone.waitFor(PuzzleListScreen.class);
        }
        finally
        {
            // Closed even when an assertion fails, so the port is freed.
            silent.close();
        }
    }
}
