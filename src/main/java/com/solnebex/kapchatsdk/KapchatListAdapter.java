package com.solnebex.kapchatsdk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.solnebex.kapchatsdk.activity.KapchatScreenActivity;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.io.File;
import java.util.ArrayList;

public class KapchatListAdapter extends RecyclerView.Adapter<KapchatListAdapter.viewholder> {

    Context context = null;
    ArrayList<KapchatMessageList> messages = null;
    Boolean isReceiver = false;
    ArrayList<String> emoticonTexts = new ArrayList<>();
    ArrayList<String> emoticonCodes = new ArrayList<>();
    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int permissionState = 0;
    int sendIconId = 0, offlineIconId = 0, cancelIconId = 0;

    public KapchatListAdapter(Context context, ArrayList<KapchatMessageList> messages, IkapchatMessages listener) {
        this.context = context;
        this.messages = messages;
        addSmileyTexts();
        addEmoticonCodes();
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(R.style.KapchatTheme_Base_Activity, new int[]{R.attr.kc_message_status_send_icon});
        sendIconId = styledAttributes.getResourceId(0, 0);
        TypedArray offlineAttributes = context.getTheme().obtainStyledAttributes(R.style.KapchatTheme_Base_Activity, new int[]{R.attr.kc_message_status_offline_icon});
        offlineIconId = offlineAttributes.getResourceId(0, 0);
        TypedArray cancelAttributes = context.getTheme().obtainStyledAttributes(R.style.KapchatTheme_Base_Activity, new int[]{R.attr.kc_message_status_cancel_icon});
        cancelIconId = cancelAttributes.getResourceId(0, 0);
    }

    private void addSmileyTexts() {
        // EmoticonTexts
        emoticonTexts.add(":-(");//upset face
        emoticonTexts.add(">:(");//angry
        emoticonTexts.add(">:)");//devilish
        emoticonTexts.add("(^.^)b");//thumbs up
        emoticonTexts.add(";)");//wink
        emoticonTexts.add(":D");//laugh
        emoticonTexts.add(":P");// tongue
        emoticonTexts.add("8)");
        emoticonTexts.add(":S");
        emoticonTexts.add(":\\");
        emoticonTexts.add(":(");//sad face
        emoticonTexts.add(":O");//big mouth
        emoticonTexts.add(":)");//smile face
        emoticonTexts.add("<3");//heart
    }

