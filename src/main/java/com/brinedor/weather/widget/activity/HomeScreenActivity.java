/*
 * Hosts two background pages in one container: each dot click builds a new fragment and replaces
 * the current one, and showPage also swaps the dot images so the chosen dot shows as selected.
 * dismiss, the HomeScreenListener callback, finishes the activity.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.fragment.AddImageFragment;
import com.brinedor.weather.widget.fragment.DefaultFragment;
import com.brinedor.weather.widget.util.HomeScreenListener;

/**
 * Changes the widget's background: the first page keeps the saved one, the second takes a new
 * picture; the two dots switch between them.
 */
public class HomeScreenActivity extends Activity implements HomeScreenListener {

    private ImageView firstDot;
    private ImageView secondDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin);
        firstDot = findViewById(R.id.iv_check1);
        secondDot = findViewById(R.id.iv_check2);
        firstDot.setOnClickListener(view -> showPage(new DefaultFragment(), view));
        secondDot.setOnClickListener(view -> showPage(new AddImageFragment(), view));
        // A fresh start shows the first page; after recreation the FragmentManager restores the
        // page that was shown, and this check keeps it from being reset.
        if (savedInstanceState == null) {
            showPage(new DefaultFragment(), firstDot);
        }
    }

    private void showPage(Fragment page, View dot) {
        getFragmentManager().beginTransaction().replace(R.id.viewpager, page).commit();
        // dot1 marks the dot just clicked, and dot2 marks the other.
        firstDot.setImageResource(dot == firstDot ? R.mipmap.dot1 : R.mipmap.dot2);
        secondDot.setImageResource(dot == secondDot ? R.mipmap.dot1 : R.mipmap.dot2);
    }

    @Override
    public void dismiss() {
        finish();
    }
}
