package z.playw.planet51racer;

import java.util.Vector;

/**
 * String helpers missing from CLDC.
 */
public final class StringUtil
{
    /**
     * @param str text to split
     * @param separator separator character
     * @return the pieces between the separators, in order, "" for an empty one
     */
    public static String[] split(String str, char separator)
    {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = str.indexOf(separator, start)) != -1)
        {
            pieces.addElement(str.substring(start, end));
            start = end + 1;
        }
        // The text after the last separator is always added: "a,,b" gives three pieces and ""
        // gives one empty piece.
        pieces.addElement(str.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
