/*
 * Turns each page element into the text of one JavaScript call. Every public method picks a
 * function name for template.html and hands it and its arguments to call, which quotes and escapes
 * each one. text, textSize and item are aliases that forward to the add methods, and button fills
 * in addButton's last three arguments. Screens concatenate the results behind "javascript:", so
 * the order of the calls is the order in which the elements appear.
 */
package app.helper;

/**
 * Builds the JavaScript statements that fill assets/template.html. Each method returns one
 * statement appending to the element whose id is the first argument; screens join them into one
 * "javascript:" URL. The text size set by setTextSize applies to the elements that follow it.
 */
public class HtmlBuilder {

	private HtmlBuilder() {
	}

	public static String addHeading(String id, String text, String align, String marginLeft, String valign) {
		return call("addHeading", id, text, align, marginLeft, valign);
	}

	/**
	 * @param image file name relative to the asset folder
	 */
	public static String addIntro(String id, String image, String align, String zoom, String fit, String padding) {
		return call("addIntro", id, image, align, zoom, fit, padding);
	}

	/**
	 * Maps to the page's addImage function; the last argument is a height, where addIntro takes a
	 * padding instead.
	 */
	public static String image(String id, String image, String align, String zoom, String fit, String height) {
		return call("addImage", id, image, align, zoom, fit, height);
	}

	public static String addParagraph(String id, String text, String align) {
		return call("addParagraph", id, text, align);
	}

	public static String text(String id, String text, String align) {
		return addParagraph(id, text, align);
	}

	public static String message(String id, String text, String align) {
		return call("addMessage", id, text, align);
	}

	public static String note(String id, String text, String align) {
		return call("addNote", id, text, align);
	}

	/**
	 * @param size "small", "normal" or "large"
	 */
	public static String setTextSize(String id, String size) {
		return call("setTextSize", id, size);
	}

	public static String textSize(String id, String size) {
		return setTextSize(id, size);
	}

	/**
	 * @param label shown before the text, e.g. a step number
	 */
	public static String addListItem(String id, String text, String label) {
		return call("addListItem", id, text, label);
	}

	public static String item(String id, String text, String label) {
		return addListItem(id, text, label);
	}

	public static String section(String id, String title, String body) {
		return call("addSection", id, title, body);
	}

	public static String button(String id, String label, String url, String align) {
		// A plain button: normal size, not secondary and enabled, each passed as the string the
		// page expects.
		return addButton(id, label, url, align, "normal", "false", "false");
	}

	/**
	 * A tap on the button loads url, which reaches WebViewController.handleUrl. A disabled button
	 * has no link.
	 */
	public static String addButton(String id, String label, String url, String align, String size, String secondary, String disabled) {
		return call("addButton", id, label, url, align, size, secondary, disabled);
	}

	public static String lineBreak(String id) {
		return call("addBreak", id);
	}

	/**
	 * Every argument becomes a single-quoted string, even flags such as "false", and the arguments
	 * are joined by commas, so call("addBreak", "main") gives addBreak('main');. A null argument
	 * throws NullPointerException in escape.
	 */
	private static String call(String function, String... args) {
		StringBuilder js = new StringBuilder(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				js.append(',');
			}
			js.append('\'').append(escape(args[i])).append('\'');
		}
		return js.append(");").toString();
	}

	/**
	 * Makes s the body of a single-quoted JavaScript string. '%' becomes \x25 because the WebView
	 * percent-decodes a javascript: URL before running it.
	 */
	private static String escape(String s) {
		// Backslashes are doubled first because, if this ran later, the backslashes added for
		// quotes and line breaks would be doubled again. For example, it's C:\dir and 100% become
		// it\'s C:\\dir and 100\x25.
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("%", "\\x25");
	}
}
