/*
 * Counts clicks in a button's own text and opens the InterfaceDebug screen once the count has
 * reached ten.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.InterfaceDebug;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DebugUnlockClickListener implements View.OnClickListener {
    public final PreferencesListActivity activity;
    public final Button dummyButton;

    public DebugUnlockClickListener(Button dummyButton, PreferencesListActivity activity) {
        this.dummyButton = dummyButton;
        this.activity = activity;
    }

    public final void onClick(View v) {
        TextView textView = this.dummyButton;
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(textView, "$dummyButton");
        Intrinsics.checkNotNullParameter(context, "this$0");
        // The text must parse as an integer. The check runs before the increment, so starting from
        // "0" the eleventh click is the first to launch, and every later click launches again.
        if (Integer.parseInt(textView.getText().toString()) >= 10) {
            context.startActivity(new Intent(context, InterfaceDebug.class));
        }
        textView.setText(String.valueOf(Integer.parseInt(textView.getText().toString()) + 1));
    }
}
