@web
Feature: Web pages in Chrome

  Scenario: The browser starts and closes
    Then the browser is open on its parent window
    When the browser is finalized
    Then the browser is closed and the download folder deleted

  @fails
  Scenario: Soft assertions fail the scenario at the end
    Given the test page is open
    When a validation fails

  Scenario: Elements, checks, validations and asserts
    Given the test page is open
    Then the elements are found by name
    And the checks tell present, visible and enabled elements apart
    And the validations and asserts pass and fail

  Scenario: Waits, windows and fields
    Given the test page is open
    Then each wait sees the late changes
    And each wait gives up on what never happens
    And a link opens a new window
    And the fields are read and filled

  Scenario: Downloads and screenshots
    Given the test page is open
    When the download link is clicked
    Then the file is in the download folder
    And a screenshot is added to the report

  Scenario: A missing element fails the step and closes the browser
    Given the test page is open
    Then a missing element throws and closes the browser
