package tv.drarazo.LiveStores.Util;

/**
 * Static string helpers. Most return null for null input; stripHyphens and isQuotedString need a
 * non-null argument.
 */
public class StringUtilities
{

    /**
     * Determines whether a String is blank, i.e. null or only whitespace. A String of size zero
     * is considered blank.
     * @param parameter may be null
     * @return true if parameter is blank
     */
    static public boolean isBlank(String parameter)
    {
        return (parameter == null || parameter.trim().length() == 0);
    }

    /**
     * Strip control characters such as CR LF and TAB from a String.
     * @param s the String to strip characters from
     * @return the stripped String or null if the supplied value was null
     */
    static public String stripControlCharacters(String s)
    {
    	String result = null;
    	
        if (s != null)
        {
            StringBuilder buffer = new StringBuilder(s.length());
            for (char c : s.toCharArray())
            {
                // isISOControl covers U+0000–U+001F and U+007F–U+009F, so CR, LF and TAB are
                // removed.
                if (!Character.isISOControl(c))
                {
                    buffer.append(c);
                }
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Strip repeated spaces from a string converting any strings of contiguous spaces to a 
     * single space.
     * @param s the String to strip characters from
     * @return the stripped String or null if the supplied value was null
     */
    static public String stripContiguousSpaces(String s)
    {
    	String result = null;
    
        if (s != null)
        {
            StringBuilder buffer = new StringBuilder(s.length());
            // Only the plain space character is collapsed: "a   b" becomes "a b", while runs of
            // tabs stay as they are.
            boolean inSpaceMode = false;
            for (char c : s.toCharArray())
            {
                if (c == ' ' )
                {
                	if (!inSpaceMode)
                	{
                		buffer.append(c);
                		inSpaceMode = true;
                	}
                }
                else
                {
                    buffer.append(c);
                    inSpaceMode = false;
                }
            }
            result = buffer.toString();
        }
        return result;
    }


    /**
     * Places quotes around a String unless it is already quoted
     * @param s string to quote
     * @return quoted string or null if input is null
     */
    static public String makeQuotedString(String s)
    {
    	String result = null;
    	
        if (s != null)
        {
        	// does it already have quotes
        	if (s.indexOf("\"") != 0)
        	{
        		// no so add them
        		result = "\"" + s + "\"";
        	}
        	else
        	{
        		result = s;
        	}
        }
        
        return result;
    }

    /**
     * Removes all hyphens from a string
     * @param string
     * @return stripped string
     */
    static public String stripHyphens(String string)
    {
    	return string.replaceAll("\\-", "");
    }

    /**
     * Removes all the conditionTrailingStrings 
     * @param s String to strip from
     * @param badEndings array of strings to remove
     * @return stripped string
     */
    static public String stripTrailingStrings(String s, String[] badEndings)
    {
    	boolean changes;
    	
    	if (s == null || s.length() == 0 || badEndings == null || badEndings.length == 0)
    	{
    		return s;
    	}
    	
    	// The result is trimmed even when no ending matches.
    	s = s.trim();   
    	
    	// Repeats until a pass removes nothing. "foo,;" with {",", ";"} loses ";" in the first
    	// pass and "," in the second, giving "foo".
    	do
    	{
    		changes = false;
			for (String badEnding : badEndings)
			{
				if (s.endsWith(badEnding))
				{
					s = s.substring(0, s.length() - badEnding.length()).trim();
					changes = true;
				}
			}
    	}
    	while (changes && s.length() > 0);
    	
    	return s;
    }
    
    /**
     * String starts and ends with a double quote
     * @param s string to check
     * @return true if s is a quoted string
     */
    static public boolean isQuotedString(String s)
    {
        // A lone quote is not quoted; at least two characters are needed.
        return (s.length() > 1 && (s.startsWith("\"") && s.endsWith("\"")));
    }
    

}
