Feature: Report and helpers

  Scenario: Sub-steps of every kind
    When the step logs information, passes, failures and a screen
    And the step adds a data table
      | name  | city   |
      | Alice | Boston |
    And the step attaches files
    Then the report names the feature, scenario and step

  Scenario: A step that logs nothing
    When the step logs nothing

  @fails
  Scenario: An ambiguous step
    When the step is ambiguous

  Scenario: An undefined step
    When the step has no definition

  Scenario: Value checks and asserts
    Then the value checks tell equal, contained and matching values apart
    And the asserts pass and throw

  @fails
  Scenario: Failed validations fail the scenario at the end
    When values are validated against wrong values

  Scenario: Test data in the context
    When data is stored in the context
    Then a later step reads it
    And a dependent context shares it and is finalized with its parent

  Scenario: Past 4PM
    Then the time is checked against 4PM where it is past and where it is not

  @fails
  Scenario: A step on the wrong page
    When the step is on the wrong page

  @fails
  Scenario: A step in the wrong application
    When the step is in the wrong application
