/*
 * Shows the photos attached to one job in a swipeable pager and lets the user add more from the
 * camera or the gallery, delete them, or give them a description. onCreate asks for camera
 * permission, plus storage permissions on older Android. loadView then reads the job and its
 * document rows into an ImagePager list. New photos come back through onActivityResult, which
 * stores a document row, appends it to that list and calls refreshPhotos. refreshPhotos rebuilds
 * the adapter around a copy of the list and resyncs the arrows and description through
 * doPageSelectOperations. currentPhotoFilename carries the camera output path from takePicture to
 * onActivityResult and is saved across recreation.
 */
package com.rendadex.clikmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Config;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class TakePictureActivity extends Activity {
    /**
     * Request code that ties the requestPermissions call in onCreate to the matching branch in
     * onRequestPermissionsResult.
     */
    final int PERMISSION_ALL = 1;
    /**
     * Default set for newer Android; onCreate replaces it with camera plus both storage
     * permissions on API 28 and below.
     */
    String[] PERMISSIONS = {
        Manifest.permission.CAMERA,
    };

    public static final String TAG = "TakePictureActivity";

    ViewPager mViewPager;
    ImageButton mLeftArrow;
    ImageButton mRightArrow;
    TextView mImageDescription;

    /**
     * Gallery picks return under this code; the camera is started with the literal 53, and
     * onActivityResult treats any other successful result as a camera capture.
     */
    final int GALLERY_REQUEST_CODE = 23;

    TJob currentJob;

    /**
     * Absolute path of the file the camera app should write into, set by takePicture before
     * launching and read back in onActivityResult. processURI also overwrites it with the picked
     * image's path. It is saved in onSaveInstanceState so it survives recreation while the camera
     * app is in front.
     */
    String currentPhotoFilename = "";

    /**
     * Child 0 is shown when there are no photos and child 1 when there is at least one;
     * refreshPhotos makes the choice.
     */
    ViewSwitcher mSwitcheroo;

    FirebaseCrashlytics firebase;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Ends the analytics session before the activity stops.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    /**
     * Returns the app-specific Pictures directory on external storage, which getExternalFilesDir
     * can report as null when shared storage is unavailable.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the app's private pictures directory.
        File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return file;
    }

    /**
     * Returns null when external storage is not mounted; File.createTempFile in takePicture then
     * falls back to the system temporary directory.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = getAlbumStorageDir("ClikMobile");

            if (storageDir != null) {
                // mkdir returns false both on failure and when the directory already exists, so
                // the exists check separates the two and only a directory that is still missing
                // throws.
                if (!storageDir.mkdir()) {
                    if (!storageDir.exists()){
                        throw new RuntimeException("could not create the album directory");
                    }
                }
            }
        }

        return storageDir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);

        setContentView(R.layout.activity_take_picture);

        firebase = FirebaseCrashlytics.getInstance();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mLeftArrow = (ImageButton) findViewById(R.id.leftArrow);
        mRightArrow = (ImageButton) findViewById(R.id.rightArrow);
        mImageDescription = (TextView) findViewById(R.id.imageDescription);
        mSwitcheroo = (ViewSwitcher) findViewById(R.id.switcheroo);

        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // API 28 and below also request storage read and write alongside the camera.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // Runtime permissions exist only from API 23. The request is asynchronous, so loadView
        // runs straight away and the outcome arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        loadView(savedInstanceState);
    }

    /**
     * Shows an alert whose message is parsed as HTML. When defaultCameraAppDisabled is true, the
     * positive button reads Open Settings and launches the system application settings, and a
     * Cancel button that only dismisses is added. When it is false, a single Ok button just closes
     * the dialog.
     */
    private void showPermissionExplanation(String initialMessage, String message, final boolean defaultCameraAppDisabled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String okText = "Ok";
        if (defaultCameraAppDisabled) {
            okText = "Open Settings";
        }

        builder.setTitle(initialMessage).setMessage(Html.fromHtml(message)).setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (defaultCameraAppDisabled) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        if (defaultCameraAppDisabled) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();

        // The message view is looked up after show because the dialog's views exist only from then
        // on; LinkMovementMethod makes the HTML anchors in the message tappable.
        TextView alertTextView = alert.findViewById(android.R.id.message);
        alertTextView.setLinksClickable(true);
        alertTextView.setClickable(true);
        alertTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Starts true and is set to false once any requested permission is denied; nothing in this
     * class sets it back to true.
     */
    private boolean HasAllPermisisonsNeeded = true;

    /**
     * Walks permissions and grantResults in parallel, using the same index for both. Each denial
     * disables the matching menu action through setMenuBarStatus and adds one line to the message:
     * a denied write-storage or camera permission disables the camera item, and a denied
     * read-storage permission disables the gallery item. For example, camera denied and storage
     * granted gives a single message line and a disabled camera item.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            StringBuilder errorMessage = new StringBuilder();

            for(int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    HasAllPermisisonsNeeded = false;

                    switch(permissions[i]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            setMenuBarStatus(R.id.action_open_camera, false);
                            errorMessage.append("Permission denied to access your storage (w)\n");
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            setMenuBarStatus(R.id.action_add_from_gallery, false);
                            errorMessage.append("Permission denied to access your storage (r)\n");
                            break;
                        case Manifest.permission.CAMERA:
                            setMenuBarStatus(R.id.action_open_camera, false);
                            errorMessage.append("Permission denied to access your camera\r\n");
                            break;
                        default:
                            errorMessage.append(permissions[i] + " denied\n");
                            break;
                    }
                }
            }

            if (!HasAllPermisisonsNeeded) {
                // The newline-separated list is turned into <br/> breaks because the dialog
                // renders its message as HTML.
                showPermissionExplanation("Invalid permissions", String.format("%s<br/><br/>%s", "Not all requested permissions were granted, they are listed below. You may need to go into the app info and turn them on manually.", errorMessage.toString().replace("\n", "<br/>")), false);
            }

            return;
        }
    }

    private void loadView(Bundle savedInstanceState) {
        // Without the ClikJobsCanAddPhoto privilege both add actions are turned off. These entries
        // can land in MenuStates before the menu exists and are then applied when
        // onCreateOptionsMenu first runs.
        if (HasAllPermisisonsNeeded && !PermissionUtils.hasPriv(this, "ClikJobsCanAddPhoto")) {
            setMenuBarStatus(R.id.action_add_from_gallery, false);
            setMenuBarStatus(R.id.action_open_camera, false);
        }

        // The adapter starts empty and is filled below; refreshPhotos later swaps in a fresh
        // ImagePager holding a copy of this list.
        ImagePager imagePager = new ImagePager();
        mViewPager.setAdapter(imagePager);

        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        // JOB_ID defaults to -1 when absent. When no job matches, the activity finishes without
        // wiring the rest of the view. getExtras must not be null here.
        int jobID = getIntent().getExtras().getInt("JOB_ID", -1);
        currentJob = TJob.getREDao(this).queryForId(jobID);

        if (currentJob == null) {
            finish();
            return;
        }

        // Documents link to the job through its server ID in ForeignID. Only documents whose
        // loadFile reports success are added to the pager.
        List<TDocument> jobDocs = TDocument.getREDao(this).queryForEq("ForeignID", currentJob.getServerID());

        for (TDocument doc: jobDocs) {
            if (doc.loadFile()) {
                imagePager.mImages.add(doc);
                imagePager.notifyDataSetChanged();
            }
        }

        // Builds the pager on the first photo and sets the arrows and description before any saved
        // state is applied.
        refreshPhotos(0);
        doPageSelectOperations();

        //Orientation change
        if (savedInstanceState != null) {
            // Restored after refreshPhotos so the saved index applies to the populated adapter,
            // and so the camera path is back in place for onActivityResult.
            currentPhotoFilename = savedInstanceState.getString("currentPhotoFilename");
            int currentSelectedIndex = savedInstanceState.getInt("currentSelectedIndex");
            mViewPager.setCurrentItem(currentSelectedIndex, false);
        }

        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page and stays on page 0 when already there.
                int currentIndex = mViewPager.getCurrentItem();
                if (currentIndex == 0) {
                    currentIndex = 0;
                } else {
                    currentIndex -= 1;
                }

                mViewPager.setCurrentItem(currentIndex, true);
            }
        });

        mRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = mViewPager.getCurrentItem();
                // Moves forward only when a next page exists. For example, with 3 images at index
                // 2 the candidate is 3, which exceeds 2, so nothing happens.
                int adapterSize = ((ImagePager)mViewPager.getAdapter()).mImages.size();
                currentIndex += 1;

                if (currentIndex <= adapterSize - 1) {
                    mViewPager.setCurrentItem(currentIndex);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putString("currentPhotoFilename", currentPhotoFilename);
        bundle.putInt("currentSelectedIndex", mViewPager.getCurrentItem());
        super.onSaveInstanceState(bundle);
    }

    /**
     * Maps menu item IDs to their enabled state; setMenuBarStatus writes it and
     * onCreateOptionsMenu reads it.
     */
    public Hashtable<Integer, Boolean> MenuStates = new Hashtable<>();

    private void setMenuBarStatus(int option, boolean canDo) {
        MenuStates.put(option, canDo);
        // Invalidating makes the framework rebuild the menu through onCreateOptionsMenu, which is
        // where the stored state is applied.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.take_picture, menu);

        // On the first build with an empty map, four entries are seeded as enabled and nothing is
        // applied. Later builds apply only the camera and gallery entries. If setMenuBarStatus ran
        // before the first build, the map is not empty, so the stored values are applied at once.
        if (MenuStates.isEmpty()) {
            MenuStates.put(R.id.action_add_from_gallery, true);
            MenuStates.put(R.id.action_open_camera, true);

            MenuStates.put(R.id.action_delete_photo, true);
            MenuStates.put(R.id.action_add_description, true);
        } else {
            if (MenuStates.containsKey(R.id.action_open_camera)) {
                menu.findItem(R.id.action_open_camera).setEnabled(MenuStates.get(R.id.action_open_camera));
            }

            if (MenuStates.containsKey(R.id.action_add_from_gallery)) {
                menu.findItem(R.id.action_add_from_gallery).setEnabled(MenuStates.get(R.id.action_add_from_gallery));
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Frees each document's loaded image data and empties the pager list before leaving. Any
        // failure is recorded to Crashlytics and does not stop the back navigation below.
        try {
            ImagePager pager = (ImagePager) mViewPager.getAdapter();
            for (TDocument doc : pager.mImages) {
                doc.freeUpMemory();
            }
            pager.mImages.clear();
            pager.notifyDataSetChanged();
            System.gc();
        } catch (Exception e) {
            firebase.recordException(e);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation goes through onBackPressed so the same cleanup runs; after the break
            // the method still returns false.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_add_from_gallery:
                addFromGallery();

                return true;
            case R.id.action_open_camera:
                takePicture();

                return true;
            case R.id.action_delete_photo: {
                // Delete acts on the page currently shown and does nothing when the pager is
                // empty.
                if (((ImagePager)mViewPager.getAdapter()).mImages.size() > 0) {
                    deletePhoto(((ImagePager)mViewPager.getAdapter()).mImages.get(mViewPager.getCurrentItem()));
                }

                return true;
            }
            case R.id.action_add_description: {
                // Same guard as delete: the description dialog opens only when at least one photo
                // is listed.
                if (((ImagePager)mViewPager.getAdapter()).mImages.size() > 0) {
                    setDescription(((ImagePager)mViewPager.getAdapter()).mImages.get(mViewPager.getCurrentItem()));
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Launches the system image picker on the shared media store and asks for multiple selection.
     * The result comes back in onActivityResult under GALLERY_REQUEST_CODE, either as ClipData for
     * several items or as a single data URI.
     */
    public void addFromGallery() {
        final Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
    }

    @SuppressWarnings("all")
    private boolean convertToLocalAccessibleBitmapFile(File file, Bitmap rotatedBitmap) {
        try {
            if (rotatedBitmap != null && file.createNewFile()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapData = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bitmapData);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return true;
            }
        } catch (IOException e) {
            firebase.recordException(e);
        }

        return false;
    }

    /**
     * Returns the text from the last dot inclusive, so "IMG_1.png" gives ".png", while a name with
     * no dot gives "".
     */
    private String getFileExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        if (dotIndex == -1) {
            return "";
        }
        filename = filename.substring(dotIndex);
        return filename;
    }

    @SuppressWarnings("all")
    private TDocument processURI(Uri uri, Context context) {
        Bitmap bitmap = null;

        String[] projection = { MediaStore.Images.ImageColumns.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Reads the first row without checking, so the query must return a cursor with at least
        // one row.
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(projection[0]);

        String documentFilename = cursor.getString(column_index);
        cursor.close();
        currentPhotoFilename = documentFilename;

        if (!Util.isNullOrEmpty((currentPhotoFilename))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(context.getContentResolver(), uri);
                    try {
                        bitmap = ImageDecoder.decodeBitmap(source);
                    } catch (IOException e) {
                        e.printStackTrace();
                        firebase.recordException(e);
                    }

                // Takes the name after the last slash, swaps its extension for .jpeg and prefixes
                // the current milliseconds, so repeated picks of the same image get distinct
                // files. For example, "/a/IMG_1.png" becomes "<millis>_IMG_1.jpeg" and "/a/scan"
                // becomes "<millis>_scan.jpeg". replace swaps every occurrence of the extension
                // text in the name.
                String fileName = currentPhotoFilename.substring(currentPhotoFilename.lastIndexOf("/") + 1);
                String extension = getFileExtension(fileName);
                fileName = extension.isEmpty() ? fileName + ".jpeg" : fileName.replace(extension, ".jpeg");

                String filePrefix = String.valueOf(System.currentTimeMillis());
                File f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), filePrefix + "_" + fileName);

                // A failed decode leaves bitmap null, which also ends here with the toast and a
                // null result.
                boolean canCreateFile = convertToLocalAccessibleBitmapFile(f, bitmap);
                if (!canCreateFile) {
                    Toast.makeText(this, "Unable to create local bitmap", Toast.LENGTH_SHORT).show();

                    return null;
                }

                documentFilename = f.getAbsolutePath();
            }
        } else {
            Toast.makeText(this, "Unable to get image path", Toast.LENGTH_SHORT).show();

            return null;
        }

        final TDocument imageDoc = new TDocument();
        imageDoc.setFilename(documentFilename);
        // ForeignID is the field loadView queries on, so this server ID is what brings the photo
        // back on the next visit.
        imageDoc.setForeignID(currentJob.getServerID());
        imageDoc.setForeignTable("[Job]");
        imageDoc.createTBaseFields(TakePictureActivity.this);
        imageDoc.updateTBaseFields(TakePictureActivity.this);
        TDocument.getREDao(TakePictureActivity.this).create(imageDoc);
        // Marks the job as changed through a shared global flag after the row is inserted.
        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;

        return imageDoc;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The base context is used only by processURI to reach the content resolver for
        // ImageDecoder.
        final Context c = getBaseContext();
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // A non-cancelable progress dialog covers processing that runs synchronously here. It
            // is dismissed in finally so it closes even on an exception; the single-image path
            // dismisses it earlier, before the description prompt.
            final ProgressDialog pd = new ProgressDialog(TakePictureActivity.this);
            pd.setMessage("Attaching image to job");
            pd.setCancelable(false);
            pd.show();

            try {
                // Each multi-selected item goes through processURI, and every non-null document is
                // loaded and appended. The adapter is notified and refreshed once after the loop,
                // and no description prompt is shown.
                if (data.getClipData() != null) {
                    int len = data.getClipData().getItemCount();
                    for (int i = 0; i < len; i++) {
                        TDocument doc = processURI(data.getClipData().getItemAt(i).getUri(), c);
                        if (doc != null) {
                            doc.loadFile();
                            ((ImagePager)mViewPager.getAdapter()).mImages.add(doc);
                        }
                    }

                    mViewPager.getAdapter().notifyDataSetChanged();
                    // Asks for the page after the one shown; refreshPhotos clamps it to the last
                    // index when it runs past the end.
                    refreshPhotos(mViewPager.getCurrentItem() + 1);
                } else {
                    final TDocument doc = processURI(data.getData(), c);
                    if (doc != null) {
                        doc.loadFile();
                        ((ImagePager)mViewPager.getAdapter()).mImages.add(doc);
                        mViewPager.getAdapter().notifyDataSetChanged();
                        pd.dismiss();

                        refreshPhotos(mViewPager.getCurrentItem() + 1);

                        // After a single pick the user is offered a description; Yes opens
                        // setDescription for the new document.
                        final AlertDialog.Builder alertBuilder = Util.createDialog(TakePictureActivity.this, "Would you like to attach a description to the image?", "Add description to image?", "No", null);
                        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDescription(doc);
                            }
                        });

                        alertBuilder.create().show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                firebase.recordException(ex);
            } finally {
                pd.dismiss();
            }
        } else if (resultCode == RESULT_OK) {
            File file = new File(currentPhotoFilename);

            final TDocument imageDoc = new TDocument();
            imageDoc.setFilename(file.getAbsolutePath());
            imageDoc.setForeignID(currentJob.getServerID());
            imageDoc.setForeignTable("[Job]");
            imageDoc.createTBaseFields(TakePictureActivity.this);
            imageDoc.updateTBaseFields(TakePictureActivity.this);
            TDocument.getREDao(TakePictureActivity.this).create(imageDoc);
            Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;

            imageDoc.loadFile();
            ((ImagePager)mViewPager.getAdapter()).mImages.add(imageDoc);
            mViewPager.getAdapter().notifyDataSetChanged();

            refreshPhotos(mViewPager.getCurrentItem() + 1);

            AlertDialog.Builder alertBuilder = Util.createDialog(TakePictureActivity.this, "Would you like to attach a description to the image?", "Add description to image?", "No", null);
            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setDescription(imageDoc);
                }
            });

            alertBuilder.create().show();
        }
    }

    /**
     * Decodes at reduced size (inSampleSize 2, RGB_565 at 2 bytes per pixel), halves again with
     * createScaledBitmap, then rotates by the EXIF orientation. For example, a 4000x3000 file
     * tagged ROTATE_90 decodes to about 2000x1500, scales to 1000x750 and comes out 750x1000. It
     * returns null for a null file or an undecodable image. ImagePager calls it on worker threads.
     */
    private Bitmap correctBitmapRotation(File imgFile) throws IOException {
        System.gc();

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 2;
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        Bitmap rotatedBitmap = null;

        if (imgFile != null) {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(imgFile));
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing tag counts as normal. Any orientation value other than the three
                // rotations, such as a mirrored one, leaves the angle at 0.
                int orientation = orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL;

                int rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationAngle = 90;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationAngle = 180;
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationAngle = 270;
                }

                System.gc();
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

                Matrix matrix = new Matrix();
                System.gc();
                // Rotating about the centre with createBitmap yields a bitmap sized to the rotated
                // bounds, so width and height swap for 90 and 270.
                matrix.setRotate(rotationAngle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
                rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        } else {
            return null;
        }

        return rotatedBitmap;
    }

    /**
     * Replaces the adapter with a new ImagePager holding a shallow copy of the current list, so
     * every page view is instantiated again. It then clamps the requested index, flips the
     * empty-state switcher, sets the description and reattaches the page listener.
     */
    public void refreshPhotos(int selectedItem) {
        ArrayList<TDocument> tmp = ((ImagePager)mViewPager.getAdapter()).mImages;

        mViewPager.setAdapter(new ImagePager());
        ((ImagePager)mViewPager.getAdapter()).mImages = (ArrayList<TDocument>)tmp.clone();
        mViewPager.getAdapter().notifyDataSetChanged();

        // Clamping example: with 3 photos, 5 becomes 2 and -2 becomes 0. With an empty list, count
        // minus one is -1, so even 0 becomes -1.
        if (selectedItem > mViewPager.getAdapter().getCount() - 1) {
            selectedItem = mViewPager.getAdapter().getCount() - 1;
        } else if (selectedItem < 0) {
            selectedItem = 0;
        }

        if (tmp.size() > 0) {
            mSwitcheroo.setDisplayedChild(1);
        } else {
            mSwitcheroo.setDisplayedChild(0);
        }

        mViewPager.setCurrentItem(selectedItem);

        if (((ImagePager)mViewPager.getAdapter()).mImages.size() > 0) {
            // The description is read only when the clamped index lies inside the list, which
            // skips the empty-list case above.
            if (selectedItem <= ((ImagePager)mViewPager.getAdapter()).mImages.size() - 1) {
                TDocument doc = ((ImagePager)mViewPager.getAdapter()).mImages.get(selectedItem);
                if (doc != null) {
                    String desc = ((ImagePager)mViewPager.getAdapter()).mImages.get(selectedItem).getDocumentDescription();
                    desc = Util.isNullOrEmpty(desc) ? "" : desc;
                    mImageDescription.setText(desc);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            }
        }

        doPageSelectOperations();

        // Attached again on every refresh because the adapter was just replaced; each swipe then
        // updates the arrows and description.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                doPageSelectOperations();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last, and shows the
     * description only when it is non-empty. With an empty list the current item 0 does not equal
     * size minus one (-1), so the right arrow stays visible, and the list lookup is skipped by the
     * size check.
     */
    public void doPageSelectOperations() {
        if (mViewPager.getCurrentItem() == 0) {
            mLeftArrow.setVisibility(View.GONE);
        } else {
            mLeftArrow.setVisibility(View.VISIBLE);
        }

        if (mViewPager.getCurrentItem() == ((ImagePager)mViewPager.getAdapter()).mImages.size() - 1) {
            mRightArrow.setVisibility(View.GONE);
        } else {
            mRightArrow.setVisibility(View.VISIBLE);
        }

        String currentImageDescription = "";

        if (((ImagePager)mViewPager.getAdapter()).mImages.size() > 0) {
            currentImageDescription = ((ImagePager)mViewPager.getAdapter()).mImages.get(mViewPager.getCurrentItem()).getDocumentDescription();
        }

        if (Util.isNullOrEmpty(currentImageDescription)) {
            mImageDescription.setVisibility(View.GONE);
            mImageDescription.setText("");
        }
        else {
            mImageDescription.setVisibility(View.VISIBLE);
            mImageDescription.setText(currentImageDescription);
        }
    }

    /**
     * Asks for confirmation. On OK it removes the document from the shown list, deletes its
     * database row and rebuilds the pager at the same index, which refreshPhotos clamps when the
     * last page was removed. For example, deleting index 2 of 3 leaves index 2 and clamps it to 1.
     */
    public void deletePhoto(final TDocument doc) {
        AlertDialog.Builder alertBuilder = Util.createDialog(this, "Are you sure you wish you delete this file?", "Delete photo?", null);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ImagePager)mViewPager.getAdapter()).mImages.remove(doc);
                TDocument.getREDao(TakePictureActivity.this).delete(doc);
                mViewPager.getAdapter().notifyDataSetChanged();

                int selectedItem = mViewPager.getCurrentItem();
                refreshPhotos(selectedItem);
                doPageSelectOperations();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Returns true when every permission is granted, and also below API 23 or when context or
     * permissions is null. When a permission is missing, the context is cast to Activity, so
     * callers must pass an Activity.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            boolean needsPermission = false;

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, permission);

                    needsPermission = true;
                }
            }

            return !needsPermission;
        }

        return true;
    }

    /**
     * When no app can handle the image-capture intent, it explains this in a dialog and returns.
     * Before API 30 the message reports no camera; from API 30 it points to the stock camera app
     * and offers a settings button. Otherwise it creates an empty temp file, passes its
     * FileProvider URI as the output, records the path and starts the camera with request code 53.
     */
    private void takePicture() {
        if (!Util.isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                showPermissionExplanation("No Camera", "Your device doesn't have a camera.", false);
            } else {
                showPermissionExplanation("No Stock Camera", "Cannot access your devices pre-installed (Stock) camera, please check if its enabled and that you can access the built in stock camera. For more information please visit our <a href='https://redirect.vendor.example/63/'>help article</a>", true);
            }
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Produces names of the form IMG_yyyyMMdd_HHmmss_, followed by the random suffix
        // createTempFile adds and then .jpg, formatted in the default locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getAlbumDir();

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
            if (image != null && image.exists()) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws; the camera app writes through this content URI rather than
                // a raw path.
                Uri uri = FileProvider.getUriForFile(this, "com.rendadex.clikmobile.fileprovider", image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                currentPhotoFilename = image.getAbsolutePath();
                startActivityForResult(takePictureIntent, 53);
            }
        } catch (IOException e) {
            e.printStackTrace();
            firebase.recordException(e);
        }
    }

    /**
     * Opens a single-line input pre-filled with the current description, with an empty string for
     * null. OK stores the text on the document, refreshes its base fields, persists it and
     * rebuilds the pager at the current index so the new text appears.
     */
    public void setDescription(final TDocument doc) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        String desc = doc.getDocumentDescription() == null ? "" : doc.getDocumentDescription();
        input.setText(desc);

        AlertDialog.Builder alertBuilder = Util.createDialog(this, "Add a description for this image", "Set Description For Image", input);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String enteredText = input.getText().toString();
                doc.setDocumentDescription(enteredText);
                doc.updateTBaseFields(TakePictureActivity.this);
                TDocument.getREDao(TakePictureActivity.this).update(doc);

                refreshPhotos(mViewPager.getCurrentItem());
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Pager adapter whose pages are one ImageView per document in mImages. Each view is filled by
     * a background decode, and the view object itself serves as the page key.
     */
    private class ImagePager extends PagerAdapter {
        public ArrayList<TDocument> mImages = new ArrayList<>();

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Context ctx = TakePictureActivity.this;

            final ImageView imageView = new ImageView(ctx);

            // A loading placeholder is centred in the view until the background decode finishes.
            imageView.setImageResource(R.drawable.loading_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Decoding runs off the UI thread, and every view change is posted back with
            // runOnUiThread. A null bitmap or an IOException shows the cross image instead.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // position is fixed when the page is instantiated, while mImages is read
                        // when the thread runs.
                        final Bitmap bitmap = correctBitmapRotation(mImages.get(position).getImageFile());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    imageView.setImageResource(R.drawable.cross);
                                } else {
                                    imageView.setFocusable(true);
                                    imageView.setFocusableInTouchMode(true);
                                    imageView.setClickable(true);
                                    imageView.setLongClickable(true);

                                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TakePictureActivity.this);
                                            String [] options = {"Add Description", "Delete", "Cancel"};

                                            alertBuilder.setItems(options, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Option indexes follow the options array: 0 edits
                                                    // the description, 1 deletes, and 2 (Cancel) does
                                                    // nothing.
                                                    if (which == 0) {
                                                        setDescription(mImages.get(position));
                                                    } else if (which == 1) {
                                                        deletePhoto(mImages.get(position));
                                                    }
                                                }
                                            });

                                            alertBuilder.create().show();

                                            return true;
                                        }
                                    });

                                    imageView.setImageBitmap(bitmap);
                                    imageView.setPadding(0, 0, 0, 0);

                                    // In a landscape device orientation the image always fits
                                    // centred. In portrait, wide bitmaps fit centred while tall or
                                    // square ones stretch to fill with FIT_XY.
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                    else if (bitmap.getWidth() > bitmap.getHeight()) {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }

                                // The adapter is notified after each page finishes loading,
                                // whether the bitmap decoded or not.
                                mViewPager.getAdapter().notifyDataSetChanged();
                            }
                        });
                    } catch (IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(R.drawable.cross);
                            }
                        });

                        e.printStackTrace();
                        firebase.recordException(e);
                    }
                }
            };

            thread.start();

           // The returned ImageView is the page object that isViewFromObject compares against and
           // destroyItem later removes.
           container.addView(imageView, 0);

           return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // Removes the page's view from the container and notifies the adapter of the change.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Matches by identity because instantiateItem returns the view itself as the page
            // object.
            return (view == o);
        }
    }

}
