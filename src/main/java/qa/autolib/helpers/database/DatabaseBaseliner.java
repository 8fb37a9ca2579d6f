/*
 * Writes each query result set to a CSV file under baseline_output_path, in a feature/scenario/run
 * folder named from the current report's feature, scenario and step. Static fields carry state
 * between calls: the previous feature and scenario decide whether the run number grows or resets,
 * and a global counter keeps file names distinct. Each name is turned into a camel-case directory
 * name and shortened before the path is built.
 */
package qa.autolib.helpers.database;

import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import qa.autolib.exceptions.AutolibPathException;
import qa.autolib.report.Report;
import qa.autolib.settings.Settings;

public class DatabaseBaseliner {
	/**
	 * Feature and scenario of the previous call, compared with the current ones to detect a change
	 * of scenario.
	 */
	public static String lastFeature = "";
	public static String lastScenario = "";
	public static int runCount = 0;
	/**
	 * File name suffix, raised on every call and never reset, so successive files end in _0, _1,
	 * _2 even across scenarios.
	 */
	public static int count = 0;
	
	public static void baselineQueryResults(QueryResults results) throws AutolibPathException {
		int maxDirSize = 30;
		String currentScenario = Report.getScenarioName();
		String currentFeature = Report.getFeatureName();
		String currentStep = Report.getStepExpression();
		
		// Consecutive calls in the same feature and scenario each get the next run folder: three
		// queries in one scenario go to runs 0, 1 and 2.
		if (lastFeature.equals(currentFeature) && lastScenario.equals(currentScenario)) {
			runCount++;
		} else {
			runCount = 0;
		}
		lastFeature = currentFeature;
		lastScenario = currentScenario;

		String currentScenarioCamelCase = toCamelCaseDirectory(currentScenario);
		String currentFeatureCamelCase = toCamelCaseDirectory(currentFeature);
		String currentStepCamelCase = toCamelCaseDirectory(currentStep);
		// Names of maxDirSize characters or more are cut to maxDirSize - 1; shorter ones are kept
		// whole.
		currentScenarioCamelCase = currentScenarioCamelCase.substring(0, currentScenarioCamelCase.length() >= maxDirSize ? maxDirSize - 1
				: currentScenarioCamelCase.length());
		currentFeatureCamelCase = currentFeatureCamelCase.substring(0, currentFeatureCamelCase.length() >= maxDirSize ? maxDirSize - 1
				: currentFeatureCamelCase.length());
		currentStepCamelCase = currentStepCamelCase.substring(0, currentStepCamelCase.length() >= maxDirSize ? maxDirSize - 1 : currentStepCamelCase.length());

		String baselineDirectory = Settings.getProperty("baseline_output_path");
		
		// E.g. baseline/Login/ValidUser/0/CheckTheUser_5.csv for run 0 and counter value 5.
		String scenarioBaselineDir = baselineDirectory + "/" + currentFeatureCamelCase + "/" + currentScenarioCamelCase + "/" + runCount;
		String fileName = scenarioBaselineDir + "/" + currentStepCamelCase + "_" + count++ + ".csv";

		try {
			Files.createDirectories(Paths.get(scenarioBaselineDir));
		} catch (IOException e) {
			throw new AutolibPathException(e, "Something happened while trying to create the baseline directory at " + baselineDirectory);
		}

		try {
			CSVWriter writer = new CSVWriter(new FileWriter(fileName), ',');
			for (String[] row : results.toArray()) {
				String[] newRow = new String[row.length];
				for (int j = 0; j < row.length; j++) {
					if (row[j] != null) {
						newRow[j] = row[j];
					} else {
						// Null cells become the text (null) so they stay distinct from empty
						// strings in the CSV.
						newRow[j] = "(null)";
					}
				}
				writer.writeNext(newRow);
			}
			writer.close();
		} catch (IOException e) {
			throw new AutolibPathException(e, "Something happened while trying to write the CSV file at " + baselineDirectory);
		}
	}

	/**
	 * Splits on single spaces, replaces or strips characters awkward in paths, then upper-cases
	 * each word's first character and lowercases the rest; empty words, as from double spaces, are
	 * dropped. E.g. "check user-list = 5%" becomes "CheckUser_listIs5percent".
	 */
	private static String toCamelCaseDirectory(String text) {
		String finalText = "";
		for (String word : text.split(" ")) {
			word = word.replace("~", "");
			word = word.replace("#", "");
			word = word.replace("%", "Percent");
			word = word.replace("&", "And");
			// replace matches literally, so this removes only the exact three-character sequence
			// [*].
			word = word.replace("[*]", "");
			word = word.replace("{", "[");
			word = word.replace("}", "]");
			// The literal is two backslashes, so only a pair of backslashes becomes "_"; a single
			// backslash stays.
			word = word.replace("\\\\", "_");
			word = word.replace(":", "_");
			word = word.replace("-", "_");
			word = word.replace("=", "Is");
			word = word.replace("?", "");
			word = word.replace("[^]", "");
			word = word.replace(";", "");
			word = word.replace("<", "[");
			word = word.replace(">", "]");

			String lowercaseWord = word.toLowerCase();
			String uppercaseWord = word.toUpperCase();
			if (uppercaseWord.length() != 0) {
				String tempWord = Character.toString(uppercaseWord.charAt(0));
				if (word.length() > 1) {
					tempWord += lowercaseWord.substring(1, lowercaseWord.length());
				}
				finalText += tempWord;
			}
		}
		return finalText;
	}
}
