/*
 * Background loader that produces a list of phrases for one of four operations chosen through
 * setOperation. Three operations fetch from the server through JsonDataReader; the favorites
 * operation reads the local SQLite "Phrase" table. setOperation must be called before loading
 * starts, because loadInBackground dispatches on the stored fields. After the first load, the
 * result is cached and handed back on later starts.
 */
package mobi.brinerix.brinerix_messages_app.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.brinerix_messages_app.data.PhraseDbHelper;
import mobi.brinerix.brinerix_messages_app.datareader.JsonDataReader;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

public class PhrasesLoader extends AsyncTaskLoader<List<Phrase>> {

    public static final int LOADER_ID = 100;
    public static final String OPERATION = "operation";
    /**
     * Operation codes matched in loadInBackground. The operation field defaults to 0, which
     * matches none of them and yields an empty list.
     */
    public static final int LOADER_OPERATION_DEFAULT_RANDON = 1;
    public static final int LOADER_OPERATION_SEARCH = 2;
    public static final int LOADER_OPERATION_GET_BY_CATEGORY = 3;
    public static final int LOADER_OPERATION_FAVORITES = 4;

    public static final String FROM_ID = "from_id";
    public static final String CATEGORY = "category";
    public static final String SEARCH_TERM = "search_term";


    private List<Phrase> phrasesList = null;
    private int operation;
    private String searchTerm;
    private String category;
    private long fromId;

    public PhrasesLoader(Context context) {
        super(context);
    }

    @Override
    public List<Phrase> loadInBackground() {
        // A new, non-null list, so an unmatched operation still returns an empty list and marks
        // the loader as having a result for onStartLoading.
        phrasesList = new ArrayList<>();

        JsonDataReader jsonDataReader = new JsonDataReader(getContext());

        if (operation == LOADER_OPERATION_DEFAULT_RANDON) {
            phrasesList = jsonDataReader.getRandomPhrases();
        } else if (operation == LOADER_OPERATION_SEARCH) {
            // A null category searches all categories through the PHRASES_ALL overload.
            if(category == null){
                phrasesList = jsonDataReader.searchPhrases(searchTerm, fromId);
            }else {
                phrasesList = jsonDataReader.searchPhrases(searchTerm, category, fromId);
            }
        } else if (operation == LOADER_OPERATION_GET_BY_CATEGORY) {
            phrasesList = jsonDataReader.getPhrasesByCategory(category, fromId);
        }else if(operation == LOADER_OPERATION_FAVORITES){
            // Rows are ordered by _id. The server id comes from the id_in_server column, and each
            // row is marked as a favorite because it was read from this table.
            SQLiteDatabase database = new PhraseDbHelper(getContext()).getWritableDatabase();
            final Cursor cursor = database.query("Phrase", null, null, null, null, null,
                    "_id");
            if (cursor.getCount() > 0) {
                int phraseColumnIndex = cursor.getColumnIndex("phrase");
                int authorColumnIndex = cursor.getColumnIndex("author");
                int categoryColumnIndex = cursor.getColumnIndex("category");
                int idColumnIndex = cursor.getColumnIndex("id_in_server");
                while (cursor.moveToNext()) {
                    Phrase phrase = new Phrase();
                    phrase.setPhrase(cursor.getString(phraseColumnIndex));
                    phrase.setAuthor(cursor.getString(authorColumnIndex));
                    phrase.setCategory(cursor.getString(categoryColumnIndex));
                    phrase.setId(cursor.getLong(idColumnIndex));
                    phrase.setIsFavorite(1);
                    phrasesList.add(phrase);
                }

            }
            cursor.close();
            database.close();
        }
        return phrasesList;
    }

    @Override
    protected void onStartLoading() {
        // Once a load has filled phrasesList, a restart redelivers the cached list without
        // fetching. New setOperation values take effect only when forceLoad is called from
        // outside.
        if (phrasesList != null) {
            deliverResult(phrasesList);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<Phrase> data) {
        super.deliverResult(data);
    }

    /**
     * Replaces all four parameters together. A search without a category needs category passed as
     * null.
     */
    public void setOperation(int operation, String searchTerm, String category, long fromId){
        this.operation = operation;
        this.searchTerm = searchTerm;
        this.category = category;
        this.fromId = fromId;
    }

}
