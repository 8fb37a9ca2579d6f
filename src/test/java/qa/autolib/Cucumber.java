package qa.autolib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.testng.Assert;

/**
 * Runs a feature of src/test/resources/features through Cucumber with the report plugin, as a
 * suite that uses the library does, and checks which scenarios failed.
 */
public class Cucumber {
	public static final String FEATURES = "src/test/resources/features/";

	/**
	 * Runs the feature and asserts that exactly the scenarios tagged @fails failed.
	 */
	public static void runAndCheck(String feature, String... glue) throws IOException {
		// One rerun file per feature; the rerun plugin writes each failed scenario as path:line.
		String rerun = "target/cucumber-" + feature + ".txt";
		List<String> args = new ArrayList<>(Arrays.asList("--glue", "qa.autolib.steps", "--plugin",
				"qa.autolib.report.AutolibCucumberReport:target/cucumber-out.txt", "--plugin", "rerun:" + rerun, "--monochrome",
				FEATURES + feature + ".feature"));
		for (String extraGlue : glue)
			args.addAll(Arrays.asList("--glue", extraGlue));
		// The exit status is not used; failures are judged from the rerun file alone.
		cucumber.api.cli.Main.run(args.toArray(new String[0]), Thread.currentThread().getContextClassLoader());
		Assert.assertEquals(failedLines(rerun), expectedFailures(feature), "Failed scenario lines of " + feature);
	}

	private static TreeSet<Integer> failedLines(String rerun) throws IOException {
		TreeSet<Integer> lines = new TreeSet<>();
		// A missing or empty file gives one empty entry with no line numbers, so the set stays
		// empty.
		for (String entry : read(rerun).trim().split("\\s+")) {
			String[] parts = entry.split(":");
			for (int i = 1; i < parts.length; i++)
				lines.add(Integer.parseInt(parts[i]));
		}
		return lines;
	}

	/** The line of each scenario whose tag line is exactly "@fails". */
	private static TreeSet<Integer> expectedFailures(String feature) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(FEATURES + feature + ".feature"));
		TreeSet<Integer> expected = new TreeSet<>();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).trim().equals("@fails"))
				expected.add(i + 2);
		}
		return expected;
	}

	public static String read(String path) throws IOException {
		return Files.exists(Paths.get(path)) ? new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8) : "";
	}

	/** The report that the plugin writes, as HTML text. */
	public static String report() throws IOException {
		return read("target/autolib/report.html");
	}

	/** rerun.txt as the plugin writes it. */
	public static String rerun() throws IOException {
		return read("target/autolib/rerun.txt");
	}
}
