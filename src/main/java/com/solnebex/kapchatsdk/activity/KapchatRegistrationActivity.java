/*
 * Collects a guest's name, email, contact number and query, and asks the server to open a chat
 * session without a prior account. onCreate wires the form, and a submit click runs validateForm,
 * checks the network, then starts KapchatRegister on the thread pool. That task shows a blocking
 * progress dialog and posts to the server off the UI thread. It then stores session values in the
 * "kapchatpreference" preferences and starts KapchatService with the returned credentials. On
 * success it opens KapchatScreenActivity with the query and finishes this screen; a missing
 * supportKey extra fails the task before any request.
 */
package com.solnebex.kapchatsdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.KapchatConnection;
import com.solnebex.kapchatsdk.KapchatHelper;
import com.solnebex.kapchatsdk.KapchatLoginResponse;
import com.solnebex.kapchatsdk.KapchatService;
import com.solnebex.kapchatsdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.jivesoftware.smack.AbstractXMPPConnection;

public class KapchatRegistrationActivity extends AppCompatActivity
{
    /**
     * Bound in onCreate after setContentView; validateForm and the submit listener read these, so
     * they must not be used before onCreate has run.
     */
    EditText nameInput;
    EditText emailInput;
    EditText contactInput;
    EditText messageInput;
    TextView submitButton;


    /**
     * Read from the launching intent's "supportKey" extra and left null when absent, which makes
     * doInBackground return its failure code without any network call.
     */
    String supportKey;



    /**
     * Needs setContentView to have run first, or findViewById returns null; shows the up arrow
     * that onOptionsItemSelected handles.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0.0F);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kapchatregistration);
        setupToolbar();

        nameInput = findViewById(R.id.name);
        emailInput = findViewById(R.id.email);
        contactInput = findViewById(R.id.contactno);
        messageInput = findViewById(R.id.message);
        submitButton = findViewById(R.id.submitBtn);

        // Guards against a launch with no intent extras; the key is copied only when it is a
        // non-null string.
        if(getIntent() != null && getIntent().getExtras() != null) {

            if(getIntent().getExtras().getString("supportKey") != null) {
                supportKey = getIntent().getExtras().getString("supportKey");
            }

        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid form shows only field errors, and a valid form with no network shows
                // only a toast. A new task is built per click because an AsyncTask instance can
                // execute only once.
                if (validateForm()) {
                    if (KapchatHelper.isNetworkAvailable(KapchatRegistrationActivity.this)) {
                        (new KapchatRegister(KapchatRegistrationActivity.this, nameInput.getText().toString(), emailInput.getText().toString(), contactInput.getText().toString(), messageInput.getText().toString(), supportKey)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                        Toast.makeText(KapchatRegistrationActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The up arrow just finishes this screen; every item still falls through to the default
        // handling.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }



    /**
     * Only name and message are required; email and contact may be empty. Checks stop at the first
     * failure, so with both empty only the name error shows. Only exactly empty text fails, so a
     * single space passes. Errors are cleared only when both checks pass.
     */
    public boolean validateForm()
    {
        if(nameInput.getText().toString().equalsIgnoreCase("")) {
            nameInput.setError("Enter Name");
            return false;
        }

        if(messageInput.getText().toString().equalsIgnoreCase("")) {
            messageInput.setError("Enter your Query");
            return false;
        }

        nameInput.setError(null);
        messageInput.setError(null);

        return true;

    }



    /**
     * One-shot task whose constructor runs on the UI thread and shows the dialog. doInBackground
     * builds the URL and performs the request, and onPostExecute dismisses the dialog and routes
     * on the returned string, where only "success" in any case counts as success.
     */
    private class KapchatRegister extends AsyncTask<Void, Void, String>
    {
        Context context;
        String name;
        String email;
        String contact;
        String message;
        String supportKey;

        /**
         * Non-cancelable, so the user cannot dismiss it while the request runs; onPostExecute is
         * the only place it is dismissed.
         */
        ProgressDialog progressDialog = null;

