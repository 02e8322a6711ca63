/**
 * Holds one cell's letter state and turns key presses into its currentLetter, either setting a
 * letter directly or cycling through a group tied to the key. typeKey chooses the route from the
 * gameAction and key code. Repeated presses of one key step through its group because each cycle
 * helper finds the current letter in the group and returns the one after it.
 */
public class T9Input
{
    public boolean pencil;
    public char answer;
    public char currentLetter;
    public boolean isClueCell;

    public final void clearLetter()
    {
        currentLetter = ' ';
    }

    /**
     * gameAction 1, a lowercase key with action 0 or 3, or any uppercase key sets the letter
     * directly.
     * Action 2 cycles the secondary groups, and anything else cycles the keypad groups.
     */
    public final void typeKey(int keyCode, int gameAction)
    {
        // Type a character corresponding to the key or keypad position.
        if ((gameAction == 1) ||
                (((gameAction == 0) || (gameAction == 3)) && (keyCode >= 'a') && (keyCode <= 'z')) ||
                ((keyCode >= 'A') && (keyCode <= 'Z')))
        {
            // A...Z
            if (keyCode >= 'a')
            {
                // Subtracting 32 folds lowercase to uppercase; for example, 'q' (113) becomes 'Q'
                // (81).
                keyCode -= ('a' - 'A');
            }
            currentLetter = (char)keyCode;
        }
        else if (gameAction == 2)
        {
            // Secondary letters
            currentLetter = cycleSpecialLetter(currentLetter, keyCode);
        }
        else
        {
            // Primary letters
            currentLetter = cycleKeypadLetter(currentLetter, keyCode);
        }
    }

    /**
     * Expects keyCode '2' to '9', which index groups 0 to 7. Each group repeats its first letter
     * at the end, so the last letter wraps around: 'C' on key '2' gives 'A'. A letter not found in
     * the group gives that group's default letter.
     */
    private static char cycleKeypadLetter( char currentLetter, int keyCode )
    {
        final String letterGroups[] = { "ABCA", "DEFD", "GHIG", "JKLJ", "MNOM", "PQRSP", "TUVT", "WXYZW" };
        final char defaultLetters[] = { 'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W' };

        String letters = letterGroups[keyCode - '2'];
        for (int i = 0; i < letters.length(); i++)
        {
            if (letters.charAt(i) == currentLetter)
            {
                return letters.charAt(i + 1);
            }
        }
        return defaultLetters[keyCode - '2'];
    }

    private static char cycleSpecialLetter( char currentLetter, int keyCode )
    {
        final String letterGroups[] = { "ERE", "TYT", "UIU", "DFD", "GHG", "JKJ", "CVC", "BNB", "MM", "ASA", "LL", "OPO", "ZXZ", "QWQ" };
        final char defaultLetters[] = { 'E', 'T', 'U', 'D', 'G', 'J', 'C', 'B', 'M', 'A', 'L', 'O', 'Z', 'Q' };

        // Keys '1' to '9' map to groups 0 to 8, 'a' to 9 and 'l' to 10; 'o' gives 111 - 100 = 11
        // and 'q' gives 113 - 100 = 13; any other key uses group 12.
        int type = 12;
        if ((keyCode >= '1') && (keyCode <= '9'))
        {
            type = keyCode - '1';
        }
        else if (keyCode == 'a')
        {
            type = 9;
        }
        else if (keyCode == 'l')
        {
            type = 10;
        }
        else if ((keyCode == 'o') || (keyCode == 'q'))
        {
            type = keyCode - 100;
        }

        // The search starts from the front, so "ERE" alternates between E and R. The one-letter
        // groups "MM" and "LL" always return the same letter.
        String letters = letterGroups[type];
        for (int i = 0; i < letters.length(); i++)
        {
            if (letters.charAt(i) == currentLetter)
            {
                return letters.charAt(i + 1);
            }
        }
        return defaultLetters[type];
    }
}
