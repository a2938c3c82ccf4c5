/*
 * Guides a new user through profile setup as a sequence of cards in one activity: name, public
 * photo, three private photos, a mood text, and taste checkboxes, then a final card. The next
 * button's click handler checks the input for the current step, increments the step counter and
 * calls showStep, which saves that step's data through FirebaseHelper and swaps which card is
 * visible. Tapping a photo view sets photoIndex and opens an image picker. onActivityResult
 * uploads the picked file to Firebase Storage under the signed-in user's uid and, on success,
 * stores its download URL and sets the uploaded flag that the next button checks. Checkbox
 * listeners mirror each box into a boolean field, and step 4 validates those fields while step 5
 * saves them. Once the final card shows, finished is true and the next button calls
 * FirebaseHelper.sendRequest instead of advancing.
 */
package red.chat.whatsroulette.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;

import red.chat.whatsroulette.Models.User;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.firebase.AlertDialogs;
import red.chat.whatsroulette.firebase.FirebaseHelper;

public class FirstIntro extends AppCompatActivity {
    /**
     * Index of the step whose input the next button validates. It starts at 0 (name) and rises by
     * one per valid click up to 5, and each new value is passed to showStep.
     */
    private int step;
    private EditText nameInput, descInput;
    private CardView itemNameCard, photoCard, itemDescCard, tastesCard, privateCard, finalCard;
    private SimpleDraweeView profilePhotoView,privatePhotoView1, privatePhotoView2, privatePhotoView3;

    /**
     * Set only in the upload success callback, so a picked photo whose upload failed or is still
     * running does not count. The next button requires the profile flag at step 1 and all three
     * private flags at step 2.
     */
    private boolean profilePhotoUploaded, privatePhoto1Uploaded, privatePhoto2Uploaded, privatePhoto3Uploaded;
    private User user;
    /**
     * Local file URI of the most recently picked image; it is both shown in the tapped view and
     * sent to storage.
     */
    private Uri photoUri;
    private String country;
    /**
     * Set by showStep(5); from then on the next button skips validation and calls
     * FirebaseHelper.sendRequest on every click.
     */
    private boolean finished = false;

    /**
     * Handed to the picker as its initial selection.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Which slot a picked image goes to: 0 for the public profile photo, 1 to 3 for the private
     * photos. Both the storage path and the FirebaseHelper setter are chosen from it.
     */
    private int photoIndex = 0;
    public Button nextButton;

    //Tastes
    private CheckBox boysCheckbox, girlsCheckbox,indifferentCheckbox,sportCheckbox,filmsCheckbox,musicCheckbox,booksCheckbox,
    range1Checkbox,range2Checkbox,range3Checkbox,range4Checkbox,petsCheckbox,gamesCheckbox,beachCheckbox,mountainCheckbox;
    /**
     * Mirror the checkboxes above; each is kept current by that box's listener in onCreate, so the
     * checks read these fields instead of the views.
     */
    private boolean boysChecked, girlsChecked,indifferentChecked,sportChecked,filmsChecked,musicChecked,booksChecked,
    range1Checked,range2Checked,range3Checked,range4Checked,petsChecked,gamesChecked,beachChecked,mountainChecked;

