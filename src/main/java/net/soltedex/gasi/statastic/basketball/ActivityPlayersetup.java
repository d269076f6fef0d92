/*
 * Edits one player, chosen by the id in the intent extra: onResume opens the three data sources,
 * loads the player and its team and fills the views, and onPause writes the views back through
 * updateData before closing the sources. Changing the photo takes several steps: the pick result
 * goes to handleSelectedImage, which starts a UCrop crop into a new empty file. The crop result is
 * saved to a file whose path is held in a static field. The following onResume applies that path,
 * drops the old stored image, stores the bitmap in the image table and starts a Firebase Storage
 * upload whose download URL is set on the player. Database calls are only valid between onResume
 * and onPause, because the sources are closed outside that window.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.UUID;

import net.soltedex.gasi.statastic.basketball.db.Image;
import net.soltedex.gasi.statastic.basketball.db.ImageDataSource;
import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;

import com.yalantis.ucrop.UCrop;

public class ActivityPlayersetup extends StatasticBaseActivity {
    private static final String TAG = ActivityPlayersetup.class.getCanonicalName();

    /**
     * Carries the saved crop's path from onActivityResult to the onResume that runs right after
     * it; onResume applies it and sets it back to null.
     */
    private static String freshlySelectedPlayerImageLocalUri;

    private PlayerDataSource playerDS = null;
    private TeamDataSource teamDS = null;
    private ImageDataSource imageDS = null;

    private EditText et_playername;
    private EditText et_jerseynr;
    private TextView tv_jerseynumber;

    private ImageView iv_jerseyMain;
    private ImageView iv_jerseyOverlay;

    private SwitchCompat sw_isPlayerActive;
    private SwitchCompat sw_isPlayerAvailableToday;
    private SwitchCompat sw_isCaptain;

    private ImageView iv_playerImage;
    private FrameLayout rl_iconPlayer;
    private ImageView iv_removePlayerimage;

    private Player player = null;
    private Team team = null;
    /**
     * Captain id as loaded in onResume; updateData compares against it, not against the team's
     * current value, when the captain switch is off.
     */
    private long initialCaptainPlayerId = MySQLiteHelper.UNDEF_CAPTAIN_ID;

    /**
     * Request code that lets onActivityResult tell the gallery pick apart from the UCrop result.
     */
    private static final int PICK_PLAYER_IMAGE = 8276;

    /**
     * Together with the width, this gives UCrop a 1:1 aspect ratio and a 128 px result limit, and
     * both appear in the temporary file name.
     */
    private static final int PLAYER_IMAGE_MAX_HEIGHT = 128;
    private static final int PLAYER_IMAGE_MAX_WIDTH = 128;

    FirebaseStorage storage;
    StorageReference storageReference ;

    /**
     * Intent extra key for the player id; onResume reads it with -1000 as the default when it is
     * absent.
     */
    public static String EXTRADATA_PLAYERID = "player_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playersetup);

        playerDS = new PlayerDataSource(this);
        teamDS = new TeamDataSource(this);
        imageDS = new ImageDataSource(this);

        et_playername = findViewById(R.id.et_playername);
        et_jerseynr = findViewById(R.id.et_jerseynr);
        sw_isPlayerActive = findViewById(R.id.sw_isPlayerActive);
        sw_isPlayerAvailableToday = findViewById(R.id.sw_isPlayerAvailableToday);
        sw_isCaptain = findViewById(R.id.sw_isCaptain);

        // an active player is also available today
        sw_isPlayerActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !sw_isPlayerAvailableToday.isChecked()) {
                // Setting available to true calls the other listener with isChecked true, which
                // does nothing, so the two listeners cannot call each other back and forth.
                sw_isPlayerAvailableToday.setChecked(true);
            }
        });

        // player is inactive, if he is not available today
        sw_isPlayerAvailableToday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && sw_isPlayerActive.isChecked()) {
                // Likewise, unchecking active calls the first listener with false, which does
                // nothing.
                sw_isPlayerActive.setChecked(false);
            }
        });

        iv_playerImage = findViewById(R.id.iv_playerImage);
        rl_iconPlayer = findViewById(R.id.rl_iconPlayer);
        iv_jerseyMain = findViewById(R.id.iv_jerseyMain);
        iv_jerseyOverlay = findViewById(R.id.iv_jerseyOverlay);
        tv_jerseynumber = findViewById(R.id.tv_jerseynumber);
        et_jerseynr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // team is still null until the first onResume, so text changes before then draw
                // the number in black. updateUI's setText also triggers this watcher.
                String primaryColor = (team != null) ? team.getPrimaryColor() : "black";
                Helper.setImageJerseyNr(ctx, et_jerseynr.getText().toString(), primaryColor, tv_jerseynumber);
            }
        });

        iv_removePlayerimage = findViewById(R.id.iv_removePlayerimage);

        //get FirebaseStorage reference
        storage = FirebaseStorage.getInstance();
        // Root of the default bucket; uploadImage creates child paths under it.
        storageReference  = storage.getReference();

     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playersetup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            // finish() triggers onPause, so the edits made so far are still saved.
            return false;
        }

        else if(id == R.id.menuitem_deletePlayer){
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // archive player
                        player.setArchived(true);
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            String dialogTitle = getResources().getString(R.string.delete_question);
            String messageText = getResources().getString(R.string.delete_caution);
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon_warning)
                    .setTitle(dialogTitle + " " + player.getName() + "?")
                    .setMessage(messageText)
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Must run before the close calls, because it writes through playerDS and teamDS.
        updateData();
        playerDS.close();
        teamDS.close();
        imageDS.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        playerDS.open();
        teamDS.open();
        imageDS.open();

        long playerId = getIntent().getLongExtra(EXTRADATA_PLAYERID,-1000);
        // Reloaded on every resume, so the pending image steps below act on the stored state.
        player = playerDS.getPlayerByID(playerId);

        team = teamDS.getTeamByID(player.getTeam_id());
        // Remembered here, before any user toggling, so updateData can tell whether this player
        // started out as captain.
        initialCaptainPlayerId = team.getCaptainPlayerId();

        // set new player image if it was selected
        if(!TextUtils.isEmpty(freshlySelectedPlayerImageLocalUri)){
            player.setImageLocalUri(freshlySelectedPlayerImageLocalUri);
            // Cleared so that a later resume does not apply the same image again.
            freshlySelectedPlayerImageLocalUri = null;

            // remove old image
            if(player.getImageId() != MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID) {
                imageDS.deleteImage(player.getImageId());
                player.setImageId(MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID);
            }

            // remove public uri, to make sure, upload is following
            player.setImagePublicUri("");
        }

        // upload the image if it has no public uri yet
        if(!TextUtils.isEmpty(player.getImageLocalUri()) && TextUtils.isEmpty(player.getImagePublicUri())){
            // Runs asynchronously; the public URI is set on the player object only when the upload
            // callbacks complete.
            uploadImage();
        }

        // put image from local storage into the db (if file exists)
        if(!TextUtils.isEmpty(player.getImageLocalUri()) && player.getImageId() == MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID && HelperFS.fileExists(player.getImageLocalUri())){
            // Runs after the old image was dropped above, so a newly chosen image always gets a
            // new image row here.
            Bitmap bitmap = ImageHelper.getBitmapFromLocalUri(player.getImageLocalUri());
            if (bitmap != null) {
                Image image = imageDS.createImage(bitmap);
                player.setImageId(image.getId());
            }
        }

        // export bitmap back to file
        if(player.getImageId() != MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID && !HelperFS.fileExists(player.getImageLocalUri())){
            // Because the step above runs first, an image it just imported from an existing file
            // is skipped here; only a row whose file is gone gets written back out.
            Image image = imageDS.getImageById(player.getImageId());
            String localFileUri = HelperFS.savePlayerImageFromDbToFile(ctx, image.getBitmap(), player.getName());
            player.setImageLocalUri(localFileUri);
        }

        updateUI();

        super.onResume();
    }

    private void updateUI(){
        et_playername.setText(player.getName());
        // This setText fires the jersey TextWatcher, which redraws the number in the team color.
        et_jerseynr.setText(player.getJersey_nr());

        sw_isPlayerActive.setChecked(player.isActive());
        sw_isPlayerAvailableToday.setChecked(player.isAvailableToday());

        // The switch state comes from the team record, not from the player.
        sw_isCaptain.setChecked(player.getId() == team.getCaptainPlayerId());

        updateImage();
    }

    private void updateData(){
        // Each of < > ' & " becomes a space before trimming, for example "  <Tom>  " becomes
        // "Tom". A name that ends up empty falls back to the default string.
        String name = et_playername.getText().toString().replaceAll("[<>'&\"]"," ").trim();
        if(name.length() == 0){
            name = getString(R.string.player_default_name);
        }
        player.setName(name);
        String jerseyNr = Helper.replaceSpecialChars(et_jerseynr.getText().toString(), "");
        player.setJersey_nr(jerseyNr);
        player.setActive(sw_isPlayerActive.isChecked());
        player.setAvailableToday(sw_isPlayerAvailableToday.isChecked());

        playerDS.updatePlayer(player);

        // update captain
        if(sw_isCaptain.isChecked()) {
            team.setCaptainPlayerId(player.getId());
        }
        else{
            team.setCaptainPlayerId(initialCaptainPlayerId == player.getId() ? MySQLiteHelper.UNDEF_CAPTAIN_ID : initialCaptainPlayerId);
        }
        teamDS.updateTeam(team);
    }

    private void updateImage(){
        // A non-empty local URI shows the photo and the remove button. Otherwise the jersey icon
        // is drawn in the team's primary and secondary colors with the jersey number.
        if(!TextUtils.isEmpty(player.getImageLocalUri())){
            iv_playerImage.setVisibility(View.VISIBLE);
            iv_playerImage.setImageURI(Uri.parse(player.getImageLocalUri()));

            rl_iconPlayer.setVisibility(View.GONE);
            iv_removePlayerimage.setVisibility(View.VISIBLE);
        }
        else{
            iv_playerImage.setVisibility(View.GONE);
            rl_iconPlayer.setVisibility(View.VISIBLE);
            iv_removePlayerimage.setVisibility(View.GONE);

            Helper.setImageJerseyNr(ctx, player.getJersey_nr(), team.getPrimaryColor(), tv_jerseynumber);
            int jerseyMainDrawableID = Helper.getJerseyMainDrawableID(team.getPrimaryColor());
            iv_jerseyMain.setImageResource(jerseyMainDrawableID);
            int jerseyOverlayDrawableID = Helper.getJerseyOverlayDrawableID(team.getSecondaryColor());
            iv_jerseyOverlay.setImageResource(jerseyOverlayDrawableID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Picking is the first stage and cropping the second; both report failure with the same
        // snackbar text.
        switch (requestCode) {
            case PICK_PLAYER_IMAGE:
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    handleSelectedImage(imageReturnedIntent);
                }
                else{
                    snackBar(getString(R.string.error_image_selection));
                }
                break;

            // result of the image cropper
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped file from handleSelectedImage is read back as a bitmap and saved
                    // again under the player's name. The path is stored in the static field
                    // because onResume, which runs after this callback, is what applies it.
                    Uri resultUri = UCrop.getOutput(imageReturnedIntent);
                    try {
                        Bitmap scaledBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        // Without a loaded player there is no name for the file, so the crop
                        // result is dropped.
                        if(player != null) {
                            freshlySelectedPlayerImageLocalUri = HelperFS.savePlayerImageFromDbToFile(ctx, scaledBitmap, player.getName());
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        snackBar(getString(R.string.error_image_selection));
                    }
                }
                else{
                    snackBar(getString(R.string.error_image_selection));
                }
                break;
        }
    }

    private void handleSelectedImage(Intent data){
        if (data.getData() != null) {
            File playerImageDir = HelperFS.getStatisticExportDirectory(this, HelperFS.PLAYER_IMAGES_FOLDERNAME);
            Date now = new Date();
            // Gives names like "<name>_<millis>_tmp_128x128.png"; the timestamp keeps repeated
            // picks for the same player from reusing a file, and getValidFilename cleans the name.
            String immediate_player_image = player.getName() + "_" + now.getTime() + "_tmp_" + PLAYER_IMAGE_MAX_WIDTH + "x" + PLAYER_IMAGE_MAX_HEIGHT + ".png";
            File prepared_player_image = new File(playerImageDir, HelperFS.getValidFilename(immediate_player_image));

            try {
                // UCrop needs an existing destination; if the file already exists, createNewFile
                // returns false and the selection is reported as failed.
                if (prepared_player_image.createNewFile()) {
                    // UCrop's result arrives in onActivityResult under UCrop.REQUEST_CROP.
                    UCrop.of(data.getData(), Uri.fromFile(prepared_player_image)).withAspectRatio(PLAYER_IMAGE_MAX_WIDTH, PLAYER_IMAGE_MAX_HEIGHT).withMaxResultSize(PLAYER_IMAGE_MAX_WIDTH, PLAYER_IMAGE_MAX_HEIGHT).start(ActivityPlayersetup.this);
                }
                else{
                    snackBar(getString(R.string.error_image_selection));
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                snackBar(getString(R.string.error_image_selection));
            }


        }
        else{
            snackBar(getString(R.string.error_image_selection));
        }
    }

    public void onClickAddPlayerImage(View view) {
        // The result comes back to onActivityResult under PICK_PLAYER_IMAGE.
        Intent playerImageChooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        playerImageChooserIntent.setType("image/*");
        playerImageChooserIntent.putExtra("return-data", true);
        startActivityForResult(playerImageChooserIntent, PICK_PLAYER_IMAGE);
    }

    public void onClickClearJerseynr(View view) {
        // The model is cleared as well as the field, although updateData rebuilds both values from
        // the fields anyway.
        player.setJersey_nr("");
        et_jerseynr.setText("");

        StatasticApp.showKeyboard(et_jerseynr, this);
    }

    public void onClickClearPlayername(View view) {
        player.setName("");
        et_playername.setText("");

        StatasticApp.showKeyboard(et_playername, this);
    }

    public void onClickRemovePlayerImage(View view) {
        // Only the player's references are cleared here; they reach the database through
        // updateData in onPause.
        player.setImageLocalUri("");
        player.setImagePublicUri("");
        player.setImageId(MySQLiteHelper.META_PLAYER_UNDEFINED_IMAGE_ID);
        updateImage();
    }


    private void uploadImage(){
        // The local URI string is parsed as a java.net.URI to build a File; a parse failure is
        // only logged and no upload starts.
        if(player.getImageLocalUri() != null){
            URI uriImage = null;
            try {
                uriImage = new URI(player.getImageLocalUri());
            }
            catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }

            Uri fileForUpload = Uri.fromFile(new File(uriImage));


            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.notification_upload_start));
            progressDialog.show();

            // A random UUID name under images/ keeps uploads of different images from overwriting
            // each other.
            StorageReference imageRef = storageReference.child("images/"+ UUID.randomUUID().toString());
            imageRef.putFile(fileForUpload)
                    .addOnSuccessListener(taskSnapshot -> {
                        progressDialog.dismiss();

                        // The download URL exists only after the upload succeeds, so it is
                        // requested inside the success callback and stored on the in-memory
                        // player.
                        imageRef.getDownloadUrl().addOnCompleteListener(task -> {
                            Uri publicImageUri = task.getResult();
                            player.setImagePublicUri(publicImageUri.toString());
                        });

                        // set content type to image/png
                        StorageMetadata metadata = new StorageMetadata.Builder()
                                .setContentType("image/png")
                                .build();

                        // The content type is set by a separate call after the upload; its outcome
                        // is only logged.
                        imageRef.updateMetadata(metadata)
                                .addOnSuccessListener(metadataSuccess -> Log.d(TAG, "Mime type set!"))
                                .addOnFailureListener(metadataFailure -> Log.e(TAG, "Mime type could not be set!"));
                    })
                    .addOnFailureListener(e -> {
                        progressDialog.dismiss();
                        Log.e(TAG, "Image upload failed!");
                        snackBar(getString(R.string.error_file_upload));
                    })
                    .addOnProgressListener(taskSnapshot -> {
                        // Percent of bytes sent, for example 30000 of 120000 bytes gives 25.0,
                        // shown as "25 %".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / (taskSnapshot.getTotalByteCount() );
                        progressDialog.setMessage(getString(R.string.notification_upload_progress)+" " + ((int) progress) + " %");
                    });
        }
    }
}
