package com.selrelor.app.life.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * The launcher: notes the start time that the interstitial checks count from, then opens the menu.
 */
public class SplashScreen extends AppCompatActivity {
    public static Date AD_SHOW_TIME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AD_SHOW_TIME = Calendar.getInstance().getTime();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
