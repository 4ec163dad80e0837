package jp.obnotia.vamp.player.vast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A size-bounded cache of files. An entry is its value files on disk, so nothing is kept in
 * memory; reading an entry touches it, and trimming drops the least recently used first. A key
 * "<id>-<HASH>_<ext>" stores value i at "<dir>/<id>/<HASH>.<i>.<ext>" (CacheAvailability plays
 * from that path).
 */
public final class DiskCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /** appVersion is accepted for the callers; there is no journal whose format it would mark. */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        return new DiskCache(directory, valueCount, maxSize);
    }

    public File getDirectory() {
        return directory;
    }

    private File file(String key, int index) {
        int start = key.indexOf('-') + 1;
        int end = key.lastIndexOf('_');
        String extension = end == -1 ? "" : "." + key.substring(end + 1);
        String name = key.substring(start, end == -1 ? key.length() : end) + "." + index + extension;
        return start == 0 ? new File(directory, name) : new File(new File(directory, key.substring(0, start - 1)), name);
    }

    /** The entry's first value file, or null when the entry is absent. */
    public synchronized File get(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!file(key, i).isFile()) {
                return null;
            }
        }
        File value = file(key, 0);
        value.setLastModified(System.currentTimeMillis());
        return value;
    }

    public CacheEditor edit(String key) {
        return new CacheEditor(key);
    }

    /** Values are written straight to their files, so nothing is left to flush. */
    public void flush() {
    }

    public synchronized void trimToSize() throws IOException {
        List<File> files = new ArrayList<File>();
        collect(directory, files);
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > maxSize && i < files.size(); i++) {
            File f = files.get(i);
            size -= f.length();
            if (!f.delete()) {
                throw new IOException("Cannot delete " + f);
            }
            if (!f.getParentFile().equals(directory)) {
                f.getParentFile().delete(); // only succeeds once the ad's folder is empty
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collect(child, out);
                } else if (!child.getName().endsWith(".tmp")) {
                    out.add(child);
                }
            }
        }
    }

    /** Writes an entry's values to temporary files; commit moves them into place. */
    public final class CacheEditor {
        private final String key;
        private final File[] temps = new File[valueCount];

        CacheEditor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            File target = file(key, index);
            target.getParentFile().mkdirs();
            temps[index] = new File(target.getPath() + ".tmp");
            return new FileOutputStream(temps[index]);
        }

        public void commit() throws IOException {
            synchronized (DiskCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    if (temps[i] != null && !temps[i].renameTo(file(key, i))) {
                        throw new IOException("Cannot commit " + key);
                    }
                }
            }
        }

        public void abort() throws IOException {
            for (File temp : temps) {
                if (temp != null && temp.exists() && !temp.delete()) {
                    throw new IOException("Cannot delete " + temp);
                }
            }
        }
    }
}
