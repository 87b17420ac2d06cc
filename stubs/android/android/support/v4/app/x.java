package android.support.v4.app;

/**
 * Stands for support-v4 FragmentPagerAdapter, built from the manager handle.
 */
public abstract class x extends FragmentPagerAdapter {

    public x(q manager) {
        super(manager.a);
    }
}
