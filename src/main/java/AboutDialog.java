/*
 * Builds an about text from the MIDlet's name, version, vendor and info URL application properties
 * and the microedition.platform system property, then shows it in an alert on the given display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class AboutDialog {

	private AboutDialog() {
	};

	public static void showAboutAlert(Display display, MIDlet midlet) {
		StringBuffer sb;
		sb = new StringBuffer();
		sb.append(midlet.getAppProperty("MIDlet-Name") + " \n");
		sb.append("Version: " + midlet.getAppProperty("MIDlet-Version") + " on "
				+ System.getProperty("microedition.platform") + " \n\n");
		sb.append("Copyright (c) 2003-2007 "
				+ midlet.getAppProperty("MIDlet-Vendor") + ". All rights"
				+ " reserved. \n");
		sb.append("Use is subject to licence terms. \n\n");
		sb.append("Visit: " + midlet.getAppProperty("MIDlet-Info-URL"));

		Alert aboutAlert;
		aboutAlert = new Alert("About " + midlet.getAppProperty("MIDlet-Name"));
		// With no timeout the alert stays until dismissed, then the display returns to the screen
		// that was current before.
		aboutAlert.setTimeout(Alert.FOREVER);
		aboutAlert.setString(sb.toString());
		display.setCurrent(aboutAlert);
	}
}
