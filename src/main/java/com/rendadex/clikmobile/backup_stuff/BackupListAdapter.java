/*
 * Binds a list of backup file holders to list view rows, one row per entry. getView reuses the
 * recycled row when one is passed in and otherwise inflates the row layout. It then fills in the
 * name, the formatted date and the size, and picks an icon from the file path's extension. The
 * list is held by reference, so changes to it appear only after the adapter is told its data
 * changed.
 */
package com.rendadex.clikmobile.backup_stuff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendadex.clikmobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BackupListAdapter extends BaseAdapter {
    Context context;
    ArrayList<BackupFileHolder> backupFiles;

    public BackupListAdapter(Context context, ArrayList<BackupFileHolder> backupFiles) {
        this.context = context;
        this.backupFiles = backupFiles;
    }

    @Override
    public int getCount() {
        return this.backupFiles.size();
    }

    @Override
    public BackupFileHolder getItem(int position) {
        return this.backupFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with a null parent means the row XML root's layout parameters are not
            // resolved against the list.
            view = LayoutInflater.from(this.context).inflate(R.layout.activity_backupfiles_listview, null);
        }
        BackupFileHolder file = getItem(position);
        if (file != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textViewFileName = (TextView) view.findViewById(R.id.textViewFileName);
            TextView textViewFileDate = (TextView) view.findViewById(R.id.textViewFileDate);
            TextView textViewFileSize = (TextView) view.findViewById(R.id.textViewFileSize);
            textViewFileName.setText(file.getFileName());
            // The stored value is read as milliseconds since the epoch and shown in the device's
            // default time zone.
            Date date = new Date(file.getFileDate().longValue());
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            textViewFileDate.setText(this.context.getString(R.string.fileDate, formatter.format(date)));
            textViewFileSize.setText(this.context.getString(R.string.fileSize, file.getFileSize()));
            // A path ending in neither .zip nor .sqlite sets no icon, so a recycled row keeps the
            // icon it last showed.
            if (file.getFilePath().endsWith(".zip")) {
                imageView.setImageResource(R.drawable.zip_file_with_outline);
            } else if (file.getFilePath().endsWith(".sqlite")) {
                imageView.setImageResource(R.drawable.database_with_outline);
            }
        }
        return view;
    }
}
