import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts XWord in-process in MicroEmulator's Headless launcher, with a record store
 * in target/home and the descriptor's properties, and works the phone as a user does.
 */
public final class Phone
{
    private Phone()
    {
    }

    /** Starts a fresh XWord on an empty record store and returns it. */
    public static XWord start() throws Exception
    {
        destroy();
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++)
        {
            stores[i].delete();
        }
        return restart();
    }

    /** Starts XWord again on the record store that the last one left, as the phone does. */
    public static XWord restart() throws Exception
    {
        destroy();
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "XWord",
                                     "--propertiesjad", "src/main/jad/xword.jad" });
        return (XWord) MIDletBridge.getCurrentMIDlet();
    }

    /** Has the phone destroy the running XWord, as when its window is closed. */
    public static void destroy() throws Exception
    {
        if (MIDletBridge.getCurrentMIDlet() instanceof XWord)
        {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    public static Display display()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    private static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits up to five seconds for the phone to show a screen of the given class. */
    public static Displayable waitFor(Class type) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            Displayable current = display().getCurrent();
            if (type.isInstance(current))
            {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Not shown: " + type.getName() + ", but " + display().getCurrent());
    }

    /** Waits up to five seconds for the phone to show another screen than this one. */
    public static Displayable waitForOther(Displayable shown) throws InterruptedException
    {
        for (int i = 0; i < 100 && display().getCurrent() == shown; i++)
        {
            Thread.sleep(50);
        }
        return display().getCurrent();
    }

    /** The command with this label on the screen, or null. */
    public static Command command(Displayable screen, String label) throws Exception
    {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++)
        {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label))
            {
                return command;
            }
        }
        return null;
    }

    /** Chooses the command with this label on the current screen. */
    public static void press(String label) throws Exception
    {
        press(display().getCurrent(), label);
    }

    /** Chooses the command with this label on this screen, shown yet or not. */
    public static void press(Displayable screen, String label) throws Exception
    {
        Command command = command(screen, label);
        if (command == null)
        {
            throw new AssertionError("No command " + label + " on " + screen);
        }
        access().commandAction(command, screen);
    }

    /** Keeps the phone's event queue busy for this long, as a slow phone is. */
    public static void busy(final long millis)
    {
        display().callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(millis);
                }
                catch (InterruptedException exception)
                {
                }
            }
        });
    }

    /** Selects an item of the current list. */
    public static void select(int index) throws Exception
    {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) display().getCurrent();
        list.setSelectedIndex(index, true);
        access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** The puzzle stored under this record id, read as the canvas reads it. */
    public static Puzzle stored(int id) throws Exception
    {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("Crossword", false);
        return new Puzzle(store.getRecord(id));
    }

    /** From the list, downloads the sample .puz from the jar and goes back to the list. */
    public static PuzzleListScreen addSample() throws Exception
    {
        press("New Crossword");
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) waitFor(DownloadForm.class);
        ((javax.microedition.lcdui.TextField) form.get(1)).setString("/puzzles/cryptic1.puz");
        press("Download");
        waitFor(PuzzleCanvas.class);
        press("Back");
        PuzzleListScreen list = (PuzzleListScreen) waitFor(PuzzleListScreen.class);
        settle();
        return list;
    }

    /** Presses and releases a key, and waits until the phone has handled it. */
    public static void key(int keyCode) throws InterruptedException
    {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        settle();
    }

    /** Waits until the phone has handled the events queued so far and painted. */
    public static void settle() throws InterruptedException
    {
        final boolean[] done = new boolean[1];
        synchronized (done)
        {
            display().callSerially(new Runnable()
            {
                public void run()
                {
                    synchronized (done)
                    {
                        done[0] = true;
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
        if (!done[0])
        {
            throw new AssertionError("The phone has stopped handling events");
        }
        access().serviceRepaints();
    }
}
