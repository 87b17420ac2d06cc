package android.support.v4.view;

/**
 * Stands for support-v4 ViewPager.OnPageChangeListener with its shortened method names.
 */
public interface by extends ViewPager.OnPageChangeListener {

    /** onPageSelected */
    void a(int position);

    /** onPageScrolled */
    void a(int position, float offset, int offsetPixels);

    /** onPageScrollStateChanged */
    void b(int state);

    @Override
    default void onPageSelected(int position) {
        a(position);
    }

    @Override
    default void onPageScrolled(int position, float offset, int offsetPixels) {
        a(position, offset, offsetPixels);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
