package android.support.v7.a;

import android.support.v4.app.ac;

/**
 * Stands for appcompat-v7 ActionBar.TabListener.
 */
public interface f {

    /** onTabSelected */
    void a(e tab, ac transaction);

    /** onTabUnselected */
    void b(e tab, ac transaction);

    /** onTabReselected */
    void c(e tab, ac transaction);
}
