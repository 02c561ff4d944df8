/*
 * Scales the TextView's font down so its text fits on one line within the view's width. The size
 * read from layout attributes at construction becomes the ceiling. Each measure pass, width change
 * and text change calls resizeText, which starts again from that ceiling and steps down one pixel
 * at a time until the measured text fits or the floor is reached.
 */
package com.talvovan.speed.meter.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
  public float maxTextSize = 0;
  public float minTextSize = 6.0f;

  public AutoResizeTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // getTextSize returns pixels, so the ceiling is in pixels, which matches the COMPLEX_UNIT_PX
    // calls in resizeText.
    maxTextSize = this.getTextSize();
  }

  // Shrinks the text size one pixel at a time until the text fits the width, but not below minTextSize.
  public final void resizeText(String str, int width)
  {
    if(width > 0)
    {
      // Example: a width of 200 with 10px of padding on each side leaves 180px for the text.
      int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
      float textSize = maxTextSize;
      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

      while(textSize > minTextSize)
      {
        if(this.getPaint().measureText(str) <= targetWidth)
        {
          break;
        }

        textSize--;
        // Once the floor is reached the loop stops without measuring again, so the text may still
        // be wider than the target at minTextSize.
        if(textSize <= minTextSize)
        {
          textSize = minTextSize;
          break;
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }

      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width = MeasureSpec.getSize(widthMeasureSpec);
    String text = this.getText().toString();

    resizeText(text, width);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    if(w != oldw)
    {
      String text = this.getText().toString();
      resizeText(text, w);
    }
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
  {
    // Before the first layout getWidth returns 0, and resizeText then leaves the size unchanged.
    int width = this.getWidth();
    String str = text.toString();
    resizeText(str, width);
  }

  public float getMinTextSize()
  {
    return minTextSize;
  }

  public void setMinTextSize(int minTextSize)
  {
    this.minTextSize = minTextSize;
  }

  public float getMaxTextSize()
  {
    return maxTextSize;
  }

  public void setMaxTextSize(int maxTextSize)
  {
    this.maxTextSize = maxTextSize;
  }
}
