/*
 * Provides three shared File comparators for list ordering, picked by an int constant through
 * getComparator. Name order puts directories before other entries and then compares names
 * case-insensitively; size order puts regular files first, largest first, and orders the rest by
 * name; date order puts the most recently modified first.
 */
package net.ixmezo.apps.filemanager.model;

import java.io.File;
import java.util.Comparator;

public class FileComparator {
    public static final int COMPARATOR_NAME = 1;
    public static final int COMPARATOR_SIZE = 2;
    public static final int COMPARATOR_DATE = 3;

    private static Comparator<File> nameComparator  = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() == file2.isDirectory())
                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
            else
                return (file2.isDirectory() ? 1 : 0) - (file1.isDirectory() ? 1 : 0);
        }
    };

    private static Comparator<File> sizeComparator  = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            int compVal =  (file2.isFile() ? 1 : 0) - (file1.isFile() ? 1 : 0);
            if (compVal == 0){
                if (file1.isFile()){
                    // Descending: a 10-byte file1 against a 5-byte file2 gives -1, so file1 sorts
                    // first. Comparing rather than subtracting keeps long lengths from overflowing
                    // an int result.
                    compVal = (file1.length() == file2.length()) ? 0 : (file1.length() > file2.length()) ? -1 : 1;
                }else
                    compVal = file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
            }

            return compVal;
        }
    };

    private static Comparator<File> dateComparator  = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            return (file1.lastModified() == file2.lastModified()) ? 0 : (file1.lastModified() > file2.lastModified()) ? -1 : 1;
        }
    };

    public static Comparator<File> getNameComparator(){
        return nameComparator;
    }

    public static Comparator<File> getSizeComparator(){
        return sizeComparator;
    }

    public static Comparator<File> getDateComparator(){
        return dateComparator;
    }

    public static Comparator<File> getComparator(int comparatorType){
        Comparator<File> comparator;

        // Any value other than the date or size constants, including 0 or an unknown int, falls
        // back to name order.
        if (comparatorType == COMPARATOR_DATE)
            comparator = getDateComparator();
        else if( comparatorType == COMPARATOR_SIZE)
            comparator = getSizeComparator();
        else //comparatorType == COMPARATOR_NAME
            comparator = getNameComparator();

        return comparator;
    }
}
