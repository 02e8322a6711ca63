import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Form for downloading a crossword file.
 */
public final class DownloadForm extends Form implements ItemStateListener, CommandListener, Runnable, ItemCommandListener
{
  /** Reference to midlet, passed on to the puzzle canvas. */
  private MIDlet midlet;
  /** Reference to display, needed for canvas display. */
  private Display display;
  /** Reference to previous screen. */
  private Displayable previous;
  /** Reference to RMS. */
  private RecordStorage store;
  /** For returning back. */
  private Command backCommand;
  /** Starts the download of the selected file. */
  private Command downloadCommand;
  /** Reloads the fields for the selected file type. */
  private Command refreshCommand;
  /** Stops the ongoing download. */
  private Command stopCommand;
  /** Select the downloaded file type. */
  private ChoiceGroup fileTypeChoice;
  /** Online file address, file URL or resource name. */
  private TextField urlField;
  /** User name. */
  private TextField userNameField;
  /** Password. */
  private TextField passwordField;
  /** Types of files that can be downloaded. */
  private static final String[] fileTypes =
  {
    "Across Lite (.puz)",
    "Crossword Maestro (.cmo)",
    "NY Times",
    "The Guardian",
    "The Independent",
    "The Telegraph",
    "The Times",
    "Washington Post"
  };
  /** Index of file type. */
  private int fileType;
  /** Shown while downloading and converting file. */
  private Form progressForm;
  /** Shows progress of conversion. */
  private Gauge progressGauge;
  /** Does the asynchronous download and conversion. */
  private Thread worker;
  /** Path, user name and password per file type. */
  private String[][] credentials;

  /**
   * Constructor.
   * @param midlet Reference to midlet, passed on to the puzzle canvas.
   * @param display Reference to display, needed for canvas display.
   * @param previous previous item, to return to
   * @param name of midlet
   * @param store RMS instance used to store the downloaded file
   */
  public DownloadForm(final MIDlet midlet, final Display display, final Displayable previous, final String name,
                      final RecordStorage store)
  {
    super("New " + name);
    this.midlet = midlet;
    this.display = display;
    this.previous = previous;
    this.store = store;

    credentials = GameSettings.getSources();

    fileTypeChoice = new ChoiceGroup("File Type:", Choice.POPUP, fileTypes, null);
    fileTypeChoice.setSelectedIndex(GameSettings.getFileType(), true);
    refreshCommand = new Command("Refresh", Command.ITEM, 2);
    addCommand(refreshCommand);
    append(fileTypeChoice);
    urlField = new TextField("URL:", credentials[fileTypeChoice.getSelectedIndex()][0], 256, TextField.URL);
    append(urlField);
    userNameField = new TextField("User name:", credentials[fileTypeChoice.getSelectedIndex()][1], 16, TextField.ANY);
    append(userNameField);
    passwordField = new TextField("Password:", credentials[fileTypeChoice.getSelectedIndex()][2], 16, TextField.PASSWORD);
    append(passwordField);
    backCommand = new Command("Back", Command.BACK, 3);
    downloadCommand = new Command("Download", Command.OK, 1);
    stopCommand = new Command("Stop", Command.STOP, 1);
    addCommand(backCommand);
    addCommand(downloadCommand);
    setCommandListener(this);
    setItemStateListener(this);
  }

