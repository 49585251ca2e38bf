/*
 * Paints a backdrop under each line of its text. draw walks the current Layout's lines, fills a
 * padded rectangle for each with one shared Paint, then lets normal TextView drawing run on top.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PhilistinesMessengers extends AppCompatTextView {
    public PhilistinesMessengers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Draws a translucent black box behind each line of text
    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, so only the text is drawn.
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect highlightRect = new Rect();
            Paint background = new Paint();
            background.setColor(Color.BLACK);
            background.setAlpha(200);
            for (int i = 0; i < lineCount; i++) {
                highlightRect.top = getLayout().getLineTop(i);
                // Each box reaches 10 px beyond the line's left and right edges. On every line but
                // the last, the bottom is raised by the extra line spacing, leaving that much gap
                // between boxes.
                highlightRect.left = (int) (getLayout().getLineLeft(i) - 10.0f);
                highlightRect.right = (int) getLayout().getLineRight(i) + 10;
                highlightRect.bottom = (int) (getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0.0f : getLayout().getSpacingAdd()));
                canvas.drawRect(highlightRect, background);
            }
        }
        // Runs after the boxes so the text lands on top of them.
        super.draw(canvas);
    }
}
