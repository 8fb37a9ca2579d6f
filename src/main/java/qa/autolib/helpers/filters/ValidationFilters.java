package qa.autolib.helpers.filters;

import java.util.regex.Pattern;

import qa.autolib.helpers.database.QueryResults;
import qa.autolib.helpers.database.QueryResultsRow;

public class ValidationFilters
{
	/**
	* Tests if a given string contains a match for a given regex
	*/
	public static boolean validateRegex(String regex, String value)
	{
		// find(0) accepts a match anywhere in the value, not just a full match.
		return Pattern.compile(regex).matcher(value).find(0); 
	}
	
	/**
	 * Expression format is "target(tolerance)": "10(+-2)" accepts 8 to 12, "10(+5%)" accepts 10 to
	 * 10.5; "~" means both directions.
	 */
	public static boolean validateFloating(String expression, String value)
	{
		boolean percentage = false;
		boolean validateUp = false;
		boolean validateDown = false;
		
		// If both are null, then no need to continue
		if ( value.toLowerCase().contains("null") && expression.toLowerCase().contains("null") )
			return true;
		
		// If the value is null, but the expression is not, then automatically fail
		if ( value.toLowerCase().contains("null") )
			return false;
		
		// If we don't have any expression, then automatically fail
		if ( expression.split("\\(").length == 1 )
			return false;
		
		// Get the value
		String actualValue = expression.split("\\(")[0];
		// Only the part up to the first ")" is kept, with every ")" removed.
		expression = expression.split("\\(")[1].replace(")", "");
		expression = expression.trim();			
		
		// Determine if we are using percentages
		if ( expression.contains("%") )
		{
			percentage = true;
			expression = expression.replace("%", "");
		}	
		
		// Treat commas just like period
		expression = expression.replaceAll (",", ".");
		
		// First, look for both directions
		if ( expression.charAt(0) == '~' || expression.startsWith("+-") || expression.startsWith("-+"))
		{
			expression = expression.replace("~", "").replace("+-", "").replace("-+", "");
			
			validateUp = true;
			validateDown = true;			
		}
		else
		{
			// Look for directional values
			if ( expression.charAt(0) == '+' )
			{
				expression = expression.replace("+", "");
				
				validateUp = true;
				validateDown = false;
			}
			else
				if ( expression.charAt(0) == '-' )
				{
					expression = expression.replace("-", "");
					
					validateUp = false;
					validateDown = true;
				}
				else
				{
					// A tolerance without a sign counts in both directions.
					validateUp = true;
					validateDown = true;
				}
		}
		
		// Make the determination
		if ( percentage )
			return validateWithinPercentage(Float.parseFloat(expression), Float.parseFloat(actualValue), Float.parseFloat(value), validateUp, validateDown);
		else
			return validateWithinValue(Float.parseFloat(expression), Float.parseFloat(actualValue), Float.parseFloat(value), validateUp, validateDown);
	}
	
	private static boolean validateWithinValue(float amount, float targetValue, float value, boolean up, boolean down)
	{
		float targetUp = targetValue + amount;
		float targetDown = targetValue - amount;
		
		if ( up && value > targetUp )
			return false;
		
		if ( down && value < targetDown )
			return false;
		
		return true;
	}

	private static boolean validateWithinPercentage(float percentage, float targetValue, float value, boolean up, boolean down)
	{
		float targetUp;
		float targetDown;
		
		// Positive number or negative number handling
		if ( targetValue >= 0 )
		{
			targetUp = (float) (targetValue + (targetValue * (percentage / 100.0)));
			targetDown = (float) (targetValue - (targetValue * (percentage / 100.0)));
		}
		else
		{
			targetUp = (float) (targetValue - (targetValue * (percentage / 100.0)));
			targetDown = (float) (targetValue + (targetValue * (percentage / 100.0)));
		}
		
		// Unlike the plain-value check, this requires the value to lie on the chosen side of the
		// target.
		if ( up && value >= targetValue && value <= targetUp )
			return true;
		
		if ( down && value >= targetDown && value <= targetValue )
			return true;
		
		return false;
	}
	
	private static boolean validateCustom(ValidationFilter filter, QueryResultsRow currentRow, QueryResults allRows)
	{
		return filter.validate(currentRow, allRows);
	}
}
