// Stand-in for the image picker library's screen: a plain list of the image files in the
// device's pictures folder, under the image title in the toolbar colours; a tap on one returns it.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent settings = getIntent();
        if (settings.getBooleanExtra("keepScreenOn", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        final List<File> images = new ArrayList<>();
        // Only the top level of the public pictures folder is listed, while the library queries
        // all images on the device through MediaStore; a tap always returns one image, even in
        // multiple mode.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                    images.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }

        TextView title = new TextView(this);
        title.setText(settings.getStringExtra("imageTitle"));
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        title.setBackgroundColor(parseColor(settings.getStringExtra("toolbarColor"), Color.DKGRAY));
        title.setTextColor(parseColor(settings.getStringExtra("toolbarTextColor"), Color.WHITE));
        ListView list = new ListView(this);
        list.setBackgroundColor(parseColor(settings.getStringExtra("backgroundColor"), Color.BLACK));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTextColor(Color.WHITE);
                return item;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<Image> picked = new ArrayList<>();
            picked.add(new Image(images.get(position).getName(), images.get(position).getPath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, picked));
            finish();
        });

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(title);
        screen.addView(list);
        setContentView(screen);
    }

    private static int parseColor(String color, int fallback) {
        return color == null ? fallback : Color.parseColor(color);
    }
}
