import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XWordTest
{
    @Test
    public void firstStartShowsPreferencesOverTheList() throws Exception
    {
        Phone.start();
        Phone.waitFor(PreferencesScreen.class);
        Phone.press("Back");
        PuzzleListScreen list = (PuzzleListScreen) Phone.waitFor(PuzzleListScreen.class);
        assertEquals("XWord", list.getTitle());
    }
}