        public KapchatRegister(Context context,String name,String email,String contact,String message,String supportKey)
        {
            this.contact = contact;
            this.name = name;
            this.context = context;
            this.message = message;
            this.email = email;
            this.supportKey = supportKey;

            progressDialog = new ProgressDialog(KapchatRegistrationActivity.this);
            progressDialog.setMessage("Creating Session...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Joins all lines with their line breaks dropped. Any exception while opening or reading
         * the stream yields null instead of propagating, and the stream is closed either way.
         */
        private String readResponse(HttpURLConnection con) {
            StringBuffer buf = new StringBuffer();
            String resp = null;
            InputStream is = null;
            try {
                is = new BufferedInputStream(con.getInputStream());
                // read in the lines
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = bufferedReader.readLine()) != null) {
                    buf.append(inputLine);
                }
                resp = buf.toString();
                return resp;
            } catch (Exception e) {

            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
            return resp;
        }

        /**
         * The form data travels in the URL's query string, and the request writes no body. Returns
         * "success", the server's message for an "error" status, or a fixed code for anything
         * else, including an unreadable reply.
         */
        private String sendLoginRequest(String url) throws Exception
        {
            HttpURLConnection connection1 = null;

            connection1 = (HttpURLConnection) new URL(url).openConnection();
            connection1.setRequestMethod("POST");
            connection1.setRequestProperty("Content-Language", "en-US");
            connection1.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection1.setDoInput(true);
            connection1.setDoOutput(true);
            connection1.connect();

            String responseString = readResponse(connection1);


            // Gson returns null for a null string, so a failed read lands in the fallback branch
            // below.
            KapchatLoginResponse kapchatLoginResponse = (new Gson()).fromJson(responseString, KapchatLoginResponse.class);


            if (kapchatLoginResponse != null && kapchatLoginResponse.getStatus() != null && kapchatLoginResponse.getStatus().equalsIgnoreCase("success")) {

                Bundle bundle = new Bundle();

                SharedPreferences preferences = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // Appending "" turns a null field into the text "null" rather than storing null.
                // userName and password are stored blank here, and the returned values go to the
                // service through the bundle below.
                editor.putString("userName", "");
                editor.putString("password", "");
                editor.putString("resourcePrefix", kapchatLoginResponse.getResourcePrefix()+"");
                editor.putString("leadId", kapchatLoginResponse.getLeadId()+"");
                editor.putString("taskId", kapchatLoginResponse.getTaskId()+"");
                editor.putString("ticketId", kapchatLoginResponse.getTicketId()+"");
                // commit writes synchronously, and this code runs on the background thread rather
                // than the UI thread.
                editor.putString("guestsession",""+"true");
                editor.commit();

                System.out.println("#### Support id is : "+kapchatLoginResponse.getSupportId());

                // Any connected XMPP connection is disconnected and the shared static is set to
                // null before the service starts, so the service starts with
                // KapchatConnection.connection null.
                AbstractXMPPConnection abstractXMPPConnection = KapchatConnection.connection;

                if (abstractXMPPConnection != null && abstractXMPPConnection.isConnected()) {
                    KapchatConnection.connection.disconnect();
                }

                bundle.putString("userName", kapchatLoginResponse.getUserName()+"");
                bundle.putString("password", kapchatLoginResponse.getPassword()+"");
                bundle.putString("contactName", kapchatLoginResponse.getContactName()+"");
                bundle.putString("supportId", kapchatLoginResponse.getSupportId()+"");
                bundle.putString("bucketName", kapchatLoginResponse.getBucketName()+"");
                bundle.putString("uploadSecretKey", kapchatLoginResponse.getUploadSecretKey()+"");
                bundle.putString("uploadAccessKey", kapchatLoginResponse.getUploadAccessKey()+"");


                KapchatConnection.connection = null;

                // The bundle carries the XMPP login and upload settings to KapchatService;
                // startService is called from the worker thread using the stored context.
                Intent i = new Intent(context, KapchatService.class);
                i.putExtras(bundle);
                context.startService(i);

                connection1.disconnect();
                return "success";
            } else if (kapchatLoginResponse != null && kapchatLoginResponse.getStatus() != null && kapchatLoginResponse.getStatus().equalsIgnoreCase("error")) {
                // KapchatHelper.logout is called before returning the server's message, and the
                // same call runs before the fallback code below.
                KapchatHelper.logout(context);
                return kapchatLoginResponse.getMessage();
            }
            KapchatHelper.logout(context);
            return "KS203";
        }

        @Override
        protected String doInBackground(Void... params) {

            // With no support key, no request is made and the same code as the exception path is
            // returned.
            if (supportKey == null) {
                return "KS0202";
            }
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+', so "Ann Lee" becomes "Ann+Lee".
            final String encodedName = URLEncoder.encode(name);
            final String encodedSupportKey = URLEncoder.encode(supportKey);

            // Example: baseUrl +
            // "/home/get-nonreg-supportchat-user.html?sk=K&name=Ann+Lee&email=&contact=&message=Hi";
            // empty optional fields still appear as empty parameters.
            StringBuilder url = new StringBuilder(KapchatHelper.baseUrl).append("/home/get-nonreg-supportchat-user.html?");
            url.append("sk=");
            url.append(encodedSupportKey);
            url.append("&name=");
            url.append(encodedName);
            url.append("&");
            url.append("email=");
            url.append(URLEncoder.encode(email));
            url.append("&");
            url.append("contact=");
            url.append(URLEncoder.encode(contact));
            url.append("&");
            url.append("message=");
            url.append(URLEncoder.encode(message));

            try {
                String result = sendLoginRequest(url.toString());

                if (result.equalsIgnoreCase("success")) {
                    return "success";
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "KS0202"; //when exception

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before routing so it is gone before finish is called below.
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if(result.equalsIgnoreCase("success"))
            {

                // The user's query is passed to the chat screen as templateMessage, and this
                // screen is then finished so Back does not return to the form.
                Bundle bundle = new Bundle();
                bundle.putString("templateMessage", message);
                Intent i = new Intent(context, KapchatScreenActivity.class);
                i.putExtras(bundle);
                context.startActivity(i);

                KapchatRegistrationActivity.this.finish();
            }
            else
            {
                // Every non-success result, whether a server message or a fixed code, shows this
                // same toast and leaves the form open for another try.
                Toast.makeText(KapchatRegistrationActivity.this, "Registration Failed!1 Try Later !!", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
