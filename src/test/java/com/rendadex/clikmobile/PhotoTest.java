/*
 * Robolectric tests of attaching photos to job 5001 from the camera and from the gallery,
 * describing and deleting them, and of the encoding a photo gets for upload. Native graphics mode
 * lets real bitmaps be compressed and decoded, so pixel sizes can be asserted. The camera test
 * answers the capture intent by writing a JPEG through the FileProvider URI the app passed. The
 * gallery test routes media-store URIs to MediaStoreProvider. The upload test calls
 * populateBase64New directly and reads the JSON the app's Gson produces. Results are checked in
 * the document table, the photo screen's pages and the decoded images.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalvodex.models.TDocument;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** J22: photos from the camera (through the FileProvider) or the gallery, described and deleted; their upload encoding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void aCameraPhotoIsAttachedDescribedAndDeleted() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        // External storage is reported as mounted and the camera permission granted before the
        // screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An activity is registered for ACTION_IMAGE_CAPTURE so the package manager can resolve
        // the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // JobDetailFragment.attachImageToJob
        TakePictureActivity photos = launch(TakePictureActivity.class, new Intent(context, TakePictureActivity.class).putExtra("JOB_ID", job.getID()));
        ViewSwitcher pages = photos.findViewById(R.id.switcheroo);
        // Page 0 of the switcher shows while the job has no photo.
        assertEquals(0, pages.getDisplayedChild());

        shadowOf(photos).clickMenuItem(R.id.action_open_camera);
        Intent capture = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority.
        assertEquals("com.rendadex.clikmobile.fileprovider", output.getAuthority());
        // The camera app writes its picture through the granted URI.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning OK makes the screen store the written picture as a document of the job.
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);

        List<TDocument> docs = TDocument.getREDao(context).queryForEq("ForeignID", 5001);
        assertEquals(1, docs.size());
        // The document is linked through foreign id 5001 and the [Job] table, and its file decodes
        // to the 640-pixel width written above.
        assertEquals("[Job]", docs.get(0).getForeignTable());
        File file = new File(docs.get(0).getFilename());
        assertEquals(640, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertEquals(1, pages.getDisplayedChild());

        // Two dialogs in turn: first this dialog's positive button, then the text field and
        // positive button of the dialog that follows.
        click(DialogInterface.BUTTON_POSITIVE);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Flue terminal, rear wall");
        click(DialogInterface.BUTTON_POSITIVE);
        // The description is saved on the document row and also shown on the screen.
        assertEquals("Flue terminal, rear wall", TDocument.getREDao(context).queryForId(docs.get(0).getID()).getDocumentDescription());
        assertEquals("Flue terminal, rear wall", ((TextView) photos.findViewById(R.id.imageDescription)).getText().toString());

        shadowOf(photos).clickMenuItem(R.id.action_delete_photo);
        // Once the delete is confirmed, no document remains and the switcher returns to page 0.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, TDocument.getREDao(context).countOf());
        assertEquals(0, pages.getDisplayedChild());
    }

    /** The system's media store as the gallery's pick result points into it: a picture's file path (DATA) and its bytes. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by a test before the provider is registered; being static, it stays set across
         * tests.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, gets one row with a single DATA column
            // holding the picture's path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the same picture read-only for any URI and any requested mode.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining operations do nothing and return null, zero or true.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aGalleryPictureIsCopiedIntoTheAppsPicturesAndAttached() throws Exception {
        JobWorkFixture.logIn(context);
        TJob job = JobWorkFixture.job5001(context, server);
        // The source picture is a 320 by 200 PNG in the cache directory.
        MediaStoreProvider.picture = new File(context.getCacheDir(), "IMG_0042.png");
        try (OutputStream out = new FileOutputStream(MediaStoreProvider.picture)) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered under the media store's authority, so media-store URIs resolve to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        TakePictureActivity photos = launch(TakePictureActivity.class, new Intent(context, TakePictureActivity.class).putExtra("JOB_ID", job.getID()));

        shadowOf(photos).clickMenuItem(R.id.action_add_from_gallery);
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result appends item 42 to the URI the pick intent carried.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "42")));

        TDocument doc = TDocument.getREDao(context).queryForEq("ForeignID", 5001).get(0);
        File copy = new File(doc.getFilename());
        // The copy lands in the app's external Pictures directory under a name ending in
        // _IMG_0042.jpeg, and it keeps the 320-pixel width.
        assertEquals(photos.getExternalFilesDir(Environment.DIRECTORY_PICTURES), copy.getParentFile());
        assertTrue(copy.getName().endsWith("_IMG_0042.jpeg"));
        assertEquals(320, BitmapFactory.decodeFile(copy.getPath()).getWidth());
    }

    @Test
    public void anUploadedPhotoIsSentScaledIntoTheSettingsSizeAndTurnedUpright() throws Exception {
        // Sets the image_size setting that the upload encoding reads.
        new Preferences().putString(context, "image_size", "800x600");
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // The source is 2400 by 1800, landscape.
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF marks the picture as needing a 90-degree rotation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        TDocument doc = new TDocument();
        doc.setFilename(photo.getPath());

        // JobUploadAsyncTask: populateBase64New, then the document goes up as the app's Gson writes it.
        doc.populateBase64New(context);
        // The document is serialised with the app's Gson, and its Base64Representation field is
        // decoded back into an image.
        JsonObject sent = JsonParser.parseString(Util.getInitialisedGson().toJson(doc)).getAsJsonObject();
        byte[] jpeg = Base64.decode(sent.get("Base64Representation").getAsString(), Base64.DEFAULT);
        Bitmap uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Expected 900 wide and 1200 high: the 2400 by 1800 source halved to 1200 by 900, then
        // width and height swapped by the 90-degree turn.
        assertEquals(900, uploaded.getWidth());
        assertEquals(1200, uploaded.getHeight());
    }
}
