package com.teltenor.com.ui.activities;

import com.teltenor.com.ui.adapters.SubscriptionAdapter;

public class MyPlansActivity extends PlansActivity implements SubscriptionAdapter.OnSubscriptionInterface {
}
