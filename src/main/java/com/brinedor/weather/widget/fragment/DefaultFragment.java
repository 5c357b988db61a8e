/*
 * Shows the widget background that is currently saved, or the default images, using the
 * image-picking layout with its add icon and label hidden. onCreateView finds the views and fills
 * them from preferences. onStart wires the buttons. Apply broadcasts the skin action without
 * changing the saved path, and both buttons dismiss the host.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.HomeScreenListener;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

public class DefaultFragment extends Fragment {

    private HomeScreenListener homeCallback = null;
    /**
     * Set only in loadBackground from preferences, and never written back by this fragment.
     */
    private String backgroundPath = null;


    private ImageView previewView;
    private ImageView previewBgView;
    private ImageView addView;
    private Button cancelButton;
    private Button applyButton;
    private ImageView addIcon;
    private TextView addLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*borrow the fragment layout */
        View view = inflater.inflate(R.layout.fragment, container, false);

        previewView= view.findViewById(R.id.preView);
        previewBgView= view.findViewById(R.id.preview_bg);
        addView= view.findViewById(R.id.addView);
        cancelButton= view.findViewById(R.id.cancle);
        applyButton= view.findViewById(R.id.apply);

        addIcon= view.findViewById(R.id.iv_add);
        addLabel= view.findViewById(R.id.tv_add);
        addLabel.setVisibility(View.GONE);
        addIcon.setVisibility(View.GONE);
        // Runs after the views are found because it writes into them. getActivity is available
        // since onAttach has already run.
        loadBackground();
        return view;
    }

    /**
     * A null or empty saved path shows widget_bg and widget_preview. Otherwise the file is decoded
     * and processed once, and the same bitmap fills both addView and previewBgView, with the mode1
     * preview on top.
     */
    private void loadBackground() {
        backgroundPath = PrefsHelper.getString(getActivity().getApplicationContext(), "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (backgroundPath != null && !backgroundPath.equals("")) {
            Bitmap bitmap = BitmapUtils.processBitmap(BitmapUtils.decodeFile(backgroundPath), 2);
            addView.setImageBitmap(bitmap);
            previewBgView.setImageBitmap(bitmap);
            previewView.setImageResource(R.mipmap.mode1);
        } else {
            addView.setImageResource(R.mipmap.widget_bg);
            previewView.setImageResource(R.mipmap.widget_preview);
        }
    }

    /**
     * The listeners are set again on every start, and each call simply replaces the ones set
     * before.
     */
    @Override
    public void onStart() {
        super.onStart();


        cancelButton.setOnClickListener(this::onCancelClick);
        applyButton.setOnClickListener(this::onApplyClick);
    }

    final void onCancelClick(View view) {
        homeCallback.dismiss();
    }

    final void onApplyClick(View view) {
        applySkin();
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeScreenActivity, or this cast throws during attach.
        homeCallback = (HomeScreenActivity) activity;
    }

    /**
     * Only re-broadcasts, so receivers reload whichever background path is already saved. This is
     * the path AddImageFragment stored, or none.
     */
    private void applySkin() {
        getActivity().sendBroadcast(new Intent(WidgetActions.ACTION_CLICK_SKIN));
        homeCallback.dismiss();
    }

}
