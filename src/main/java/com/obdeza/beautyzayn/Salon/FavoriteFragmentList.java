/*
 * Lists the favourite salons stored in the app preferences through FavoriteListAdapter, and opens
 * AdFicheActivity for the tapped salon.
 */
package com.obdeza.beautyzayn.Salon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.obdeza.beautyzayn.Ad.AdFicheActivity;
import com.obdeza.beautyzayn.Adapter.FavoriteListAdapter;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

/**
 * The customer's favourite salons, as kept in the preferences; a tap opens the salon's page.
 */
public class FavoriteFragmentList extends ListFragment {

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public FavoriteFragmentList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.title_favorites));
        return inflater.inflate(R.layout.fragment_favorite_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, so a salon added or removed on its page shows on return.
        setListAdapter(new FavoriteListAdapter(getContext(), R.layout.fragment_favorite_list_item, AppPref.getPrefFavoritesSalon(getContext())));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items are SalonDto objects, so the row position gives back the salon that
        // was shown. Its id and distance go to the salon page along with two fixed flags.
        SalonDto salon = (SalonDto) getListAdapter().getItem(position);
        Intent intent = new Intent(getContext(), AdFicheActivity.class);
        intent.putExtra("idSalon", salon.idSalon);
        intent.putExtra("distance", salon.distance);
        intent.putExtra("isFromSearch", 1);
        intent.putExtra("isVisibleMyVote", 0);
        startActivity(intent);
    }
}
