/*
 * Looks up a settings row's title, summary, checkbox and promo ribbon views once from the row's
 * root view and keeps them in fields for later use.
 */
package app.settings.feedback;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.R;

public final class PromoViewHolder {

    public final View rootView;
    public final TextView titleView;
    public final TextView summaryView;
    public final CheckBox checkBox;
    public final View promoRibbon;

    public PromoViewHolder(View rootView) {
        this.rootView = rootView;
        
        View t1 = rootView.findViewById(R.id.textView1);
        // Each cast throws ClassCastException if its id names a different view type, and a missing
        // id leaves the field null.
        this.titleView = (TextView) t1;

        View t2 = rootView.findViewById(R.id.textView2);
        this.summaryView = (TextView) t2;

        View cb = rootView.findViewById(R.id.checkBox1);
        this.checkBox = (CheckBox) cb;

        View ribbon = rootView.findViewById(R.id.promo_ribbon);
        this.promoRibbon = ribbon;
    }
}
