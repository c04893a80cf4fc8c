/*
 * Runs a bound service that downloads the attachment of the newest qualifying message in one
 * conversation and records the result. A client binds, gets the service through the binder and
 * calls openConversation, which stores the conversation id and starts a message read with this
 * service as listener. Results return through onMessagesReceived, which filters them into the
 * shared messages list and calls downloadLastImage. ClicktoDownload then runs downloadFile on a
 * thread pool, and in onPostExecute writes either the local path and a thumbnail, or a status of
 * "9", back through an update task. onUpdateAvailable only sends a broadcast.
 */
package com.solnebex.kapchatsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.animation.TransparentProgressDialog;
import com.solnebex.kapchatsdk.helper.KapchatReadAllMesages;
import com.solnebex.kapchatsdk.helper.KapchatUpdateConversationId;
import com.solnebex.kapchatsdk.helper.Kapchatdownloadfile;
import com.solnebex.kapchatsdk.helper.Kapchatdownloadupdate;
import com.solnebex.kapchatsdk.interfaces.IUpdatenotify;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 *  all the operation for downloading the messages and updating chat list messages .
 */
public class Kapchatdownloadservice extends Service implements IkapchatMessages, IUpdatenotify {

    // Binder given to clients
    private final IBinder binder = new DownloadGroupbinder();
    /**
     * Holds the messages kept by the last non-empty onMessagesReceived call; downloadLastImage
     * reads only its last element.
     */
    ArrayList<KapchatMessageList> messages = new ArrayList<KapchatMessageList>();
    /**
     * Set to this service in onCreate, so openConversation makes the read task report back here.
     */
    IkapchatMessages listener = null;
    /**
     * Set by openConversation; it filters senders in onMessagesReceived and becomes the
     * conversation id of failed download records.
     */
    public String conversationId;

    /**
     * The loading, id, loaded and updated callbacks are empty; this service acts only on received
     * messages and update notices.
     */
    @Override
    public void onLoadingChanged(Boolean isloading) {

    }

    @Override
    public void onIdsLoaded(Boolean isloadable, ArrayList<String> ids) {

    }

    @Override
    public void onMessagesReceived(ArrayList<KapchatMessageList> messageLists) {
        ArrayList<KapchatMessageList> datalist = new ArrayList();

        // An empty delivery leaves messages as it was, so the previous filter result stays.
        if (messageLists.size() != 0) {
            datalist.clear();
            messages.clear();
            for (int i = 0; i < messageLists.size(); i++) {
                // Two passes keep messages whose status is "11" and whose sender matches
                // conversationId ignoring case, e.g. statuses 11, 11, 1 with senders A, B, A and
                // conversationId "a" keep only the first.
                if (messageLists.get(i).getStatus().equalsIgnoreCase("11")) {
                    datalist.add(messageLists.get(i));
                }
            }
            for (int i = 0; i < datalist.size(); i++) {
                // If conversationId is still null, equalsIgnoreCase returns false and nothing is
                // kept.
                if (datalist.get(i).getSender().equalsIgnoreCase(conversationId)) {
                    messages.add(datalist.get(i));
                }


            }

            // Called even when no message matched; downloadLastImage checks for an empty list
            // itself.
            downloadLastImage();
        }

    }


    @Override
    public void onUpdateAvailable(Boolean unread_messages) {
        // Receivers registered for this action string are told that an update is available; the
        // unread flag is not passed on.
        sendBroadcast(new Intent("com.solnebex.kapchatupdate"));
    }


