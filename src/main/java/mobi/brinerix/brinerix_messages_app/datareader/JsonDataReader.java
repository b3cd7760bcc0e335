/*
 * Fetches phrase data from a remote HTTP API and turns the JSON replies into model objects. Each
 * public getter builds a URL from the HOST and SOURCE string resources plus fixed path segments,
 * opens it with getInputStreamFromWebLocation, and passes the stream to the matching private
 * reader. When the stream is null or reading fails with an IOException, the readers return an
 * empty list or a default object, so callers get no null from them. Only readPhrase retries,
 * through getRandomPhrase, on content of an unexpected shape, and the fallingBack flag keeps that
 * retry to one level. Every call blocks on the network.
 */
package mobi.brinerix.brinerix_messages_app.datareader;

import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.brinerix.brinerix_messages_app.R;
import mobi.brinerix.brinerix_messages_app.model.InitialConfig;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

public class JsonDataReader {

    /**
     * Sent as the category path segment when no single category applies, by getRandomPhrases and
     * the category-less searchPhrases.
     */
    public static final String PHRASES_ALL = "ALL";

    private String host;
    private String source;
    private String language;
    /** Set while readPhrase falls back to a random phrase, so a failing fallback is not retried. */
    private boolean fallingBack = false;

    /**
     * Reads HOST and SOURCE once, so every URL built later shares the same host and the same
     * language-adjusted source.
     */
    public JsonDataReader(Context context) {
        host = context.getResources().getString(R.string.HOST);
        source = context.getResources().getString(R.string.SOURCE);
        language = Locale.getDefault().getLanguage();

        // Portuguese keeps the bare SOURCE value. Any other default language appends a suffix:
        // with SOURCE "S" and an English locale, source becomes "S_en".
        if(language != null && !language.equals("pt")){
            source += "_" + language;
        }

    }

    public InitialConfig getInitialConfig(){
        String address = host+"/frases-mensagens-api/phrases/getInitialConfig/"+source;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readInitialConfig(inputStream);
    }

    public List<String> getAppCategories(){
        String address = host+"/frases-mensagens-api/phrases/get/categories/"+source;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readCategories(inputStream);
    }

    public Phrase getDayPhrase(){
        String address = host+"/frases-mensagens-api/phrases/get/dayPhrase/"+source;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrase(inputStream);
    }

    public Phrase getRandomPhrase(){
        String address = host+"/frases-mensagens-api/phrases/get/randomPhrase/"+source;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrase(inputStream);
    }

    public List<Phrase> getRandomPhrases(){
        String address = host+"/frases-mensagens-api/phrases/getRandom/"+source+"/"+PHRASES_ALL;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrases(inputStream);
    }

    /**
     * The search term is encoded so that spaces or slashes stay inside one path segment. fromId is
     * appended as a plain number after it.
     */
    public List<Phrase> searchPhrases(String searchTerm, long fromId) {
        String address = host+"/frases-mensagens-api/phrases/get/searchPhrase/"+source+"/"+PHRASES_ALL+
                "/"+ encode(searchTerm)+"/"+fromId;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrases(inputStream);
    }

    /**
     * Same endpoint as the overload above, but the encoded category replaces PHRASES_ALL.
     */
    public List<Phrase> searchPhrases(String searchTerm, String category, long fromId) {
        String address = host+"/frases-mensagens-api/phrases/get/searchPhrase/"+source+"/"+ encode(category)+
                "/"+ encode(searchTerm)+"/"+fromId;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrases(inputStream);
    }

    public List<Phrase> getPhrasesByCategory(String category, long fromId) {
        String address = host+"/frases-mensagens-api/phrases/get/"+source+"/"+ encode(category)+"/"+fromId;
        InputStream inputStream = getInputStreamFromWebLocation(address);
        return readPhrases(inputStream);
    }

    private String encode(String text) {
        return Uri.encode(text, "UTF-8");
    }

