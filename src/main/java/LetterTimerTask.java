import java.util.TimerTask;

public final class LetterTimerTask
extends TimerTask
{
    public final AnagramCanvas anagramCanvas;

    LetterTimerTask(AnagramCanvas anagramCanvas)
    {
        this.anagramCanvas = anagramCanvas;
    }

    /**
     * Runs when no further key press arrived within the key delay. It commits the letter being
     * cycled, up to the 15 slots, and repaints.
     */
    public final void run()
    {
        if (AnagramCanvas.getLetterCount(this.anagramCanvas) < 15) {
            AnagramCanvas.setLetterCount(this.anagramCanvas, AnagramCanvas.getLetterCount(this.anagramCanvas) + 1);
        }
        this.anagramCanvas.repaint();
    }
}
