/*
 * Reads accounts of the example database: accountsIn runs the repository query
 * accounts_by_city.sql on database autolib, schema PUBLIC, binding the city.
 */
package example;

import qa.autolib.helpers.database.QueryResults;
import qa.autolib.structure.DataObject;
import qa.autolib.structure.TestContext;

/**
 * The accounts of the example's database.
 */
public class AccountsData extends DataObject {

	public AccountsData(TestContext context) {
		super(context);
	}

	public QueryResults accountsIn(String city) {
		return query("accounts_by_city.sql").runIn("autolib", "PUBLIC", city);
	}
}
