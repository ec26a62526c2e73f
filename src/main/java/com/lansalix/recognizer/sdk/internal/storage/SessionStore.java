/*
 * Keeps one session id in a static field and persists it as a Java-serialized String in a file
 * named mrecognizer_sessionid under CachePaths.cacheDirectory. loadSession fills the field from
 * that file when it exists, saveSession updates the field and rewrites the file, and getSessionId
 * returns the field. All three methods are synchronized on the class. Nothing happens when the
 * cache directory is null, and I/O errors are only logged.
 */
package com.lansalix.recognizer.sdk.internal.storage;

import com.lansalix.recognizer.sdk.internal.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SessionStore {
    private static String sessionId;

    public static synchronized void loadSession() {
        String cachePath = CachePaths.cacheDirectory;
        if (cachePath != null) {
            // The path is joined by plain concatenation, so cacheDirectory has to end with a
            // separator for the file to land inside it.
            String sessioFileStr = cachePath + "mrecognizer_sessionid";
            File file = new File(sessioFileStr);
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                ObjectInputStream objectInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    objectInputStream = new ObjectInputStream(fileInputStream);
                    // A file holding something other than a String throws ClassCastException,
                    // which is caught below, so sessionId keeps its previous value.
                    sessionId = (String) objectInputStream.readObject();
                } catch (Exception e) {
                    Logger.error("File read error", e);
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (objectInputStream != null) {
                            objectInputStream.close();
                        }
                    } catch (IOException e) {
                        Logger.error("Failed to close file", e);
                    }
                }
            }
        }
    }

    /**
     * Returns null until a load finds a readable file or a save runs with a non-null cache
     * directory.
     */
    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized void saveSession(String session) {
        String cachePath = CachePaths.cacheDirectory;
        if (cachePath != null) {
            // The field is set before any file work, so getSessionId returns the new id even when
            // the write below fails.
            sessionId = session;
            String sessioFileStr = cachePath + "mrecognizer_sessionid";
            File file = new File(sessioFileStr);
            try {
                // A failure here is only logged; the FileOutputStream below creates or truncates
                // the file itself, and its failure is logged too.
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                Logger.error("File creation error", e);
            }
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(sessionId);
                // Closing here flushes the object stream's buffered bytes into the file before the
                // finally block closes both streams.
                objectOutputStream.close();
            } catch (Exception e) {
                Logger.error("File write error", e);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                } catch (IOException e) {
                    Logger.error("Failed to close file", e);
                }
            }
        }
    }
}
