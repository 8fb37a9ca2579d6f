package qa.autolib.structure;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import qa.autolib.report.AutolibCucumberReport;

/**
 * 	MainframeElement provides functionality to perform "Actions" over a mainframe element at a row and column position.
 */

public class MainframeElement {
	/**
	 * This stays null when one of the constructors without a context is used. getText then returns
	 * "", and the cursor and send methods have no screen to use.
	 */
	private TestContext context = null;
	private String fieldName;
	private int row;
	private int column;
	private int length;

	public MainframeElement(String fieldName, int row, int column) {
		this.fieldName = fieldName;
		this.row = row;
		this.column = column;
		// -1 marks an unknown length; getText needs a real length to read text.
		this.length = -1;
	}

	public MainframeElement(String fieldName, int row, int column, int length) {
		this.fieldName = fieldName;
		this.row = row;
		this.column = column;
		this.length = length;
	}

	public MainframeElement(TestContext context, String fieldName, int row, int column) {
		this.context = context;
		this.fieldName = fieldName;
		this.row = row;
		this.column = column;
		this.length = -1;
	}

	public MainframeElement(TestContext context, String fieldName, int row, int column, int length) {
		this.context = context;
		this.fieldName = fieldName;
		this.row = row;
		this.column = column;
		this.length = length;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * <p>		
	 * 	Retrieves the text from this element only, using its defined length.
	 * 	Returns an empty string when no length or no context is set.
	 * </p>
	 * @return The text in the element.
	 */
	public String getText() {
		String value = "";

		// Both a length and a context are needed; otherwise the screen is not read at all.
		if ((length != -1) && (context != null)) {
			// Reads length characters starting at this element's row and column.
			value = Dispatch.call(context.getMainframeScreen(), "GetText", new Object[] {row, column, length}).toString();
		}
		
		return value;
	}

	/**
	 * <p>		
	 * 	Moves the cursor to the element position and sends the keys there.
	 * </p>
	 * @param text Is the String value to be sent.
	 */
	public void sendKeys(String text) {
		AutolibCucumberReport.addSubStep(String.format("[Reflection] Send keys '%s' to the element '%s'.", text, this.fieldName));
		try {
			// The cursor is placed first so the keys land at this element's position and not
			// wherever the cursor was.
			Dispatch.put(context.getMainframeScreen(), "CursorRow", new Variant(row));
			Dispatch.put(context.getMainframeScreen(), "CursorColumn", new Variant(column));
			Dispatch.call(context.getMainframeScreen(), "SendKeys", new Object[] {text});
		}
		catch (Exception exception) {
			// The exception is stored on the step and then rethrown, so the caller still sees it.
			// passStep is reached only when all screen calls succeed.
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.addSubStep("An exception has happened.");
			AutolibCucumberReport.currentStep.failStep();
			AutolibCucumberReport.currentStep.exception = exception;

			throw exception;
		}
		AutolibCucumberReport.currentStep.passStep();
	}
	
	
	/** <p>		
		 * Uses the SendControlKey for a single key where more specified keys are not required.
		 * <p>Presently, the single keys supported are:</p>
		 * <p>ENTER, TAB, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, PG_DOWN, PG_UP, DELETE, ARR_UP</p>
		 * @param key The control key to send
		 */
		public void sendKeys(MainframeObject.Keys key) {

			AutolibCucumberReport.addSubStep(String.format("[Reflection] Send key '%s' to the element '%s'.", MainframeObject.translateKeyCodeToString(key), this.fieldName));
			try {
				Dispatch.put(context.getMainframeScreen(), "CursorRow", new Variant(row));
				Dispatch.put(context.getMainframeScreen(), "CursorColumn", new Variant(column));
				// The key is translated to the numeric code that SendControlKey takes;
				// translateKeyCode returns null for a constant it has no case for.
				Dispatch.call(context.getMainframeScreen(), "SendControlKey", new Object[] {MainframeObject.translateKeyCode(key)});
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
	 * <p>		
	 * 	Only sets the position of the cursor to the row and column location of the full mainframe element.
	 * </p>
	 */
	public void MoveCursorToElement() {
		AutolibCucumberReport.addSubStep(String.format("[Reflection] Move cursor to element '%s'.", this.fieldName));
		try {
			Dispatch.put(context.getMainframeScreen(), "CursorRow", new Variant(row));
			Dispatch.put(context.getMainframeScreen(), "CursorColumn", new Variant(column));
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
}
