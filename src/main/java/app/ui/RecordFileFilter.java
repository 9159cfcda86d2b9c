/*
 * Swing file-chooser filter that accepts directories and files whose lowercased extension is a key
 * in the extensions table. getDescription builds a label from the description plus the extension
 * list and caches it. Every mutator clears that cache, so the next call rebuilds the label. The
 * public constructor starts with an empty table, so addExtension must be called before any plain
 * file is accepted.
 */
package app.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public final class RecordFileFilter extends FileFilter {


    public RecordFileFilter() {
        extensions = new Hashtable();
    }

    private RecordFileFilter(String s) {
        this(s, null);
    }

    private RecordFileFilter(String s, String s1) {
        this();
        if (s != null) {
            addExtension(s);
        }
    }

    private RecordFileFilter(String as[]) {
        this(as, null);
    }

    private RecordFileFilter(String as[], String s) {
        this();
        for (int i = 0; i < as.length; i++) {
            addExtension(as[i]);
        }

    }

    /**
     * A null file gives false. Directories are always accepted so the chooser can be navigated.
     * For example, "Clip.REC" gives "rec", which matches whether the extension was added as "rec"
     * or "REC".
     */
    @Override
    public final boolean accept(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                return true;
            }
            if (getExtension(file) != null && extensions.get(getExtension(file)) != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Requires the last dot to be neither first nor last: ".profile" (dot at 0) and "a." both give
     * null, while "a.b.MP4" gives "mp4".
     */
    private static String getExtension(File file) {
        String s;
        if (file != null) {
            int i = (s = file.getName()).lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                return s.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }


    /**
     * Keys are stored lowercased and the value is the filter itself, since only a key's presence
     * matters; adding a duplicate just overwrites it. Clearing cachedDescription makes the label
     * pick up the new extension.
     */
    public final void addExtension(String s) {
        if (extensions == null) {
            extensions = new Hashtable(5);
        }
        extensions.put(s.toLowerCase(), this);
        cachedDescription = null;
    }

    /**
     * If a description is set and showExtensions is false, the description alone is returned.
     * Otherwise, with description "Records" and extensions rec and dat, the result is "Records
     * (.rec, .dat)", listed in Hashtable key order rather than insertion order. Building the list
     * requires at least one extension in the table.
     */
    @Override
    public final String getDescription() {
        if (cachedDescription == null) {
            if (description != null && !this.showExtensions) {
                cachedDescription = description;
                return cachedDescription;
            }
            cachedDescription = description == null ? "(" : description + " (";
            Enumeration enumeration;
            if ((enumeration = extensions.keys()) != null) {
                cachedDescription += "." + enumeration.nextElement();
                while (enumeration.hasMoreElements()) {
                    cachedDescription += ", ." + enumeration.nextElement();
                }
            }
            cachedDescription += ")";
        }
        return cachedDescription;
    }

    /**
     * Clearing the cached label makes the next getDescription rebuild it from the new text.
     */
    public final void setDescription(String s) {
        description = s;
        cachedDescription = null;
    }

    private void setShowExtensions(boolean flag) {
        showExtensions = flag;
        cachedDescription = null;
    }

    private boolean isShowExtensions() {
        return showExtensions;
    }

    private Hashtable extensions = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean showExtensions = true;
    private static String separator;
    static private String defaultDescription;

}
