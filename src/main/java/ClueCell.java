/**
 * A cell that starts a word. It keeps the cell's values, holds its clues and number, and links the
 * clue cells into a circular list in clue-number order; a link's "Row" holds the column index and
 * its "Col" the row index. multiTapPending is true so that CrosswordBoard reads it as a ClueCell.
 */
public final class ClueCell extends T9Input
{
    public String acrossClue;
    public String downClue;
    public int number;
    public int nextRow;
    public int nextCol;
    public int prevRow;
    public int prevCol;

    public ClueCell(T9Input cell)
    {
        enabled = cell.enabled;
        currentLetter = cell.currentLetter;
        lastKey = cell.lastKey;
        multiTapPending = true;
    }
}
