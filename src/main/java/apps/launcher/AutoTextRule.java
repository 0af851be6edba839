package apps.launcher;

/**
 * One auto-text rule: typing the word replaced puts replaceWith in its place. Rules the user
 * added are built with userRule true, the built-in ones without it.
 */
class AutoTextRule
{
	String replaced;
	String replaceWith;
	boolean userRule;

	AutoTextRule(String replaced, String replaceWith)
	{
		this(replaced, replaceWith, false);
	}

	AutoTextRule(String replaced, String replaceWith, boolean userRule)
	{
		this.replaced = replaced;
		this.replaceWith = replaceWith;
		this.userRule = userRule;
	}

	/**
	 * Rules are equal when both strings match; the userRule flag is not compared.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof AutoTextRule))
			return false;

		AutoTextRule rule = (AutoTextRule)o;
		return replaced.equals(rule.replaced) && replaceWith.equals(rule.replaceWith);
	}
}
