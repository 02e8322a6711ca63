/**
 * A cell that starts a word. It keeps the cell's values, holds its clues and number, and links the
 * clue cells into a circular list in clue-number order, each link a column X and row Y. isClueCell
 * is true so that CrosswordBoard reads it as a ClueCell.
 */
public final class ClueCell extends T9Input
{
    public String acrossClue;
    public String downClue;
    public int number;
    public int nextX;
    public int nextY;
    public int prevX;
    public int prevY;

    public ClueCell(T9Input cell)
    {
        pencil = cell.pencil;
        currentLetter = cell.currentLetter;
        answer = cell.answer;
        isClueCell = true;
    }
}
