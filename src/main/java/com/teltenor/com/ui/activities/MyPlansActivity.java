package com.teltenor.com.ui.activities;

import android.support.v7.widget.RecyclerView;

import com.teltenor.com.ui.adapters.SubscriptionAdapter;

/**
 * The user's own plans (PlansActivity with "type" 2) in SubscriptionAdapter, which cancels and
 * re-enables auto-renewal itself and hands pay to the callbacks written in PlansActivity.
 */
public class MyPlansActivity extends PlansActivity implements SubscriptionAdapter.OnSubscriptionInterface {

    @Override
    protected RecyclerView.Adapter createAdapter() {
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(this, subscriptions);
        subscriptionAdapter.setOnSubscriptionListener(this);
        return subscriptionAdapter;
    }
}
