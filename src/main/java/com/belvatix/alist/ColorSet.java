package com.belvatix.alist;

import android.graphics.Color;

/**
 * A task's colours. The default is the yellow of the palette with black text.
 */
public class ColorSet
{
    public int BackColor = -5317;
    public int TextColor = Color.BLACK;
}
