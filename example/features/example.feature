Feature: Example suite

  @web
  Scenario: Search the catalogue
    Given the catalogue page is open
    When the user searches for "lamp"
    Then the first result is "Desk lamp"

  Scenario: Accounts in Boston
    When the accounts in "Boston" are read
    Then there are 2 accounts and the first belongs to "Alice"
    And they match the baseline "boston_accounts.csv"

  @mainframe
  Scenario: Sign on to the host
    When the user "JDOE" signs on
    Then the screen shows "JDOE"
