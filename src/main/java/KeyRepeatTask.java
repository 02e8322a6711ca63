/*
 * Timer task that moves the PuzzleCanvas grid's scan one step along the current direction, passing
 * (1, 0) in across mode and (0, 1) otherwise, then repaints the canvas.
 */
import java.util.TimerTask;

public final class KeyRepeatTask
extends TimerTask
{
    public final PuzzleCanvas puzzleCanvas;

    KeyRepeatTask(PuzzleCanvas puzzleCanvas)
    {
        this.puzzleCanvas = puzzleCanvas;
    }

    public final void run()
    {
        if (PuzzleCanvas.getGrid(this.puzzleCanvas).acrossMode) {
            PuzzleCanvas.getGrid(this.puzzleCanvas).scanCells(1, 0, false);
        } else {
            PuzzleCanvas.getGrid(this.puzzleCanvas).scanCells(0, 1, false);
        }
        this.puzzleCanvas.repaint();
    }
}
