// Stand-in for AndroidX AppCompat's AppCompatActivity: AppCompat is served only as an AAR, which Maven
// puts on no class path. It is a plain platform Activity whose support action bar is the platform one.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
