/*
 * Unpacks a zip archive into an output directory on a background thread and shows a progress bar
 * that counts bytes written against the archive's total uncompressed size. The size is measured
 * before any entry is written, and each write then adds to a shared byte counter that feeds the
 * bar. Entries whose canonical path falls outside the output directory are skipped, and existing
 * files are skipped unless replacement is requested. When the task finishes, the bar is removed,
 * the archive is deleted and the handler gets true or false.
 */
package com.seldalia.play68appsdk.Upgrade;

import android.app.Activity;
import android.os.AsyncTask;

import com.seldalia.play68appsdk.Lib.TextProgressBar;
import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips mInput into mOutput on a background thread and shows progress as bytes written. After a
 * run that is not cancelled, it deletes the archive and reports to the handler whether the
 * extraction ended without an IOException.
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    /**
     * Called once from onPostExecute with true when unzip returned a count of zero or more, so a
     * run that only skipped existing files still reports true.
     */
    interface FinishHandler {
        public void onFinished(boolean result);
    }

    private final File mInput;
    private final File mOutput;
    /**
     * Running total of bytes written across all entries; it is never reset between entries, so it
     * climbs toward the maximum taken from getOriginalSize.
     */
    private int mProgress = 0;
    private boolean mReplaceAll;
    /**
     * Starts as an empty reference so onProgressUpdate and onPostExecute can call get() safely
     * even when onPreExecute returned early.
     */
    private WeakReference<TextProgressBar> mProgressBarReference = new WeakReference<>(null);
    private WeakReference<Activity> mActivityReference;
    private FinishHandler mHandler;

    /**
     * Runs on the calling thread, so the output directory is created before the task starts; a
     * failed mkdirs is only logged and the task still runs.
     */
    ZipExtractorTask(String in, String out, Activity act,  boolean replaceAll, FinishHandler handler) {
        mInput = new File(in);
        mOutput = new File(out);
        if (!mOutput.exists()) {
            if (!mOutput.mkdirs()) {
                Util.log("Failed to make directories:" + mOutput.getAbsolutePath());
            }
        }
        mActivityReference = new WeakReference<>(act);
        mReplaceAll = replaceAll;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        // Without a live activity no progress bar is created, and mProgressBarReference stays
        // empty.
        Activity act = mActivityReference.get();
        if (act == null || act.isFinishing()) {
            return;
        }

        String titleText = mInput.getName();
        // Only the tail of a long name is kept, so its extension stays visible in the bar's title.
        if (titleText.length() > TextProgressBar.FILE_NAME_LENGTH) {
            titleText = titleText.substring(titleText.length() - TextProgressBar.FILE_NAME_LENGTH);
        }

        TextProgressBar progressBar = new TextProgressBar(act, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.initAssetsBar(act, titleText + " " + act.getString(R.string.assets_unziping));
        mProgressBarReference = new WeakReference<>(progressBar);
    }

    /**
     * An inner class, so it adds to the task's mProgress and publishes from the worker thread; the
     * 8 KB BufferedOutputStream in copy usually hands it whole buffers.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {
        ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            // Example: after an 8192-byte entry and the first 1000 bytes of the next one, the
            // total published is 9192.
            mProgress += byteCount;
            publishProgress(mProgress);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        TextProgressBar progressBar = mProgressBarReference.get();
        if (progressBar == null) {
            return;
        }

        // unzip publishes two values (0 and the total size) once to set the maximum; the stream
        // publishes one value to move the bar, and a maximum of -1 is ignored.
        if(values.length > 1) {
            if(values[1] != -1) {
                progressBar.setMax(values[1]);
            }
        } else {
            progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        final TextProgressBar progressBar = mProgressBarReference.get();
        Activity act = mActivityReference.get();
        // With no live activity the method returns before deleting the archive and before calling
        // the handler, so the handler hears nothing.
        if (act == null || act.isFinishing()) {
            return;
        }
        if (progressBar != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.removeFromParent();
                }
            });
        }

        if (isCancelled()) {
            return;
        }

        // unzip() returns -1 when extraction stopped on an IOException; the handler is told false.
        if(!mInput.delete()) {
            Util.log("unzip over delete fail");
        }

        if (mHandler != null) {
            // A result of -1 comes only from the IOException path in unzip; every other result is
            // a byte count.
            mHandler.onFinished(result >= 0);
        }
    }

    private long unzip() {
        long extractedByteCount = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(mInput);
            // Example: entries of 100 and 200 bytes plus one of unknown size give 300.
            long uncompressedSize = getOriginalSize(zip);
            // The two-argument form is what onProgressUpdate treats as setting the maximum; the
            // total is cast to int for ProgressBar.
            publishProgress(0, (int) uncompressedSize);

            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Directory entries produce no file; their paths come into being through the
                // parent mkdirs below.
                if (entry.isDirectory()) {
                    continue;
                }

                File file = new File(mOutput, entry.getName());
                if(file.getParentFile() != null && !file.getParentFile().exists()) {
                    boolean make = file.getParentFile().mkdirs();
                    Util.log("make=" + file.getParentFile().getAbsolutePath() + " " + (make?"ok":"fail"));
                }
                // skip entries that would be written outside the output directory
                if(!file.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                    // Adding File.separator stops an output of /data/out from accepting
                    // /data/outer/a; an entry named ../x resolves outside the directory and ends
                    // up here.
                    Util.log("canonicalPath not startsWith mOutput");
                    continue;
                }

                // An existing file is kept unless mReplaceAll is set.
                if (file.exists()) {
                    if(!mReplaceAll) {
                        continue;
                    }
                }

                // copy closes both this entry stream and the output stream when it returns or
                // throws.
                InputStream entryStream = zip.getInputStream(entry);
                ProgressReportingOutputStream outputStream = new ProgressReportingOutputStream(file);
                // Skipped entries add nothing, so the result counts only bytes actually written in
                // this run.
                extractedByteCount += copy(entryStream, outputStream);
                outputStream.close();
            }

            return extractedByteCount;
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, from opening the archive, creating a file or copying, ends the
            // whole run; files already written stay on disk.
            extractedByteCount = -1;
        } finally {
            try {
                // zip is still null when the ZipFile constructor threw.
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after an IOException, with -1.
        return extractedByteCount;
    }

    /**
     * @param zip A ZipFile to analyze
     * @return The number of uncompressed bytes for all entries of known size in the ZipFile
     */
    private long getOriginalSize(ZipFile zip) {
        long originalSize = 0;
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            // getSize returns -1 when the size is unknown, and such entries are left out of the
            // total.
            if (entry.getSize() >= 0) {
                originalSize += entry.getSize();
            }
        }
        return originalSize;
    }

    /**
     * Writes all data from the input stream to the output stream. Closes both streams; a read or
     * write error is passed on after that.
     *
     * @return The number of bytes copied from the input stream to the output
     */
    private int copy(InputStream input, OutputStream output) throws IOException {
        // One 8 KB size is used for the copy buffer and both buffered wrappers.
        final int BUFFER_SIZE = 1024 * 8;
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);

        int count = 0, n;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so unzip's catch sees the failure; the finally block still closes both
            // streams first.
            throw e;
        } finally {
            try {
                // The output is closed before the input, and errors from either close are only
                // printed and never replace the result.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
