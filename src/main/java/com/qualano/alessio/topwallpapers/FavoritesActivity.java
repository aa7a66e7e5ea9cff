/*
 * Shows the user's favorite wallpapers in a three-column grid that can be reordered by dragging,
 * and turns a chosen set of them into a looping live wallpaper. Pressing the start button hides
 * the grid behind a loading screen and opens the loop dialog, which reads an interval and picks
 * the wallpapers. downloadWallpapers then fetches them with a progress label and, on success,
 * opens the system live wallpaper picker preset to LoopWallpaperService. When a Google account is
 * signed in, two toolbar action views back up or restore the favorites JSON as a file titled
 * "favorites" in the Drive root folder, and a one-time tutorial points at those two buttons.
 */
package com.qualano.alessio.topwallpapers;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.background.haloinc.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.qualano.alessio.topwallpapers.urls.BaseToolbarActivity;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.service.LoopWallpaperService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FavoritesActivity extends BaseToolbarActivity{
    /**
     * Request code sent with the live wallpaper picker intent, so onActivityResult can tell that
     * picker's result apart from any other request this activity makes.
     */
    private static final int LIVE_WALLPAPER_REQUEST_CODE = 38;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FavoritesAdapter adapter;
    /**
     * Both sync items stay null until onCreateOptionsMenu runs, which is why onAccountChanged
     * checks them before use.
     */
    private MenuItem syncUpItem;
    private MenuItem syncDownItem;
    /**
     * loadingScreen, startButton and recyclerView are always switched together: the loading screen
     * is shown while the other two are hidden, and the reverse.
     */
    private View loadingScreen;
    private View startButton;
    private TextView loadingText;

    /**
     * Builds two identically styled tap targets on the action views of the save and restore items
     * and shows them in order. Because cancelable is false, the user has to step through both
     * targets. It depends on onCreateOptionsMenu having already assigned the items and set up
     * their action views. The listener's callbacks do nothing.
     */
    private void showSyncTutorial(){
        TapTargetSequence sequence = new TapTargetSequence(this);
        TapTarget[] targets = new TapTarget[2];
        TapTarget saveTarget = TapTarget.forView(syncUpItem.getActionView(), "Save your favorites!", "Save your favorites in your Google account.");
        saveTarget.outerCircleColor(R.color.tutorial_outer_circle);
        saveTarget.outerCircleAlpha(0.96f);
        saveTarget.targetCircleColor(android.R.color.white);
        saveTarget.titleTextSize(20);
        saveTarget.titleTextColor(android.R.color.white);
        saveTarget.descriptionTextSize(10);
        saveTarget.descriptionTextColor(android.R.color.holo_red_light);
        saveTarget.textColor(android.R.color.holo_blue_bright);
        saveTarget.textTypeface(Typeface.SANS_SERIF);
        saveTarget.dimColor(android.R.color.black);
        saveTarget.drawShadow(true);
        saveTarget.cancelable(false);
        saveTarget.tintTarget(true);
        saveTarget.transparentTarget(false);
        saveTarget.targetRadius(60);
        targets[0] = saveTarget;
        TapTarget restoreTarget = TapTarget.forView(syncDownItem.getActionView(), "Restore your favorites!", "Restore your favorites from your Google account.");
        restoreTarget.outerCircleColor(R.color.tutorial_outer_circle);
        restoreTarget.outerCircleAlpha(0.96f);
        restoreTarget.targetCircleColor(android.R.color.white);
        restoreTarget.titleTextSize(20);
        restoreTarget.titleTextColor(android.R.color.white);
        restoreTarget.descriptionTextSize(10);
        restoreTarget.descriptionTextColor(android.R.color.holo_red_light);
        restoreTarget.textColor(android.R.color.holo_blue_bright);
        restoreTarget.textTypeface(Typeface.SANS_SERIF);
        restoreTarget.dimColor(android.R.color.black);
        restoreTarget.drawShadow(true);
        restoreTarget.cancelable(false);
        restoreTarget.tintTarget(true);
        restoreTarget.transparentTarget(false);
        restoreTarget.targetRadius(60);
        targets[1] = restoreTarget;
        sequence.targets(targets);
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceCanceled(TapTarget target) {

            }

            @Override
            public void onSequenceStep(TapTarget target, boolean targetClicked) {

            }

            @Override
            public void onSequenceFinish() {

            }
        });
        sequence.start();
    }

    /**
     * An empty selection shows the error dialog, whose OK button restores the grid. Otherwise the
     * interval is stored in the same "Favorites" preferences the lists come from, and then the
     * download starts.
     */
    private void downloadWallpapers(long interval, final List<WallpaperItem> wallpapersToDownload) {
        if(wallpapersToDownload.isEmpty()) {
            showErrorDialog(R.string.alert_error_no_walls_selected_body);
            return;
        }
        // The label starts at the first item, for example "1 / 5" for five wallpapers.
        loadingText.setText(getString(R.string.downloading) + " 1 / " + wallpapersToDownload.size());
        SharedPreferences preferences = getSharedPreferences("Favorites", MODE_PRIVATE);
        WallpaperUtils.saveLoopInterval(preferences, interval);
        LoopStorage.downloadLoops(getApplicationContext(), wallpapersToDownload, new LoopStorage.DownloadCallback() {
            @Override
            public void onProgress(int count) {
                // The shown number is count + 1, so with 5 wallpapers a count of 2 reads "3 / 5".
                loadingText.setText(getString(R.string.downloading) + " " + (count+1) + " / " + wallpapersToDownload.size());
            }

            @Override
            public void onFinished(boolean completed) {
                // The grid is restored whether or not the download completed. Only a completed
                // download goes on to open the live wallpaper picker.
                loadingScreen.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                if(completed) {
                    setLiveWallpaper();
                } else {
                    showErrorDialog(R.string.alert_error_download_body);
                }
            }
        });
    }


    /**
     * Takes a string resource id, not text. The OK button restores the grid, the start button and
     * the hidden loading screen, so the dialog also ends the loading state begun by the start
     * button.
     */
    private void showErrorDialog(int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.error_title));
        builder.setIcon(R.drawable.ic_report_problem_black_24dp);
        builder.setMessage(getString(message));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
                loadingScreen.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false only on the first call and stores the flag at once. Every later call returns
     * true as long as the preference remains. getPreferences gives this activity's own preference
     * file, separate from "Favorites". commit writes synchronously, so a second call right after
     * already sees true.
     */
    private boolean checkAndMarkInfoShown() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if(!preferences.getBoolean("info_showed", false)){
            SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("info_showed", true);
                editor.commit();
            return false;
        }
        return true;
    }

    /**
     * Always creates a new file. syncUp deletes an existing "favorites" file first so a backup
     * replaces the old one. Both listeners are registered with the activity, so they are dropped
     * when the activity stops.
     */
    private void uploadFavorites() {
        final Task<DriveFolder> rootFolderTask = getDriveResourceClient().getRootFolder();
        final Task<DriveContents> createContentsTask = getDriveResourceClient().createContents();


        // whenAll waits for the root folder and the empty contents to be ready in parallel. If
        // either one failed, getResult throws inside the continuation, the chained task fails, and
        // the failure toast is shown.
        Task<DriveFile> createFileTask = Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask(new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(Task<Void> task) throws IOException {
                        DriveFolder parent = rootFolderTask.getResult();
                        DriveContents contents = createContentsTask.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        // getBytes uses the platform default charset. The JSON is written into the
                        // new contents before createFile commits them under the root folder.
                        outputStream.write(WallpaperUtils.getFavoritesJson(getApplicationContext()).getBytes());
                        MetadataChangeSet.Builder changeSetBuilder = new MetadataChangeSet.Builder();
                        changeSetBuilder.setTitle("favorites");
                        changeSetBuilder.setMimeType("text/plain");
                        MetadataChangeSet favorites = changeSetBuilder.build();
                        return getDriveResourceClient().createFile(parent, favorites, contents);
                    }});
        createFileTask.addOnSuccessListener(this, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile file) {
                Toast.makeText(FavoritesActivity.this, getText(R.string.favorites_saved), Toast.LENGTH_SHORT).show();
            }
        });
        createFileTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(FavoritesActivity.this, "Error, can't upload your favorites to your Drive account!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up files titled "favorites" in the Drive root and reads only the first match. The
     * whole text replaces the local favorites JSON, and then the grid is reloaded. With no match,
     * only a toast is shown.
     */
    private void syncDown() {
        final Task<DriveFolder> rootFolderTask = getDriveResourceClient().getRootFolder();
        rootFolderTask.addOnSuccessListener(new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder folder) {
                // This is the same folder passed in as the parameter.
                final DriveFolder driveFolder = rootFolderTask.getResult();
                Query.Builder queryBuilder = new Query.Builder();
                queryBuilder.addFilter(Filters.eq(SearchableField.TITLE, "favorites"));
                Query query = queryBuilder.build();
                getDriveResourceClient().queryChildren(driveFolder, query).addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer metadataBuffer) {
                        if(metadataBuffer.getCount() == 0) {
                            Toast.makeText(FavoritesActivity.this, "There are no favorites saved in your Drive account!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DriveFile file = metadataBuffer.get(0).getDriveId().asDriveFile();
                        // Continuations without an executor run on the main thread, so the adapter
                        // reload and the toast below may touch the UI.
                        getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY)
                                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                                    @Override
                                    public Task<Void> then(Task<DriveContents> driveContentsTask) throws IOException {
                                        DriveContents contents = driveContentsTask.getResult();
                                        BufferedReader in = new BufferedReader(new InputStreamReader(contents.getInputStream()));
                                        String line = in.readLine();
                                        String json = "";
                                        // Lines are joined with no separators, so the stored JSON
                                        // loses its line breaks.
                                        while (line != null) {
                                            json += line;
                                            line = in.readLine();
                                        }
                                        WallpaperUtils.saveFavoritesJson(getApplicationContext(), json);
                                        adapter.reloadFavorites();
                                        Toast.makeText(FavoritesActivity.this, getText(R.string.favorites_imported), Toast.LENGTH_SHORT).show();
                                        // The read-only contents are released with discardContents
                                        // once they are read, and that call's task becomes the
                                        // result of the chain.
                                        return getDriveResourceClient().discardContents(contents);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {

                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Replaces the Drive backup. If the root has no "favorites" file, it uploads directly.
     * Otherwise it deletes the first match and uploads only after the delete succeeds. Any further
     * files with the same title are left untouched.
     */
    private void syncUp() {
        final Task<DriveFolder> rootFolderTask = getDriveResourceClient().getRootFolder();
        rootFolderTask.continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(Task<DriveFolder> task) {
                final DriveFolder driveFolder = rootFolderTask.getResult();
                Query.Builder queryBuilder = new Query.Builder();
                queryBuilder.addFilter(Filters.eq(SearchableField.TITLE, "favorites"));
                Query query = queryBuilder.build();
                return getDriveResourceClient().queryChildren(driveFolder, query);
            }
        }).continueWithTask(new Continuation<MetadataBuffer, Task<Void>>() {
            @Override
            public Task<Void> then(Task<MetadataBuffer> task) {
                MetadataBuffer metadataBuffer = task.getResult();
                if(metadataBuffer.getCount() == 0)
                    uploadFavorites();
                else {
                    // replace the saved file: delete it, then upload again
                    DriveFile file = metadataBuffer.get(0).getDriveId().asDriveFile();
                    Task<Void> deleteTask = getDriveResourceClient().delete(file);
                    deleteTask.addOnSuccessListener(FavoritesActivity.this, new OnSuccessListener<Void>(){
                        @Override
                        public void onSuccess(Void aVoid) {
                            uploadFavorites();
                        }
                    });
                    deleteTask.addOnFailureListener(FavoritesActivity.this, new OnFailureListener(){
                        @Override
                        public void onFailure(Exception exception) {

                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Opens the system live wallpaper chooser with LoopWallpaperService preselected. Its outcome
     * comes back through onActivityResult.
     */
    private void setLiveWallpaper(){
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(getApplicationContext(), LoopWallpaperService.class));
        startActivityForResult(intent, LIVE_WALLPAPER_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast confirms the change only when the picker returns RESULT_OK for this request
        // code. Any other result passes silently.
        if (requestCode == LIVE_WALLPAPER_REQUEST_CODE) {
            if (resultCode == RESULT_OK)
                Toast.makeText(getApplicationContext(), getString(R.string.live_wallpaper_has_been_set), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is not cancelable, so only the confirm and cancel buttons close it, and each of
     * them also ends the loading state in its own way. The wall type radio group appears only when
     * the preferences report both checked states. isBoth then decides whether the list comes from
     * the radio choice or from all enabled wallpapers.
     */
    private void showLoopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this);
        builder.setCancelable(false);
        View customLayout = getLayoutInflater().inflate(R.layout.dialog_loop, null);
        builder.setView(customLayout);
        SharedPreferences preferences = getSharedPreferences("Favorites", MODE_PRIVATE);
        boolean isBoth = WallpaperUtils.hasBothCheckedStates(preferences);
        if(isBoth)
            customLayout.findViewById(R.id.radio_wall_type).setVisibility(View.VISIBLE);
        final AlertDialog dialog = builder.create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int minutes = 0;
                int hours = 0;
                try {
                    // An empty or non-numeric field throws, leaving the default of 0.
                    minutes = Integer.parseInt(((EditText) customLayout.findViewById(R.id.minutes)).getText().toString());
                } catch (NumberFormatException ex) {
                    // invalid input counts as 0
                }
                try {
                    hours = Integer.parseInt(((EditText) customLayout.findViewById(R.id.hours)).getText().toString());
                } catch (NumberFormatException ex) {
                    // invalid input counts as 0
                }

                // Converts to milliseconds. The hours term becomes 1 only when both fields are
                // zero, so blank input gives 3,600,000 ms. For example, 30 minutes and 0 hours
                // gives 30 × 60,000 = 1,800,000 ms, and 0 minutes with 2 hours gives 7,200,000 ms.
                long interval = minutes * 1000L * 60 + (minutes == 0 && hours == 0 ? 1 : hours)* 1000L * 60 * 60;
                SharedPreferences preferences = getSharedPreferences("Favorites", MODE_PRIVATE);
                List<WallpaperItem> favorites = isBoth ?
                        WallpaperUtils.getFavoritesByChecked(preferences, ((RadioButton)customLayout.findViewById(R.id.radio_live)).isChecked()) :
                        WallpaperUtils.getEnabledWallpapers(preferences);
                downloadWallpapers(interval, favorites);
            }
        };

        customLayout.findViewById(R.id.confirm_loop).setOnClickListener(clickListener);
        customLayout.findViewById(R.id.cancel_loop).setOnClickListener((v) -> {
            loadingScreen.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            dialog.dismiss();
        });
        // The default dialog window background is made transparent, so only the custom layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Can be called before the menu exists. In that case the items are null and nothing changes,
     * and onCreateOptionsMenu sets the first visibility itself through isSignedIn.
     */
    @Override
    protected void onAccountChanged(GoogleSignInAccount account) {
        super.onAccountChanged(account);
        if (syncUpItem != null && syncDownItem != null) {
            if (account == null) {
                syncUpItem.setVisible(false);
                syncDownItem.setVisible(false);
            } else {
                syncUpItem.setVisible(true);
                syncDownItem.setVisible(true);
                if(!checkAndMarkInfoShown()) {
                    showSyncTutorial();
                }
            }
        }
    }

    /**
     * The content view is set before super.onCreate runs, so the layout is already inflated during
     * the base class's onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_favorites);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.favorites));
        initActionBar();

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavoritesAdapter(this);
        recyclerView.setAdapter(adapter);
        loadingScreen = findViewById(R.id.loading_screen);



        // Drag flags allow moves in all four directions so items can be reordered across grid rows
        // and columns. Swipe flags are 0, so swiping never triggers, which leaves onSwiped empty.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN | ItemTouchHelper.UP
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

            @Override

            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,

                             RecyclerView.ViewHolder target) {

                int from = viewHolder.getAdapterPosition();

                int to = target.getAdapterPosition();

                // Returning true tells the helper the move was accepted, so it keeps tracking the
                // drag at the new position.
                adapter.moveFavorite(from, to);

                // move item in `from` position to `to` position

                // in adapter.

                return true;

            }



            @Override

            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

        });



        helper.attachToRecyclerView(recyclerView);

        // The start button enters the loading state before the dialog opens. The dialog's cancel
        // button, the download result and the error dialog are what leave it.
        startButton = findViewById(R.id.start_walloop);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingScreen.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                FavoritesActivity.this.showLoopDialog();
            }
        });
        loadingText = findViewById(R.id.loading_text);

    }

    /**
     * Both action views are cast to ImageView, so the menu resource must supply image views for
     * the two sync items. Their visibility is changed here only when the user is signed in.
     * Otherwise it stays as the menu resource declares it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites, menu);
        syncUpItem = menu.findItem(R.id.action_sync_up);
        syncDownItem = menu.findItem(R.id.action_sync_down);
        final float scale = getResources().getDisplayMetrics().density;
        // convert the DP into pixel
        int paddingPixels =  (int)((8 * scale) + 0.5f);
        int sizePixels =  (int)((40 * scale) + 0.5f);
        // The same LayoutParams instance is set on both action views.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(sizePixels, sizePixels);
        ImageView imageView = (ImageView) syncUpItem.getActionView();
        imageView.setLayoutParams(lparams);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FavoritesActivity.this.syncUp();
            }
        });
        imageView.setImageResource(R.drawable.save_icon);
        imageView.setPadding(paddingPixels, 0, paddingPixels, 0);
        imageView = (ImageView) syncDownItem.getActionView();
        imageView.setLayoutParams(lparams);
        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FavoritesActivity.this.syncDown();
            }
        });
        imageView.setImageResource(R.drawable.import_favorites);
        imageView.setPadding(paddingPixels, 0, paddingPixels, 0);
        if(isSignedIn()) {
            syncUpItem.setVisible(true);
            syncDownItem.setVisible(true);
            if(!checkAndMarkInfoShown()) {
                showSyncTutorial();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The favorites are reloaded every time the activity returns to the foreground, so the
        // grid picks up any changes made elsewhere.
        adapter.reloadFavorites();
    }

}
