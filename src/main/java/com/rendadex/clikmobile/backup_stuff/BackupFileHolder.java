package com.rendadex.clikmobile.backup_stuff;

/**
 * One backup file as ViewBackupFilesActivity lists it: name, full path, last-modified time in
 * milliseconds and size in MiB.
 */
public class BackupFileHolder {
    private final String fileName;
    private final String filePath;
    private final Long fileDate;
    private final double fileSize;

    public BackupFileHolder(String fileName, String filePath, long fileDate, double fileSize) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileDate = fileDate;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getFileDate() {
        return fileDate;
    }

    public double getFileSize() {
        return fileSize;
    }
}
