@mainframe
Feature: Mainframe screens

  Scenario: Typing on the screen and reading it back
    Then the sign-on screen is shown
    When the user id and password are typed
    Then the screen shows them
    And waiting and asserting find only the text on screen

  Scenario: Elements of the screen
    When text is typed into an element
    Then the element reads it back
