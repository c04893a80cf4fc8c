/*
 * Keeps one SQLite table of chat messages, one row per message, keyed by an auto-assigned
 * conversation id and also searched by stanza id. The constructor asks for database version 2.
 * onCreate runs the stored table statements, and onUpgrade drops the table, blanks a saved
 * preference and rebuilds it. Every method opens the writable database itself, and most writes
 * wrap one statement in a transaction that the finally block marks successful and ends. Exceptions
 * are caught and printed, so callers get no error signal, and hasStanzaId answers false on
 * failure.
 */
package com.solnebex.kapchatsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Stores chat messages in the local kapchatmessages table.
 */

public class KapchatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this name makes the helper open a different, empty database file instead of
     * upgrading the existing one.
     */
    private static String databaseName = "KapchatSDKDatabase_db";
    /**
     * Run in list order by onCreate; onUpgrade drops only kapchatmessages, so any extra table
     * listed here would still exist when onCreate runs again.
     */
    private final static ArrayList<String> createTableStatements = new ArrayList<String>();
    /**
     * Used only by onUpgrade to reach shared preferences; when null, the preference reset is
     * skipped.
     */
    private Context context=null;

    static {
        // insertMessage binds by position in this column order, so adding or reordering columns
        // here must be matched there. conversationid is an INTEGER PRIMARY KEY, so SQLite fills it
        // in when NULL is inserted, and every column except image is NOT NULL.
        createTableStatements.add("CREATE TABLE kapchatmessages " + "(conversationid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "fromjid TEXT NOT NULL, " +
                        "tojid TEXT NOT NULL, "+
                "senddate TEXT NOT NULL, "+
                "message TEXT NOT NULL, "+
                "messagetype TEXT NOT NULL,"+
                "messagestatus TEXT NOT NULL , "+
                "mime TEXT NOT NULL , "+
                "mimeurl TEXT NOT NULL, "+
                "download TEXT NOT NULL, "+
                "downloadpath TEXT NOT NULL, "+
                "image BLOB, " +
                "stanzaid TEXT NOT NULL )");

    }

    public KapchatDatabaseHelper(Context context) {
        // A database on disk with a lower version triggers onUpgrade on first open, which wipes
        // all stored messages.
        super(context, databaseName, null, 2);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createStatement : createTableStatements) {
            db.execSQL(createStatement);

        }

    }

    /**
     * Update database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int previousVersion, int currentVersion) {
        // Any version change drops and rebuilds the table, so rows are discarded rather than
        // migrated.
        if (previousVersion != currentVersion) {
            db.execSQL("DROP TABLE IF EXISTS kapchatmessages ");

            if(context!=null){
                // Blanks "lastLogout" together with the wiped table; commit writes it
                // synchronously before the table is rebuilt.
                SharedPreferences.Editor kapchatpreferenceEditor=context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).edit();
                kapchatpreferenceEditor.putString("lastLogout","");
                kapchatpreferenceEditor.commit();

            }

            onCreate(db);
        }
    }

    /**
     * True when at least one row carries this stanza id; a query failure also yields false.
     */
    public Boolean hasStanzaId(String stanzaId){
        Cursor cursor   = null;
        Boolean found = false;
        try {
            String query = "SELECT * FROM kapchatmessages WHERE stanzaid= ?;";
            SQLiteDatabase database = this.getWritableDatabase();
            // String.valueOf turns a null id into the text "null", so only rows stored with that
            // literal text would match.
            cursor = database.rawQuery(query, new String[]{String.valueOf(stanzaId)});
            if(cursor.getCount() > 0){
                found = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /**
     * Removes every row; AUTOINCREMENT remembers the highest id used, so new rows keep counting up
     * from there.
     */
    public void clearMessages(){

        SQLiteDatabase database=null;
        try{
            database = this.getWritableDatabase();
            String sqlItem = "DELETE FROM kapchatmessages ";
            SQLiteStatement itemStatement = database.compileStatement(sqlItem);
            // The statement is compiled first; the finally block marks the transaction successful
            // and ends it, which commits the delete.
            database.beginTransaction();
            itemStatement.clearBindings();
            itemStatement.execute();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * The id text is compared through the INTEGER column's affinity, so "7" matches row 7; if no
     * row matches, nothing changes.
     */
    public void updateMessageStatus(String conversationId,String messageStatus){

        SQLiteDatabase database=null;
        try{
            String query = "UPDATE kapchatmessages SET messagestatus = ? WHERE conversationid= ?;";
            database=this.getWritableDatabase();
            SQLiteStatement updateStatement = database.compileStatement(query);
            database.beginTransaction();
            updateStatement.clearBindings();
            // String.valueOf stores a null argument as the text "null" instead of breaking the NOT
            // NULL rule.
            updateStatement.bindString(1, String.valueOf(messageStatus));
            updateStatement.bindString(2, String.valueOf(conversationId));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Bind order follows the placeholders: status, then URL, then id.
     */
    public void updateStatusAndMimeUrl(String conversationId,String mimeUrl,String messageStatus){

        SQLiteDatabase database=null;
        try{
            String query = "UPDATE kapchatmessages SET messagestatus = ?,mimeurl = ?  WHERE conversationid= ?;";
            database=this.getWritableDatabase();
            SQLiteStatement updateStatement = database.compileStatement(query);
            database.beginTransaction();
            updateStatement.clearBindings();
            updateStatement.bindString(1, String.valueOf(messageStatus));
            updateStatement.bindString(2, String.valueOf(mimeUrl));
            updateStatement.bindString(3, String.valueOf(conversationId));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the stanza id on a row found by conversationId, after which hasStanzaId and
     * updateStatusAndSendDateByStanzaId can reach that row.
     */
    public void updateStanzaAndSendDate(String conversationId,String stanzaId,String messageStatus,String sendDate){

        SQLiteDatabase database=null;
        try{
            String query = "UPDATE kapchatmessages SET messagestatus = ?, stanzaid = ?, senddate =? WHERE conversationid= ?;";
            database=this.getWritableDatabase();
            SQLiteStatement updateStatement = database.compileStatement(query);
            database.beginTransaction();
            updateStatement.clearBindings();
            updateStatement.bindString(1, String.valueOf(messageStatus));
            updateStatement.bindString(2, String.valueOf(stanzaId));
            updateStatement.bindString(3, String.valueOf(sendDate));
            updateStatement.bindString(4, String.valueOf(conversationId));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public void insertMessage( String fromjid, String tojid,
                                 String senddate, String message, String messagetype, String messagestatus,
                                 String mime, String mimeurl, String download, String downloadpath, byte[] image,String stanzaid){

        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
            // Placeholder 1 stays NULL after clearBindings, so SQLite assigns the next
            // conversationid, for example 42 when the highest id so far is 41.
            String sqlItem = "INSERT  INTO kapchatmessages VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement itemStatement = database.compileStatement(sqlItem);
            database.beginTransaction();
            itemStatement.clearBindings();
            // These values are bound without String.valueOf; on Android, binding a null string
            // throws, so the exception is caught and no row is inserted.
            itemStatement.bindString(2, fromjid);
            itemStatement.bindString(3, tojid);
            itemStatement.bindString(4, senddate);
            itemStatement.bindString(5, message);
            itemStatement.bindString(6, messagetype);
            itemStatement.bindString(7, messagestatus);
            itemStatement.bindString(8,mime);
            itemStatement.bindString(9,mimeurl);
            itemStatement.bindString(10,download);
            itemStatement.bindString(11,downloadpath);
            itemStatement.bindBlob(12,image);

            // stanzaid is NOT NULL, so a missing id is stored as "0"; hasStanzaId("0") then
            // matches every such row.
            if(stanzaid==null){
                stanzaid="0";
            }

            itemStatement.bindString(13,stanzaid);
            itemStatement.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try{

                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs without an explicit transaction. A null image stores NULL, since only that column
     * allows it; a null in any other field breaks a NOT NULL column, and the caught exception
     * leaves the row unchanged.
     */
    public void updateMediaDetails(String conversationId,String messageStatus,String mimeUrl,String download, String downloadPath, byte[] image){
        try{

            SQLiteDatabase database=this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("messagestatus", messageStatus);
            contentValues.put("mimeurl",mimeUrl);
            contentValues.put("download",download);
            contentValues.put("downloadpath",downloadPath);
            contentValues.put("image",image);

            database.update("kapchatmessages", contentValues, "conversationid=?", new String[]{String.valueOf(conversationId)});

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Each id gets its own delete call, and ids with no matching row are skipped silently; a null
     * list fails at size() and is caught.
     */
    public void deleteMessages(ArrayList<String> ids){

        SQLiteDatabase database=null;
        try{
            database=this.getWritableDatabase();
            for(int i=0;i<ids.size();i++){
                database.delete("kapchatmessages","conversationid = ?",new String[]{String.valueOf(ids.get(i))});
            }

            database.beginTransaction();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by stanza id, so every row sharing it is updated, including all rows stored with "0"
     * when stanzaId is "0".
     */
    public void updateStatusAndSendDateByStanzaId(String stanzaId,String messageStatus,String sendDate){

        SQLiteDatabase database=null;
        try{
            String query = "UPDATE kapchatmessages SET messagestatus = ?, senddate =? WHERE stanzaid= ?;";
            database=this.getWritableDatabase();
            SQLiteStatement updateStatement = database.compileStatement(query);
            database.beginTransaction();
            updateStatement.clearBindings();
            updateStatement.bindString(1, String.valueOf(messageStatus));
            updateStatement.bindString(2, String.valueOf(sendDate));
            updateStatement.bindString(3, String.valueOf(stanzaId));
            updateStatement.execute();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

}