    /**
     * Downloads the file of the last message of the current conversation
     */
    public void downloadLastImage() {
        if (messages.size() != 0) {
            // A group id of "0" skips the download; otherwise the text after its slash is used as
            // the extension, e.g. "image/png" gives "png".
            if (!messages.get(messages.size() - 1).getGroupId().equalsIgnoreCase("0")) {

                Kapchatdownloadfile kapchatdownloadfile = new Kapchatdownloadfile();
                // The millisecond timestamp keeps names distinct between calls, e.g. sender A at
                // 12345 ms gives "A_12345".
                String timestamp = Calendar.getInstance().getTimeInMillis() + "";
                kapchatdownloadfile.name = messages.get(messages.size() - 1).getSender() + "_" + timestamp;
                // The subject is both the download URL and the path; the path lets a failure
                // update find the message again.
                kapchatdownloadfile.url = messages.get(messages.size() - 1).getSubject();
                kapchatdownloadfile.extension = messages.get(messages.size() - 1).getGroupId().split("/")[1];
                kapchatdownloadfile.conversationId = messages.get(messages.size() - 1).getSender();
                kapchatdownloadfile.path = messages.get(messages.size() - 1).getSubject();
                // Preset to true because doInBackground returns this same object on success, which
                // onPostExecute then treats as downloaded.
                kapchatdownloadfile.setDownloaded(true);
                new ClicktoDownload(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        kapchatdownloadfile);
            }
        }


    }

