/*
 * Checks how JsonDataReader chooses its source from the default Locale and how it degrades. Each
 * reader is built after Locale.setDefault, and the device locale is restored after every test so
 * later tests see the original. An unknown language yields empty lists and objects with null
 * fields instead of exceptions. An overridden input stream records which addresses the reader
 * requests.
 */
package mobi.brinerix.brinerix_messages_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.brinerix.brinerix_messages_app.datareader.JsonDataReader;

@RunWith(RobolectricTestRunner.class)
public class JsonDataReaderTest {

    /**
     * Captured when the test instance is created, before any test changes it.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private static JsonDataReader readerIn(Locale locale) {
        // Set before the reader is built, so the new reader sees this locale.
        Locale.setDefault(locale);
        return new JsonDataReader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void portugueseReadsTheBareSourceAndOtherLanguagesTheirOwn() {
        // Portuguese reads the unsuffixed source. English gets translated categories, with the
        // first entry the same in both.
        assertEquals(Arrays.asList("Frases", "Amor", "Amizade", "Vida"),
                readerIn(new Locale("pt", "BR")).getAppCategories());
        assertEquals(Arrays.asList("Frases", "Love", "Friendship", "Life"),
                readerIn(Locale.ENGLISH).getAppCategories());
    }

    @Test
    public void unknownSourceGivesEmptyResults() {
        JsonDataReader reader = readerIn(new Locale("xx"));
        assertTrue(reader.getAppCategories().isEmpty());
        assertTrue(reader.getRandomPhrases().isEmpty());
        assertTrue(reader.searchPhrases("love", 0).isEmpty());
        // The config object still exists; only its field is null.
        assertNull(reader.getInitialConfig().getMoreAppsUrl());
        assertNull(reader.getDayPhrase().getPhrase());
    }

    @Test
    public void unexpectedPhraseContentFallsBackToOneRandomPhraseOnly() {
        List<String> asked = new ArrayList<>();
        // Overrides the fetch so that every request is recorded and returns the same body.
        JsonDataReader reader = new JsonDataReader(RuntimeEnvironment.getApplication()) {
            @Override
            public InputStream getInputStreamFromWebLocation(String link) {
                asked.add(link);
                // A phrase object whose text is null, which the reader treats as unusable.
                return new ByteArrayInputStream("{\"id\":1,\"phrase\":null}".getBytes(StandardCharsets.UTF_8));
            }
        };
        assertNull(reader.getDayPhrase().getPhrase());
        // Two requests: the day phrase, then a single random-phrase fallback. After that the
        // reader stops and returns a phrase with no text.
        assertEquals(2, asked.size());
        assertTrue(asked.get(1).contains("/get/randomPhrase/"));
    }
}
