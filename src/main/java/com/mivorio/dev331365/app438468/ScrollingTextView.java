package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused, so its text keeps scrolling
 * and focus losses are ignored.
 */
public class ScrollingTextView extends TextView
{
    /**
     * A marquee TextView scrolls only while it has focus, so answering true keeps the text moving
     * without the view holding real focus.
     */
    @Override
    public boolean isFocused()
    {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Focus losses are not passed to TextView, since they would stop the marquee.
        if (focused) 
        {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused)
    {
        // Window focus losses are dropped for the same reason.
        if (focused)
        {
            super.onWindowFocusChanged(focused);
        }
    }

  
    /**
     * constructor
     * 
     * @param context
     */
    public ScrollingTextView(Context context) 
    {
        super(context);
    }
    
    /**
     * constructor
     * 
     * @param context
     * @param attributes
     */
    public ScrollingTextView(Context context, AttributeSet attributes) 
    {
        super(context,attributes);
    }

    /**
     * constructor
     * 
     * @param context
     * @param attributes
     * @param style
     */
    public ScrollingTextView (Context context, AttributeSet attributes, int style)
    {
        super(context,attributes,style);
    }
}
