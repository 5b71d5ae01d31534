/*
 * Holds one listed file's path, name, extension, size and date plus checked and play flags, all as
 * public fields the adapter reads and writes directly.
 */
package com.gartatec.goclean;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class FileManagerData implements Comparable {
    public String ext;
    public String fileName;
    public String filePath;
    public Date date;
    public Drawable icon;
    public boolean play = false;
    public boolean checked = false;
    public long size = 0;

    public FileManagerData() {
    }

    public FileManagerData(String filePath, String fileName, String ext, long size, Date date) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.ext = ext;
        this.size = size;
        this.date = date;
    }

    @Override
    public String toString() {
        return this.fileName;
    }

    /**
     * Sorts larger files first: with this.size 10 and other.size 20 it returns 20 compared to 10,
     * a positive value, so this follows other. An argument of another type throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        Long filesize = new Long(this.size);
        FileManagerData other = (FileManagerData) obj;
        Long filesize2 = new Long(other.size);
        return filesize2.compareTo(filesize);
    }
}
