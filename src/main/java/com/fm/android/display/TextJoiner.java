/*
 * Accumulates non-blank strings and places a delimiter only between the pieces it keeps; e.g.
 * starting from "" and appending "a", " " and "b" with "/" gives "a/b".
 */
package com.fm.android.display;

import org.apache.commons.lang3.StringUtils;
public class TextJoiner {

    /**
     * Counts the kept pieces, including a non-blank starting text, so the first append adds no
     * delimiter.
     */
    private int count = 0;
    private String  text;

    public TextJoiner(String _text)
    {
        this.text = _text;
        if( StringUtils.isNotBlank(this.text) )
            count++;
        else
            text = "";
    }

    public TextJoiner append( String _text, String delimeter)  {

        if( StringUtils.isNotBlank(_text) ) {
            if (count > 0)
                text += delimeter;
            text += _text;
            count++;
        }
        return this;
    }

    public String getText() {
        return text;
    }
}
