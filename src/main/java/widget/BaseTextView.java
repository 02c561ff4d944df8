package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** AutoResizeTextView's base. */
public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
