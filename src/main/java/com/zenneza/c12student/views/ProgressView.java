/*
 * Draws a horizontal step indicator with one label per item along the top and a dot under each
 * label. Items up to mProgress get accent dots with a white ring, joined by a thick line that
 * starts at the first dot. Later items get small gray dots, and a gray line runs to the final dot.
 * addItems sets the labels and setProgress picks the reached index and redraws.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenneza.c12student.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressView extends View {

  private Paint paint = new Paint();
  private int mLength = 0;
  private int mProgressLineColor = 0;
  private int mLineBgColor = 0;

  private final ArrayList<String> mItems = new ArrayList<>();
  /**
   * Index of the last reached item: 0 marks only the first, and any value at or above the item
   * count marks every item.
   */
  private int mProgress = 0;

  public ProgressView(Context context) {
    super(context);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void addItems(List<String> itemStrings) {
    mItems.clear();
    // Replaces the labels but does not redraw on its own.
    mItems.addAll(itemStrings);
  }

  public void setProgress(int progress) {
    this.mProgress = progress;
    invalidate();
  }

  public void setLength(int length) {
    mLength = length;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float stopX = 0, startX = 0;
    if (mItems.size() == 0) {
      return;
    }
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getResources().getColor(R.color.colorAccent));
    paint.setAntiAlias(true);
    paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.sp13));

    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int viewWidth = getWidth();
    int totalLength = viewWidth - paddingLeft - paddingRight;
    float textWidth;
    Paint.FontMetrics fm = paint.getFontMetrics();
    float textHeight = Math.abs(fm.top) + Math.abs(fm.bottom);
    // Distance between label anchors; for example, a content width of 600 with 4 items gives 200.
    // Math.max keeps the divisor at 1 or more when there is a single item.
    int spacing = totalLength / Math.max(1, mItems.size() - 1);
    float x = 0, y;
    float text_y = Math.abs(fm.ascent) + getPaddingTop();
    y = textHeight + getPaddingTop();

    Paint cirpaint = new Paint();
    cirpaint.setStyle(Paint.Style.FILL);
    int radiusBig = getContext().getResources().getDimensionPixelSize(R.dimen.dp6);
    int gap = 6;
    // The dot row sits below the text: text height plus top padding, then the big radius and a
    // fixed 6px gap.
    y = y + radiusBig + gap;
    int radiusSmall = getContext().getResources().getDimensionPixelSize(R.dimen.dp4);

    for (int i = 0; i < mItems.size(); i++) {
      String text = mItems.get(i);
      textWidth = paint.measureText(text);
      // The first label starts at the left padding, the last ends at its anchor, and the others
      // are centered on it; with spacing 200 and a label 40 wide, i = 1 gives x = paddingLeft +
      // 180, centered at paddingLeft + 200.
      x = paddingLeft;
      if (i > 0) {
        if (i == mItems.size() - 1) {
          x = x + i * spacing - textWidth;
        } else {
          x = x + i * spacing - textWidth / 2;
        }
      }

      if (i <= mProgress) {
        paint.setColor(getResources().getColor(R.color.colorAccent));
        // At the progress index, the thick accent line runs from the first dot's center (startX)
        // to this dot's center.
        if (i == mProgress && i > 0) {
          stopX = x + textWidth / 2;
          float strokeWidth = paint.getStrokeWidth();
          paint.setStrokeWidth(5);
          canvas.drawLine(startX, y, stopX, y, paint);
          paint.setStrokeWidth(strokeWidth);
        }
        // The first item sets where the line starts, and stopX matches it so that at progress 0
        // the gray tail begins from the first dot.
        if (i == 0) {
          startX = x + textWidth / 2;
          stopX = startX;
        }
        canvas.drawCircle(textWidth / 2 + x, y, radiusBig, paint);
        // A white ring, stroked at half the big radius, is drawn over the accent dot; the paint is
        // then put back to accent fill for the label.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.color_white_r_80));
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(radiusBig / 2);
        canvas.drawCircle(textWidth / 2 + x, y, radiusBig, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorAccent));
      } else {
        paint.setColor(getResources().getColor(R.color.color_gray));
        // The gray tail is drawn once, at the last item, starting one big radius past the last
        // reached dot.
        if (i == mItems.size() - 1) {
          float strokeWidth = paint.getStrokeWidth();
          paint.setStrokeWidth(5);
          canvas.drawLine(stopX + radiusBig, y, x + textWidth / 2, y, paint);
          paint.setStrokeWidth(strokeWidth);
        }
        canvas.drawCircle(textWidth / 2 + x, y, radiusSmall, paint);
      }
      // The label takes the paint's current color: accent for reached items and gray for the rest.
      canvas.drawText(text, x, text_y, paint);
    }
  }

  public static float getFontlength(Paint paint, String str) {
    return paint.measureText(str);
  }

  public static float getFontHeight(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Text height measured from ascent to descent.
    return fm.descent - fm.ascent;
  }

  public static float getFontLeading(Paint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Returns leading minus ascent, as written.
    return fm.leading - fm.ascent;
  }
}
