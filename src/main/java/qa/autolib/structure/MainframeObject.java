package qa.autolib.structure;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import qa.autolib.exceptions.AutolibRuntimeException;
import qa.autolib.report.AutolibCucumberReport;
import qa.autolib.report.Report;

/**
 * <p>
 * MainframeObject is used as parent class for POJO classes. MainframeObject acts as CoreObject. In addition, it holds mainframe-related artifacts.
 * </p>
 */
public class MainframeObject extends CoreObject {
	
	public Dispatch mainframe;
	/**
	 * This map is static, so it is shared by all instances and filled once, by the first
	 * constructor that runs. cleanString depends on that.
	 */
	private static HashMap <Character, Character> replaceList;
	private HashMap <String, MainframeElement> elementList;
	

	/**Intended use is:
	 * <p> .ENTER
	 * <p> .TAB
	 * <p> .F1-.F12
	 * <p> .PG_UP
	 * <p> .PG_DOWN
	 * <p> .DELETE
	 * <p> .ARR_UP
	 */
	public enum Keys {
	
			ENTER, TAB, 
			F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12,
			PG_DOWN, PG_UP,
			DELETE, 
			ARR_UP
		};
		
	/** <p> 
	 * 
	 * MainframeObject constructor to be used by the subclasses.
	 * MainframeObject POJO requires TestContext as parameter. See example:
	 * </p>
	 * 	public MyMainframeObjects(TestContext context){
	 *		super(context);
	 * @param context TestContext from the library instance
	 */
	public MainframeObject (TestContext context) {
		super(context);
		// The screen handle is taken once, at construction, and used by every later call on this
		// object.
		mainframe = context.getMainframeScreen();

		if (replaceList == null) {
			replaceList = new HashMap<Character, Character>();
			// This character is replaced with '_' in all text that cleanString returns.
			replaceList.put('\u00c4', '_');
		}
		
		elementList = new HashMap<String, MainframeElement>();
		// setupElements runs inside the constructor, so fields declared in a subclass are not yet
		// initialized when an override of it runs.
		setupElements();
	}
	
	/**
	 * Hook for subclasses to define their elements; called from the constructor.
	 **/
	public void setupElements() { }
	
	/**	<p>does not report to report files.</p>
	 * 
	 * @param fieldName - Custom name to be used as reference
	 * @param row - Row coordinate for the element on the screen
	 * @param column - Column coordinate for the element on the screen
	 */
	public void defineElement(String fieldName, int row, int column) {
		// Defining an element with a name already in use replaces the earlier element.
		elementList.put(fieldName, new MainframeElement(context, fieldName, row, column));
	}
	
	/**	<p>does not report to report files.</p>
	 * 
	 * @param fieldName - Custom name to be used as reference
	 * @param row - Row coordinate for the element on the screen
	 * @param column - Column coordinate for the element on the screen
	 * @param length	- In case of known character length, it can be used to pull text directly
	 */
	public void defineElement(String fieldName, int row, int column, int length) {
		elementList.put(fieldName, new MainframeElement(context, fieldName, row, column, length));
	}
	
	/**
	 * 
	 * @param fieldName - Field name as identificator. 
	 * @return MainframeElement - Object containing the position of the element
	 */
	public MainframeElement element(String fieldName) {
		try {
			// HashMap.get returns null for an unknown name, so callers get null back rather than
			// an exception.
			return elementList.get(fieldName);
		}
		catch (Exception e) {
			throw new RuntimeException("Couldn't find element " + fieldName +".");
		}
	}
	
	/**
	 * <p>		
	 * Just sends keys to the current cursor position.
	 * </p>
	 * @param keys - The keys to send to the mainframe
	 */
	public void sendKeys(String keys) {
		AutolibCucumberReport.addSubStep(String.format("[Reflection] Send keys '%s' to the screen.", keys));
		try {
			Dispatch.call(mainframe, "SendKeys", new Object[] {keys});
		}
		catch (Exception exception) {
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.addSubStep("An exception has happened.");
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.currentStep.exception = exception;
			
			throw exception;
		}
		AutolibCucumberReport.currentStep.passStep();

	}
	
