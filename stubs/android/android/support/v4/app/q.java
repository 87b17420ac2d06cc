package android.support.v4.app;

/**
 * Stands for support-v4 FragmentManager under its shortened name: a handle on the real manager.
 */
public final class q {
    final FragmentManager a;

    public q(FragmentManager manager) {
        a = manager;
    }
}
