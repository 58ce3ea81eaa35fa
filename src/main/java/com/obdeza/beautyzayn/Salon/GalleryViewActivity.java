/*
 * Lists the image strings from the "images" extra, loading each with Picasso from a URL or from a
 * file. The adapter is built on the images list itself, so a subclass that edits images only needs
 * to notify it. isEditable and removeImage are hooks: here they keep the gallery read-only and
 * ignore removals, and GalleryEditActivity overrides both.
 */
package com.obdeza.beautyzayn.Salon;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a salon's pictures, given as the extra "images": server URLs or local file paths.
 */
public class GalleryViewActivity extends BaseActivity {

    protected ArrayList<String> images;
    protected ArrayAdapter<String> imagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        images = getIntent().getStringArrayListExtra("images");
        // A missing extra gives an empty, modifiable list rather than null.
        if (images == null)
            images = new ArrayList<>();

        imagesAdapter = new ArrayAdapter<String>(this, R.layout.lyt_gallery_item, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so the remove button's visibility and click listener
                // are set again on every call to match the current image.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.lyt_gallery_item, parent, false);
                String image = getItem(position);
                ImageView img = row.findViewById(R.id.img_gallery_item);
                Picasso.get().load(image.startsWith("http") ? Uri.parse(image) : Uri.fromFile(new File(image))).into(img);
                View remove = row.findViewById(R.id.btn_gallery_remove);
                remove.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
                remove.setOnClickListener(v -> removeImage(image));
                return row;
            }
        };
        ((ListView) findViewById(R.id.lv_gallery)).setAdapter(imagesAdapter);
    }

    protected boolean isEditable() {
        return false;
    }

    protected void removeImage(String image) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }
}
