package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Google Drive's DriveResourceClient (not served by any registry). It works on one
 * account's folder of this device (see Drive): a file keeps its title, MIME type and contents, and
 * a query finds the files whose metadata match. Each call does its work on a background thread and
 * returns a play-services Task, whose listeners run on the main thread as with the real client.
 */
public class DriveResourceClient {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "drive-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return run(() -> {
            root.mkdirs();
            return new DriveFolder(root);
        });
    }

    public Task<DriveContents> createContents() {
        return run(() -> new DriveContents(null));
    }

    /** A new file in the folder with the change set's title and MIME type. */
    public Task<DriveFile> createFile(DriveFolder folder, MetadataChangeSet changeSet, DriveContents contents) {
        byte[] bytes = contents.written.toByteArray();
        return run(() -> {
            DriveFile file = new DriveFile(folder.dir, UUID.randomUUID().toString());
            try (FileOutputStream out = new FileOutputStream(file.contentsFile())) {
                out.write(bytes);
            }
            Properties metadata = new Properties();
            if (changeSet.title != null) {
                metadata.setProperty("title", changeSet.title);
            }
            if (changeSet.mimeType != null) {
                metadata.setProperty("mimeType", changeSet.mimeType);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file.metadataFile()), StandardCharsets.UTF_8)) {
                metadata.store(out, null);
            }
            return file;
        });
    }

    /** The folder's files that match, oldest first. */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return run(() -> {
            File[] found = folder.dir.listFiles((dir, name) -> name.endsWith(".properties"));
            List<Metadata> matches = new ArrayList<>();
            if (found != null) {
                Arrays.sort(found, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
                for (File metadataFile : found) {
                    Properties metadata = new Properties();
                    try (Reader in = new InputStreamReader(new FileInputStream(metadataFile), StandardCharsets.UTF_8)) {
                        metadata.load(in);
                    }
                    if (query.matches(metadata)) {
                        String name = metadataFile.getName();
                        matches.add(new Metadata(new DriveFile(folder.dir, name.substring(0, name.length() - ".properties".length()))));
                    }
                }
            }
            return new MetadataBuffer(matches);
        });
    }

    /** Its contents, to read (the stand-in opens every mode for reading). */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        return run(() -> new DriveContents(new FileInputStream(file.contentsFile())));
    }

    public Task<Void> discardContents(DriveContents contents) {
        return run(() -> {
            if (contents.input != null) {
                contents.input.close();
            }
            return null;
        });
    }

    public Task<Void> delete(DriveFile file) {
        return run(() -> {
            if (!file.metadataFile().delete()) {
                throw new FileNotFoundException("No such file in Drive: " + file.id);
            }
            file.contentsFile().delete();
            return null;
        });
    }

    private static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception ex) {
                source.setException(ex);
            }
        });
        return source.getTask();
    }
}
