@database
Feature: Database results

  Scenario: Queries and updates
    When the accounts of Boston are queried
    Then the results hold the Boston accounts
    And a query without parameters and a query from the repository run
    And rows are inserted, updated and deleted

  Scenario: Result checks
    When the accounts of Boston are queried
    Then the row count, column and row checks pass and fail

  @fails
  Scenario: Failed result validations fail the scenario at the end
    When the accounts of Boston are queried
    Then the results are validated against wrong values

  Scenario: Baseline mode
    When the accounts are baselined
    Then the baseline CSV holds the results

  Scenario: Checkpoints against baselines
    When the accounts of Boston are queried
    Then the results match the baseline
    And mismatches in cells, row count and columns are soft failures
    And a missing baseline fails the checkpoint
    And filters and overrides let differing values pass
