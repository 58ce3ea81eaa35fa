/*
 * Activity with no lasting screen of its own. It opens the system image picker at once, hands the
 * chosen file's path and a circular preview to one of three other screens through their static
 * fields, then closes. The target screen is chosen by the int extra choosePictureSource, which
 * defaults to the user screen. onActivityResult closes the activity after an image is returned,
 * and onResume closes it on its second resume, which covers a cancelled pick.
 */
package com.obdeza.beautyzayn.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.Account.UserFragment;
import com.obdeza.beautyzayn.ExpertSalon.ExpertSalonFicheActivity;
import com.obdeza.beautyzayn.ExpertSalon.ExpertSalonNewActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.CircleTransform;
import com.obdeza.beautyzayn.Tools.RealPathUtil;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

public class ChoosePictureActivity extends AppCompatActivity
{
    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Both fields hold this activity; they are used for finish() and as the Context for resolving
     * the path.
     */
    private Activity mActivity = this;
    private Context mContext = this;
    /**
     * False until the first onResume; onResume uses it to close the activity when the picker
     * returns.
     */
    private boolean closeActivity = false;
    /**
     * Stays USER when the intent carries no choosePictureSource extra.
     */
    private int choosePictureSource = Toolbox.ChoosePictureSource.USER.getValue();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get Intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("choosePictureSource"))
            {
                choosePictureSource = bundle.getInt("choosePictureSource");
            }
        }


        // Launches the picker straight from onCreate, so this activity's own layout is seen only
        // around the picker.
        showFileChooser();
    }

    private void showFileChooser()
    {
        Intent intent = new Intent();
        // Accepts any image MIME type, and createChooser lets the user pick which app returns it.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), Toolbox.PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, passes none of these checks and leaves the
        // activity open; the next onResume then finishes it.
        if (requestCode == Toolbox.PICK_IMAGE_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    if (data.getData() != null)
                    {
                        //getting the image Uri
                        Uri imageUri = data.getData();
                        try
                        {
                            // enregistre le chemin d'acces à l'image sur le telephone ou tablette
                            String filePath = RealPathUtil.getRealPath(mContext, imageUri);
                            if (!Toolbox.IsNullOrEmpty(filePath))
                            {
                                // Choix de l'image source d'entrée pour utilisation du chemin
                                if (choosePictureSource == Toolbox.ChoosePictureSource.USER.getValue())
                                {
                                    UserFragment.pathProfileImage = filePath;

                                    // Update fenetre
                                    Picasso.get().load(imageUri).transform(new CircleTransform()).into(UserFragment.img_user);
                                }
                                else if (choosePictureSource == Toolbox.ChoosePictureSource.EXPERT_NEW.getValue())
                                {
                                    ExpertSalonNewActivity.pathProfileImage = filePath;

                                    // Update fenetre
                                    Picasso.get().load(imageUri).transform(new CircleTransform()).into(ExpertSalonNewActivity.img_expertsalon_new);
                                }
                                else if (choosePictureSource == Toolbox.ChoosePictureSource.EXPERT_FICHE.getValue())
                                {
                                    ExpertSalonFicheActivity.pathProfileImage = filePath;

                                    // Update fenetre
                                    Picasso.get().load(imageUri).transform(new CircleTransform()).into(ExpertSalonFicheActivity.img_expertsalon_fiche);
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            // The failure is printed and sent to Crashlytics; finish still runs
                            // because it sits after the catch.
                            ex.printStackTrace();
                            Crashlytics.recordException(ex);
                        }

                        //finish la fenetre
                        mActivity.finish();
                    }
                }
            }

        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // HACK de fermeture auto dans la génération de la fenetre pour choisir le chemin d'accès
        if (closeActivity == true)
        {
            mActivity.finish();
        }
        else
        {
            closeActivity = true;
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The action-bar up arrow acts like the back button and returns true to mark the event
        // handled.
        onBackPressed();
        return true;
    }
}
