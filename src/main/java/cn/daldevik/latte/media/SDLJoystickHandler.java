/*
 * Input hooks that do nothing: polling is empty and every motion event is reported as unhandled.
 */
package cn.daldevik.latte.media;

import android.view.MotionEvent;

class SDLJoystickHandler 
{
    public void pollInputDevices() 
    {
    }

    public boolean handleMotionEvent(MotionEvent event) 
    {
        return false;
    }
}
