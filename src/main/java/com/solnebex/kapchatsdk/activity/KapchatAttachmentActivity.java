package com.solnebex.kapchatsdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import com.solnebex.kapchatsdk.KapchatHelper;
import com.solnebex.kapchatsdk.KapchatMessageInsertion;
import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.R;
import com.solnebex.kapchatsdk.interfaces.IUpdatenotify;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Preview of a captured or picked image ("uri", a local path) with an optional caption. Send
 * stores it as an own message to "tojid" with status "5", which KapchatUploadService uploads and
 * sends, and returns RESULT_OK; an unreadable file returns RESULT_OK with result "Permission Failed".
 */
public class KapchatAttachmentActivity extends AppCompatActivity implements IUpdatenotify {
    String path = "";
    EditText captionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kapchat_attachment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        path = "" + getIntent().getStringExtra("uri");
        File file = new File(path);
        if (!file.canRead()) {
            Intent result = new Intent();
            result.putExtra("result", "Permission Failed");
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.attachmentPreview));
        captionInput = findViewById(R.id.attachmentCaption);
        findViewById(R.id.attachmentSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                queueAttachment();
            }
        });
    }

    /** The row KapchatUploadService reads: mime in groupId, local path in threadId, label in message. */
    private void queueAttachment() {
        File file = new File(path);
        String caption = captionInput.getText().toString().trim();
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        KapchatMessageList row = new KapchatMessageList();
        row.setFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.jidSuffix);
        row.setTo(getIntent().getStringExtra("tojid"));
        row.setTimestamp("" + System.currentTimeMillis());
        row.setMessage(caption.equals("") ? file.getName() : caption);
        row.setMessageType("2");
        row.setStatus("5");
        row.setGroupId(mime != null ? mime : "image/jpeg");
        row.setSubject("0");
        row.setPayload("Yes");
        row.setThreadId(path);
        row.setData(new byte[]{0});
        ArrayList<KapchatMessageList> rows = new ArrayList<>();
        rows.add(row);
        new KapchatMessageInsertion(getApplicationContext(), this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rows);
    }

    @Override
    public void onUpdateAvailable(Boolean inserted) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