    /**
     * Returns null if the URL is malformed or the connection fails.
     * HttpURLConnection.getInputStream also throws for HTTP error statuses, so those give null
     * too. Every reader turns null into its empty or default result.
     */
    public InputStream getInputStreamFromWebLocation(String link){
        try {
            URL url = new URL(link);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            return httpURLConnection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses one JSON object into a Phrase, reading id, category, author and phrase and skipping
     * any other keys. A null stream or an IOException returns an empty Phrase.
     * MalformedJsonException is an IOException, so it lands there rather than in the fallback.
     */
    private Phrase readPhrase(InputStream inputStream)  {

        JsonReader jsonReader = null;
        // Stays -1 if the object has no "id" key.
        Long id = -1L;
        String phrase = null;
        String author = null;
        String category = null;

        Phrase thephrase = new Phrase();

        if(inputStream == null){
            return thephrase;
        }

        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("id")) {
                    id = jsonReader.nextLong();
                } else if (name.equals("category")) {
                    category = jsonReader.nextString();
                } else if (name.equals("author")) {
                    author = jsonReader.nextString();
                } else if (name.equals("phrase")) {
                    phrase = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            // The Phrase is built only after endObject succeeds, so a half-read object never
            // replaces the default.
            thephrase = new Phrase(id, phrase, author, category);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            // unexpected content: fall back to a random phrase, once; if that fails too, the
            // default stays
            if (!fallingBack) {
                // Set before the nested getRandomPhrase. If that call's own readPhrase hits
                // unexpected content as well, it skips the fallback and returns its default
                // instead of recursing without end.
                fallingBack = true;
                thephrase = getRandomPhrase();
                // Reset afterwards, so a later, unrelated call can fall back again.
                fallingBack = false;
            }
        } finally {
            // Closing the JsonReader also closes the InputStreamReader and the network stream
            // beneath it.
            if(jsonReader != null){
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thephrase;
    }

    /**
     * Parses a JSON array of phrase objects with the same keys as readPhrase. On an IOException
     * partway through, the phrases read so far are returned. Exceptions other than IOException are
     * not caught here and reach the caller.
     */
    private List<Phrase> readPhrases(InputStream inputStream) {

        List<Phrase> phrases = new ArrayList<>();
        JsonReader jsonReader = null;

        if(inputStream == null){
            return phrases;
        }

        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Reset for each element, so a key missing in one object does not inherit the
                // value from the previous one.
                Long id = -1L;
                String phrase = null;
                String author = null;
                String category = null;

                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (name.equals("id")) {
                        id = jsonReader.nextLong();
                    } else if (name.equals("category")) {
                        category = jsonReader.nextString();
                    } else if (name.equals("author")) {
                        author = jsonReader.nextString();
                    } else if (name.equals("phrase")) {
                        phrase = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                phrases.add(new Phrase(id, phrase, author, category));
            }
            jsonReader.endArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(jsonReader != null){
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return phrases;
    }

    /**
     * Expects a JSON array of strings. A non-string element makes nextString throw
     * IllegalStateException, which is not caught here.
     */
    private List<String> readCategories(InputStream inputStream) {

        List<String> categories = new ArrayList<>();
        JsonReader jsonReader = null;

        if(inputStream == null){
            return categories;
        }

        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                String category = jsonReader.nextString();
                categories.add(category);
            }
            jsonReader.endArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(jsonReader != null){
                    jsonReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Only "moreAppsUrl" is copied; other keys are skipped. On a null stream or an error, the
     * returned config keeps whatever InitialConfig's constructor sets.
     */
    private InitialConfig readInitialConfig(InputStream inputStream) {

        InitialConfig initialConfig = new InitialConfig();
        JsonReader jsonReader = null;

        if(inputStream == null){
            return initialConfig;
        }

        try {
            jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("moreAppsUrl")) {
                    initialConfig.setMoreAppsUrl(jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(jsonReader != null){
                    jsonReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return initialConfig;
    }
}
