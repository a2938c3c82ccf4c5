// Stand-in for the image picker library's builder: it gathers the settings into an intent and
// start() opens ImagePickerActivity for request code 100.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_SELECTED_IMAGES = "ImagePickerImages";
    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) {
        intent.putExtra("toolbarColor", color);
        return this;
    }

    /**
     * The stub screen reads only keepScreenOn, imageTitle, toolbarColor, toolbarTextColor and
     * backgroundColor, while the library's picker also applies these other settings, such as
     * status bar colour, multiple mode, folder mode, camera and max size.
     */
    public ImagePicker setStatusBarColor(String color) {
        intent.putExtra("statusBarColor", color);
        return this;
    }

    public ImagePicker setToolbarTextColor(String color) {
        intent.putExtra("toolbarTextColor", color);
        return this;
    }

    public ImagePicker setToolbarIconColor(String color) {
        intent.putExtra("toolbarIconColor", color);
        return this;
    }

    public ImagePicker setProgressBarColor(String color) {
        intent.putExtra("progressBarColor", color);
        return this;
    }

    public ImagePicker setBackgroundColor(String color) {
        intent.putExtra("backgroundColor", color);
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        intent.putExtra("cameraOnly", cameraOnly);
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        intent.putExtra("multipleMode", multipleMode);
        return this;
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        intent.putExtra("folderMode", folderMode);
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        intent.putExtra("showCamera", showCamera);
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        intent.putExtra("folderTitle", title);
        return this;
    }

    public ImagePicker setImageTitle(String title) {
        intent.putExtra("imageTitle", title);
        return this;
    }

    public ImagePicker setDoneTitle(String title) {
        intent.putExtra("doneTitle", title);
        return this;
    }

    public ImagePicker setLimitMessage(String message) {
        intent.putExtra("limitMessage", message);
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra("maxSize", maxSize);
        return this;
    }

    public ImagePicker setSavePath(String path) {
        intent.putExtra("savePath", path);
        return this;
    }

    public ImagePicker setSelectedImages(ArrayList<Image> images) {
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, images);
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra("keepScreenOn", keepScreenOn);
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
