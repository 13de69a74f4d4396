package com.teltenor.com.ui.fragments;

import android.support.v4.app.Fragment;

import com.teltenor.com.ui.adapters.CardAdapter;

public class PaymentsFragment extends Fragment implements CardAdapter.CardInterface {
    @Override
    public void updateCardList() {
    }
}
