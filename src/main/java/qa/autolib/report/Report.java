/*
 * Static entry points that turn text, screenshots, mainframe screens, query results, data tables
 * and files into sub-steps of the running step through AutolibCucumberReport.addSubStep. Content
 * is wrapped in inline-styled HTML, and every entry is tagged "info", "passed" or "failed", which
 * decides its level in the report. Like addSubStep itself, these calls only work after a Cucumber
 * step has started, and entries appear when that step finishes.
 */
package qa.autolib.report;

import cucumber.api.DataTable;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import qa.autolib.exceptions.AutolibException;
import qa.autolib.helpers.database.QueryResults;
import qa.autolib.settings.Settings;
import qa.autolib.structure.TestContext;

public class Report {

    public static void addInfo(String information) {
        AutolibCucumberReport.addSubStep(information, "info");
    }

    public static void addFail(String information) {
        AutolibCucumberReport.addSubStep(information, "failed");
    }

    public static void addPass(String information) {
        AutolibCucumberReport.addSubStep(information, "passed");
    }

    public static void addScreenshot(TestContext context) {
        AutolibCucumberReport.addScreenshot(context);
    }

    public static void addScreenshot(String mainframeScreen) {

        // Newlines become line breaks and spaces become non-breaking-space entity text, so the
        // fixed-width screen keeps its column layout in HTML.
        mainframeScreen = mainframeScreen.replaceAll("\n", "<br>");
        mainframeScreen = mainframeScreen.replaceAll(" ", "&nbsp");

        // A black, scrollable monospace box with a minimum width of 81em shows the screen at its
        // full width.
        AutolibCucumberReport.addSubStep("<div style='overflow:scroll; font-family: monospace; font-size: 12px; white-space: nowrap; color: #FFFFFF; " +
                "background-color: #000000; min-width: 81em; min-height:25em;'>" + mainframeScreen + "</div>",
                "info");
    }

    public static void addQueryResults(QueryResults results) {
        // An empty result set is logged as a plain message instead of an empty table.
        if (results.toArray().length == 0) {
            AutolibCucumberReport.addSubStep("No rows returned in the query results.", "info");
        } else {
            AutolibCucumberReport.addSubStep("<b>Query Results:</b></br>" +
                    "<div style='overflow:scroll; white-space: nowrap; max-width: 70em; max-height: 10em;'>" +
                    results.getHtml() + "</div>", "info");
        }
    }

    public static void addCucumberDataTable(DataTable table) {

        String htmlTable = "";

        htmlTable += "<b>Cucumber Data Table:</b></br>";
        htmlTable += "<table>";

        // Each row becomes a table row and each cell a table cell, in the order asLists returns
        // them.
        for (List<String> row : table.asLists(String.class)) {
            htmlTable += "<tr>";
            for (String field : row) {
                htmlTable += "<td>" + field + "</td>";
            }
            htmlTable += "</tr>";
        }

        htmlTable += "</table>";


        AutolibCucumberReport.addSubStep("<div style='overflow:scroll; white-space: nowrap; max-width: 70em;'>" + htmlTable + "</div>",
                "info");
    }

    public static void attachFile(String fileName, byte[] file) {

        // The name is split on backslashes and slashes: "logs\run/out.txt" gives folders logs and
        // run and the stored name "<millis>_out.txt", with filePath "logs/run/".
        LinkedList<String> splitPath = new LinkedList<>(Arrays.asList(fileName.split("\\\\|/")));
        String actualFileName = System.currentTimeMillis() + "_" + splitPath.get(splitPath.size() - 1);
        splitPath.removeLast();
        String filePath = "";
        for (String folder : splitPath) {
            filePath += folder + "/";
        }

        // With folders, the joined paths contain a double slash before the file name; a bare name
        // leaves filePath empty, so no folder is created and the file goes straight into
        // attachments.
        String folderPath = Settings.getProperty("report_output_path") + "/report/attachments/" + filePath;
        String fullFilePath = folderPath + "/" + actualFileName;
        // Relative to report.html, which sits in the report output directory, so the link works
        // when the report folder is moved as a whole.
        String htmlFilePath = "./report/attachments/" + filePath + "/" + actualFileName;

        try {
            if (!filePath.isEmpty()) {
                Files.createDirectories(Paths.get(folderPath));
            }
        } catch (Exception e) {
            new AutolibException("Couldn't create folder " + folderPath + ".");
        }

        try {
            FileOutputStream fos = new FileOutputStream(fullFilePath);
            fos.write(file);
            fos.close();
        } catch (Exception e) {
            new AutolibException("Couldn't create file " + fullFilePath + ".");
        }

        // The link text is the name as passed in, while the link points at the timestamped copy.
        AutolibCucumberReport.addSubStep("<b>Attachment:</b> <a href='" + htmlFilePath + "' target='_blank'>" + fileName + "</a>.", "info");


    }


    /**
     * These getters return whatever the formatter or the static setters last stored, and are null
     * before the first case or step starts.
     */
    public static String getScenarioName() {
        return AutolibCucumberReport.getCurrentScenario();
    }

    public static String getFeatureName() {
        return AutolibCucumberReport.getCurrentFeature();
    }

    public static String getStepExpression() {
        return AutolibCucumberReport.getCurrentStepExpression();
    }


}
