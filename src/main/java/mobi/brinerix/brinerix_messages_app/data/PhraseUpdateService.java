package mobi.brinerix.brinerix_messages_app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the favourites in table Phrase at once, so the list's updateData and the favourites
 * screen see the change as soon as the call returns.
 */
public class PhraseUpdateService {

    public static void insertPhrase(Context context, ContentValues values) {
        SQLiteDatabase db = new PhraseDbHelper(context).getWritableDatabase();
        db.insert("Phrase", null, values);
        db.close();
    }

    /**
     * Deletes every row stored for that server id.
     */
    public static void deletePhrase(Context context, int idInServer) {
        SQLiteDatabase db = new PhraseDbHelper(context).getWritableDatabase();
        db.delete("Phrase", "id_in_server = ?", new String[]{Integer.toString(idInServer)});
        db.close();
    }
}
