package android.support.v7.a;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.q;

/**
 * Stands for appcompat-v7 ActionBarActivity: a support-v4 FragmentActivity whose action bar is
 * the platform's (the theme gives one).
 */
public class g extends FragmentActivity {

    /** supportRequestWindowFeature */
    public boolean a(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** setSupportProgressBarIndeterminateVisibility */
    public void b(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /** getSupportFragmentManager */
    public q e() {
        return new q(getSupportFragmentManager());
    }

    /** getSupportActionBar */
    public a f() {
        return new a(getActionBar());
    }
}