    /**
     * Muestra un paso del intro
     */
    public void showStep(int step) {
        // Each case hides the cards of earlier steps and shows the next one, and cases 1, 4 and 5
        // first save the data collected on the card being left. Example: after a valid name click,
        // step goes from 0 to 1 and case 1 saves the name and swaps to the photo card.
        switch(step) {
            case 1: //Guarda el nombre y pide la foto publica
                // Read here rather than in the click handler; the handler has already rejected an
                // empty name before reaching this case.
                user.Name = nameInput.getText().toString();
                FirebaseHelper.setName(user.Name);
                itemNameCard.setVisibility(View.INVISIBLE);
                photoCard.setVisibility(View.VISIBLE);
                break;
            case 2: //Pide las fotos privadas
                itemNameCard.setVisibility(View.INVISIBLE);
                photoCard.setVisibility(View.INVISIBLE);
                privateCard.setVisibility(View.VISIBLE);
                break;
            case 3: //Pide al usuario su estado de animo
                itemNameCard.setVisibility(View.INVISIBLE);
                photoCard.setVisibility(View.INVISIBLE);
                privateCard.setVisibility(View.INVISIBLE);
                itemDescCard.setVisibility(View.VISIBLE);
                break;
            case 4:
                user.Desc = descInput.getText().toString();
                // Both counters are set only on the local user object; in this case only the
                // description is sent to FirebaseHelper.
                user.puntuacion = 0;
                user.votaciones=0; //Por defecto mientras no haya sido puntuado
                FirebaseHelper.setDesc(user.Desc);
                itemNameCard.setVisibility(View.INVISIBLE);
                photoCard.setVisibility(View.INVISIBLE);
                privateCard.setVisibility(View.INVISIBLE);
                itemDescCard.setVisibility(View.INVISIBLE);
                finalCard.setVisibility(View.INVISIBLE);
                tastesCard.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Writes all fifteen taste and age-range flags, false ones included, so every
                // stored value matches the boxes at the moment the user leaves the tastes card.
                FirebaseHelper.setMen(boysChecked);
                FirebaseHelper.setWoman(girlsChecked);
                FirebaseHelper.setIndifferent(indifferentChecked);
                FirebaseHelper.setMusic(musicChecked);
                FirebaseHelper.setSport(sportChecked);
                FirebaseHelper.setFilms(filmsChecked);
                FirebaseHelper.setBooks(booksChecked);
                FirebaseHelper.setPets(petsChecked);
                FirebaseHelper.setGames(gamesChecked);
                FirebaseHelper.setBeach(beachChecked);
                FirebaseHelper.setMountain(mountainChecked);
                FirebaseHelper.setRange18(range1Checked);
                FirebaseHelper.setRange25(range2Checked);
                FirebaseHelper.setRange35(range3Checked);
                FirebaseHelper.setRange45(range4Checked);
                // From here the button shows the finish string and its next click sends the
                // request; step stays at 5.
                finished = true;
                nextButton.setText(R.string.finish);
                itemNameCard.setVisibility(View.INVISIBLE);
                photoCard.setVisibility(View.INVISIBLE);
                privateCard.setVisibility(View.INVISIBLE);
                itemDescCard.setVisibility(View.INVISIBLE);
                tastesCard.setVisibility(View.INVISIBLE);
                finalCard.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Abre el selector de imagenes
     */
    void openImagePicker()
    {
        // Multiple mode is on but setMaxSize(1) allows one pick, which is why onActivityResult
        // reads only the first image. The result comes back through onActivityResult.
        ImagePicker.with(this).setToolbarColor("#48C658").setStatusBarColor("#48C658").setToolbarTextColor("#FFFFFF").setToolbarIconColor("#FFFFFF").setProgressBarColor("#4CAF50").setBackgroundColor("#212121")
                .setCameraOnly(false).setMultipleMode(true).setFolderMode(true).setShowCamera(true)
                .setFolderTitle(getString(R.string.albums))
                .setImageTitle(getString(R.string.galleriestitle))
                .setDoneTitle(getString(R.string.donetitle))
                .setLimitMessage(getString(R.string.reachedlimit))
                .setMaxSize(1)
                .setSavePath("WhatsRoulette Photos")
                .setSelectedImages(selectedImages)
                .setKeepScreenOn(true)
                .start();
    }


    /**
     * Sube la foto elegida en el selector de imagenes
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with request code 100 that the user confirmed and that carry data are
        // handled; a cancelled picker leaves the current photo and flags unchanged.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            // The picker returns a file path; it is wrapped as a file Uri because both the drawee
            // view and putFile take a Uri.
            photoUri = Uri.fromFile(new File(images.get(0).getPath()));

            // refPhoto stays null unless a user is signed in and photoIndex is 0 to 3, and the
            // upload below is skipped in that case.
            StorageReference photoStorage, refPhoto = null;
            photoStorage = FirebaseStorage.getInstance().getReference();
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            if(currentUser != null) {
                switch (photoIndex) {
                    case 0:
                        // Objects live under a folder named by the user's uid with one fixed name
                        // per slot, so picking again for the same slot replaces the earlier file.
                        refPhoto = photoStorage.child(currentUser.getUid() + "/profilePhoto");
                        // The view shows the local file as soon as it is picked, before the upload
                        // result is known.
                        profilePhotoView.setImageURI(photoUri);
                        break;
                    case 1:
                        refPhoto = photoStorage.child(currentUser.getUid() + "/privatephoto1");
                        privatePhotoView1.setImageURI(photoUri);
                        break;
                    case 2:
                        refPhoto = photoStorage.child(currentUser.getUid() + "/privatephoto2");
                        privatePhotoView2.setImageURI(photoUri);
                        break;
                    case 3:
                        refPhoto = photoStorage.child(currentUser.getUid() + "/privatephoto3");
                        privatePhotoView3.setImageURI(photoUri);
                        break;
                }
            }

            if(photoUri != null) {
                if(currentUser != null) {
                    if(refPhoto != null) {
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(getString(R.string.uploading));
                        progressDialog.show();
                        // Non-cancelable, so the user cannot dismiss it and tap another photo
                        // slot, which would change photoIndex before the success callback reads
                        // it.
                        progressDialog.setCancelable(false);

                        refPhoto.putFile(photoUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // Task listeners added without an executor run on the main thread,
                                // so touching the dialog, flags and toast here is allowed.
                                progressDialog.dismiss();
                                //Actualiza la base de datos con la url de la foto subida
                                if(photoIndex == 0)
                                {
                                    // The slot is read from photoIndex when the upload completes;
                                    // the flag set here is what lets the next button pass the
                                    // photo steps.
                                    profilePhotoUploaded = true;
                                    // Stores the download URL of the uploaded object, not the
                                    // local path, through FirebaseHelper.
                                    FirebaseHelper.setUrlProfilePhoto(taskSnapshot.getDownloadUrl().toString());
                                }
                                else if(photoIndex == 1) {
                                    privatePhoto1Uploaded = true;
                                    FirebaseHelper.setUrlPrivatePhoto1(taskSnapshot.getDownloadUrl().toString());
                                }
                                else if(photoIndex == 2) {
                                    privatePhoto2Uploaded = true;
                                    FirebaseHelper.setUrlPrivatePhoto2(taskSnapshot.getDownloadUrl().toString());
                                }
                                else if(photoIndex == 3) {
                                    privatePhoto3Uploaded = true;
                                    FirebaseHelper.setUrlPrivatePhoto3(taskSnapshot.getDownloadUrl().toString());
                                }
                                Toast.makeText(FirstIntro.this, R.string.uploaded, Toast.LENGTH_SHORT).show();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                progressDialog.dismiss();
                                // The exception message is appended to the failed string; no flag
                                // changes, so the user must pick again to retry.
                                Toast.makeText(FirstIntro.this, getString(R.string.failed)+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Percentage of bytes sent, e.g. 512 of 2048 bytes gives 100.0 *
                                // 512 / 2048 = 25.0, shown as 25%. Multiplying by 100.0 first
                                // makes the division floating point, and the int cast drops the
                                // fraction.
                                double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                                progressDialog.setMessage(getString(R.string.cargando)+(int)progress+"%");
                            }
                        });
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling; it does not return to the previous card, and data already written
        // through FirebaseHelper stays written.
        super.onBackPressed();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstintro);
        // Keeps the keyboard hidden on entry even though the first card holds a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Local copy of the profile; only name, description and the two counters are set on it
        // here.
        user = new User();
        if(getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
        }

        //Checkboxes de gustos
        boysCheckbox = (CheckBox)findViewById(R.id.boys);
        girlsCheckbox = (CheckBox)findViewById(R.id.girls);
        // The indifferent box is bound to the girls2 id from the layout.
        indifferentCheckbox = (CheckBox)findViewById(R.id.girls2);
        sportCheckbox= (CheckBox)findViewById(R.id.sport);
        filmsCheckbox= (CheckBox)findViewById(R.id.films);
        musicCheckbox= (CheckBox)findViewById(R.id.music);
        booksCheckbox= (CheckBox)findViewById(R.id.books);
        range1Checkbox= (CheckBox)findViewById(R.id.range1);
        range2Checkbox= (CheckBox)findViewById(R.id.range2);
        range3Checkbox= (CheckBox)findViewById(R.id.range3);
        range4Checkbox= (CheckBox)findViewById(R.id.range4);
        petsCheckbox= (CheckBox)findViewById(R.id.pets);
        gamesCheckbox= (CheckBox)findViewById(R.id.games);
        beachCheckbox= (CheckBox)findViewById(R.id.beach);
        mountainCheckbox= (CheckBox)findViewById(R.id.mountain);

        //Boys
        boysCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener only copies the box's new state into its field; the fields are
                // read by the step 4 check and by showStep(5).
                boysChecked = isChecked;
            }
        });
        //Girls
        girlsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                girlsChecked = isChecked;
            }
        });
        //Indifferent
        indifferentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                indifferentChecked = isChecked;
            }
        });
        //Sport
        sportCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sportChecked = isChecked;
            }
        });
        //Films
        filmsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filmsChecked = isChecked;
            }
        });
        //Music
        musicCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                musicChecked = isChecked;
            }
        });
        //Books
        booksCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                booksChecked = isChecked;
            }
        });
        //Pets
        petsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                petsChecked = isChecked;
            }
        });
        //Games
        gamesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gamesChecked = isChecked;
            }
        });
        //Beach
        beachCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                beachChecked = isChecked;
            }
        });
        //Mountain
        mountainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mountainChecked = isChecked;
            }
        });
        //range1
        range1Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                range1Checked = isChecked;
            }
        });
        //range2
        range2Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                range2Checked = isChecked;
            }
        });
        //range3
        range3Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                range3Checked = isChecked;
            }
        });
        //range4
        range4Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                range4Checked = isChecked;
            }
        });


        // Country code of the current configuration's locale, kept in the country field.
        country = getResources().getConfiguration().locale.getCountry();

        itemNameCard = (CardView)findViewById(R.id.itemname);
        photoCard = (CardView)findViewById(R.id.photoitem);
        privateCard = (CardView)findViewById(R.id.privateitem);
        finalCard = (CardView)findViewById(R.id.finalcard);
        itemDescCard = (CardView)findViewById(R.id.itemdesc);

        profilePhotoView = (SimpleDraweeView)findViewById(R.id.phototestpro);

        nameInput = (EditText)findViewById(R.id.nameuser);
        descInput = (EditText)findViewById(R.id.descuseredit);

        nextButton = (Button)findViewById(R.id.savenamebtn);
        tastesCard = (CardView)findViewById(R.id.tastes);

        privatePhotoView1 = (SimpleDraweeView)findViewById(R.id.private1);
        privatePhotoView2 = (SimpleDraweeView)findViewById(R.id.private2);
        privatePhotoView3 = (SimpleDraweeView)findViewById(R.id.private3);


        // Unlike the private views, this listener does not set photoIndex; the slot used is its
        // current value, which is 0 until a private view is tapped.
        profilePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();

            }
        });

        // Each private view records its slot before opening the picker, so onActivityResult can
        // choose the storage path and setter.
        privatePhotoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 1;
                openImagePicker();
            }
        });

        privatePhotoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 2;
                openImagePicker();

            }
        });

        privatePhotoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 3;
                openImagePicker();
            }
        });

        // Each branch validates the current step and only then increments step and calls showStep
        // with the new value; a failed check shows an error dialog and leaves step unchanged.
        nextButton.setOnClickListener(new View.OnClickListener() { //Avanza al siguiente paso
            @Override
            public void onClick(View v) {
                // After showStep(5) no validation runs; every click calls sendRequest with true.
                if(finished) {
                    FirebaseHelper.sendRequest(FirstIntro.this, true);
                } else {
                    if(step == 0) { // Nombre
                        // Only an exactly empty string is rejected; a name made of spaces passes.
                        if (nameInput.getText().toString().equals("")) {
                            AlertDialogs.showDialog(FirstIntro.this, "Error", getString(R.string.checkprofilename));
                        } else {
                            step++;
                            showStep(step);
                        }
                    } else if(step == 1) { // Foto
                        // Checks the upload flag rather than photoUri, so the step passes only
                        // after a successful upload.
                        if(!profilePhotoUploaded) {
                            AlertDialogs.showDialog(FirstIntro.this, "Error", getString(R.string.checkprofilephoto));
                        } else {
                            step++;
                            showStep(step);
                        }
                    } else if(step == 2) { // Fotos privadas
                        // All three private uploads must have succeeded; any missing one keeps the
                        // user on this card.
                        if (privatePhoto1Uploaded && privatePhoto2Uploaded  && privatePhoto3Uploaded) {
                            step++;
                            showStep(step);
                        } else {
                            AlertDialogs.showDialog(FirstIntro.this, "Error", getString(R.string.checkprivatephotos));
                        }
                    } else if(step == 3) {
                        // Same rule as the name: only an exactly empty description is rejected.
                        if (descInput.getText().toString().equals("")) {
                            AlertDialogs.showDialog(FirstIntro.this, "Error", getString(R.string.checstateprofile));
                        } else {
                            step++;
                            showStep(step);
                        }
                    } else if(step == 4) {
                        // Passes when at least one of the fifteen boxes is checked, whether
                        // gender, age range or interest; e.g. only beach checked is enough.
                        if (!(boysChecked || girlsChecked || indifferentChecked || range1Checked || range2Checked || range3Checked || range4Checked
                                || musicChecked || sportChecked || filmsChecked || booksChecked || gamesChecked || beachChecked || mountainChecked || petsChecked)) {
                            AlertDialogs.showDialog(FirstIntro.this, "Error", getString(R.string.tastesdialogprofile));
                        } else {
                            step++;
                            showStep(step);
                        }
                    }
                }
            }
        });



    }
}
