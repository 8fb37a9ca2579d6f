/*
 * Kinds of column filter; CUSTOM pairs with a ValidationFilter callback.
 */
package qa.autolib.helpers.filters;

public enum FilterTypes
{
	REGEX,
	FLOATING,
	IGNORE,
	CUSTOM 
}
