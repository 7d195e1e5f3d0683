/*
 * Performs one HTTP request on a worker thread, keeps the response body as a list of 1 KB buffers,
 * and reports to DownloadManager's static completion methods. start records whether it was called
 * on the manager's main thread. That choice decides whether the result runnable goes through
 * Gateway.post or into manager.mResultQueue. finish and cancel are synchronized and both clear
 * thread before posting, so whichever runs first posts the only result. The result runnable also
 * removes this task from manager.mDownloads.
 */
package com.welletec.android.library;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class DownloadTask {
    final URL url;
    final String cookie;
    final String method;
    final String contentType;
    final String body;

    int downloadId;
    final DownloadManager manager;         // parent

    final Object chunkLock;      // locks the buffers to avoid race when posting upstream
    /**
     * chunkSizes[i] is the number of valid bytes in chunks[i]. Every buffer is 1024 bytes, but a
     * read may fill fewer.
     */
    final ArrayList<Integer> chunkSizes;
    final ArrayList<byte[]> chunks;

    Thread thread;
    boolean runOnMainThread;

    DownloadTask(DownloadManager inManager, URL inUrl, String inCookie, String inMethod, String inType, String inBody) {
        chunkLock = new Object();
        chunkSizes = new ArrayList<Integer>();
        chunks = new ArrayList<byte[]>();
        thread = null;
        runOnMainThread = false;
        manager = inManager;
        url = inUrl;
        cookie = inCookie;
        method = inMethod;
        contentType = inType;
        body = inBody;
    }

    /**
     * If cancel already ran, thread is null and the worker's later finish posts nothing.
     */
    final synchronized void finish(boolean inSuccess) {
        if (thread!=null) {
            thread = null;
            postResult(inSuccess);
        }
    }

    private void postResult(final boolean inSuccess) {
        Runnable task = new Runnable() {
            public void run() {
                if (inSuccess) {
                    synchronized(chunkLock) {
                        int s = chunkSizes.size();
                        int sizes[] = new int[s];
                        // Example: reads of 1024, 1024 and 300 bytes give sizes {1024, 1024, 300}
                        // and three 1024-byte arrays, so the consumer must use sizes to ignore
                        // each array's tail. With no chunks, both arrays stay empty.
                        byte chunkData[][] = new byte[sizes.length][];
                        if (chunkData.length>0) {
                            for (int i=0;i<s;++i) sizes[i] = chunkSizes.get(i);
                            chunkData = chunks.toArray(chunkData);
                        }
                        DownloadManager.downloadCompleted(downloadId, sizes, chunkData);
                    }
                } else {
                    DownloadManager.downloadFailed(downloadId);
                }

                synchronized (manager.mDownloads) {
                    manager.mDownloads.remove(downloadId);
                }
            }
        };

        if (runOnMainThread) {
            Gateway.post(task);
        } else {
            manager.mResultQueue.add(task);
        }
    }

    void download() throws IOException {
        final String userAgent = Gateway.getActivity().appName + "/" + System.getProperty("http.agent");

        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestProperty("User-Agent", userAgent);
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);

        if (contentType!=null) {
            conn.setRequestProperty("Content-Type", contentType);
        }

        if (body!=null) {
            conn.setDoOutput(true);
            // Fixed-length mode needs the byte count of the UTF-8 encoding, which differs from the
            // string length once any character takes more than one byte.
            conn.setFixedLengthStreamingMode(body.getBytes("UTF8").length);
        }

        if (method!=null) {
            conn.setRequestMethod(method);
        }

        if (body!=null) {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF8"));
            } finally {
                out.close();
            }
        }

        // The read loop holds chunkLock throughout, and the success branch of the result runnable
        // takes the same lock before copying the lists.
        InputStream in = new BufferedInputStream(conn.getInputStream(), 8192);
        try {
            synchronized(chunkLock) {
                while (true) {
                    // A fresh buffer is needed for each read because each one is kept in chunks;
                    // reusing a single buffer would overwrite earlier data.
                    byte buf[] = new byte[1024];
                    int rd = in.read(buf);
                    if (rd<0) break;

                    // append downloaded data
                    chunkSizes.add(rd);
                    chunks.add(buf);
                }
            } // end synchronized
        } finally {
            in.close();
        }
    }

    public synchronized void start() {
        // This check must run here, on the caller's thread; inside the worker it would compare the
        // worker thread itself.
        runOnMainThread = manager.mMainThread==Thread.currentThread();

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean success = false;
                try {
                    download();
                    success = true;
                } catch (IOException e) {
                    // reported as a failure below
                } finally {
                    // The finally block runs for any exception, not only IOException, so success
                    // stays false and a failure is posted unless cancel already posted.
                    finish(success);
                }
            }

        });
        thread.start();
    }

    public synchronized void cancel() {
        if (thread!=null) {
            // The worker may keep running after the interrupt, but its finish will find thread
            // null, so only the failure posted here is reported.
            thread.interrupt();
            thread = null;
            postResult(false);
        }
    }
}
