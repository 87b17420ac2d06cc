/*
 * Inflates the pull-to-refresh list layout and hands it to the activity's shared history
 * controller, which fills the views. If the activity has no controller yet, the view is returned
 * unbound.
 */
package com.mivario.taxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.history.OrderHistory;

public class HistoryFragment extends Fragment {

    protected OrderHistory listController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_main_fr_list_pull, container, false);

        // The cast requires that the host activity be a MainActivity.
        listController = ((MainActivity) getActivity()).historyController;
        if (rootView != null && listController != null) {
            listController.bindViews(rootView);
        }

        return rootView;
    }

}
