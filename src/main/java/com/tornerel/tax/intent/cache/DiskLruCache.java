package com.tornerel.tax.intent.cache;

import com.tornerel.tax.intent.Charsets;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘 LRU 缓存：每个 key 对应 valueCount 个文件（key.0, key.1 ...），操作记录在 journal 中，
 * 打开时用 LineReader 读回 journal；总大小超过 maxSize 时按最久未用删除。
 */
public final class DiskLruCache {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TEMP = "journal.tmp";
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION_1 = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";

    public final File directory;
    public final File journalFile;
    public final int appVersion;
    public final int valueCount;
    public final long maxSize;
    public long size = 0;
    public Writer journalWriter;
    public final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), StandardCharsets.US_ASCII));
                return cache;
            } catch (IOException e) {
                // journal 损坏：丢弃记录，重建
                cache.lruEntries.clear();
                cache.size = 0;
            }
        }
        directory.mkdirs();
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        LineReader reader = new LineReader(new FileInputStream(journalFile), 8192, Charsets.defaultCharset);
        try {
            if (!MAGIC.equals(reader.readLine()) || !VERSION_1.equals(reader.readLine())
                    || !Integer.toString(appVersion).equals(reader.readLine())
                    || !Integer.toString(valueCount).equals(reader.readLine()) || !"".equals(reader.readLine())) {
                throw new IOException("unexpected journal header");
            }
            while (true) {
                try {
                    readJournalLine(reader.readLine());
                } catch (EOFException endOfJournal) {
                    break;
                }
            }
        } finally {
            reader.close();
        }
        // 未完成的编辑（DIRTY 之后没有 CLEAN）删掉
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    entry.getCleanFile(t).delete();
                    entry.getDirtyFile(t).delete();
                }
                i.remove();
            }
        }
    }

    // 行格式：“操作 key [长度...]”，key 可以为空串
    private void readJournalLine(String line) throws IOException {
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        }
        String op = line.substring(0, firstSpace);
        String rest = line.substring(firstSpace + 1);
        int secondSpace = rest.indexOf(' ');
        String key = secondSpace == -1 ? rest : rest.substring(0, secondSpace);
        if (REMOVE.equals(op)) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        if (CLEAN.equals(op) && secondSpace != -1) {
            String[] parts = rest.substring(secondSpace + 1).split(" ");
            if (parts.length != valueCount) {
                throw new IOException("unexpected journal line: " + line);
            }
            entry.readable = true;
            entry.currentEditor = null;
            for (int i = 0; i < parts.length; i++) {
                try {
                    entry.lengths[i] = Long.parseLong(parts[i]);
                } catch (NumberFormatException e) {
                    throw new IOException("unexpected journal line: " + line);
                }
            }
        } else if (DIRTY.equals(op)) {
            entry.currentEditor = new Editor(entry);
        }
    }

    private synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        File journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), StandardCharsets.US_ASCII));
        try {
            writer.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                writer.write(entry.currentEditor != null ? DIRTY + ' ' + entry.key + '\n' : CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("cannot rename " + journalFileTmp);
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    public synchronized Editor edit(String key) throws IOException {
        checkClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null; // 正在被编辑
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    // 提交或放弃一次编辑
    public static void completeEdit(DiskLruCache cache, Editor editor, boolean success) throws IOException {
        synchronized (cache) {
            Entry entry = editor.entry;
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.getDirtyFile(i);
                if (success && dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    clean.delete();
                    dirty.renameTo(clean);
                    long newLength = clean.length();
                    cache.size = cache.size - entry.lengths[i] + newLength;
                    entry.lengths[i] = newLength;
                } else {
                    dirty.delete();
                }
            }
            entry.currentEditor = null;
            if (entry.readable | success) {
                entry.readable = true;
                cache.journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
            } else {
                cache.lruEntries.remove(entry.key);
                cache.journalWriter.write(REMOVE + ' ' + entry.key + '\n');
            }
            cache.journalWriter.flush();
        }
    }

    public synchronized boolean remove(String key) throws IOException {
        checkClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        journalWriter.write(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        return true;
    }

    public void checkClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized void trimToSize() throws IOException {
        while (size > maxSize) {
            Map.Entry<String, Entry> eldest = lruEntries.entrySet().iterator().next();
            remove(eldest.getKey());
        }
    }

    public final class Editor {
        public final Entry entry;
        public boolean hasErrors;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        // 写入第 index 个值；写失败只记下 hasErrors，由调用方决定提交还是丢弃
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                File dirtyFile = entry.getDirtyFile(index);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e) {
                    directory.mkdirs();
                    out = new FileOutputStream(dirtyFile);
                }
                return new FilterOutputStream(out) {
                    @Override
                    public void write(byte[] buffer, int offset, int length) {
                        try {
                            out.write(buffer, offset, length);
                        } catch (IOException e) {
                            hasErrors = true;
                        }
                    }

                    @Override
                    public void write(int oneByte) {
                        try {
                            out.write(oneByte);
                        } catch (IOException e) {
                            hasErrors = true;
                        }
                    }

                    @Override
                    public void close() {
                        try {
                            out.close();
                        } catch (IOException e) {
                            hasErrors = true;
                        }
                    }
                };
            }
        }

        public void abort() throws IOException {
            completeEdit(DiskLruCache.this, this, false);
        }
    }

    public final class Entry {
        public final String key;
        public final long[] lengths;
        public boolean readable;
        public Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        public String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long size : lengths) {
                result.append(' ').append(size);
            }
            return result.toString();
        }

        public File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        public File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
