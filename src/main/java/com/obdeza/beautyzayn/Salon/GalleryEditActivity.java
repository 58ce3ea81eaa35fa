/*
 * Turns the read-only gallery into an editor by enabling the remove buttons and showing an add
 * button. Picks go through the system content chooser and RealPathUtil. Each addition or removal
 * updates the shared list and refreshes the adapter. It then pushes the whole list to the static
 * setter of SalonFicheActivity or SalonNewActivity, chosen once from "from_view".
 */
package com.obdeza.beautyzayn.Salon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.RealPathUtil;
import com.obdeza.beautyzayn.Tools.Toolbox;

/**
 * The owner's salon pictures: adds them, up to Toolbox.MAX_SALON_IMAGES_COUNT, and removes them.
 * Each change goes back at once to the salon screen named by the extra "from_view"; a removed
 * server picture is queued for deletion when the salon is saved.
 */
public class GalleryEditActivity extends GalleryViewActivity {

    private int fromView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, changes go to SalonNewActivity.
        fromView = getIntent().getIntExtra("from_view", Toolbox.GalleryFrom.SALON_NEW.getValue());

        View btnAdd = findViewById(R.id.btn_gallery_add);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(v -> {
            Toolbox.preventTwoClick(v);
            // At or above the cap the chooser is not opened, and the user gets an error naming the
            // cap.
            if (images.size() >= Toolbox.MAX_SALON_IMAGES_COUNT) {
                Toolbox.SnackbarError(this, v, Toolbox.StringFormat(getString(R.string.max_images_salon), "" + Toolbox.MAX_SALON_IMAGES_COUNT));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), Toolbox.PICK_IMAGE_REQUEST);
        });
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected void removeImage(String image) {
        // Only server images, whose strings start with "http", are queued. A local path was never
        // uploaded, so it is just dropped from the list.
        if (image.startsWith("http"))
            SalonFicheActivity.imagesSalonToDelete.add(image);
        images.remove(image);
        imagesChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a missing Uri are ignored. If the path cannot
        // be resolved, the error is recorded and the list stays as it was.
        if (requestCode == Toolbox.PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                images.add(RealPathUtil.getRealPath(this, data.getData()));
                imagesChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
        }
    }

    private void imagesChanged() {
        // images is the adapter's own backing list, so notifying is enough for the screen to show
        // the change.
        imagesAdapter.notifyDataSetChanged();
        if (fromView == Toolbox.GalleryFrom.SALON_EDIT.getValue())
            SalonFicheActivity.setImagesSalon(images);
        else
            SalonNewActivity.setImagesSalon(images);
    }
}
