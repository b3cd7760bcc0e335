package mobi.brinerix.brinerix_messages_app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of favourite phrases: table Phrase, one row a favourite, keyed locally by
 * _id and matched to the API's phrase by id_in_server.
 */
public class PhraseDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "phrases.db";
    private static final int DATABASE_VERSION = 1;

    public PhraseDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Phrase (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_in_server INTEGER, "
                + "phrase TEXT, author TEXT, category TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Phrase");
        onCreate(db);
    }
}
