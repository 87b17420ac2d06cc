package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stands for support-v4 DialogFragment with the shortened names its subclasses use.
 */
public abstract class g extends DialogFragment {

    /** onCreateDialog */
    public abstract Dialog c(Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** getActivity */
    public FragmentActivity h() {
        return getActivity();
    }

    /** getArguments */
    public Bundle g() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** Called when the fragment stops, before its state is saved (subclasses keep state there). */
    public void e() {
    }

    @Override
    public void onStop() {
        super.onStop();
        e();
    }

    /** show */
    public void a(q manager, String tag) {
        show(manager.a, tag);
    }
}
