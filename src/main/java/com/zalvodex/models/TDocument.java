/*
 * Maps a row of the Document table to an object, with static queries that count or list rows by
 * ForeignID, and lets the object travel between Android components as a Parcelable. An attached
 * image is found from Filename by loadFile, which both populate methods call when ImageFile is not
 * yet set. populateDataArray copies the raw file bytes into Data, while populateBase64New decodes
 * a downsampled, rotation-corrected bitmap, recompresses it as JPEG and keeps only the Base64
 * text. Data, ImageFile and Base64Representation hold the heavy payload and freeUpMemory clears
 * all three. writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.zalvodex.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.zalvodex.util.DocumentUtils;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "Document")
public class TDocument extends TBase implements Parcelable {

    public static String CLIK_OBJECT_NAME = "Clik.Data.TDocument";

    /**
     * Column name shared by the ForeignID field annotation and both static queries, so renaming it
     * here changes all three together.
     */
    public static final String COLUMN_FOREIGN_ID = "ForeignID";

    public static RuntimeExceptionDao<TDocument, Integer> getREDao(Context ctx) {
        return getREDao(ctx, TDocument.class);
    }

    /**
     * Counts rows whose ForeignID equals jobID and whose Archived value is not true; setCountOf
     * makes the database do the counting instead of loading rows, and any SQLException goes to the
     * caller.
     */
    public static long getCountForJob(Context ctx, int jobID) throws SQLException {
        QueryBuilder<TDocument, Integer> b = getREDao(ctx).queryBuilder();
        b.setCountOf(true);
        Where<TDocument, Integer> w = b.where();
        w.eq(COLUMN_FOREIGN_ID, jobID);
        w.and();
        w.ne("Archived", true);
        return w.countOf();
    }

    /**
     * Returns every row with the given ForeignID, archived ones included, copied into a new
     * ArrayList the caller may change. A SQLException is printed and turned into an empty list, so
     * an empty result can mean either no rows or a failed query.
     */
    public static ArrayList<TDocument> getList(Context ctx, int foreignID) {
        Where<TDocument, Integer> w = getREDao(ctx).queryBuilder().where();
        try {
            return new ArrayList<TDocument>(w.eq(COLUMN_FOREIGN_ID, foreignID).query());
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<TDocument>();
        }
    }

    public TDocument() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; Parcel values carry no names, so
     * reading one field out of order shifts every later field. Dates written as -1 come back null,
     * and Boolean fields go through readValue so a null written by writeValue stays null.
     */
    private TDocument(Parcel in) {
        this.ForeignID = in.readInt();
        this.ForeignTable = in.readString();
        this.ForeignGrouping = in.readInt();
        this.Filename = in.readString();
        this.DocumentDescription = in.readString();
        this.Data = in.createByteArray();
        this.Base64Representation = in.readString();
        this.EmbeddedFileSize = in.readInt();
        this.FileLocation = in.readString();
        this.IsDefault = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.IsFolder = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ImageFile = (File) in.readSerializable();

        this.ID = in.readInt();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
        this.DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = in.readLong();
        this.DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateLastUploaded = in.readLong();
        this.DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
        this.AddedUserID = in.readInt();
        this.ModifiedUserID = in.readInt();
        this.VersionNumber = in.readInt();
        this.CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Grouping = in.readInt();
        this.Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.SyncGUID = in.readString();
        this.SyncVersionGUID = in.readString();
        this.PreviouslyAllocatedID = in.readInt();
        this.OriginatorDBGUID = in.readString();
    }

    /**
     * ForeignID is the only column here that may not be null, and it is the key both static
     * queries filter on.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;
    @DatabaseField(canBeNull = true)
    String ForeignTable;
    @DatabaseField(canBeNull = true)
    int ForeignGrouping;
    @DatabaseField(canBeNull = true)
    String Filename;
    @DatabaseField(canBeNull = true)
    String DocumentDescription;
    /**
     * Raw file bytes stored as a BLOB; filled by populateDataArray and set to null by
     * populateBase64New and freeUpMemory.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
    byte[] Data;
    @DatabaseField(canBeNull = true)
    int EmbeddedFileSize;
    @DatabaseField(canBeNull = true)
    String FileLocation;
    @DatabaseField(canBeNull = true)
    Boolean IsDefault = false;
    @DatabaseField(canBeNull = true)
    Boolean IsFolder = false;
    /**
     * Base64Representation and ImageFile carry no DatabaseField annotation, so they are never
     * stored in the table but are still written to and read from the parcel.
     */
    String Base64Representation;
    File ImageFile;

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Sets ImageFile from Filename when that file exists and has a supported image extension.
     *
     * @return true if the image file was set
     */
    public Boolean loadFile() {
        // Example: an existing file named Scan.JPG lowercases to end in .jpg and sets ImageFile;
        // notes.pdf or a missing file returns false and leaves ImageFile unchanged. Only the
        // name's ending is checked, not the file's contents.
        String[] validExtensions = {".jpg", ".png", ".jpeg", ".bmp", ".gif"};
        if (Util.isNullOrEmpty(this.Filename))
            return false;
        File f = new File(this.Filename);
        if (!f.exists())
            return false;

        Boolean support = false;
        for (int i = 0; i < validExtensions.length; i++) {
            String ext = validExtensions[i];
            if (this.Filename.toLowerCase().endsWith(ext)) {
                support = true;
            }
        }

        if (!support) {
            return false;
        }

        this.ImageFile = new File(this.Filename);
        return true;
    }


    /**
     * Reads the raw bytes of the image file into Data.
     *
     * @throws IOException
     */
    public void populateDataArray() throws IOException {

        // An ImageFile set earlier, by loadFile or setImageFile, is used as is; otherwise loadFile
        // must succeed or the method does nothing. Data is sized from the file length cast to int
        // and filled by one read call, and EmbeddedFileSize records that same length.
        if (this.ImageFile != null || this.loadFile()){
            this.Data = new byte[(int)ImageFile.length()];
            this.EmbeddedFileSize = (int)ImageFile.length();
            FileInputStream fis = new FileInputStream(ImageFile);
            try {
                fis.read(this.Data);
            } finally {
                // Closing in finally releases the stream even when read throws.
                fis.close();
            }
        }

    }

    /**
     * Produces a smaller JPEG of the image as Base64 text in place of raw bytes. Example: for a
     * 4000x3000 image, if calculateInSampleSize returns 4, BitmapFactory decodes about 1000x750,
     * which is then rotation-corrected, compressed at the configured quality and encoded with
     * Base64 flag 0 (DEFAULT), and Data is set to null. If no image file is found or decoding
     * fails, both fields keep their earlier values.
     */
    public void populateBase64New(Context ctx) throws IOException {

        if (this.ImageFile != null || this.loadFile()){

            // first decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile fills only outWidth, outHeight and
            // outMimeType and returns no pixels, so the size is known without the memory cost of a
            // full decode.
            BitmapFactory.decodeFile(Filename, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            String imageType = options.outMimeType;

            DocumentUtils.ImageDimension letterBox = DocumentUtils.getImageSizeFromConfig(ctx);

            // letterBox holds the configured target Width and Height; the sample size chosen from
            // it and the bounds takes effect on the second decode, after inJustDecodeBounds is
            // turned off.
            int scaleFactor = DocumentUtils.calculateInSampleSize(options, letterBox.Width, letterBox.Height);
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleFactor;
            Bitmap scaledBitmap = BitmapFactory.decodeFile(Filename, options);
            // decodeFile returns null for an unreadable or non-image file; returning here keeps
            // Data and Base64Representation as they were.
            if (scaledBitmap == null) return;
            scaledBitmap = DocumentUtils.checkAndCorrectRotation(this.ImageFile, scaledBitmap);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, DocumentUtils.getImageQualitySetting(ctx), stream);
            byte[] byteArray = stream.toByteArray();
            this.Data = null;
            this.Base64Representation = Base64.encodeToString(byteArray, 0);
        }
    }

    public File getImageFile() {
        return ImageFile;
    }

    public void setImageFile(File imageFile) {
        ImageFile = imageFile;
    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public int getForeignGrouping() {
        return ForeignGrouping;
    }

    public void setForeignGrouping(int foreignGrouping) {
        ForeignGrouping = foreignGrouping;
    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public String getDocumentDescription() {
        return DocumentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        DocumentDescription = documentDescription;
    }

    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] data) {
        Data = data;
    }

    public int getEmbeddedFileSize() {
        return EmbeddedFileSize;
    }

    public void setEmbeddedFileSize(int embeddedFileSize) {
        EmbeddedFileSize = embeddedFileSize;
    }

    public String getFileLocation() {
        return FileLocation;
    }

    public void setFileLocation(String fileLocation) {
        FileLocation = fileLocation;
    }

    public Boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(Boolean value) {
        IsDefault = value;
    }

    public Boolean isFolder() {
        return IsFolder;
    }

    public void setFolder(Boolean isFolder) {
        this.IsFolder = isFolder;
    }

    /**
     * Drops the in-memory payload only; Filename is kept, and because ImageFile becomes null the
     * populate methods will call loadFile again.
     */
    public void freeUpMemory(){
        this.Base64Representation = null;
        this.Data = null;
        this.ImageFile = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the parcel format read by the private constructor; add or move a
        // field in both places together.
        dest.writeInt(this.ForeignID);
        dest.writeString(this.ForeignTable);
        dest.writeInt(this.ForeignGrouping);
        dest.writeString(this.Filename);
        dest.writeString(this.DocumentDescription);
        dest.writeByteArray(this.Data);
        dest.writeString(this.Base64Representation);
        dest.writeInt(this.EmbeddedFileSize);
        dest.writeString(this.FileLocation);
        dest.writeValue(this.IsDefault);
        dest.writeValue(this.IsFolder);
        dest.writeSerializable(this.ImageFile);

        // Fields not declared in this class are written from here on, in the same order the
        // constructor reads them.
        dest.writeInt(this.ID);
        dest.writeInt(this.ServerID);
        dest.writeValue(this.Uploaded);
        dest.writeValue(this.Archived);
        // A null date is written as -1, the value the constructor maps back to null.
        dest.writeLong(this.DateAdded != null ? this.DateAdded.getTime() : -1);
        dest.writeLong(this.DateModified != null ? this.DateModified.getTime() : -1);
        dest.writeLong(this.DateLastUploaded != null ? this.DateLastUploaded.getTime() : -1);
        dest.writeInt(this.AddedUserID);
        dest.writeInt(this.ModifiedUserID);
        dest.writeInt(this.VersionNumber);
        dest.writeValue(this.CurrentVersion);
        dest.writeInt(this.Grouping);
        dest.writeValue(this.Queued);
        dest.writeString(this.SyncGUID);
        dest.writeString(this.SyncVersionGUID);
        dest.writeInt(this.PreviouslyAllocatedID);
        dest.writeString(this.OriginatorDBGUID);
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects and arrays of them from a
     * Parcel; createFromParcel delegates to the private constructor.
     */
    public static Parcelable.Creator<TDocument> CREATOR = new Parcelable.Creator<TDocument>() {
        @Override
        public TDocument createFromParcel(Parcel source) {
            return new TDocument(source);
        }

        @Override
        public TDocument[] newArray(int size) {
            return new TDocument[size];
        }
    };
}
