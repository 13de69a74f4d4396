package com.teltenor.com.ui.activities;

import android.support.v7.app.AppCompatActivity;

import com.teltenor.com.models.Subscription;
import com.teltenor.com.ui.adapters.MyPlansAdapter;

public class PlansActivity extends AppCompatActivity implements MyPlansAdapter.OnSubscriptionInterface {
    @Override
    public void showDialog(Subscription subscription, String couponcode) {
    }

    @Override
    public void showConfirmationDialog(Subscription subscription) {
    }
}
