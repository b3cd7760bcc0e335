package mobi.brinerix.brinerix_messages_app;

import static mobi.brinerix.brinerix_messages_app.TestSupport.handleOnly;
import static mobi.brinerix.brinerix_messages_app.TestSupport.idleUntil;
import static mobi.brinerix.brinerix_messages_app.TestSupport.loaded;
import static mobi.brinerix.brinerix_messages_app.TestSupport.rows;
import static mobi.brinerix.brinerix_messages_app.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobi.brinerix.brinerix_messages_app.adapters.PhrasesViewAdapter;
import mobi.brinerix.brinerix_messages_app.data.PhraseDbHelper;
import mobi.brinerix.brinerix_messages_app.data.PhraseUpdateService;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

@RunWith(RobolectricTestRunner.class)
public class PhraseActionsTest {

    private static final Phrase PHRASE = new Phrase(21L, "Love is made of small kindnesses.", "Unknown", "Love");

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private static int favouriteRows(long idInServer) {
        try (Cursor cursor = new PhraseDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("Phrase", null, "id_in_server = ?", new String[]{Long.toString(idInServer)},
                        null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void storeFavourite(Phrase phrase) {
        ContentValues values = new ContentValues();
        values.put("id_in_server", phrase.getId());
        values.put("phrase", phrase.getPhrase());
        values.put("author", phrase.getAuthor());
        values.put("category", phrase.getCategory());
        PhraseUpdateService.insertPhrase(RuntimeEnvironment.getApplication(), values);
    }

    private static int iconOf(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static View row(Activity activity, int position) {
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
    }

    private static PhraseDetailActivity openDetail(Phrase phrase) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhraseDetailActivity.class)
                .putExtra(PhraseDetailActivity.PHRASE, phrase);
        return Robolectric.buildActivity(PhraseDetailActivity.class, intent).setup().get();
    }

    @Test
    public void favouriteInTheListIsStoredAndRemoved() throws InterruptedException {
        MainActivity main = startMain().get();
        Phrase first = ((PhrasesViewAdapter) rows(main).getAdapter()).getItem(0);
        View star = row(main, 0).findViewById(R.id.favorite_phrase_image_button);

        star.performClick();
        assertEquals(1, favouriteRows(first.getId()));
        assertEquals(R.drawable.ic_priority, iconOf(star));
        assertEquals(main.getString(R.string.favorites_added), ShadowToast.getTextOfLatestToast());

        star.performClick();
        assertEquals(0, favouriteRows(first.getId()));
        assertEquals(R.drawable.ic_not_priority, iconOf(star));
        assertEquals(main.getString(R.string.favorites_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteFlagsRefreshOnResume() throws InterruptedException {
        ActivityController<MainActivity> main = startMain();
        Phrase first = ((PhrasesViewAdapter) rows(main.get()).getAdapter()).getItem(0);
        storeFavourite(first);
        main.pause().resume();
        assertEquals(Integer.valueOf(1), first.getIsFavorite());
    }

    @Test
    public void shareFromARowOffersThePhrase() throws InterruptedException {
        MainActivity main = startMain().get();
        String text = ((TextView) row(main, 0).findViewById(R.id.phrase_tv)).getText().toString();
        row(main, 0).findViewById(R.id.shareButton).performClick();
        assertEquals(text, sharedText(main));
    }

    @Test
    public void tappingARowOpensThatPhrase() throws InterruptedException {
        MainActivity main = startMain().get();
        Phrase first = ((PhrasesViewAdapter) rows(main).getAdapter()).getItem(0);
        row(main, 0).findViewById(R.id.phrase_tv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhraseDetailActivity.class.getName(), intent.getComponent().getClassName());

        // The intent crosses to the new activity in a Parcel, as on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        PhraseDetailActivity detail = Robolectric.buildActivity(PhraseDetailActivity.class, delivered).setup().get();
        assertEquals(first.getPhrase(), ((TextView) detail.findViewById(R.id.phrase_tv)).getText().toString());
        assertEquals(first.getAuthor(), ((TextView) detail.findViewById(R.id.author_tv)).getText().toString());
    }

    @Test
    public void detailFavouriteShareAndCopy() {
        PhraseDetailActivity detail = openDetail(PHRASE);
        View star = detail.findViewById(R.id.favorite_phrase_image_button);
        assertEquals(R.drawable.ic_not_priority, iconOf(star));

        star.performClick();
        assertEquals(1, favouriteRows(21));
        assertEquals(R.drawable.ic_priority, iconOf(star));
        star.performClick();
        assertEquals(0, favouriteRows(21));
        assertEquals(detail.getString(R.string.favorites_removed), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.shareButton).performClick();
        assertEquals(PHRASE.getPhrase(), sharedText(detail));

        detail.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PHRASE.getPhrase(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(detail.getString(R.string.phrase_in_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndMissingWhatsAppFallBackToTheChooser() {
        PhraseDetailActivity detail = openDetail(PHRASE);
        detail.findViewById(R.id.facebookButton).performClick();
        assertEquals(PHRASE.getPhrase(), sharedText(detail));

        // Only the chooser can be started: WhatsApp is not installed.
        handleOnly(new Intent(Intent.ACTION_CHOOSER));
        detail.findViewById(R.id.whatsAppButton).performClick();
        assertEquals(PHRASE.getPhrase(), sharedText(detail));
    }

    @Test
    public void favouritesScreenListsAndRemovesStoredPhrases() throws InterruptedException {
        FavoritesActivity empty = Robolectric.setupActivity(FavoritesActivity.class);
        idleUntil(() -> loaded(empty));
        assertEquals(View.GONE, empty.findViewById(R.id.adView).getVisibility());

        storeFavourite(PHRASE);
        storeFavourite(new Phrase(3L, "Life is what happens.", "Unknown", "Life"));
        FavoritesActivity favourites = Robolectric.setupActivity(FavoritesActivity.class);
        idleUntil(() -> loaded(favourites) && rows(favourites).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.adView).getVisibility());
        assertEquals(PHRASE.getPhrase(), ((PhrasesViewAdapter) rows(favourites).getAdapter()).getItem(0).getPhrase());

        row(favourites, 0).findViewById(R.id.favorite_phrase_image_button).performClick();
        assertEquals(1, rows(favourites).getAdapter().getItemCount());
        assertEquals(0, favouriteRows(21));
        assertFalse(favouriteRows(3) == 0);
        assertTrue(ShadowToast.getTextOfLatestToast().equals(favourites.getString(R.string.favorites_removed)));
    }
}