	/**
	 * <p>Is provided as a useful way for interacting with popups and other flow-sensitive elements.</p>
	 * <p>	The intended use is as follows: 
	 * <p>myMainframeObject.sendKeys(MainframeObject.Keys.TAB) </p>
	 * <p>myMainframeObject.sendKeys(MainframeObject.Keys.F1) </p>
	 * <p>myMainframeObject.sendKeys(MainframeObject.Keys.ENTER) </p>
	 * 
	 * <p>Presently, the single keys supported are:</p>
	 * <p>ENTER, TAB, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, PG_DOWN, PG_UP, DELETE, ARR_UP</p>
	 * This list can be expanded by adding a new case in translateKeyCode(Keys keyCode).

	 * @param keyCode The control key to send
	 */
	public void sendKeys(MainframeObject.Keys keyCode) {

		AutolibCucumberReport.addSubStep(String.format("[Reflection] Send key '%s' to the screen.", MainframeObject.translateKeyCodeToString(keyCode)));
		try {
			Dispatch.call(mainframe, "SendControlKey", new Object[] {MainframeObject.translateKeyCode(keyCode)});
		}
		catch (Exception exception) {
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.addSubStep("An exception has happened.");
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.currentStep.exception = exception;

			throw exception;
		}
		AutolibCucumberReport.currentStep.passStep();
	}
	
	/**
	 * <p>Returns the screen content as a string, with a line break after every 80 characters.</p>
	 * @return String containing screen content
	 */
	public String getScreenText() {
		// 1920 characters are 24 rows of 80 columns, read starting at row 1, column 1.
		String value = Dispatch.call(mainframe, "GetText", new Object[] {1, 1, 1920}).toString();
		String finalValue = "";
		int charCounter = 0;
		int currentIndex = 0;
		while (currentIndex < value.length()) {
			finalValue += value.charAt(currentIndex);
			// The counter resets to -1 and is incremented back to 0 in the same pass, so a newline
			// follows characters 79, 159, and so on, giving 80 characters per line.
			if (charCounter== 79) {
				finalValue+= '\n';
				charCounter = -1;
			}
			currentIndex++;
			charCounter++;
		}

		
		// Characters are replaced after the line breaks are added; each replacement is a single
		// character, so the line lengths stay the same.
		return cleanString(finalValue);
	}
	
	
	/**
	 * <p>Returns the content of the specified row, constrained to locations up to 80 columns across.</p>
	 * @param row The number of the row to be inspected
	 * @return String containing the row content
	 */
	public String getRowText(int row) {
		// Reads columns 1 to 80 of the given row only.
		String value = Dispatch.call(mainframe, "GetText", new Object[] {row, 1,80}).toString();
		return cleanString(value);
	}
	
	/**
	 * <p>		
	 * 	Looks for a specified string on screen, but only until the defaultTimeout.
	 * </p> 
	 * @param text The string to find
	 * @return true  if the text is found, else  false 
	 */
	public boolean waitForText(String text) {
		return waitForText(text, this.defaultTimeout);
	}
	
	/**	<p>does not report to report files.</p>
	 * <p>Looks for a specified string on screen, but only until the time reaches the stated timeout timer
	 * @param text The string to find
	 * @param timeoutInSeconds timeout in Seconds
	 * @return true if the text is found, else false
	 */
	public boolean waitForText(String text, int timeoutInSeconds) {
		boolean status = false;
		String screenText;
		
		Calendar cal = Calendar.getInstance();
		// The deadline is computed once. The loop then reads the screen again and again, with no
		// pause, until the text is found or the deadline passes. A timeout of zero or less returns
		// false without reading the screen.
		cal.add(Calendar.SECOND, timeoutInSeconds);		
		Date endTime = cal.getTime();
		
		while (Calendar.getInstance().getTime().before(endTime)) {
			screenText = getScreenText().toUpperCase();
			// The match is case-insensitive and the search text is trimmed. The screen text has
			// already been through cleanString, so the search text must use the replaced
			// characters.
			if (screenText.contains(text.trim().toUpperCase())) {
				status = true;
				break;
			}
		}
		
		return status;
	} 
	
	/**
	 * <p>		
	 * 	Hard assertion that a desired string is located somewhere on the current screen, using the defaultTimeout.
	 * </p>
	 * @param expectedText The String to be validated on the current screen
	 */
	public void assertTextOnScreen(String expectedText) {
		assertTextOnScreen(expectedText, this.defaultTimeout);
	}

