/*
 * Runs an unattended check of every entitlement on the account and appends one caret-separated row
 * per title or episode to test_data.csv in external storage. After permissions and activation, an
 * entitlement list request fills titles. Each item then runs a fixed chain: a product request, an
 * entitlements request, four image URL checks through UrlChecker, and up to three player launches
 * for trailer, preview and full content. Each callback starts the next step. The fields
 * titleIndex, episodeIndex, inEpisodes, phase and stepIndex mark the position in that chain, and
 * saveBookmark stores the indices so a later run can resume. UI changes made from callbacks and
 * worker threads are posted through runOnUiThread.
 */
package com.belritro.sonypicturesstore.automation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belritro.sonypicturesstore.ActivationActivity;
import com.belritro.sonypicturesstore.PlayerActivity;
import com.belritro.sonypicturesstore.analytics.DirectoryHelper;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Entitlement;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementsRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.ProductRequest;
import com.belritro.ultra720.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class ContentTestActivity extends Activity implements View.OnClickListener, UrlChecker.ResultListener, ResponseListener {
    /**
     * Entitlement list from the first request, which every index below points into; a season's
     * episodes sit in getDetail().getEpisodes() of its entry.
     */
    private ArrayList<Entitlement> titles;
    private TextView titleView;
    private TextView progressView;

    /**
     * The request in flight, kept so the Retry button of each error dialog can enqueue the same
     * request again and the chain resumes at the step that failed.
     */
    private ApiRequest currentRequest;
    /**
     * Prefix typed by the user; the first scan of titles stops at the first sort title that starts
     * with its upper-case form.
     */
    private String startPoint;

    /**
     * Lines read from exclusionList.csv; advanceToNext skips any title whose getTitle() equals an
     * entry exactly, so a stray trailing space makes an entry miss.
     */
    private ArrayList<String> exclusionList = new ArrayList<>();

    private File outputFolder;
    private File dataFile;

    /**
     * -1 so the first advanceToNext lands on index 0; episodeIndex stays -1 while not inside a
     * season.
     */
    private int titleIndex = -1;
    private int episodeIndex = -1;
    private boolean inEpisodes = false;

    /**
     * Counts finished URL checks for the current item: 1 after the thumbnail, 2 after the
     * background, 3 after hero 1, 4 after hero 2, then back to 0.
     */
    private int stepIndex = 0;

    /**
     * Forwarded to the player as AUTOMATED_FULL_TEST and stored with the bookmark.
     */
    private boolean fullTest;

    /**
     * Playback stage of the current item: 0 means the trailer is next, 1 the preview, 2 the full
     * content, and 3 means all are done; advanceToNext resets it to 0.
     */
    private int phase = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_test);

        // A run plays many videos with no touch input, so the screen is kept on to stop the device
        // sleeping partway through.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleView = (TextView) findViewById(R.id.testingText);
        progressView = (TextView) findViewById(R.id.progressText);

        progressView.setText("Setting Up");

        findViewById(R.id.full_test).setOnClickListener(this);
        findViewById(R.id.short_test).setOnClickListener(this);
        findViewById(R.id.bookmark).setOnClickListener(this);

        // prepareOutput returns false when it has only just asked for permissions; the prompt is
        // then shown from onRequestPermissionsResult instead.
        if(prepareOutput()) {
            showStatus("Select Short Test to just check that video plays back. Selected Full Test to also check all subtitles.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission, including phone state, closes the activity; an empty result array
        // leaves allGranted true, and prepareOutput then checks the permission again itself.
        boolean allGranted = true;
        for(int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if(allGranted) {
            prepareOutput();
            showStatus("Select Short Test to just check that video plays back. Selected Full Test to also check all subtitles.");
        } else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true only when write permission is already held and the folder and a fresh data file
     * are ready; otherwise it asks for storage and phone-state permissions and returns false,
     * leaving outputFolder null.
     */
    private boolean prepareOutput() {
        boolean success = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
        } else {
            //Create an output folder
            outputFolder = new File(Environment.getExternalStorageDirectory(), "AutomatedTest/");
            if (!outputFolder.exists()) {
                //The output folder doesn't exist, create it
                outputFolder.mkdirs();
            } else {
                //Clean out the data files from the output folder
                if (outputFolder.isDirectory()) {
                    // Every earlier result file except exclusionList.csv is deleted, so the
                    // exclusion list carries over between runs while old output does not.
                    String[] children = outputFolder.list();
                    for (String child : children) {
                        if(!child.equals("exclusionList.csv")) {
                            (new File(outputFolder, child)).delete();
                        }
                    }
                }
                outputFolder.mkdirs();
            }
            // Asks the media scanner to index the folder so it shows up when the device storage is
            // browsed from a computer.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(outputFolder));
            sendBroadcast(intent);

            // Each run starts from an empty test_data.csv, so rows are only ever appended to this
            // run's file.
            dataFile = new File(outputFolder, "test_data.csv");
            if(dataFile.exists()) {
                dataFile.delete();
            }
            try {
                dataFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The sep=^ line names the caret as the delimiter. The columns after it are filled in
            // order by writeResultRow (ten text columns), by onResult (four url/response pairs)
            // and by playback (three results).
            String output = "sep=^\nTitle^ Genres^ Tags^ Description^ Release Date^ Duration^ Studio^ Copyright^ US Rating^ Rating Reason" +
                    "^Thumbnail Url^ Thumbnail Response^ Background Url^ Background Response^ Hero Background Url^ Hero Background Response" +
                    "^Hero Foreground Url^ Hero Foreground Response^ Trailer^ Preview^ Full Content\n";
            writeLog(output);
            success = true;
        }
        return success;
    }

    @Override
    public void onClick(View view) {
        // Any of the three buttons starts the run; only the bookmark button changes the indices
        // before it starts.
        switch(view.getId()) {
            case R.id.full_test:
                fullTest = true;
                break;
            case R.id.short_test:
                fullTest = false;
                break;
            // Stored indices are stepped back one because advanceToNext increments before loading.
            // Stored title 5 with episode -1 gives titleIndex 4, and the first advance loads title
            // 5. Stored title 5 with episode 2 gives episodeIndex 1 inside the season, and the
            // first advance loads episode 2.
            case R.id.bookmark:
                titleIndex = SecureStore.getIntPref(this, "AUTOMATION_BOOKMARK");
                episodeIndex = SecureStore.getIntPref(this, "AUTOMATION_BOOKMARK_EPISODE");
                fullTest = SecureStore.getBooleanPref(this, "AUTOMATION_BOOKMARK_TYPE");
                if(episodeIndex >= 0) {
                    episodeIndex--;
                    inEpisodes = true;
                } else {
                    titleIndex--;
                }
                break;
        }

        // Read for every button, including the bookmark one; a non-empty value later moves
        // titleIndex further forward from wherever it stands.
        startPoint = ((EditText) findViewById(R.id.start_point_edit_text)).getText().toString();

        findViewById(R.id.full_test).setVisibility(View.GONE);
        findViewById(R.id.short_test).setVisibility(View.GONE);

        // Loaded before the entitlement list is requested, so the list is ready for the first
        // advanceToNext.
        loadExclusionList();

        checkActivation();
    }

    /**
     * Reads the whole file line by line and splits it again on newlines; entries are added as they
     * stand, without trimming.
     */
    private void loadExclusionList() {
        File file = new File(outputFolder, "exclusionList.csv");
        if(file.exists()) {
            String text = null;
            try {
                FileInputStream stream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String line;

                while((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                stream.close();
                text = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // text stays null when reading threw, which leaves exclusionList unchanged.
            if(text != null) {
                String[] excludedTitles = text.split("\n");
                Collections.addAll(exclusionList, excludedTitles);
            }
        }
    }

    /**
     * An empty stored access token means the device is not activated. ActivationActivity is then
     * started with request code 0, and onActivityResult continues the flow from there; otherwise
     * the entitlement list is requested at once.
     */
    private void checkActivation() {
        if (SecureStore.loadAccessToken(this).length() == 0) {
            //Not activated yet
            startActivityForResult(new Intent(this, ActivationActivity.class), 0);
        } else {
            //Already activated, load the entitlements
            currentRequest = new EntitlementRequest(this, null, 10000, 0);
            currentRequest.setListener(this);
            NetworkManager.getInstance().enqueue(currentRequest);
        }
    }

    /**
     * The dialog can't be dismissed without choosing; Retry enqueues currentRequest unchanged and
     * Exit closes the activity.
     */
    @Override
    public void onNoConnection() {
        DirectoryHelper.log("AutomateTest", "onNoNetwork");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentTestActivity.this);
                alertDialogBuilder.setMessage("It appears you have no network connection, please connect to the internet and retry.");
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        NetworkManager.getInstance().enqueue(currentRequest);
                    }
                });
                alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });

                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onFailure(ApiRequest apiRequest, int code, ErrorResponse errorResponse) {
        DirectoryHelper.log("AutomateTest", "onFailure");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentTestActivity.this);
                alertDialogBuilder.setMessage("There was a problem with a network request. Response code - " + code);
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        NetworkManager.getInstance().enqueue(currentRequest);
                    }
                });
                alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onSuccess(ApiRequest apiRequest, ApiRequest.ApiResponse response) {
        if(response instanceof EntitlementRequest.EntitlementListResponse) {
            titles = ((EntitlementRequest.EntitlementListResponse) response).getEntitlements();
            // With titleIndex at -1, sort titles ALPHA, BETA, CAR and start point "b", the loop
            // counts ALPHA once and breaks at BETA. That leaves 0, so advanceToNext moves to 1,
            // which is BETA. If nothing matches, titleIndex ends at size-1 and the first advance
            // finishes at once.
            if(!startPoint.isEmpty()) {
                for(Entitlement title : titles) {
                    if(title.getSortTitle().startsWith(startPoint.toUpperCase())) {
                        break;
                    }
                    titleIndex++;
                }
            }
            saveBookmark();
            advanceToNext();
        } else if(response instanceof ProductRequest.ProductResponse) {
            // Second response for each item. Product data is applied to the episode or title in
            // focus, and then its entitlements are fetched with the same details URL.
            String detailsUrl;
            if(inEpisodes) {
                // Episode lookups rely on the season's detail, which is set by the season's own
                // earlier product response; inEpisodes only turns true after that season's phases
                // have run.
                titles.get(titleIndex).getDetail().getEpisodes().get(episodeIndex).setDetail(((ProductRequest.ProductResponse) response).getProduct());
                detailsUrl = titles.get(titleIndex).getDetail().getEpisodes().get(episodeIndex).getDetailsUrl();
            } else {
                titles.get(titleIndex).setDetail(((ProductRequest.ProductResponse) response).getProduct());
                detailsUrl = titles.get(titleIndex).getDetailsUrl();
            }
            currentRequest = new EntitlementsRequest(this, detailsUrl);
            currentRequest.setListener(this);
            NetworkManager.getInstance().enqueue(currentRequest);
        } else if(response instanceof EntitlementsRequest.EntitlementsResponse) {
            // The stream entitlements are stored on the item in focus; writeResultRow then decides
            // whether the item gets a row or is skipped.
            if(inEpisodes) {
                titles.get(titleIndex).getDetail().getEpisodes().get(episodeIndex).setAsset(((EntitlementsRequest.EntitlementsResponse) response).getEntitlements());
            } else {
                titles.get(titleIndex).setAsset(((EntitlementsRequest.EntitlementsResponse) response).getEntitlements());
            }
            titles.get(titleIndex).setAsset(((EntitlementsRequest.EntitlementsResponse) response).getEntitlements());
            writeResultRow();
        }
    }

    @Override
    public void onError(ApiRequest apiRequest, Exception e) {
        DirectoryHelper.log("AutomateTest", "onFailure");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentTestActivity.this);
                alertDialogBuilder.setMessage("There was a problem with a network request. Exception - " + e.getMessage());
                alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        NetworkManager.getInstance().enqueue(currentRequest);
                    }
                });
                alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onResult(String url, String result) {
        stepIndex++;

        writeLog(url + "^ " + result + "^ ");

        // The item in focus is chosen the same way as in writeResultRow, so the checks read the
        // same item's URLs.
        Product content = titles.get(titleIndex);
        if(inEpisodes) {
            content = titles.get(titleIndex).getDetail().getEpisodes().get(episodeIndex);
        }

        //Each finished check starts the next image url check
        switch(stepIndex) {
            case 1:
                UrlChecker.check(content.getBackgroundUrl(), this);
                break;
            case 2:
                UrlChecker.check(content.getHero1Url(), this);
                break;
            case 3:
                UrlChecker.check(content.getHero2Url(), this);
                break;
            case 4:
                //Start playback afterwards
                stepIndex = 0;
                playNextStep();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Request code 0 is activation; only a result code of 1 counts as activated, and any
            // other result ends the test.
            case 0:
                if(resultCode == 1) {
                    currentRequest = new EntitlementRequest(this, null, -1, -1);
                    currentRequest.setListener(this);
                    NetworkManager.getInstance().enqueue(currentRequest);
                } else {
                    //Activation did not complete
                    finish();
                }
                break;
            // Request code 1 is a player run from launchPlayer. Each outcome writes exactly one
            // column ending in a caret and calls playNextStep, except a manual exit, which waits
            // for the dialog answer.
            case 1:
                if(resultCode == RESULT_OK) {
                    DirectoryHelper.log("AutomateTest", "onActivityResult - OK");
                    String complete = "";
                    if(data != null) {
                        complete = data.getStringExtra("VIDEO_COMPLETE");
                    }
                    writeLog("Success");
                    // getStringExtra gives null when the player set no VIDEO_COMPLETE extra, so
                    // the text is only appended when present.
                    if(complete != null && complete.length() > 0) {
                        writeLog(" - " + complete);
                    }
                    writeLog("^");
                    playNextStep();
                } else if (resultCode == RESULT_CANCELED) {
                    // RESULT_CANCELED with data carries the player's VIDEO_ERROR; without data it
                    // is treated as the user leaving the video.
                    if(data != null) {
                        DirectoryHelper.log("AutomateTest", "onActivityResult - Error");
                        writeLog("Failed - " + data.getStringExtra("VIDEO_ERROR") + "^ ");
                        playNextStep();
                    } else {
                        //The user manually exited the video
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContentTestActivity.this);
                        alertDialogBuilder.setMessage("You manually exited the previous video. Would you like to continue to the next one?");
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                writeLog("Cancelled^ ");
                                playNextStep();
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } else {
                    DirectoryHelper.log("AutomateTest", "onActivityResult - Error");
                    writeLog("Failed - " + data.getStringExtra("VIDEO_ERROR") + "^ ");
                    playNextStep();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Works on a new thread. It waits 3 s between playbacks, then advances phase and writes "Not
     * Present" for a missing trailer or preview so every column stays filled. Phases fall through
     * within one call, so a missing trailer leads straight to the preview check.
     */
    private void playNextStep() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Product product = titles.get(titleIndex);
                if(inEpisodes) {
                    product = product.getDetail().getEpisodes().get(episodeIndex);
                }

                // Example: with no trailer but a preview, phase goes 0 to 1 and writes Not
                // Present, then 1 to 2 and launches the preview. After the preview's result, phase
                // 2 launches the full content.
                if(phase == 0) {
                    phase = 1;
                    //Start playing the trailer
                    if(product.getDetail().getTrailerManifestUrl() == null || product.getDetail().getTrailerManifestUrl().isEmpty()) {
                        writeLog("Not Present^ ");
                    } else {
                        launchPlayer(product, ProductDetail.PlaybackType.PLAYBACK_TRAILER);
                        return;
                    }
                }

                if(phase == 1) {
                    phase = 2;
                    if(product.getDetail().getClipManifestUrl() == null || product.getDetail().getClipManifestUrl().isEmpty()) {
                        writeLog("Not Present^ ");
                    } else {
                        launchPlayer(product, ProductDetail.PlaybackType.PLAYBACK_PREVIEW);
                        return;
                    }
                }

                // A season is not played itself: its row ends, inEpisodes turns true, and
                // advanceToNext moves episodeIndex from -1 to the first episode.
                if(phase == 2) {
                    phase = 3;
                    if(inEpisodes) {
                        //We are already in episodes, play this episode
                        launchPlayer(product, ProductDetail.PlaybackType.PLAYBACK_MOVIE);
                        return;
                    } else if (product.getDetail().getEpisodes().size() > 0) {
                        //This is a season
                        inEpisodes = true;
                        writeLog("\n");
                        advanceToNext();
                    } else if (product.getAsset() != null && product.getAsset().getUrl() != null) {
                        //This is a movie
                        launchPlayer(product, ProductDetail.PlaybackType.PLAYBACK_MOVIE);
                        return;
                    } else {
                        //Nothing playable, skip to the next one
                        writeLog("\n");
                        advanceToNext();
                    }
                } else {
                    // Reached with phase 3, after the full content's result is logged; the line
                    // ends and the next item starts.
                    writeLog("\n");
                    //All playback steps are done, move on
                    advanceToNext();
                }
            }
        }).start();
    }

    /**
     * Request code 1 routes the player's result to the playback branch of onActivityResult; the
     * output folder and test mode go along as extras.
     */
    private void launchPlayer(Product product, ProductDetail.PlaybackType playbackType) {
        DirectoryHelper.log("AutomateTest", "gotoPlayer - " + playbackType);
        Intent intent = new Intent(ContentTestActivity.this, PlayerActivity.class);
        intent.putExtra("PLAYBACK_STATE", playbackType);
        intent.putExtra("PRODUCT", product);
        intent.putExtra("AUTOMATED_TEST", true);
        intent.putExtra("AUTOMATED_FOLDER", outputFolder);
        intent.putExtra("AUTOMATED_FULL_TEST", fullTest);
        startActivityForResult(intent, 1);
    }

    private void writeLog(String content) {
        // The file is opened, appended to and closed on every call, so each column is on disk as
        // soon as it is written. On an I/O failure only the stack trace is printed and the text is
        // not written.
        try {
            FileWriter writer = new FileWriter(dataFile, true);
            writer.write(content);
            writer.flush();
            writer.close();

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(dataFile));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets phase, steps to the next episode or title, and requests its product, which onSuccess
     * handles. Episodes of a season come before the next title. Past the last title it writes
     * Finished and shows where the results are.
     */
    private void advanceToNext() {
        phase = 0;
        Product nextTitle;

        if(inEpisodes) {
            episodeIndex++;
            // A season with 3 episodes at episodeIndex 2 goes to 3, which is at least 3, so the
            // season is left and titleIndex moves on.
            if(episodeIndex >= titles.get(titleIndex).getDetail().getEpisodes().size()) {
                //No more episodes in this season, move onto the next movie/season
                inEpisodes = false;
                episodeIndex = -1;
                titleIndex++;

                if(titleIndex >= titles.size()) {
                    //Done with all titles. Finished
                    writeLog("\nFinished");
                    setStatusText("Finished Testing", "The results are stored in \"" + outputFolder.toString() + "\" and can be retrieved through ADB\nwith the command \"adb pull " + outputFolder.toString() + "\". The data file can be opened in Excel without any modifications.");
                    return;
                } else {
                    //Move onto the next movie/season
                    nextTitle = titles.get(titleIndex);
                    showStatus((titleIndex + 1) + " of " + titles.size() + " Titles - " + titles.get(titleIndex).getSortTitle());
                }
            } else {
                //There are more episodes in this season. Move onto the next episode
                nextTitle = titles.get(titleIndex).getDetail().getEpisodes().get(episodeIndex);
                showStatus((episodeIndex + 1) + " of " + titles.get(titleIndex).getDetail().getEpisodes().size() + " Episodes - " + (titleIndex + 1) + " of "+ titles.size() +" Titles");
            }
        } else {
            //We are not in a season, advance onto the next movie/season
            titleIndex++;

            if(titleIndex >= titles.size()) {
                //Done with all titles. Finished
                writeLog("\nFinished");
                setStatusText("Finished Testing", "The results are stored in \"" + outputFolder.toString() + "\" and can be retrieved through ADB\nwith the command \"adb pull " + outputFolder.toString() + "\". The data file can be opened in Excel without any modifications.");
                return;
            } else {
                nextTitle = titles.get(titleIndex);
                showStatus((titleIndex + 1) + " of " + titles.size() + " Titles");
            }
        }

        // Excluded titles recurse once each until a title that is not excluded or the end is
        // reached; the match uses getTitle(), not the sort title.
        if(exclusionList.contains(nextTitle.getTitle())) {
            //This should be skipped. Move onto the next one
            advanceToNext();
            return;
        }

        // Saved after each move, so the bookmark holds the item whose loading is about to start.
        saveBookmark();

        currentRequest = new ProductRequest(this, nextTitle.getDetailsUrl());
        currentRequest.setListener(this);
        NetworkManager.getInstance().enqueue(currentRequest);
    }

    /**
     * Stores exactly the three values that the bookmark button reads back.
     */
    private void saveBookmark() {
        SecureStore.putInt(this, "AUTOMATION_BOOKMARK", titleIndex);
        SecureStore.putInt(this, "AUTOMATION_BOOKMARK_EPISODE", episodeIndex);
        SecureStore.putBoolean(this, "AUTOMATION_BOOKMARK_TYPE", fullTest);
    }

    private void showStatus(String status) {
        setStatusText(null, status);
    }

    /**
     * A null title leaves the heading text unchanged. Callers run on network, checker and worker
     * threads, so the change is posted to the UI thread.
     */
    private void setStatusText(final String title, final String status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(title != null) {
                    titleView.setText(title);
                }
                progressView.setText(status);
            }
        });
    }

    /**
     * Writes the ten metadata columns for the item in focus and starts the thumbnail check, which
     * chains through onResult into playback.
     */
    private void writeResultRow() {
        Product content = titles.get(titleIndex);

        if(inEpisodes) {
            content = content.getDetail().getEpisodes().get(episodeIndex);
            // An episode without a stream URL ends the line and moves on, with no URL checks or
            // playback.
            if(content.getAsset() == null || content.getAsset().getUrl() == null) {
                //The episode has no stream, move onto the next one
                writeLog("\n");
                advanceToNext();
                return;
            }
        } else {
            // A top-level title is skipped only when it has no episode list and no stream URL; a
            // season with an episode list goes on to get its row.
            if(content.getDetail().getEpisodes() == null && (content.getAsset() == null || content.getAsset().getUrl() == null)) {
                //Neither episodes nor a stream, move onto the next one
                advanceToNext();
                return;
            }
        }

        String row = "";

        if(inEpisodes) {
            // An episode's row is prefixed with its two sequence numbers, for example "Season 2:
            // Episode 5: " before the title.
            row += "Season " + content.getSequence() + ": Episode " + content.getDetail().getSequence() + ": ";
        }

        row += content.getTitle() + "^ ";
        // Genres come only from Entitlement, so an episode row gets an empty genre column.
        if(content instanceof Entitlement) {
            ArrayList<String> items = ((Entitlement) content).getGenres();

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    row += items.get(i) + " ";
                }
                row += "^ ";
            } else {
                row += "^ ";
            }
        } else {
            row += "^ ";
        }

        if(content.getDetail().getTags() != null) {
            for(int i = 0; i < content.getDetail().getTags().size(); i++) {
                row += content.getDetail().getTags().get(i) + " ";
            }
            row += "^ ";
        }

        row += content.getDetail().getDescription() + "^ ";
        row += content.getDetail().getReleaseDate() + "^ ";
        row += content.getDetail().getDuration() + "^ ";
        row += content.getDetail().getStudio() + "^ ";
        row += content.getDetail().getCopyright() + "^ ";
        row += content.getDetail().getUsRating() + "^ ";
        row += content.getDetail().getUsRatingDescription() + "^ ";

        // Line breaks in descriptions and other fields are removed so each item stays on one CSV
        // line; "\r\n" is removed before "\n" so that a Windows line ending leaves no carriage
        // return behind.
        String output = row.replace("\r\n", "");
        output = output.replace("\n", "");

        writeLog(output);

        // The thumbnail goes first; onResult then chains the background and the two hero images
        // using stepIndex.
        UrlChecker.check(content.getThumbnailUrl(), this);
    }
}
