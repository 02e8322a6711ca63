/*
 * Shows error messages in one alert that is created on first use and reused afterwards. setDisplay
 * must be called first, because showMessage uses the stored display to show the alert and then the
 * given next screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ErrorAlert extends Alert {

	private static ErrorAlert instance = null;
	private static Display display;

	private ErrorAlert() {
		super("Error");
		setType(AlertType.ERROR);
		setTimeout(Alert.FOREVER);
	}

	public static void setDisplay(Display d) {
		display = d;
	}

	public static void showException(Displayable next, Throwable t) {
		System.out.println("Exception: " + t);
		t.printStackTrace();
		showMessage(next, t + "\n" + t.getMessage());
	}

	public static void showMessage(Displayable next, String message) {
		if (instance == null) {
			instance = new ErrorAlert();
		}
		instance.setTitle("Error");
		instance.setString(message);
		display.setCurrent(instance, next);
	}
}
