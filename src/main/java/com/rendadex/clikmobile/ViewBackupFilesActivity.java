/*
 * Lists backup files from the app's external files directory and lets the user upload, zip, unzip,
 * rename, delete or email them through a context menu. getFiles fills the shared backupFiles list
 * once in onCreate, and each action that changes the files on disk also changes that list. The
 * action then calls buildAndSetAdapter, which sorts the list newest first where the platform
 * allows, installs a new adapter and recomputes the count and total size label. convertToHolder is
 * the one place where a File becomes a list entry with its name, path, modification time and size
 * in megabytes.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.clikmobile.backup_stuff.BackupFileHolder;
import com.rendadex.clikmobile.backup_stuff.BackupListAdapter;
import com.zalvodex.util.BackupUtils;
import com.zalvodex.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ViewBackupFilesActivity extends Activity
{
    ListView mListView;
    TextView mTotalFileSize;
    /**
     * Shared source of truth for the list, filled by getFiles and edited by every context action
     * before the adapter is rebuilt.
     */
    ArrayList<BackupFileHolder> backupFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("Back Ups");

        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_view_backup_files);

        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.backupFilesListView);
        mTotalFileSize = (TextView) findViewById(R.id.totalBackupFileSize);

        // Any exception while listing is dropped, so the screen shows whatever entries were
        // collected before it was thrown, or the empty label if there were none.
        try
        {
            getFiles();
        }
        catch(Exception e)
        {

        }
        if(backupFiles != null && backupFiles.size() > 0)
        {
            buildAndSetAdapter();
        }
        else
        {
            Resources res = getResources();
            // With no files, the quantity 0 selects the plural form, and the count 0 and size 0.00
            // are its format arguments.
            mTotalFileSize.setText(res.getQuantityString(R.plurals.totalFileSize, 0, 0, 0.00));
        }
        registerForContextMenu(mListView);

    }

    private void buildAndSetAdapter()
    {
        // Uses a boxed Double so the loop on older platforms can add into it as well as the stream
        // sum.
        Double totalFileSize = 0.0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Newest first by file date; below API level N the list keeps its insertion order, so
            // newly added files appear at the end.
            backupFiles.sort(Comparator.comparing(BackupFileHolder::getFileDate).reversed());
        }
        BackupListAdapter adapter = new BackupListAdapter(this, backupFiles);
        // A fresh adapter is built on every call rather than notifying the old one, so it always
        // reflects the current backupFiles list.
        mListView.setAdapter(adapter);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            totalFileSize = backupFiles.stream().mapToDouble(BackupFileHolder::getFileSize).sum();
        }
        else
        {
            for(BackupFileHolder backupFile : backupFiles)
            {
                totalFileSize += backupFile.getFileSize();
            }
        }

        Resources res = getResources();
        // The file count picks the plural form and fills the first argument, and the summed size
        // in megabytes fills the second.
        mTotalFileSize.setText(res.getQuantityString(R.plurals.totalFileSize, backupFiles.size(), backupFiles.size(), totalFileSize));
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is filled only for the backup list, and the items shown depend on the selected
        // file's extension.
        if(v.getId()==R.id.backupFilesListView)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.backups_menu, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

            BackupFileHolder backupFileHolder = (BackupFileHolder) mListView.getAdapter().getItem(info.position);

            // A .zip file hides zip and upload, while a .sqlite file hides email and unzip; any
            // other extension keeps every action visible.
            if(backupFileHolder.getFilePath().endsWith(".zip"))
            {
                menu.findItem(R.id.action_zip_backup).setVisible(false);
                menu.findItem(R.id.action_upload_backup).setVisible(false);
            }
            else if(backupFileHolder.getFilePath().endsWith(".sqlite"))
            {
                menu.findItem(R.id.action_email_backup).setVisible(false);
                menu.findItem(R.id.action_unzip_backup).setVisible(false);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BackupFileHolder selectedItem = (BackupFileHolder) mListView.getAdapter().getItem(info.position);

        if(selectedItem != null)
        {
            switch(item.getItemId())
            {
                case R.id.action_upload_backup:

                    File fileToUpload = new File(selectedItem.getFilePath());
                    try
                    {
                        // Only an IOException is turned into a toast; the upload call's other
                        // behaviour is left to BackupUtils.
                        BackupUtils.httpPOSTDB(this, fileToUpload);
                    }
                    catch(IOException e)
                    {
                        Toast.makeText(this, "Error uploading file", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                case R.id.action_zip_backup:

                    File backupFile = new File(selectedItem.getFilePath());
                    // The target path replaces each ".sqlite" in the full path, so /dir/job.sqlite
                    // becomes /dir/job.zip in the same folder.
                    File zipTarget = new File(selectedItem.getFilePath().replace(".sqlite", ".zip"));
                    File zipFile = BackupUtils.zipDB(backupFile, zipTarget);
                    // The new archive is added next to its source entry rather than replacing it,
                    // so both files stay listed.
                    backupFiles.add(convertToHolder(zipFile));
                    buildAndSetAdapter();

                    return true;

                case R.id.action_unzip_backup:

                    File zipFileToUnzip = new File(selectedItem.getFilePath());
                    // Repeats the extension check because the menu hides unzip only for .sqlite
                    // files; other extensions still offer it, and for them this action does
                    // nothing.
                    if(zipFileToUnzip.getPath().endsWith(".zip"))
                    {
                        // Unzips into the top of the external files directory, which the Android O
                        // and later listing walks.
                        File destinationDir = new File(getExternalFilesDir(null).getPath());
                        try
                        {
                            File unzippedFile = BackupUtils.unzip(zipFileToUnzip, destinationDir);
                            backupFiles.add(convertToHolder(unzippedFile));
                            buildAndSetAdapter();
                        }
                        catch(IOException e)
                        {
                            Toast.makeText(this, "Error unzipping file", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;

                case R.id.action_rename_backup:

                    File fileToRename = new File(selectedItem.getFilePath());
                    // The extension starts at the first dot, so backup.2.sqlite keeps backup as
                    // the editable name and .2.sqlite as the extension; a name with no dot is
                    // fully editable and nothing is appended.
                    int extensionStart = fileToRename.getName().indexOf('.');
                    if(extensionStart < 0)
                    {
                        extensionStart = fileToRename.getName().length();
                    }
                    String extension = fileToRename.getName().substring(extensionStart, fileToRename.getName().length());
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setTitle("Title");

                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(fileToRename.getName().substring(0, extensionStart));

                    alert.setView(input);
                    alert.setPositiveButton("Rename", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Blank or whitespace-only input is refused, and accepted input is
                            // trimmed before the original extension is added back.
                            if(!Util.isNullOrEmpty(input.getText().toString().trim()))
                            {
                                String backupFileNewFilename = input.getText().toString().trim() + extension;
                                File backupFileNewFile = new File(fileToRename.getParent(), backupFileNewFilename);

                                // The list changes only when renameTo reports success; on failure
                                // the old entry stays and a toast names the attempted name.
                                if(fileToRename.renameTo(backupFileNewFile))
                                {
                                    backupFiles.remove(selectedItem);
                                    backupFiles.add(convertToHolder(backupFileNewFile));
                                    buildAndSetAdapter();
                                    Toast.makeText(ViewBackupFilesActivity.this, "File successfully renamed: " + backupFileNewFilename,
                                            Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(ViewBackupFilesActivity.this, "Failed to rename file: " + backupFileNewFilename,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(ViewBackupFilesActivity.this, "Entered file name is not valid.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Canceled.
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    return true;

                case R.id.action_delete_backup:

                    // The list entry and the toast follow whatever result delete returns.
                    new File(selectedItem.getFilePath()).delete();
                    Toast.makeText(this, "File deleted", Toast.LENGTH_SHORT).show();
                    backupFiles.remove(selectedItem);
                    buildAndSetAdapter();
                    return true;

                case R.id.action_email_backup:

                    File fileToEmail = new File(selectedItem.getFilePath());
                    BackupUtils.emailDB(this, fileToEmail);
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }

        // Reached only when the adapter gives no item for the position.
        return false;
    }

    private BackupFileHolder convertToHolder(File file)
    {
        // Converts bytes to megabytes using 1024 × 1024 = 1048576, so a 5242880-byte file is
        // listed as 5.0.
        double fileSizeMb = file.length() / 1048576.0d;
        return new BackupFileHolder(file.getName().toString(), file.toString(), file.lastModified(), fileSizeMb);
    }

    private void getFiles() throws IOException
    {
        // From Android O it walks the whole external files directory, subfolders included; older
        // versions read only its "Clik Jobs" subfolder, one level deep, without a regular-file
        // check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Path archiveFolderPath = Paths.get(getExternalFilesDir(null).getPath());
            Stream<Path> files = listFiles(archiveFolderPath).stream();
            files.forEach(file ->
            {
                // listFiles already keeps only regular files, so this check repeats its filter
                // before each file is converted.
                if(Files.isRegularFile(file))
                {
                    Log.d("Files", "FileName:" + file.getFileName());
                    File jobBackUpFile = file.toFile();
                    backupFiles.add(convertToHolder(jobBackUpFile));
                }
            });
        }
        else
        {
            File filePath = new File(getExternalFilesDir(null).getAbsolutePath()+"//Clik Jobs");
            File[] files = filePath.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                Log.d("Files", "FileName:" + files[i].getName());
                backupFiles.add(convertToHolder(files[i]));
            }
        }
    }

    /**
     * Returns every regular file under path at any depth; below Android O it returns an empty
     * list.
     */
    public static List<Path> listFiles(Path path) throws IOException
    {

        List<Path> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // try-with-resources closes the directory stream that Files.walk opens, once the paths
            // are collected.
            try (Stream<Path> walk = Files.walk(path)) {
                result = walk.filter(p -> Files.isRegularFile(p))
                        .collect(Collectors.toList());
            }
        }
        return result;
    }
}
