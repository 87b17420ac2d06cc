package antistatic.spinnerwheel;

/**
 * Stand-in for android-spinnerwheel's OnWheelChangedListener (library not served).
 */
public interface g {

    /** onChanged: the wheel, its old and its new current index */
    void a(AbstractWheel wheel, int oldValue, int newValue);
}
