package qa.autolib.structure;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.events.EventFiringWebDriver;
import org.testng.asserts.SoftAssert;

import qa.autolib.exceptions.AutolibRuntimeException;
import qa.autolib.helpers.database.Database;
import qa.autolib.helpers.database.DatabaseCheckpoint;
import qa.autolib.listeners.SeleniumListener;
import qa.autolib.settings.Settings;

public class TestContext {

	public String browserName = null;
	public WebDriver driver;
	public SeleniumListener listener;
	public String parentWindow;
	public Database database;
	public String downloadFolder;
	public boolean isSeleniumInitialized = false;
	
	private int defaultTimeout = 60;
	
	public String currentApplication = "NOT DEFINED";
	public String currentPage = "NOT DEFINED";
	
	private HashMap<String, Object> testData;
	public ArrayList<TestContext> dependentContexts;
	private Date testStartTime;
	
	public SoftAssert softAssert;
	
	private Dispatch mainframeApplication;
	private Dispatch mainframeFrame;
	private Dispatch mainframeTerminal;
	private Dispatch mainframeScreen;
	private Dispatch mainframeView;
	
	public TestContext() {
		Settings.loadSettings();
		
		browserName = Settings.getProperty("browser");
		
		parseArgumentsFromCommandLine();
		
		// Settings must be loaded before the browser property is read. The command line is parsed
		// afterwards, so its values override the settings file.
		initializeContext(browserName, new Database(this), null);
	}
	
	/**
	 * Parses command line arguments
	 */
	private void parseArgumentsFromCommandLine() {
		// The value is lowercased so it matches the lowercase switch cases in initializeSelenium.
		if(System.getProperties().containsKey("autolib.browser"))
			browserName = System.getProperty("autolib.browser").toLowerCase();
		
		if(System.getProperties().containsKey("autolib.defaultTimeout"))
			defaultTimeout = Integer.parseInt(System.getProperty("autolib.defaultTimeout"));
	}
	
	/**
	 * Initializes the test context
	 * 
	 * @param browserName browser type (ie, chrome, firefox)
	 * @param database Database object with connection to the specific database
	 * @param testData HashMap with data already created
	 */
	private void initializeContext(String browserName, Database database, HashMap<String, Object> testData) {
		initializeDownloadPath();
		
		this.browserName = browserName;
		this.database = database;
		
		if(testData == null)
			this.testData = new HashMap<String, Object>();
		else
			this.testData = testData;
		
		dependentContexts = new ArrayList<TestContext>();
		
		testStartTime = Calendar.getInstance().getTime();
		
		softAssert = new SoftAssert();
	}
	
	/**
	 * Initializes the folder to download files
	 */
	public void initializeDownloadPath() {
		// The folder name is the current time in milliseconds, for example
		// download_path/1700000000000, so each context gets its own subfolder.
		downloadFolder = Settings.getProperty("download_path") + "/" + System.currentTimeMillis();
		
		// createDirectories also creates download_path itself if it does not exist yet.
		if(!Files.exists(Paths.get(downloadFolder))) {
			try {
				Files.createDirectories(Paths.get(downloadFolder));
			} catch (IOException e) {
				throw new AutolibRuntimeException(e, "Unable to create folder '" + downloadFolder + "'.");
			}
		}
	}
	
