/*
 * Lists only favorite locations, supplying the views and data that the ListLocationsFragment
 * parent works with: the list and ad views are found in the activity by id, and
 * updateLocationsList fills the list.
 */
package com.rennozo.saveandnavigate.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.adapters.LocationArrayAdapter;

public class FavoritesLocationsFragment extends ListLocationsFragment {

    public FavoritesLocationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_location_list, container, false);
        return rootView;
    }

    @Override
    protected ListView getLocationsListView() {
        return (ListView) getActivity().findViewById(R.id.locationsListFavorite);
    }

    @Override
    protected TextView getAdView() {
        return (TextView) getActivity().findViewById(R.id.adSpaceFavorite);
    }


    @Override
    protected void updateLocationsList() {
        // Builds a new adapter from the DAO's favorites on every call and keeps it in the
        // inherited adapter field before attaching it.
        adapter = new LocationArrayAdapter(getActivity(), this.locationInfoDAO.getFavoriteLocations());
        getLocationsListView().setAdapter(adapter);
    }

}
