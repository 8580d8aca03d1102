package cn.daldevik.latte.media;

import android.view.MotionEvent;
import android.view.View;

class SDLGenericMotionListener_API12 implements View.OnGenericMotionListener
{
    // Generic Motion (mouse hover, joystick...) events go here
    public boolean onGenericMotion(View v, MotionEvent event)
    {
        // The event counts as consumed only when MediaLogic returns true.
        return MediaLogic.handleJoystickMotionEvent(event);

    }
}
