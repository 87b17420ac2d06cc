package antistatic.spinnerwheel;

/**
 * Stand-in for android-spinnerwheel's OnWheelChangedListener (library not served).
 */
public interface OnWheelChangedListener {

    /** The wheel, its old and its new current index. */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
