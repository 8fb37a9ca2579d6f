package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for JACOB's ActiveXComponent and the terminal emulator application behind it, for
 * running the mainframe jobs where there is no COM and no terminal host. The application answers
 * GetObject("Frame"), CreateControl(sessionPath) and Close; the frame answers CreateView and
 * Visible; the terminal answers Screen, a 24 x 80 text buffer with a cursor. The lines of the
 * session file are the first rows of the screen.
 */
public class ActiveXComponent extends Dispatch {
	public static final int ROWS = 24;
	public static final int COLUMNS = 80;
	private final Dispatch frame = new Frame();

	/**
	 * The program id is ignored here, unlike JACOB, which creates the COM object it names.
	 */
	public ActiveXComponent(String programId) {
	}

	@Override
	protected Variant invoke(String name, Object[] arguments) {
		switch (name) {
		case "GetObject":
			return new Variant(frame);
		case "CreateControl":
			return new Variant(new Terminal(arguments[0].toString()));
		case "Close":
			return new Variant(0);
		default:
			return super.invoke(name, arguments);
		}
	}

	private static class Frame extends Dispatch {
		@Override
		protected Variant invoke(String name, Object[] arguments) {
			if (name.equals("CreateView"))
				return new Variant(new Dispatch());
			return super.invoke(name, arguments);
		}

		@Override
		protected void setProperty(String name, Object value) {
			if (!name.equals("Visible"))
				super.setProperty(name, value);
		}
	}

	private static class Terminal extends Dispatch {
		private final Screen screen = new Screen();

		Terminal(String sessionPath) {
			List<String> lines;
			try {
				lines = Files.readAllLines(Paths.get(sessionPath));
			} catch (IOException e) {
				throw new ComFailException("Couldn't open the session '" + sessionPath + "'.");
			}
			for (int row = 0; row < lines.size() && row < ROWS; row++) {
				screen.cursor = row * COLUMNS;
				screen.type(lines.get(row));
			}
			screen.cursor = 0;
		}

		@Override
		protected Variant getProperty(String name) {
			if (name.equals("Screen"))
				return new Variant(screen);
			return super.getProperty(name);
		}
	}

	/**
	 * The screen: a text buffer of ROWS x COLUMNS and a cursor, as an offset into it.
	 */
	private static class Screen extends Dispatch {
		private final char[] buffer = new char[ROWS * COLUMNS];
		int cursor = 0;

		Screen() {
			Arrays.fill(buffer, ' ');
		}

		void type(String text) {
			for (char c : text.toCharArray()) {
				if (cursor < buffer.length)
					buffer[cursor++] = c;
			}
		}

		private static int number(Object value) {
			Object plain = value instanceof Variant ? ((Variant) value).getVariant() : value;
			return ((Number) plain).intValue();
		}

		@Override
		protected Variant invoke(String name, Object[] arguments) {
			switch (name) {
			case "SendKeys":
				type(arguments[0].toString());
				return new Variant(0);
			case "SendControlKey":
				// ENTER (code 1) moves to column 1 of the next row; other keys leave the screen as it is.
				if (number(arguments[0]) == 1)
					cursor = (cursor / COLUMNS + 1) % ROWS * COLUMNS;
				return new Variant(0);
			case "GetText":
				int start = (number(arguments[0]) - 1) * COLUMNS + number(arguments[1]) - 1;
				int end = Math.min(start + number(arguments[2]), buffer.length);
				return new Variant(new String(buffer, start, end - start));
			default:
				return super.invoke(name, arguments);
			}
		}

		@Override
		protected void setProperty(String name, Object value) {
			switch (name) {
			case "CursorRow":
				cursor = (number(value) - 1) * COLUMNS + cursor % COLUMNS;
				break;
			case "CursorColumn":
				cursor = cursor - cursor % COLUMNS + number(value) - 1;
				break;
			default:
				super.setProperty(name, value);
			}
		}
	}
}
