/*
 * Measures download throughput by running up to 20 AsyncTasks that read a URL, each for at most
 * DartActiveTestConstants.DOWNLOAD_TIME_LIMIT milliseconds. download creates fresh per-thread
 * lists and posts the task start-up to the main looper. Each task writes its bytes, time, speed,
 * progress and error into its own index of those lists, and the getters sum or average them. A
 * task's end is reported through onThreadDownloadFinished, and when no task runs any more
 * onAllDownloadFinished fires; the success report is guarded by a static flag. Speeds are in
 * megabits per second.
 */
package com.velnelor.express.network.dartactivetestinglib;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SpeedTest {
    private String url;
    /**
     * Speeds in Mbit/s, one row per thread index and one column per 750 ms slice, written by the
     * tasks.
     */
    private Double downloadSpeed2D[][] = new Double[100][500];
    private ArrayList<Double> downloadSpeed = new ArrayList<>();
    private ArrayList<Long> elapsedTime= new ArrayList<>();
    private ArrayList<Float> downloadedFile = new ArrayList<>();
    private ArrayList<Integer> progressBar = new ArrayList<>();
    DecimalFormat format = new DecimalFormat("#0.00");
    private ArrayList<DownloadFileFromURL> downloadTasks = new ArrayList<>();
    private ArrayList<String> downloadErrors = new ArrayList<>();

    /**
     * When true each task also keeps the body as text and hands it to onThreadDownloadFinished.
     */
    private boolean returnString = false;
    /**
     * Raised by heartBeat, not by the tasks.
     */
    private int curDownloadTime;
    public SpeedTestListener eventListener;
    public Context context;
    /**
     * If set, every task appends its bytes to this one file.
     */
    private File downloadFile;
    /**
     * Static, so shared by all SpeedTest instances; download clears it and the first successful
     * overall report sets it.
     */
    private static boolean hasReported = false;

    public SpeedTest(SpeedTestListener listener, boolean returnString, File downloadFile) {
        this.eventListener = listener;
        this.downloadFile = downloadFile;
        this.returnString = returnString;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void download(String baseUrl, boolean addHttpParams, int numberOfConcurrentTests) {
        // More than 20 threads fail at once through onAllDownloadFinished with zero size, time and
        // speed, and no task starts.
        if (numberOfConcurrentTests > 20) {
            if (eventListener != null) {
                eventListener.onAllDownloadFinished(false, 0, 0, numberOfConcurrentTests, 0, "Error in HTTP download. Too many threads: " + numberOfConcurrentTests);
            }
            return;
        }

        // The running test is only flagged to stop; its tasks wind down on their own.
        if (isRunning()) {
            Log.d(SpeedTest.class.getSimpleName(), "Current test is running, need to stop it first.");
            stopSpeedTest();
        }

        // A new run gets new lists; the workers of a stopped run keep writing only to their own.
        downloadSpeed = new ArrayList<>();
        downloadTasks = new ArrayList<>();
        downloadErrors = new ArrayList<>();
        downloadedFile = new ArrayList<>();
        progressBar = new ArrayList<>();
        elapsedTime = new ArrayList<>();
        curDownloadTime = 0;
        setHasReported(false);

        // AsyncTask must be started on the main thread; each list slot is added before its task
        // starts, so set(threadId, ...) finds it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < numberOfConcurrentTests; i++) {
                    if (addHttpParams) {
                        // Thread id and current time in the query make each thread's URL
                        // different.
                        url = baseUrl + "?threadid=" + i + "&time=" + (new Date().getTime());
                    } else {
                        url = baseUrl;
                    }

                    DownloadFileFromURL downloadtask = new DownloadFileFromURL();
                    downloadTasks.add(downloadtask);

                    downloadSpeed.add(0.0);
                    elapsedTime.add((long) 0.0);
                    progressBar.add(0);
                    downloadedFile.add(0.0f);
                    downloadErrors.add(null);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The thread pool lets the tasks run in parallel; plain execute is used
                        // only below Honeycomb.
                        downloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
                    } else {
                        downloadtask.execute(i);
                    }
                }
            }
        });
    }

    /**
     * Only sets each task's flags; a task notices them after its next read returns.
     */
    public void stopSpeedTest() {
        if (isRunning()) {
            for (DownloadFileFromURL task : downloadTasks) {
                task.stopDownloading();
            }
        }
    }

    /**
     * One download worker: reads the URL in the background, writes its figures into its own list
     * slot and reports through the listener.
     */
    class DownloadFileFromURL extends AsyncTask<Integer, String, String> {
        // Taken when the task is made, so a later thread or run does not change what this one
        // fetches or where it records.
        private final String url = SpeedTest.this.url;
        private final ArrayList<Double> downloadSpeed = SpeedTest.this.downloadSpeed;
        private final ArrayList<Long> elapsedTime = SpeedTest.this.elapsedTime;
        private final ArrayList<Float> downloadedFile = SpeedTest.this.downloadedFile;
        private final ArrayList<Integer> progressBar = SpeedTest.this.progressBar;
        private final ArrayList<String> downloadErrors = SpeedTest.this.downloadErrors;
        int threadId = 0;
        long timeInterval = 0;
        float fileSize=0;
        float lastFileSize=0;
        float sliceFileSize=0;
        int slice=0;
        long sliceStartTime=0;
        long sliceEndTime;
        long startTime;
        long endTime;
        /**
         * isRunning turns false on the first finishing progress update or on an error; isFinished
         * turns true on stop or finish and false after an error.
         */
        boolean isRunning = false;
        boolean shouldStop = false;
        boolean isFinished = false;
        String downloadError;

        BufferedOutputStream bos = null;
        StringBuilder stringBuilder = null;

        /**
         * isRunning stays true until the task's next progress update handles the stop.
         */
        void stopDownloading() {
            shouldStop = true;
            isFinished = true;
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            isFinished = false;
            downloadError = null;
            shouldStop = false;
        }

        @Override
        protected String doInBackground(Integer... threadno) {
            try {
                threadId = threadno[0];

                bos = null;
                stringBuilder = null;
                URL url_ = new URL(url);
                URLConnection conection = url_.openConnection();
                // Connecting may take up to 10 s and each read up to 5 s; a timeout lands in the
                // catch below.
                conection.setConnectTimeout(10000);
                conection.setReadTimeout(5000);

                InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

                if (downloadFile != null) {
                    // Append mode, so several threads and repeated runs add to the same file.
                    bos = new BufferedOutputStream(new FileOutputStream(downloadFile, true));
                }

                if (returnString) {
                    stringBuilder = new StringBuilder();
                }

                byte data[] = new byte[1024];

                long total = 0;

                startTime = System.currentTimeMillis();

                int timelimit = DartActiveTestConstants.DOWNLOAD_TIME_LIMIT;
                int count;
                // Ends at end of stream or once the time limit is reached; endTime is updated only
                // after a read, so the check uses the previous chunk's time.
                while (((count = input.read(data)) != -1) && ((endTime - startTime) < timelimit)) {
                    // A stop is seen only after a read returned; publishing lets onProgressUpdate
                    // report the thread.
                    if (shouldStop) {
                        publishProgress();
                        break;
                    }

                    if (bos != null) {
                        bos.write(data, 0, count);
                    }

                    if (stringBuilder != null) {
                        // Each byte becomes one char, with no charset decoding.
                        for (int i = 0; i < count; i++) {
                            stringBuilder.append((char) data[i]);
                        }
                    }

                    total += count;

                    endTime = System.currentTimeMillis();
                    fileSize = total;
                    downloadedFile.set(threadId, fileSize);
                    timeInterval = endTime - startTime;
                    elapsedTime.set(threadId, timeInterval);
                    // Bytes times 8e-6 over seconds; e.g. 2 500 000 bytes in 2 000 ms is 20 Mbit
                    // over 2 s, 10 Mbit/s.
                    downloadSpeed.set(threadId, (fileSize * 8e-6) / (timeInterval * .001));

                    sliceEndTime = System.currentTimeMillis();
                    // After the first 750 ms, each gap of at least 750 ms closes a slice: the
                    // first pass only starts the slice clock, later passes store the speed of the
                    // bytes since the last slice; e.g. 1 500 000 bytes over 750 ms gives 16
                    // Mbit/s. Resetting sliceStartTime ends the loop.
                    while ((sliceEndTime - sliceStartTime >= 750) && (timeInterval >= 750) && !shouldStop){
                        if (sliceStartTime != 0) {
                            slice++;
                            sliceFileSize = fileSize-lastFileSize;
                            lastFileSize = fileSize;
                            downloadSpeed2D[threadId][slice-1] = (sliceFileSize * 8e-6) / ((sliceEndTime - sliceStartTime) * .001);
                            sliceStartTime = System.currentTimeMillis();
                        } else {
                            sliceStartTime = System.currentTimeMillis();
                        }
                    }

                    // An empty publish means an ordinary percentage update.
                    publishProgress();
                }

                // One more read tells end of stream apart from a timed-out or stopped loop; a
                // non-empty publish marks the thread finished.
                count = input.read(data);
                if ((count == -1) || (timeInterval >= DartActiveTestConstants.DOWNLOAD_TIME_LIMIT)) {
                    publishProgress("" + 100);
                }

                input.close();

                if (bos != null) {
                    bos.flush();
                    bos.close();
                }

                // Published again so the thread is finished even when the check above did not
                // match.
                publishProgress("" + 100);

            } catch (Exception ex) {
                ex.printStackTrace();
                // After an error the task is neither running nor finished, so isFinished() then
                // returns false for the whole test.
                downloadError = ex.toString();
                isRunning = false;
                isFinished = false;
                shouldStop = true;

                downloadErrors.set(threadId, downloadError);

                // These callbacks run on the worker thread, while those in onProgressUpdate run on
                // the main thread.
                if (eventListener != null) {
                    eventListener.onThreadDownloadFinished(threadId, downloadedFile.get(threadId).longValue(), "ERROR: " + downloadError);
                }

                // This failure report neither checks nor sets hasReported, and uses the first
                // thread's elapsed time for the run.
                if (!isRunning()) {
                    if (eventListener != null) {
                        eventListener.onAllDownloadFinished(false, getDownloadFileSize(), elapsedTime.get(0), downloadTasks.size(), getAverageSpeed(), getDownloadErrorsAsString());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            int progress_ = 0;

            // A non-empty argument or a stop means done and sets the bar to 100; otherwise the bar
            // is the share of the limit used, e.g. with a 10 000 ms limit and 2 500 ms elapsed,
            // 25.
            if ((progress.length != 0) || shouldStop) {
                try {
                    progressBar.set(threadId, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                isFinished = true;
            } else {
                progress_ = (int) (((endTime - startTime) * 100) / DartActiveTestConstants.DOWNLOAD_TIME_LIMIT);
                progressBar.set(threadId, progress_);
            }

            // Only the first finishing update reports the thread; the end of the stream and the
            // last update both report 100.
            if (isFinished && isRunning) {

                isRunning = false;
                shouldStop = true;

                // The body text is passed only when returnString created a builder; otherwise
                // null.
                if (stringBuilder != null) {
                    if (eventListener != null) {
                        eventListener.onThreadDownloadFinished(threadId, (long) fileSize, stringBuilder.toString());
                    }
                } else {
                    if (eventListener != null) {
                        eventListener.onThreadDownloadFinished(threadId, (long) fileSize, null);
                    }
                }

                if (!isRunning()) {
                    Log.d(SpeedTest.this.getClass().getSimpleName(), SpeedTest.this.toString());
                    // The static flag keeps the success report to one per run even if several
                    // tasks get here after all have stopped.
                    if ((SpeedTest.hasReported() == false) && (eventListener != null)) {
                        eventListener.onAllDownloadFinished(true, getDownloadFileSize(), elapsedTime.get(0), downloadTasks.size(), getAverageSpeed(), getDownloadErrorsAsString());
                    }

                    setHasReported(true);
                }
            }

        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }
    };

    /**
     * Called from outside; the count grows only while some task is running.
     */
    public void heartBeat() {
        if (isDownloadActive()) {
            curDownloadTime++;
        }
    }

    @Override
    public String toString() {
        String result = "SpeedTest:";
        result += "isRunning: " + isRunning() + " , ";
        result += "isFinished: " + isFinished() + " , ";
        result += "speed: " + getAverageSpeed() + " , ";
        result += "download size: " + getDownloadFileSize() + " , ";
        result += "download time: " + this.curDownloadTime + " , ";
        result += getProgress() + "%";

        return result;
    }

    /**
     * Returns the sum of the per-thread speeds, the combined throughput, not their mean.
     */
    public double getAverageSpeed() {
        double sum = 0;

        for (double speed:downloadSpeed) {
            sum += speed;
        }

        return sum;
    }

    /**
     * True if any task of the current run is running; false with no tasks.
     */
    private boolean isRunning() {
        boolean running = false;

        for (DownloadFileFromURL task:downloadTasks) {
            running = task.isRunning;

            if (running) {
                break;
            }
        }
        return running;
    }

    /**
     * True only when no task runs, there is at least one task and every task is marked finished.
     */
    public boolean isFinished() {
        if (!isRunning() && (downloadTasks.size() != 0)) {
            boolean finished = true;
            for (DownloadFileFromURL task:downloadTasks) {
                finished = task.isFinished;

                if (!finished) {
                    break;
                }
            }
            return finished;
        } else {
            return false;
        }
    }

    /**
     * Integer mean of the per-thread bars; e.g. 100, 50 and 0 give 50. Zero with no threads.
     */
    public int getProgress() {
        int progress = 0;
        for (int threadProgress:progressBar) {
            progress += threadProgress;
        }

        if (progressBar.size() > 0) {
            progress = progress/progressBar.size();
        }
        return progress;
    }

    public int currentDownloadTime() {
        return this.curDownloadTime;
    }

    public boolean isDownloadActive() {
        return isRunning();
    }

    /**
     * Sums the per-thread byte counts, converting each to long as it is added.
     */
    public long getDownloadFileSize() {
        long totalSize = 0;
        for (float threadSize:downloadedFile) {
            totalSize += threadSize;
        }

        return totalSize;
    }

    /**
     * Collects the errors of the tasks in a new list; the per-thread list stays as it is. Null
     * slots are dropped.
     */
    public ArrayList<String> getDownloadErrors() {
        ArrayList<String> downloadErrors = new ArrayList<>();
        for (DownloadFileFromURL task:downloadTasks) {
            if (task.downloadError != null) {
                downloadErrors.add(task.downloadError);
            }
        }

        return downloadErrors;
    }

    /**
     * Joins the errors with ", "; null when there are none.
     */
    public String getDownloadErrorsAsString() {
        String errorString = null;
        ArrayList<String> errors = getDownloadErrors();

        for (String error:errors) {
            if (errorString == null) {
                errorString = error;
            } else {
                errorString += ", " + error;
            }
        }

        return errorString;
    }

    /**
     * Synchronized on the class because tasks of any instance may read and write the shared flag.
     */
    private synchronized static boolean hasReported() {
        return hasReported;
    }

    private synchronized static void setHasReported(boolean has) {
        hasReported = has;
    }

    /**
     * Trimmed mean of one thread's slice speeds: sorts noOfSlice values, drops the lowest 30% and
     * highest 10%, both rounded down, and averages the rest; e.g. 10 slices drop 3 low and 1 high
     * and average the middle 6.
     */
    public double calculateDownloadSpeed(Double [][] downloadspeed2DArray, int threadID, int noOfSlice) {
        double speedSum = 0;
        int ignoreLowerXpercent = (int)(noOfSlice * .3);
        int ignoreUpperXpercent = (int)(noOfSlice * .1);
        double downloadSpeed = 0;

        double [] speedArray = new double[noOfSlice];

        for (int i = 0; i < noOfSlice; i++) {
            try {
                // A null slot fails when unboxed and an index outside the array throws; both count
                // as 0.
                downloadSpeed = downloadspeed2DArray[threadID][i];
            } catch (Exception e) {
                e.printStackTrace();
                downloadSpeed = 0;
            }
            speedArray[i] = downloadSpeed;
        }

        Arrays.sort(speedArray);

        for (int i=0+ignoreLowerXpercent;i<noOfSlice-ignoreUpperXpercent;i++) {
            speedSum += speedArray[i];
        }

        // With noOfSlice 0 this is 0/0, giving NaN.
        return (speedSum/(noOfSlice-ignoreUpperXpercent-ignoreLowerXpercent));

    }
}
