package com.teltenor.com.ui.activities;

import android.support.v7.app.AppCompatActivity;

public class CastNCrewDetails extends AppCompatActivity {
}
