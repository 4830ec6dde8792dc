/*
 * Plain mutable holder for a File, its path string and two int positions, exposed through getters
 * and setters with no checks or logic linking them; an unset field stays null or 0.
 */
package net.ixmezo.apps.filemanager.model;

import java.io.File;

public class PathItem {
    private File file;
    private int firstIndex;
    private int topPosition;
    private String strPath;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(int topPosition) {
        this.topPosition = topPosition;
    }

    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }
}
