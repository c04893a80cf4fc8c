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
    ArrayList<KapchatMessageList> messages = new ArrayList<KapchatMessageList>();
    IkapchatMessages listener = null;
    public String conversationId;

    @Override
    public void onLoadingChanged(Boolean isloading) {

    }

    @Override
    public void onIdsLoaded(Boolean isloadable, ArrayList<String> ids) {

    }

    @Override
    public void onMessagesReceived(ArrayList<KapchatMessageList> messageLists) {
        ArrayList<KapchatMessageList> datalist = new ArrayList();

        if (messageLists.size() != 0) {
            datalist.clear();
            messages.clear();
            for (int i = 0; i < messageLists.size(); i++) {
                if (messageLists.get(i).getStatus().equalsIgnoreCase("11")) {
                    datalist.add(messageLists.get(i));
                }
            }
            for (int i = 0; i < datalist.size(); i++) {
                if (datalist.get(i).getSender().equalsIgnoreCase(conversationId)) {
                    messages.add(datalist.get(i));
                }


            }

            downloadLastImage();
        }

    }


    @Override
    public void onUpdateAvailable(Boolean unread_messages) {
        Intent intent = new Intent("com.solnebex.kapchatupdate");
        sendBroadcast(intent);
    }


    /**
     * Downloads the file of the last message of the current conversation
     */
    public void downloadLastImage() {
        if (messages.size() != 0) {
            if (!messages.get(messages.size() - 1).getGroupId().equalsIgnoreCase("0")) {

                Kapchatdownloadfile kapchatdownloadfile = new Kapchatdownloadfile();
                String timestamp = Calendar.getInstance().getTimeInMillis() + "";
                kapchatdownloadfile.name = messages.get(messages.size() - 1).getSender() + "_" + timestamp;
                kapchatdownloadfile.url = messages.get(messages.size() - 1).getSubject();
                kapchatdownloadfile.extension = messages.get(messages.size() - 1).getGroupId().split("/")[1];
                kapchatdownloadfile.conversationId = messages.get(messages.size() - 1).getSender();
                kapchatdownloadfile.path = messages.get(messages.size() - 1).getSubject();
                kapchatdownloadfile.setDownloaded(true);
                new ClicktoDownload(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        kapchatdownloadfile);
            }
        }


    }

    public void openConversation(String conversationId) {

        this.conversationId = conversationId;
        new KapchatReadAllMesages(getApplicationContext(), listener, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
            String[] arraystr = url.split("/ios-files-kapture/");
            String encodefile = "";
            if (arraystr.length > 1) {
                encodefile = URLEncoder.encode(arraystr[1]);
                url = arraystr[0] + "/ios-files-kapture/" + encodefile;
            }
        }
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.connect();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            int lenghtOfFile = c.getContentLength();

            //this will be used in reading the data from the internet
            inputStream = new BufferedInputStream(u.openStream(),
                    8192);

            File floder = new File(Environment.getExternalStorageDirectory() + File.separator + "/KapchatImages");
            String string_tag = "";
            string_tag = "folder absolutepath " + floder.getAbsolutePath();

            if (!floder.exists()) {
                floder.mkdir();
                getApplicationContext().getDir("KapchatImages", Context.MODE_PRIVATE).mkdir();
            }
            //create a new file, specifying the path, and the filename which we want to save the file as.
            outputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/KapchatImages/kapchatimage_" + filename + "." + extension);

            byte data[] = new byte[1024];

            long total = 0;

            int count;
            while ((count = inputStream.read(data)) != -1) {
                total += count;
                String str = "downloaded " + ((int) ((total * 100) / lenghtOfFile));
                //writing data to file
                outputStream.write(data, 0, count);
            }

            //flushing output
            outputStream.flush();

            //closing streams
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) try { outputStream.close(); } catch (IOException ignored) { }
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
            c.disconnect();

        }
        return false;
    }



    public class DownloadGroupbinder extends Binder {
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
        protected Kapchatdownloadfile doInBackground(Kapchatdownloadfile... strings) {
            String string_tag = "";
            string_tag = "download url " + strings[0].url + " file name " + strings[0].name + " extension " + strings[0].extension;
            try {
                if (!downloadFile(strings[0].url,
                        strings[0].name,
                        strings[0].extension)) {
                    Kapchatdownloadfile supdatechatdownloadfile = new Kapchatdownloadfile();
                    supdatechatdownloadfile.setConversationId(conversationId);
                    supdatechatdownloadfile.setExtension(strings[0].conversationId);
                    supdatechatdownloadfile.setName(strings[0].name);
                    supdatechatdownloadfile.setUrl(strings[0].url);
                    supdatechatdownloadfile.setPath(strings[0].path);
                    supdatechatdownloadfile.setDownloaded(false);
                    return supdatechatdownloadfile;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Kapchatdownloadfile supdatechatdownloadfile = new Kapchatdownloadfile();
                supdatechatdownloadfile.setConversationId(conversationId);
                supdatechatdownloadfile.setExtension(strings[0].conversationId);
                supdatechatdownloadfile.setName(strings[0].name);
                supdatechatdownloadfile.setUrl(strings[0].url);
                supdatechatdownloadfile.setPath(strings[0].path);
                supdatechatdownloadfile.setDownloaded(false);
                return supdatechatdownloadfile;
            }

            return strings[0];
        }

        /**
         * Update db with downloaded image path
         */
        @Override
        protected void onPostExecute(Kapchatdownloadfile supdatechatdownloadfile) {
            super.onPostExecute(supdatechatdownloadfile);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (supdatechatdownloadfile != null && supdatechatdownloadfile.downloaded) {

                {
                    ArrayList<KapchatMessageList> updatemessageList = new ArrayList<>();
                    KapchatMessageList lastdata = new KapchatMessageList();
                    lastdata.sender = supdatechatdownloadfile.getConversationId();
                    lastdata.payload = "Yes";
                    lastdata.threadId = "/KapchatImages/kapchatimage_" + supdatechatdownloadfile.getName() + "." + supdatechatdownloadfile.getExtension();
                    Bitmap bitmap = null;
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/KapchatImages/kapchatimage_" + supdatechatdownloadfile.getName() + "." + supdatechatdownloadfile.getExtension());
                    try {
                        if (getMimeType("/KapchatImages/kapchatimage_" + supdatechatdownloadfile.getName() + "." + supdatechatdownloadfile.getExtension()).split("/")[0].equalsIgnoreCase("image")) {
                            if (imgFile.exists()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = 8;
                                bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opts);
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                                byte[] byteArray = stream.toByteArray();
                                lastdata.setData(byteArray);
                            } else lastdata.setData(new byte[]{0});

                        } else {
                            lastdata.setData(new byte[]{0});
                        }
                    } catch (OutOfMemoryError error) {
                        lastdata.payload = "0";
                        lastdata.threadId = "0";
                        error.printStackTrace();
                    } catch (Exception e) {
                        lastdata.payload = "0";
                        lastdata.threadId = "0";
                        e.printStackTrace();
                    }

                    lastdata.setStatus("1");
                    lastdata.setSubject(supdatechatdownloadfile.getUrl());
                    updatemessageList.add(lastdata);
                    new Kapchatdownloadupdate(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatemessageList);
                }

            } else {
                ArrayList<KapchatMessageList> updatemessageList = new ArrayList<>();
                KapchatMessageList lastdata = new KapchatMessageList();
                lastdata.setSender(supdatechatdownloadfile.getConversationId());
                lastdata.setStatus("9");
                lastdata.setSubject(supdatechatdownloadfile.getPath());
                updatemessageList.add(lastdata);
                new KapchatUpdateConversationId(context, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatemessageList);
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            String string_tag = "";
            string_tag = "progress download value " + progress;

        }

    }

    public static String getMimeType(String url) {
        String type = null;
        String string1 = "url " + url;
        url = url.replace(" ", "%20");
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
