/*
 * Inflates the plain list layout and hands it to the activity's taxi controller for binding. If
 * that controller is null, the view is returned unbound.
 */
package com.mivario.taxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.ui.TaxiListController;

public class TaxiListFragment extends Fragment {

    protected TaxiListController listController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_main_fr_list, container, false);

        listController = ((MainActivity) getActivity()).taxiController;
        if (rootView != null && listController != null) {
            listController.bindViews(rootView);
        }

        return rootView;
    }

}
