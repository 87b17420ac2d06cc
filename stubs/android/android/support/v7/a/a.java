package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stands for appcompat-v7 ActionBar, handing on to the platform action bar.
 */
public class a {
    private final ActionBar b;

    a(ActionBar bar) {
        b = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        b.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled */
    public void b(boolean enabled) {
        b.setHomeButtonEnabled(enabled);
    }

    /** setIcon */
    public void a(int resId) {
        b.setIcon(resId);
    }

    /** setNavigationMode (2 = tabs) */
    public void c(int mode) {
        b.setNavigationMode(mode);
    }

    /** newTab */
    public e b() {
        return new e(b.newTab());
    }

    /** addTab */
    public void a(e tab) {
        b.addTab(tab.b);
    }

    /** setTitle */
    public void a(CharSequence title) {
        b.setTitle(title);
    }

    /** setSelectedNavigationItem */
    public void b(int position) {
        b.setSelectedNavigationItem(position);
    }
}