	/**
	 * Deletes download folder
	 */
	public void deleteDownloadPath() {
		try {
			// A failed delete is ignored so that finalizeSelenium can still reach the checkpoint
			// check.
			FileUtils.deleteDirectory(new File(downloadFolder));
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Finalize Selenium
	 */
	public void finalizeSelenium() {
		String closeSelenium = Settings.getProperty("close_selenium_at_end_of_test");
		
		// A missing setting counts as YES. Any other value leaves the browser open, but the
		// download folder is still deleted below.
		if(closeSelenium == null || closeSelenium.trim().toUpperCase().compareTo("YES") == 0) {
			if(driver != null) {
				// Close and quit each have their own try, so quit still runs if close fails.
				// Errors from either are ignored so that cleanup continues.
				try { driver.close(); } catch (Throwable t) {}
				try { driver.quit(); } catch (Throwable t) {}
			}
		}
		
		// Each dependent context applies its own close setting and deletes its own folder. The
		// checkpoint error a dependent context throws is thrown below by this one, after all are
		// finalized.
		for(TestContext dependentContext : dependentContexts) {
			try { dependentContext.finalizeSelenium(); } catch (AutolibRuntimeException e) {}
		}
		
		deleteDownloadPath();
		
		// The flag is static and shared by all contexts. The exception is thrown only after the
		// browsers are closed and the download folder is deleted, so a checkpoint failure still
		// cleans up.
		if(DatabaseCheckpoint.hasErrors) throw new AutolibRuntimeException("There have been errors in checkpoints, please review the report.");
	}
	
	/**
	 * Creates a new context based on an existing one
	 * 
	 * @param existingContext existing context
	 * @param browserName browser type (ie, chrome, firefox)
	 * @return the new TestContext
	 */
	public TestContext newContextFromThis(TestContext existingContext, String browserName) {
		// The constructor already runs the full setup: it loads settings, creates its own Database
		// and makes its own download folder, which is deleted here. initializeContext then runs a
		// second time, so the new context ends up with a second download folder, this context's
		// database and the same testData map instance. Values stored through either context are
		// visible in both.
		TestContext newContext = new TestContext();
		newContext.deleteDownloadPath();
		
		newContext.initializeContext(browserName, existingContext.database, this.testData);
		
		// Registering the new context here means this context's finalizeSelenium also shuts down
		// the new context's browser and download folder.
		dependentContexts.add(newContext);
		
		return newContext;
	}
	
	/**
	 * Start the web driver according to browser type
	 */
	public void initializeSelenium() {
		// A second call keeps the existing driver instead of starting another browser.
		if(isSeleniumInitialized) return;
		
		// With no browser configured, Chrome is used.
		if(browserName == null) {
			driver = this.getChromeDriver();
		} else {
			switch(browserName) {
			case "chrome":
				driver = this.getChromeDriver();
				break;
			case "firefox":
				driver = this.getFirefoxDriver();
				break;
			case "ie":
				driver = this.getIeDriver();
				break;
			default:
				driver = this.getChromeDriver();
				break;
			}
		}

		// The first handle in the set is recorded as the parent window. It is read right after the
		// driver starts, when only one window is expected.
		parentWindow = (String) driver.getWindowHandles().toArray()[0];
		
		isSeleniumInitialized = true;
	}
	
	/**
	 * Initializes the web driver for Chrome
	 * 
	 * @return the web driver
	 */
	public WebDriver getChromeDriver() {
		ChromeOptions options = new ChromeOptions();

		options.addArguments("--start-maximized");
		options.addArguments("--disable-web-security");
		
		Map<String, Object> prefs = new HashMap<>();
		prefs.put("credentials_enable_service", false);
		prefs.put("profile.password_manager_enabled", false);
		
		prefs.put("plugins.always_open_pdf_externally", true);
		prefs.put("download.prompt_for_download", false);
		prefs.put("download.directory_upgrade", true);
		// Chrome saves downloads into this context's timestamped folder without a prompt. The path
		// is made absolute before it is handed to the browser.
		prefs.put("download.default_directory", Paths.get(downloadFolder).toAbsolutePath().toString());
		
		options.setExperimentalOption("prefs", prefs);
		
		DesiredCapabilities capabilities = DesiredCapabilities.chrome();
		capabilities.setCapability("chromeOptions", options);
		
		System.setProperty("webdriver.chrome.driver", Settings.properties.getProperty("driver_path") + "/chromedriver.exe");
		
		WebDriver driver = new ChromeDriver(capabilities);

		// Every driver is wrapped so that the SeleniumListener sees its events. The listener field
		// is replaced each time a driver is created.
		EventFiringWebDriver eventDriver = new EventFiringWebDriver(driver);
		listener = new SeleniumListener(this);
		eventDriver.register(listener);
		
		eventDriver.manage().window().maximize();
		
		return eventDriver;
	}
	
	/**
	 * Initializes the web driver for Firefox
	 * 
	 * @return the web driver
	 */
	public WebDriver getFirefoxDriver() {
		System.setProperty("webdriver.gecko.driver", Settings.properties.getProperty("driver_path") + "/geckodriver.exe");
		
		WebDriver driver = new FirefoxDriver();

		EventFiringWebDriver eventDriver = new EventFiringWebDriver(driver);
		listener = new SeleniumListener(this);
		eventDriver.register(listener);
		
		eventDriver.manage().window().maximize();
		
		return eventDriver;
	}
	
	/**
	 * Initializes the web driver for Internet Explorer
	 * 
	 * @return the web driver
	 */
	public WebDriver getIeDriver() {
		System.setProperty("webdriver.ie.driver", Settings.getProperty("driver_path") + "/IEDriverServer.exe");
		
		DesiredCapabilities caps = DesiredCapabilities.internetExplorer();
		caps.setCapability("EnableNativeEvents", false);
		caps.setCapability(InternetExplorerDriver.IGNORE_ZOOM_SETTING, true);
		
		WebDriver driver = new InternetExplorerDriver(caps);
		
		EventFiringWebDriver eventDriver = new EventFiringWebDriver(driver);
		listener = new SeleniumListener(this);
		eventDriver.register(listener);

		eventDriver.manage().window().maximize();
		
		return eventDriver;
	}
	
	/**
	 * Returns the database object
	 * 
	 * @return the database object
	 */
	public Database getDatabase() {
		return database;
	}
	
	// region SETDATA
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, String value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, String[] value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, int value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, float value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, double value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, long value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, ArrayList<Object> value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, Map<Object, Object> value) {
		testData.put(name, value);
	}
	
	/**
	 * Sets data in context
	 * 
	 * @param name data name
	 * @param value data value
	 */
	public void storeData(String name, Object value) {
		testData.put(name, value);
	}
	
	// endregion
	
	// region GETDATA 
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public String getData(String name) {
		// Returns null for a missing name. It throws ClassCastException if the stored value is not
		// a String.
		return (String) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public String[] getDataAsStringArray(String name) {
		return (String[]) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public int getDataAsInt(String name) {
		// The cast unboxes the stored value. A missing name throws NullPointerException, and a
		// value stored with another numeric overload, such as a long, throws ClassCastException.
		return (int) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public float getDataAsFloat(String name) {
		return (float) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public double getDataAsDouble(String name) {
		return (double) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public long getDataAsLong(String name) {
		return (long) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public Object getDataAsObject(String name) {
		return testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public ArrayList<Object> getDataAsArrayList(String name) {
		// This is an unchecked cast, so a wrong element type only fails later when an element is
		// read.
		return (ArrayList<Object>) testData.get(name);
	}
	
	/**
	 * Gets data stored by name
	 * 
	 * @param name data name
	 * @return the data if found
	 */
	public Map<Object, Object> getDataAsMap(String name) {
		return (Map<Object, Object>) testData.get(name);
	}
	
	/**
	 * Verifies if there is any data stored with a given name
	 * 
	 * @param name data name
	 * @return true if data found
	 */
	public boolean hasData(String name) {
		return testData.containsKey(name);
	}
	
	// endregion
	
	/**
	 * Gets current application defined
	 * 
	 * @return the defined application
	 */
	public String getCurrentApplication() {
		// Values are compared in trimmed uppercase. Setting this to null makes the getter throw
		// NullPointerException.
		return currentApplication.trim().toUpperCase();
	}
	
	/**
	 * Sets the current application
	 * 
	 * @param currentApplication string to be set
	 */
	public void setCurrentApplication(String currentApplication) {
		this.currentApplication = currentApplication;
	}
	
	/**
	* Gets current page defined
	* 
	* @return the defined page
	*/
	public String getCurrentPage() {
		return currentPage.trim().toUpperCase();
	}
	
	/**
	 * Sets the current page
	 * 
	 * @param currentPage string to be set
	 */
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	
	/**
	 * Gets path to download files
	 * 
	 * @return download path
	 */
	public String getDownloadPath() {
		return downloadFolder;
	}
	
	/**
	 * Sets path to download folder
	 * 
	 * @param path string to be set
	 */
	public void setDownloadPath(String path) {
		this.downloadFolder = path;
	}
	
	/**
	 * Gets the date that test started
	 * 
	 * @return test start date
	 */
	public Date getTestStartTime() {
		return testStartTime;
	}
	
	/**
	 * Disables handling of Selenium exceptions
	 */
	public void disableSeleniumExceptionHandling() {
		// The listener exists only after a driver has been created, so calling this before
		// initializeSelenium throws NullPointerException.
		listener.captureExceptions = false;
	}
	
	/**
	 * Enables handling of Selenium exceptions
	 */
	public void enableSeleniumExceptionHandling() {
		// Same precondition as disableSeleniumExceptionHandling: initializeSelenium must run
		// first.
		listener.captureExceptions = true;
	}
	
	/**
	 * Initializes connection with mainframe session
	 */
	public void initializeMainframe() {
		// A relative session path is resolved against the working directory before it is passed to
		// the component.
		Path p = Paths.get(Settings.getProperty("mainframe_session"));
		String sessionPath = p.toAbsolutePath().toString();
		
		mainframeApplication = new ActiveXComponent("Attachmate_Reflection_Objects_Framework.ApplicationObject");
		mainframeFrame = Dispatch.call(mainframeApplication, "GetObject", "Frame").toDispatch();
		// The terminal must be created before its Screen can be read and before a view can be made
		// for it in the frame.
		mainframeTerminal = Dispatch.call(mainframeApplication, "CreateControl", sessionPath).toDispatch();
		mainframeScreen = Dispatch.get(mainframeTerminal, "Screen").toDispatch();
		mainframeView = Dispatch.call(mainframeFrame, "CreateView", mainframeTerminal).toDispatch();
		
		// The frame stays hidden until this point, after the view is attached.
		Dispatch.put(mainframeFrame, "Visible", "true");
	}
	
	/**
	 * Finalizes connection to mainframe
	 */
	public void finalizeMainframe() {
		// Does nothing if initializeMainframe was never called.
		if(mainframeApplication != null)
			Dispatch.call(mainframeApplication, "Close", new Variant(1));
	}
	
	/**
	 * Gets the mainframe screen object
	 * 
	 * @return the mainframe screen object
	 */
	public Dispatch getMainframeScreen() {
		return mainframeScreen;
	}

	/**
	 * Gets the default timeout
	 * 
	 * @return default timeout
	 */
	public int getDefaultTimeout() {
		return defaultTimeout;
	}
}
