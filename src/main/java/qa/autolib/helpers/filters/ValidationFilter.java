/*
 * Custom column check that receives the current row and the whole result set.
 */
package qa.autolib.helpers.filters;

import qa.autolib.helpers.database.QueryResults;
import qa.autolib.helpers.database.QueryResultsRow;

public interface ValidationFilter
{
	abstract public boolean validate(QueryResultsRow currentRow, QueryResults rows);
}
