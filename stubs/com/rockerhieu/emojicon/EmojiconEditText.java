// Stand-in for com.rockerhieu.emojicon.EmojiconEditText, an outside emoji library that is not
// served. Written from its callers, which inflate it from layouts and use it as a plain EditText,
// so it is one: only the constructors.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
