/*
 * Shows the status list. The activity's status controller is created on first use and kept on the
 * activity, so later fragment instances reuse it and only rebind it to their newly inflated view.
 * While the fragment is resumed, the global AppState marks the list as visible.
 */
package com.mivario.taxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.adapter2.OrderListController;

public class StatusFragment extends Fragment {

    protected MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_main_fr_list_pull, container, false);

        activity = (MainActivity) getActivity();
        // The controller lives on the activity, so it outlasts this fragment; only the first
        // creation builds it.
        if (activity.statusController == null) {
            activity.statusController = new OrderListController(activity);
        }
        activity.statusController.bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // statusList.visible stays true from here until onPause() clears it. Events are processed
        // only after the flag is set.
        AppState.getInstance().statusList.visible = true;
        activity.statusController.processEvents();
    }

    @Override
    public void onPause() {
        // The flag is cleared before the base pause runs, so the list counts as hidden from the
        // start of pausing.
        AppState.getInstance().statusList.visible = false;
        super.onPause();
    }

}