	/**
	 * 	<p>Hard assertion that a desired string is located somewhere on the current screen.</p>
	 * @param expectedText The String to be validated on the current screen
	 * @param timeout maximum time to check for the text (int seconds)
	 */
	public void assertTextOnScreen(String expectedText, final int timeout) {
		String step = String.format("[assertTextOnScreen] Assert that the text '%s' can be found on screen.", expectedText);
		if (waitForText(expectedText, timeout)) {
			AutolibCucumberReport.addSubStep(step, "passed");
			// The screen text is captured after the wait, in both the pass and the fail branch,
			// and added to the report as the screenshot.
			Report.addScreenshot(this.getScreenText());
		}
		else {
			String message = String.format("[assertTextOnScreen] Text '%s' is not on screen.", expectedText);
			AutolibCucumberReport.addSubStep(step, "info");
			AutolibCucumberReport.addSubStep(message, "failed");
			Report.addScreenshot(this.getScreenText());
			throw new AutolibRuntimeException(message);
		} // if
	}
	
	/**	<p>does not report to report files.</p>
	 * <p>Replaces every character defined as key in the HashMap replaceList with its mapped value.
	 * @param in The string to clean
	 * @return The string with the replacements applied
	 */
	private static String cleanString(String in) {
		String out = in;
		
		// replaceList must already exist, which means at least one MainframeObject has been
		// constructed before this runs.
		for (char c : replaceList.keySet()) {
			out= out.replace(c, replaceList.get(c));
		}
		
		return out;
	}
	
	
	/**
	 * <p>Moves the cursor to the specified row and column location indices provided.</p>
	 * @param row The row to go to
	 * @param column The column to go to
	 */
	public void moveCursorTo(int row, int column) {
		AutolibCucumberReport.addSubStep(String.format("[Reflection] Move the cursor to (%d, %d).", row, column));
		try {
			Dispatch.put(mainframe, "CursorRow", new Variant(row));		
			Dispatch.put(mainframe, "CursorColumn", new Variant(column));
		}
		catch (Exception exception) {
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.addSubStep("An exception has happened.");
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.currentStep.exception = exception;
			
			throw exception;
		}
		
		AutolibCucumberReport.currentStep.passStep();

	} 
		
	/**	<p>does not report to report files.</p>
	 * Translate and return the keyCode
	 * @param keyCode
	 * return the keyCode
	 */
	public static Variant translateKeyCode (Keys keyCode) {
		// When a constant is added to Keys, a case must be added here and in
		// translateKeyCodeToString. A constant without a case gets null from both.
		switch (keyCode) {
			case ENTER: return new Variant(1L);
			case TAB: return new Variant(3L);
			case F1: return new Variant(10L);
			case F2: return new Variant(11L);
			case F3: return new Variant(12L);
			case F4: return new Variant(13L);
			case F5: return new Variant(14L);
			case F6: return new Variant(15L);
			case F7: return new Variant(16L);
			case F8: return new Variant(17L);
			case F9: return new Variant(18L);
			case F10: return new Variant(19L);
			case F11: return new Variant(20L);
			case F12: return new Variant(21L);
			case PG_DOWN: return new Variant(75L);
			case PG_UP: return new Variant(76L);
			case DELETE: return new Variant(41L);
			case ARR_UP: return new Variant(6L);

			default: return null;
		} // switch
	} // public static Variant translateKeyCode (Keys keyCode)
	
	/**
	 * Gives the readable key name used in the report sub-step text.
	 */
	public static String translateKeyCodeToString(Keys keyCode) {
		switch (keyCode) {
			case ENTER: return "Enter";
			case TAB: return "Tab";
			case F1: return "F1";
			case F2: return "F2";
			case F3: return "F3";
			case F4: return "F4";
			case F5: return "F5";
			case F6: return "F6";
			case F7: return "F7";
			case F8: return "F8";
			case F9: return "F9";
			case F10: return "F10";
			case F11: return "F11";
			case F12: return "F12";
			case PG_DOWN: return "Page Down";
			case PG_UP: return "Page Up";
			case DELETE: return "Delete";
			case ARR_UP: return "Arrow Up";

			default: return null;
		} // switch
	}

}
