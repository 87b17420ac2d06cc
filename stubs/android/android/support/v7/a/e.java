package android.support.v7.a;

import android.app.ActionBar;
import android.app.FragmentTransaction;

/**
 * Stands for appcompat-v7 ActionBar.Tab, handing on to a platform tab.
 */
public class e {
    final ActionBar.Tab b;

    e(ActionBar.Tab tab) {
        b = tab;
    }

    /** getPosition */
    public int a() {
        return b.getPosition();
    }

    /** setText */
    public e a(CharSequence text) {
        b.setText(text);
        return this;
    }

    /** setTabListener; the callbacks get no transaction (see android.support.v4.app.ac) */
    public e a(final f listener) {
        b.setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                listener.a(e.this, null);
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                listener.b(e.this, null);
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                listener.c(e.this, null);
            }
        });
        return this;
    }
}
