/*
 * Stores chat messages for the logged-in user in one SQLite table, kept as a single shared helper
 * obtained through shareInstance. Every query and update is filtered by the current uin from
 * IMClient, so each user sees only their own rows. Each public method opens a database, does its
 * work and closes it, and all of them synchronize on the one instance, so calls run one at a time.
 * Rows are turned back into typed message objects by getMessageByCursor, which picks a subclass
 * from the messageType column.
 */
package com.car.slave.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMBaikeMessage;
import com.car.slave.im.model.user.IMCouponMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMShareResultMessage;
import com.car.slave.im.model.user.IMShareTypeMessage;
import com.car.slave.im.model.user.IMShareTypeResultMessage;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IMMessageManager extends SQLiteOpenHelper {

    /**
     * Created once by shareInstance and reused afterwards; the Context passed on that first call
     * is the one kept.
     */
    private static IMMessageManager sInstance;

    /**
     * Raising this number makes onUpgrade drop the table, so every stored message is lost on that
     * upgrade.
     */
    private static final int DATABASE_VERSION = 5;                //CHANGE IT WHEN DATABASE UPDATE


    private static final String TABLE_NAME = "message";         //TABLE NAME


    /**
     * The table has no primary key or unique constraint, so duplicate messageIds are kept out only
     * by the existence checks in saveMessage and saveMessages. The ContentValues keys from
     * getContentValues have to name these columns for inserts and updates to succeed.
     */
    private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "userId TEXT, userAvatar TEXT, serivce_uin TEXT, serivce_avatar TEXT, messageId TEXT, messageContent TEXT, messageType TEXT, messageDirction TEXT, sendStatus TEXT, readStatus TEXT, imageFileUrl TEXT, imageFilePath TEXT, audioFileUrl TEXT, audioFilePath TEXT, createTime LONG" + ");";

    private static final String TABLE_DROP = "DROP TABLE " + TABLE_NAME;

    private Context context;

    private IMMessageManager(Context context) {
        super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
        // Runs when the instance is first built, so any of this user's rows still at sendStatus
        // "0" are set to "1" before the helper is first used.
        updateSendStatus(context);
    }

    /**
     * Later calls ignore their Context argument; the database path and stored context come from
     * the first caller.
     */
    public static synchronized IMMessageManager shareInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IMMessageManager(context);
            sInstance.context = context;
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data migration: the old table and all its rows are discarded and an empty one is
        // created.
        db.execSQL(TABLE_DROP);
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sd;
        // If the first open throws, it is tried exactly once more; a second failure propagates to
        // the caller.
        try {
            sd = super.getWritableDatabase();
        } catch (Exception e) {
            sd = super.getWritableDatabase();
        }
        return sd;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sd;
        try {
            sd = super.getReadableDatabase();
        } catch (Exception e) {
            sd = super.getReadableDatabase();
        }
        return sd;
    }

    private static synchronized String getUserDatabaseName(Context context) {
        // The file sits in an "IM" folder under FileHelper's app path, for example <app
        // path>/IM/chezhil_im.db, and its absolute path is passed as the database name.
        return new File(getAppPath(context), "chezhil_" + "im" + ".db").getAbsolutePath();
    }

    private static File getAppPath(Context context) {
        File packFile = new File(FileHelper.getAppPath(context), "IM");
        // mkdir creates only this last folder, so the app path returned by FileHelper has to exist
        // already.
        if (!packFile.exists()) {
            packFile.mkdir();
        }
        return packFile;
    }

    /**
     * 获取最近记录
     */
    public synchronized List<IMUserMessage> getRecentMessages(Context context, int count, long time) {
        // Reading the recent list marks every row of the user as read and resets sendStatus "0"
        // rows first, so getUnReadCount returns 0 right after this call.
        updateReadStatus(context);
        updateSendStatus(context);
        List<IMUserMessage> messages = new ArrayList<IMUserMessage>();
        SQLiteDatabase db = getReadableDatabase();
        // Takes the newest rows by createTime, at most count of them; with count 20 and 50 stored
        // rows, only the 20 latest are returned.
        Cursor c = db.query(TABLE_NAME, null, "userId=?", new String[]{IMClient.shareInstance().getUin(context)}, null, null, "createTime DESC", String.valueOf(count));
        // Walking from the last row back to the first reverses the DESC order, so the list is
        // oldest first: createTime 300, 200, 100 come back as 100, 200, 300.
        if (c.moveToLast()) {
            // getMessageByCursor returns null for an unknown messageType, so the list can hold
            // null entries.
            messages.add(getMessageByCursor(context, c));
        }
        while (c.moveToPrevious()) {
            messages.add(getMessageByCursor(context, c));
        }
        c.close();
        db.close();
        return messages;
    }

    public synchronized int getUnReadCount(Context context) {
        SQLiteDatabase db = getReadableDatabase();
        // readStatus is stored as text, so the comparison is against the string "0".
        Cursor c = db.query(TABLE_NAME, null, "userId=? and readStatus=?", new String[]{IMClient.shareInstance().getUin(context), String.valueOf("0")}, null, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    /**
     * 获取记录
     */
    public synchronized IMUserMessage getMessageById(Context context, String msgId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, "userId=? and messageId=?", new String[]{IMClient.shareInstance().getUin(context), msgId}, null, null, null);
        IMUserMessage message = null;
        // Only the first matching row is used; null is returned when no row matches.
        if (c.moveToNext()) {
            message = getMessageByCursor(context, c);
        }
        c.close();
        db.close();
        return message;
    }

    /**
     * 保存记录
     */
    public synchronized void saveMessage(Context context, IMUserMessage message) {
        ContentValues cv = message.getContentValues();
        // Acts as an upsert: an unknown messageId is inserted, a known one is overwritten through
        // updateMessage. The lookup opens and closes its own database, and the lock is reentrant,
        // so no other manager call can slip in between check and write.
        if (getMessageById(context, message.messageId) == null) {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, cv);
            db.close();
        } else {
            updateMessage(context, message);
        }
    }

    /**
     * 保存记录
     */
    public synchronized void saveMessages(Context context, List<IMUserMessage> messages) {
        // Unlike saveMessage, rows that already exist are skipped, not updated. A messageId
        // repeated within the list is inserted once, because the query sees earlier inserts of the
        // same transaction.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (IMUserMessage message : messages) {
                Cursor c = db.query(TABLE_NAME, null, "userId=? and messageId=?", new String[]{IMClient.shareInstance().getUin(context), message.messageId}, null, null, null);
                int existing = c.getCount();
                c.close();
                if (existing <= 0) {
                    ContentValues cv = message.getContentValues();
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            // Reached only if no insert or query threw; otherwise endTransaction rolls back the
            // whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void updateMessage(Context context, IMUserMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = message.getContentValues();
        // Replaces every column carried in the message's ContentValues; if no row matches, nothing
        // changes and no row is added.
        db.update(TABLE_NAME, cv, "userId=? and messageId=?", new String[]{IMClient.shareInstance().getUin(context), message.messageId});
        db.close();
    }

    /**
     * Applied on a server ack: only rows with messageDirction "0" get the server's createTime and
     * the arrived status.
     */
    public synchronized void updateMessageStateById(Context context, String msgId, String newCreateTime) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("createTime", newCreateTime);
        cv.put("sendStatus", IMUserMessage.STATUS_ARRIVED);
        db.update(TABLE_NAME, cv, "userId=? and messageId=? and messageDirction=?", new String[]{IMClient.shareInstance().getUin(context), msgId, String.valueOf(0)});
        db.close();
    }

    private synchronized void updateSendStatus(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sendStatus", "1");
        // Any row of this user still at sendStatus "0" is moved to "1"; rows in other states are
        // left alone.
        db.update(TABLE_NAME, cv, "userId=?" + "and sendStatus=?", new String[]{IMClient.shareInstance().getUin(context), "0"});
        db.close();
    }

    private synchronized void updateReadStatus(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("readStatus", "1");
        // No readStatus condition: every row of the current user is set to read.
        db.update(TABLE_NAME, cv, "userId=?", new String[]{IMClient.shareInstance().getUin(context)});
        db.close();
    }

    private IMUserMessage getMessageByCursor(Context context, Cursor c) {
        IMUserMessage message = null;
        // messageType is stored as text and read back as an int; a value matching no case below
        // leaves message null.
        int type = c.getInt(c.getColumnIndex("messageType"));
        switch (type) {
            case IMUserMessage.TYPE_TEXT:
                message = new IMTextMessage();
                break;
            case IMUserMessage.TYPE_VOICE:
                message = new IMAudioMessage();
                break;
            case IMUserMessage.TYPE_IMAGE:
                message = new IMImageMessage();
                break;
            case IMUserMessage.TYPE_SHARE_RESULT:
                message = new IMShareResultMessage();
                break;
            case IMUserMessage.TYPE_SERVICE_CARD:
                message = new IMServiceCardMessage();
                break;
            case IMUserMessage.TYPE_BAIKE:
                message = new IMBaikeMessage();
                break;
            case IMUserMessage.TYPE_COUPON:
                message = new IMCouponMessage();
                break;
            case IMUserMessage.TYPE_MESSAGE_SHARE:
                message = new IMShareTypeMessage();
                break;
            case IMUserMessage.TYPE_MESSAGE_SHARE_RESULT:
                message = new IMShareTypeResultMessage();
                break;
        }
        // Unknown types skip cursor parsing and return null to the caller.
        if (message != null) {
            message.cursorToMessage(c);
        }
        return message;
    }
}
