/*
 * Orders files by name, descending, so "b.zip" sorts before "a.zip".
 */
package app.export;

import java.io.File;
import java.util.Comparator;

/**
 * エクスポートファイル名比較クラス
 */
public class FileNameComparator implements Comparator<File> {

    public int compare(File f1, File f2) {
        return f2.getName().compareTo(f1.getName());
    }
}
