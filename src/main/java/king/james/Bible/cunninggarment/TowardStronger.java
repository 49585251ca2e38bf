/*
 * Preference subclass that adds nothing: its three constructors pass their arguments to the
 * matching Preference constructors, so preference XML can declare it.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class TowardStronger extends Preference {
    public TowardStronger(Context context) {
        super(context);
    }

    public TowardStronger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TowardStronger(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
