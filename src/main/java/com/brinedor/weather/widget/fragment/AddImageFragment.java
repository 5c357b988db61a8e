/*
 * Lets the user choose a gallery image, crops it to a 2:1 frame, previews it, and saves it as the
 * widget background. A click on addView launches the picker with request code 111. The picked URI
 * goes to cropImage, which requests code 20 and writes its output to tempFile. onActivityResult
 * case 20 then decodes that file, shows it and records its path. Apply stores the path in
 * preferences and broadcasts the skin action. homeCallback, set in onAttach, is dismissed on
 * cancel and after a successful apply.
 */
package com.brinedor.weather.widget.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.HomeScreenListener;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.activity.HomeScreenActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AddImageFragment extends Fragment {

    /**
     * One file serves as both the crop output and the source of the decode, so both steps must use
     * this same instance.
     */
    private File tempFile;
    /**
     * Stays null until a crop is decoded successfully, and while it is null the Apply button does
     * nothing.
     */
    private String backgroundPath = null;
    private HomeScreenListener homeCallback = null;

    private ImageView previewView;
    private ImageView addView;
    private Button cancelButton;
    private ImageView addIcon;
    private TextView addLabel;
    private Button applyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container, false);

        previewView= view.findViewById(R.id.preView);
        addView= view.findViewById(R.id.addView);
        cancelButton= view.findViewById(R.id.cancle);
        addIcon= view.findViewById(R.id.iv_add);
        addLabel= view.findViewById(R.id.tv_add);
        applyButton= view.findViewById(R.id.apply);

        previewView.setImageResource(R.mipmap.mode1);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any listener is set, so tempFile exists before any pick or crop can be
        // started.
        tempFile = new File(Environment
                .getExternalStorageDirectory(), "temp.jpg");

        addView.setOnClickListener(this::onPickClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        applyButton.setOnClickListener(this::onApplyClick);

    }

    final void onPickClick(View view) {
        launchImagePicker();
    }

    final void onCancelClick(View view) {
        // Cancel dismisses without saving anything, so a cropped preview that was never applied is
        // dropped.
        homeCallback.dismiss();
        EventTracker.logEvent("取消更换背景");
    }

    private void onApplyClick(View view) {
        applyBackground();
        EventTracker.logEvent("确认更换背景");
    }


    private void launchImagePicker() {
        EventTracker.logEvent("点击更换背景");
        // The result comes back to onActivityResult with request code 111 and the chosen image's
        // URI.
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 111);

    }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop is ignored.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }
        Log.e("TAG",requestCode +"    "+data.getData());
        // The crop writes to tempFile and may return no URI, so only the pick needs one.
        if (requestCode == 111 && data.getData() == null) {
            return;
        }
        // Code 111 is the gallery pick and code 20 is the crop. Any other code falls through and
        // does nothing.
        switch (requestCode) {
            case 20: {
                try {
                    // Decodes the cropped image from tempFile, where the crop activity wrote it.
                    InputStream in = getActivity().getContentResolver().openInputStream(Uri.fromFile(tempFile));
                    // decodeStream returns null for data it cannot decode, and in that case the
                    // preview and backgroundPath keep their earlier values.
                    Bitmap photo = BitmapFactory.decodeStream(in);
                    in.close();
                    if (photo!= null) {
                        photo = BitmapUtils.processBitmap(photo, 2);
                        addView.setImageBitmap(photo);
                        // Uri.fromFile gives a file-scheme URI, so getPathFromUri returns
                        // tempFile's own path. A later crop overwrites the same file behind that
                        // saved path.
                        backgroundPath = getPathFromUri(App.getContext(), Uri.fromFile(tempFile));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 111:
                cropImage(data.getData()); //裁剪图片
                break;
        }

    }

    /**
     * Asks a crop activity to frame the image at a 2:1 aspect ratio with a 440x230 output, then
     * waits for request code 20.
     */
    private void cropImage(Uri uri){
        //裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// crop=true 是设置在开启的intent中设置显示的view可以剪裁
        //宽高比
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 440);
        intent.putExtra("outputY", 230);
        intent.putExtra("scale", true);

        intent.putExtra("return-data", false);  //设置为不返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // The crop is written to tempFile instead of being returned in the result intent, which is
        // why case 20 reads the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

        startActivityForResult(intent, 20);
    }

    /**
     * Gives the URI's path directly for a null or file scheme. For a content URI it reads the DATA
     * column of the first row. It returns null for a null URI, any other scheme, a missing cursor,
     * no rows or a missing column. The cursor is closed whenever one was returned.
     */
    private String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * The host must be a HomeScreenActivity, or this cast throws during attach.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeCallback = (HomeScreenActivity) activity;
    }

    /**
     * The path is written to preferences before the broadcast goes out. Receivers of
     * ACTION_CLICK_SKIN can then read it under KEY_LASTEST_WIDGET_BACKGROUND.
     */
    private void applyBackground() {
        if (backgroundPath != null) {
            PrefsHelper.putString(getActivity().getApplicationContext(),
                    "KEY_LASTEST_WIDGET_BACKGROUND", backgroundPath);
            getActivity().sendBroadcast(new Intent(WidgetActions.ACTION_CLICK_SKIN));
            homeCallback.dismiss();
        }
    }
}