    private void addEmoticonCodes() {
        // HTML entities, matched to emoticonTexts by index
        emoticonCodes.add("&#x1f604;");
        emoticonCodes.add("&#x1f616;");
        emoticonCodes.add("&#x1f608;");
        emoticonCodes.add("&#x1F44D");
        emoticonCodes.add("&#x1f609;");
        emoticonCodes.add("&#x1F601;");
        emoticonCodes.add("&#x1F60B;");
        emoticonCodes.add("&#x1f620;");
        emoticonCodes.add("&#x1f614;");
        emoticonCodes.add("&#x1f615;");
        emoticonCodes.add("&#x1f611;");
        emoticonCodes.add("&#x1F632");
        emoticonCodes.add("&#x1F603;");
        emoticonCodes.add("&#x2764");
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onViewAttachedToWindow(viewholder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        try {
            if (position != 0) {
                long currentTime = Long.parseLong(messages.get(position).getTimestamp());
                long previousTime = Long.parseLong(messages.get(position - 1).getTimestamp());
                if (KapchatHelper.formatDayLabel(context, previousTime).equalsIgnoreCase(KapchatHelper.formatDayLabel(context, currentTime))) {
                    holder.timeText.setVisibility(View.GONE);
                } else {
                    holder.timeText.setText(KapchatHelper.formatDayLabel(context, currentTime));
                    holder.timeText.setVisibility(View.VISIBLE);
                }
            } else {
                long currentTime = Long.parseLong(messages.get(position).getTimestamp());
                holder.timeText.setText(KapchatHelper.formatDayLabel(context, currentTime));
                holder.timeText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holder.retryText != null)
            holder.retryText.setVisibility(View.GONE);
        if (messages.get(position).getMessageType().equalsIgnoreCase("3")) {
            if (holder.selectLayout != null) {
                holder.selectLayout.setVisibility(View.GONE);
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(messages.get(position).getMessage());
            }
        } else {
            if (holder.selectLayout != null && holder.infoText != null) {
                holder.selectLayout.setVisibility(View.VISIBLE);
                holder.infoText.setVisibility(View.GONE);
            }
            String[] parts = messages.get(position).getGroupId().split("/");
            if (messages.get(position).getGroupId().equalsIgnoreCase("0")) {
                holder.sendingImage.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadBackground.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
            } else if (parts[0].equalsIgnoreCase("image")) {
                holder.sendingImage.setVisibility(View.VISIBLE);
                if (messages.get(position).getStatus().equalsIgnoreCase("5") || messages.get(position).getStatus().equalsIgnoreCase("6") || messages.get(position).getStatus().equalsIgnoreCase("11")) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.downloadBackground.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else if (messages.get(position).getStatus().equalsIgnoreCase("7")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    holder.downloadBackground.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else if (messages.get(position).getStatus().equalsIgnoreCase("9")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.downloadBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadBackground.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                }
                holder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((KapchatScreenActivity) context).bindUploadService(messages.get(position).getSender(), messages.get(position).getSubject());
                    }
                });
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionState = ContextCompat.checkSelfPermission(context, storagePermissions[0]);
                        if (permissionState == PackageManager.PERMISSION_GRANTED) {
                            messages.get(position).setStatus("11");
                            notifyDataSetChanged();
                            ((KapchatScreenActivity) context).updateConversation(messages.get(position).getSender(), messages.get(position).getSubject());
                        } else {
                            ((KapchatScreenActivity) context).requestStoragePermission();
                        }
                    }
                });
                if (messages.get(position).getPayload().equalsIgnoreCase("0")) {
                    holder.sendingImage.setVisibility(View.VISIBLE);
                    holder.downloadBackground.setVisibility(View.VISIBLE);
                    if (holder.progressBar.getVisibility() == View.GONE) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadButton.setVisibility(View.GONE);
                    }
                    Glide.with(context).load(messages.get(position).getSubject()).into(holder.sendingImage);
                } else {
                    holder.downloadBackground.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.sendingImage.setVisibility(View.VISIBLE);
                    if (messages.get(position).getMessageType().equalsIgnoreCase("1")) {
                        if (messages.get(position).getThreadId().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            if (new File(messages.get(position).getThreadId()).exists()) {
                                Glide.with(context).load(messages.get(position).getThreadId()).into(holder.sendingImage);
                            } else {
                                Glide.with(context).load(messages.get(position).getData()).into(holder.sendingImage);
                            }
                        } else {
                            if (new File(Environment.getExternalStorageDirectory() + messages.get(position).getThreadId()).exists()) {
                                Glide.with(context).load(Environment.getExternalStorageDirectory() + messages.get(position).getThreadId()).into(holder.sendingImage);
                            } else {
                                Glide.with(context).load(messages.get(position).getData()).into(holder.sendingImage);
                            }
                        }
                    } else {
                        if (messages.get(position).getThreadId().startsWith(Environment.getExternalStorageDirectory().toString())) {
                            if (new File(messages.get(position).getThreadId()).exists()) {
                                Glide.with(context).load(messages.get(position).getThreadId()).into(holder.sendingImage);
                            } else {
                                Glide.with(context).load(messages.get(position).getData()).into(holder.sendingImage);
                            }
                        } else {
                            if (new File(Environment.getExternalStorageDirectory() + messages.get(position).getThreadId()).exists()) {
                                Glide.with(context).load(Environment.getExternalStorageDirectory() + messages.get(position).getThreadId()).into(holder.sendingImage);
                            } else {
                                Glide.with(context).load(messages.get(position).getData()).into(holder.sendingImage);
                            }
                        }

                    }
                    holder.sendingImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String fileName = "";
                            if (messages.get(position).getMessageType().equalsIgnoreCase("2")) {
                                try {
                                    // keep only the part of the path after the storage root
                                    String[] temp = messages.get(position).getThreadId().split("0/");

                                    if (temp != null && temp.length > 1) {
                                        fileName = "/"+temp[1];
                                    } else {
                                        fileName = messages.get(position).getThreadId();
                                    }
                                } catch (Exception e) {
                                    fileName = messages.get(position).getThreadId().toString();
                                }
                            }else {
                                fileName = messages.get(position).getThreadId().toString();
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            File imageFile = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory() + fileName)), "image/*");
                                imageFile = new File(Environment.getExternalStorageDirectory() + fileName);
                            } else {
                                intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + fileName), "image/*");
                                imageFile = new File(Environment.getExternalStorageDirectory() + fileName);
                            }
                            if (imageFile.exists()) {
                                ((KapchatScreenActivity) context).startActivityForResult(intent, 14);
                            } else {
                                ((KapchatScreenActivity) context).showShortSnackbar("Downloaded file is not present in your local storage");
                            }
                        }
                    });
                }
            }
            try {
                long currentTime = Long.parseLong(messages.get(position).getTimestamp());
                holder.timestampText.setText(KapchatHelper.formatTime(context, currentTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String message = messages.get(position).getMessage();
            for (int i = 0; i < emoticonTexts.size(); i++) {
                if (message.contains(emoticonTexts.get(i))) {
                    message = message.replace(emoticonTexts.get(i), emoticonCodes.get(i));
                }
            }
            if (message != null && message.length() > 0)
                message = message.trim().replace("\n", "<br>");

            String websiteMessage = "";
            if (message != null && message.length() > 0) {
                if (message.startsWith("kapchatsend_") || message.startsWith("Screenshot 20")) {
                    websiteMessage = "";
                } else {
                    websiteMessage = message;
                }
            } else {
                websiteMessage = message;
            }
            if (messages.get(position).getStatus().equalsIgnoreCase("1")) {
                holder.cancelView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(sendIconId);
            } else if (messages.get(position).getStatus().equalsIgnoreCase("3")) {
                holder.cancelView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(cancelIconId);
            } else if (messages.get(position).getStatus().equalsIgnoreCase("4")) {
                holder.cancelView.setVisibility(View.GONE);
                holder.statusIcon.setImageResource(R.drawable.kapchatwhitetickmark);
            } else {
                holder.cancelView.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(offlineIconId);
            }
            holder.messageText.setTextIsSelectable(true);
            if (messages.get(position).getMessageType().equalsIgnoreCase("1")) {
                holder.messageText.setText(Html.fromHtml(websiteMessage + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));
            } else {
                holder.messageText.setText(Html.fromHtml(websiteMessage + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"));

            }
            KapchatHelper.replaceUrlSpans((Spannable) holder.messageText.getText());
            if (holder.cancelView != null && messages.get(position).getStatus().equalsIgnoreCase("2") || messages.get(position).getStatus().equalsIgnoreCase("10")) {
                if (holder.retryText != null) {
                    holder.retryText.setVisibility(View.VISIBLE);
                    holder.retryText.setText("Message not sent, Please click to retry");
                }
                holder.cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!((KapchatScreenActivity) context).isNetworkAvailable(context) || KapchatConnection.connection == null ||
                                !KapchatConnection.connection.isConnected()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setMessage("Please check your internet connection and try again !!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } else {
                            if (holder.retryText != null)
                                holder.retryText.setText("Sending...");
                            new KapchatOfflineMessage(context, messages.get(position).getSender());
                        }
                    }
                });
            }
            if (messages.get(position).synced)
                holder.holderView.setVisibility(View.VISIBLE);
            else
                holder.holderView.setVisibility(View.GONE);
        }
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (messages.get(viewType).getMessageType().equalsIgnoreCase("1")) {
            isReceiver = false;
            if (messages.get(viewType).getGroupId().equalsIgnoreCase("0"))
                v = LayoutInflater.from(context).inflate(R.layout.item_kapchatsenderlayout, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.item_kapchatsenderimagelayout, parent, false);
        } else {
            isReceiver = true;
            if (messages.get(viewType).getGroupId().equalsIgnoreCase("0"))
                v = LayoutInflater.from(context).inflate(R.layout.item_kapchatreceiverlayout, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.item_kapchatreceiverimagelayout, parent, false);
        }

        return new viewholder(v);
    }


    @Override
    public void onViewDetachedFromWindow(viewholder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.sendingImage != null) {
            if (holder.sendingImage.getVisibility() == View.VISIBLE) {

            }
        }
    }

    public class viewholder extends RecyclerView.ViewHolder {

        TextView timeText = null;
        TextView messageText = null;
        TextView timestampText = null;
        ImageView statusIcon = null;
        View cancelView = null;
        ImageView sendingImage = null;
        ImageView downloadButton = null;
        View downloadBackground = null;
        ProgressBar progressBar = null;
        TextView retryButton = null;
        View holderView = null;
        TextView retryText = null;
        RelativeLayout selectLayout = null;
        TextView infoText = null;

        public viewholder(View itemView) {
            super(itemView);
            if (isReceiver) {
                timeText = itemView.findViewById(R.id.timelayout);
                messageText = itemView.findViewById(R.id.message);
                timestampText = itemView.findViewById(R.id.timestamp);
                statusIcon = itemView.findViewById(R.id.messagestatus);
                cancelView = itemView.findViewById(R.id.cancelclick);
                sendingImage = itemView.findViewById(R.id.sendingimage);
                downloadButton = itemView.findViewById(R.id.download);
                downloadBackground = itemView.findViewById(R.id.downloadbg_view);
                progressBar = itemView.findViewById(R.id.progressbar);
                retryButton = itemView.findViewById(R.id.retry);
                holderView = itemView.findViewById(R.id.holderView);
                retryText = itemView.findViewById(R.id.retryText);
                selectLayout = itemView.findViewById(R.id.holderSelectLayout);
                infoText = itemView.findViewById(R.id.infolayout);
            } else {
                timeText = itemView.findViewById(R.id.timelayout);
                messageText = itemView.findViewById(R.id.message);
                timestampText = itemView.findViewById(R.id.timestamp);
                statusIcon = itemView.findViewById(R.id.messagestatus);
                cancelView = itemView.findViewById(R.id.cancelclick);
                sendingImage = itemView.findViewById(R.id.sendingimage);
                downloadButton = itemView.findViewById(R.id.download);
                downloadBackground = itemView.findViewById(R.id.downloadbg_view);
                progressBar = itemView.findViewById(R.id.progressbar);
                retryButton = itemView.findViewById(R.id.retry);
                holderView = itemView.findViewById(R.id.holderView);
            }
        }
    }
}