    public void openConversation(String conversationId) {

        // The id must be stored before the read task starts, since its results are filtered
        // against it.
        this.conversationId = conversationId;
        new KapchatReadAllMesages(getApplicationContext(), listener, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigning the listener here means openConversation, called after creation, never passes
        // null.
        listener = this;

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * download file from server
     * @return boolean
     * @throws IOException
     */
    private boolean downloadFile(String url, String filename, String extension) throws IOException {
        // encode the file name part of the url
        if (url.contains("/ios-files-kapture/")) {
            // Only the part after the marker is URL-encoded, e.g. "my file.png" becomes
            // "my+file.png"; the rest of the URL is kept as given.
            String[] urlParts = url.split("/ios-files-kapture/");
            String encodedFileName = "";
            if (urlParts.length > 1) {
                encodedFileName = URLEncoder.encode(urlParts[1]);
                url = urlParts[0] + "/ios-files-kapture/" + encodedFileName;
            }
        }
        URL fileUrl = new URL(url);
        // A connect failure throws before the try block, so the caller sees the IOException;
        // doInBackground catches it.
        HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
        connection.connect();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            // The connection supplies only the content length; the bytes are read through a
            // separate stream opened on the same URL.
            int lengthOfFile = connection.getContentLength();

            //this will be used in reading the data from the internet
            inputStream = new BufferedInputStream(fileUrl.openStream(),
                    8192);

            // The folder is created on external storage, and an app-private directory of the same
            // name is also created alongside.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "/KapchatImages");

            if (!folder.exists()) {
                folder.mkdir();
                getApplicationContext().getDir("KapchatImages", Context.MODE_PRIVATE).mkdir();
            }
            //create a new file, specifying the path, and the filename which we want to save the file as.
            outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/KapchatImages/kapchatimage_" + filename + "." + extension);

            byte data[] = new byte[1024];

            long total = 0;

            int count;
            // Copies in 1024-byte chunks until read returns -1.
            while ((count = inputStream.read(data)) != -1) {
                total += count;
                String str = "downloaded " + ((int) ((total * 100) / lengthOfFile));
                //writing data to file
                outputStream.write(data, 0, count);
            }

            //flushing output
            outputStream.flush();

            //closing streams
            outputStream.close();
            inputStream.close();
            // True is returned only after a full copy; any exception is printed and false
            // returned, and finally closes both streams again and disconnects.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) try { outputStream.close(); } catch (IOException ignored) { }
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
            connection.disconnect();

        }
        return false;
    }



    public class DownloadGroupbinder extends Binder {
        /**
         * Hands out the outer service so bound clients can call openConversation directly.
         */
        public Kapchatdownloadservice getService() {
            // Return this service instance so clients can call public methods
            return Kapchatdownloadservice.this;
        }
    }

    @Override
    public void onMessagesLoaded(ArrayList<KapchatMessageList> datafordb) {

    }



    @Override
    public void onMessagesUpdated(Boolean isupdated, ArrayList<KapchatMessageList> datafordb) {

    }

    /**
     * Takes one download record and returns a record whose downloaded flag tells onPostExecute
     * which update to write.
     */
    public class ClicktoDownload extends AsyncTask<Kapchatdownloadfile, String, Kapchatdownloadfile> {

        TransparentProgressDialog progressDialog;
        Context context;

        public ClicktoDownload(Context context) {
            this.context = context;
        }

        /**
         * Before starting background thread
         * create Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new TransparentProgressDialog(context);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected Kapchatdownloadfile doInBackground(Kapchatdownloadfile... downloads) {
            try {
                // A false result and a thrown exception both produce a fresh record with
                // downloaded false and the service's current conversationId.
                if (!downloadFile(downloads[0].url,
                        downloads[0].name,
                        downloads[0].extension)) {
                    Kapchatdownloadfile failedDownload = new Kapchatdownloadfile();
                    failedDownload.setConversationId(conversationId);
                    failedDownload.setExtension(downloads[0].conversationId);
                    failedDownload.setName(downloads[0].name);
                    failedDownload.setUrl(downloads[0].url);
                    failedDownload.setPath(downloads[0].path);
                    failedDownload.setDownloaded(false);
                    return failedDownload;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Kapchatdownloadfile failedDownload = new Kapchatdownloadfile();
                failedDownload.setConversationId(conversationId);
                failedDownload.setExtension(downloads[0].conversationId);
                failedDownload.setName(downloads[0].name);
                failedDownload.setUrl(downloads[0].url);
                failedDownload.setPath(downloads[0].path);
                failedDownload.setDownloaded(false);
                return failedDownload;
            }

            // On success the input record is returned unchanged, still marked downloaded.
            return downloads[0];
        }

        /**
         * Update db with downloaded image path
         */
        @Override
        protected void onPostExecute(Kapchatdownloadfile download) {
            super.onPostExecute(download);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            // Success builds one update keyed by the sender, with payload "Yes" and threadId
            // holding the path relative to external storage.
            if (download != null && download.downloaded) {

                {
                    ArrayList<KapchatMessageList> updatemessageList = new ArrayList<>();
                    KapchatMessageList update = new KapchatMessageList();
                    update.sender = download.getConversationId();
                    update.payload = "Yes";
                    update.threadId = "/KapchatImages/kapchatimage_" + download.getName() + "." + download.getExtension();
                    Bitmap bitmap = null;
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/KapchatImages/kapchatimage_" + download.getName() + "." + download.getExtension());
                    try {
                        // Only files whose MIME type has main type "image" are decoded, e.g. "png"
                        // maps to "image/png"; when no MIME type is found, split throws and the
                        // Exception branch runs.
                        if (getMimeType("/KapchatImages/kapchatimage_" + download.getName() + "." + download.getExtension()).split("/")[0].equalsIgnoreCase("image")) {
                            if (imgFile.exists()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // Decoding at one eighth per side turns 4000x3000 into 500x375,
                                // then extractThumbnail scales and crops to 500x500 and JPEG
                                // quality 20 gives the stored bytes.
                                opts.inSampleSize = 8;
                                bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opts);
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                                update.setData(stream.toByteArray());
                            } else update.setData(new byte[]{0});

                        } else {
                            update.setData(new byte[]{0});
                        }
                    } catch (OutOfMemoryError error) {
                        update.payload = "0";
                        update.threadId = "0";
                        error.printStackTrace();
                    } catch (Exception e) {
                        update.payload = "0";
                        update.threadId = "0";
                        e.printStackTrace();
                    }

                    // Status "1" and the subject set to the source URL are written whether or not
                    // the thumbnail step failed.
                    update.setStatus("1");
                    update.setSubject(download.getUrl());
                    updatemessageList.add(update);
                    new Kapchatdownloadupdate(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatemessageList);
                }

            } else {
                // The failure path marks the message with status "9", identified by sender and
                // original path, through an update task given a null listener.
                ArrayList<KapchatMessageList> updatemessageList = new ArrayList<>();
                KapchatMessageList update = new KapchatMessageList();
                update.setSender(download.getConversationId());
                update.setStatus("9");
                update.setSubject(download.getPath());
                updatemessageList.add(update);
                new KapchatUpdateConversationId(context, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatemessageList);
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

        }

    }

    public static String getMimeType(String url) {
        String type = null;
        // Spaces become %20 so a file name containing spaces still yields its extension.
        url = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The result is null when the extension has no known MIME mapping.
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
