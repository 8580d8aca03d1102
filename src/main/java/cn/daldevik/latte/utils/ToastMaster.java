/*
 * Static helpers for Android toasts. The popTextToast methods create and show a toast at once,
 * short or long, from text or a string resource id. The toast methods only create the toast and
 * return it for the caller to show or cancel. sToast is the one piece of state: cancelToast
 * cancels it if set and then clears it.
 */
package cn.daldevik.latte.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMaster
{

    private static Toast sToast = null;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ToastMaster()
    {

    }

    public static void cancelToast()
    {
        if (sToast != null)
            sToast.cancel();
        sToast = null;
    }
    
    public static void popTextToast(Context context, String toastText)
    {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    public static void popTextToast(Context context, int textId)
    {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static void popTextToastLong(Context context, String toastText)
    {
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    public static void popTextToastLong(Context context, int textId)
    {
        Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
    }

    public static Toast toastShort(Context context, String toastText)
    {
        return Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
    }

    public static Toast toastShort(Context context, int textId)
    {
        return Toast.makeText(context, textId, Toast.LENGTH_SHORT);
    }

    public static Toast toastLong(Context context, String toastText)
    {
        return Toast.makeText(context, toastText, Toast.LENGTH_LONG);
    }

    public static Toast toastLong(Context context, int textId)
    {
        return Toast.makeText(context, textId, Toast.LENGTH_LONG);
    }

}