  public final void run()
  {
    final Thread source = Thread.currentThread();
    final String path = urlField.getString();
    final String userName = userNameField.getString();
    final String password = passwordField.getString();
    byte[] byteArray = null;
    InputConnection connection = null;
    DataInputStream dataInput = null;

    if (worker != source)
    {
      return;
    }
    progressGauge.setValue(1);
    try
    {
      if (path.startsWith("http://"))
      {
        if (fileType == 2)
        {
          connection = (HttpConnection) Connector.open("http://xword.example/cgi-bin/nyt-xword.pl?username=" + encode(userName)
                                                          + "&password=" + encode(password) + "&filename=" + encode(path));
        }
        else
        {
          connection = (HttpConnection) Connector.open(path);
        }
        if (worker != source)
        {
          return;
        }
        dataInput = ((HttpConnection) connection).openDataInputStream();
      }
      else if (path.startsWith("file://"))
      {
        connection = (InputConnection) Connector.open(urlField.getString());
        dataInput = ((InputConnection) connection).openDataInputStream();
      }
      else
      {
        dataInput = new DataInputStream(getClass().getResourceAsStream(path));
      }
      if (worker != source)
      {
        return;
      }
      progressGauge.setValue(2);
      switch (fileType)
      {
        case 0:
        case 2:
        case 7:
          final AcrossLiteConverter converter = new AcrossLiteConverter();
          byteArray = converter.convert(dataInput, fileType, GameSettings.getPlayerName());
          break;
        case 1:
          final PuzzleExporter exporter = new PuzzleExporter();
          byteArray = exporter.convertPuzzle(dataInput, fileType, GameSettings.getPlayerName());
          break;
        case 3:
        case 4:
        case 5:
        case 6:
          final BookFileParser bParser = new BookFileParser();
          byteArray = bParser.convert(dataInput, fileType, GameSettings.getPlayerName());
          break;
      }
      if (worker != source)
      {
        return;
      }
      progressGauge.setValue(3);
      if (byteArray != null)
      {
        try
        {
          final int index = store.addRecord(byteArray);
          final PuzzleCanvas canvas = new PuzzleCanvas(midlet, display, previous, store, index);
          display.setCurrent(canvas);
        }
        catch (final RecordStoreException exception)
        {
          ErrorAlert.showException(this, exception);
        }
      }
      else
      {
        ErrorAlert.showMessage(this, "Unable to open file.");
      }
      if (worker != source)
      {
        return;
      }
      progressGauge.setValue(4);
    }
    catch (final Exception exception)
    {
      ErrorAlert.showException(this, exception);
    }
    finally
    {
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (IOException exception)
        {
        }
      }
      if (dataInput != null)
      {
        try
        {
          dataInput.close();
        }
        catch (Exception exception)
        {
        }
      }
    }
    if (worker != source)
    {
      return;
    }
    progressGauge.setValue(5);
  }

  public final void commandAction(final Command command, final Displayable displayable)
  {
    if (command == backCommand)
    {
      display.setCurrent(previous);
    }
    else if (command == downloadCommand)
    {
      fileType = fileTypeChoice.getSelectedIndex();
      GameSettings.setFileType(fileType);
      credentials[fileType][0] = urlField.getString();
      credentials[fileType][1] = userNameField.getString();
      credentials[fileType][2] = passwordField.getString();
      display.setCurrent(showProgress("Downloading ..."));
      final Thread thread = new Thread(this);
      worker = thread;
      // Started once the progress form is shown, or the form would replace an error alert;
      // a Stop pressed before then leaves worker null, and the thread returns at once
      display.callSerially(new Runnable()
      {
        public void run()
        {
          thread.start();
        }
      });
    }
    else if (command == stopCommand)
    {
      worker = null;
      display.setCurrent(this);
    }
    else if (command == refreshCommand)
    {
      commandAction(command, fileTypeChoice);
    }
  }

  public final void commandAction(final Command command, final Item item)
  {
    if (command == refreshCommand)
    {
      final int selectedIndex = fileTypeChoice.getSelectedIndex();
      urlField.setString(credentials[selectedIndex][0]);
      userNameField.setString(credentials[selectedIndex][1]);
      passwordField.setString(credentials[selectedIndex][2]);
    }
  }

  /**
   * Percent-encodes a query parameter value, byte by byte of its UTF-8 form.
   * @param value parameter value
   * @return the value with every byte but letters, digits and -_.~ written as %XX
   * @throws IOException if UTF-8 is not supported
   */
  private static String encode(final String value) throws IOException
  {
    final byte[] bytes = value.getBytes("UTF-8");
    final StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      final int c = bytes[i] & 0xff;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0)
      {
        buffer.append((char) c);
      }
      else
      {
        buffer.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the progress form, creating it if not created already.
   * @param title form title text
   * @return the progress form
   */
  private Screen showProgress(final String title)
  {
    if (progressForm == null)
    {
      progressForm = new Form(title);
      progressForm.addCommand(stopCommand);
      progressForm.setCommandListener(this);
      progressGauge = new Gauge(null, false, 5, 0);
      progressForm.append(progressGauge);
    }
    else
    {
      progressGauge.setValue(0);
      progressForm.setTitle(title);
    }
    return progressForm;
  }

  public final void itemStateChanged(final Item item)
  {
    if (item == fileTypeChoice)
    {
      final int selectedIndex = fileTypeChoice.getSelectedIndex();
      urlField.setString(credentials[selectedIndex][0]);
      userNameField.setString(credentials[selectedIndex][1]);
      passwordField.setString(credentials[selectedIndex][2]);
    }
  }
}
