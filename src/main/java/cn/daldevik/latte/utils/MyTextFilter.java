/*
 * An InputFilter that builds its returned text from the field's current content. The typed source
 * is appended only when the emoji pattern finds no match in it.
 */
package cn.daldevik.latte.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextFilter implements InputFilter
{
    /**
     * Matches any character in the listed surrogate-pair ranges or in the U+2600–U+27FF block.
     */
    Pattern emoji = Pattern
            .compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");
    String ch = null;
    String str = null;
    
    public MyTextFilter(String cha)
    {
        this.str = cha;
        
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend)
    {
        CharSequence ret = "";
        
        // An empty source with dend above 0 is treated as a deletion: the destination span is
        // returned minus its last character.
        if ("".equals(source) && dend > 0)
        {
            // it is "删除" key;
            ret = dest.subSequence(dstart, dend - 1);
        }
        else
        {
            Matcher emojiMatcher = emoji.matcher(source);
            // One match anywhere rejects the whole source, leaving only the replaced destination
            // span.
            if (emojiMatcher.find())
            {
                ret = ret.toString() + dest.subSequence(dstart, dend);
            }
            else
            {
                ret = dest.subSequence(dstart, dend) + source.toString();
                
            }
            
        }
        return ret;
    }
}
