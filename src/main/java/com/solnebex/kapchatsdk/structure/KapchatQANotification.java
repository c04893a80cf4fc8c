/*
 * Gson target for a question-and-answer notification: the question, its answer options, the chosen
 * answer, send and expiry times, an answered flag and sender and recipient ids, plus a note kept
 * only on the device.
 */
package com.solnebex.kapchatsdk.structure;

import com.google.gson.annotations.SerializedName;

public class KapchatQANotification {

    @SerializedName("question")
    public String question;

    @SerializedName("answerList")
    public String[] answerList;

    @SerializedName("answer")
    public String answer;

    /**
     * Boxed Long so an absent time stays null; callers that unbox getSendTime or getTimeout must
     * check for null first.
     */
    @SerializedName("sentDate")
    public Long sentDate;

    @SerializedName("expiration")
    public Long expiration;

    /**
     * The JSON key is isAnswer, not answered.
     */
    @SerializedName("isAnswer")
    public boolean answered;

    @SerializedName("fromJid")
    public String fromJid;

    @SerializedName("toJid")
    public String toJid;

    /**
     * With no SerializedName, Gson uses the field name localNote as the key.
     */
    public String localNote;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String[] getOptions(){
        return answerList;
    }

    public Long getTimeout(){
        return expiration;
    }

    public void setContactName(String constraint){}

    public String getFromJid() {
        return fromJid;
    }

    public void setLocalNote(String note){
        this.localNote = note;
    }

    public String getQuestion(){
        return question;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public Long getSendTime() {
        return sentDate;
    }

    public String getLocalNote() {
        return localNote;
    }

    public String getToJid() {
        return toJid;
    }
}
