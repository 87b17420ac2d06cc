package android.support.v4.app;

/**
 * Stands for support-v4 FragmentTransaction as handed to action bar tab callbacks. The app's
 * callbacks never use it, so the tabs (android.support.v7.a.e) pass null and none is made.
 */
public final class ac {

    private ac() {
    }
}
