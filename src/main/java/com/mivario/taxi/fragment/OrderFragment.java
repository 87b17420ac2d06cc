/*
 * Inflates the order form layout and passes it to the activity's shared order controller, which
 * binds the form's views. When the controller is null, the layout is returned without bindings.
 */
package com.mivario.taxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.taxi.adapter.OrderForm;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;

public class OrderFragment extends Fragment {

    protected MainActivity activity;
    protected OrderForm orderController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_main_fr_order, container, false);

        // The activity reference is kept in a field, and the cast requires a MainActivity host.
        activity = (MainActivity) getActivity();
        orderController = activity.orderController;
        if (rootView != null && orderController != null) {
            orderController.bindViews(rootView);
        }

        return rootView;
    }

}
