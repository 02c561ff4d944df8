package base;

import androidx.appcompat.app.AppCompatActivity;

/** The main screen's base: an AppCompat activity, for its action bar and dialogs. */
public class BaseActivity extends AppCompatActivity {
}
