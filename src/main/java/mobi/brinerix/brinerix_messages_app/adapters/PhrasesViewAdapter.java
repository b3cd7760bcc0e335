/*
 * Lists phrases in a RecyclerView, with a native ad row at every seventh position and, when the
 * adapter is built with a click listener, a load-more footer after the last row. Rows map to list
 * indices through phraseIndex and adRowCount, and getItemCount, getItemViewType, onBindViewHolder
 * and getItem must keep that mapping in step. Phrase rows open the detail screen, toggle favorites
 * through PhraseUpdateService and share their text. updateData refreshes every phrase's favorite
 * flag from the local database. Ad rows take prepared ads from the shared stack in
 * UnifiedAdvancedAdsHelper.
 */
package mobi.brinerix.brinerix_messages_app.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mobi.brinerix.brinerix_messages_app.FavoritesActivity;
import mobi.brinerix.brinerix_messages_app.PhraseDetailActivity;
import mobi.brinerix.brinerix_messages_app.R;
import mobi.brinerix.brinerix_messages_app.ads.UnifiedAdvancedAdsHelper;
import mobi.brinerix.brinerix_messages_app.data.PhraseDbHelper;
import mobi.brinerix.brinerix_messages_app.data.PhraseUpdateService;
import mobi.brinerix.brinerix_messages_app.model.Phrase;

public class PhrasesViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Null until the first swapData and after cleanData, and getItemCount then reports no rows.
     */
    private List<Phrase> phrasesList;

    private PhraseDbHelper phraseDbHelper;
    /**
     * Opened once per adapter in initializeDb and used by updateData to look up saved favorites.
     */
    private SQLiteDatabase mDb;

    private View.OnClickListener onClickInLoadMoreMessages;
    /**
     * Each constructor overwrites this default: false without a listener, true with one.
     */
    private boolean isToShowLoadMoreButton = true;

    public static final int VIEW_TYPE_NORMAL = 1;
    public static final int VIEW_TYPE_FOOTER = 2;
    public static final int VIEW_TYPE_AD = 3;
    /**
     * Spacing of ad rows. Positions 7, 14, 21 and so on hold ads, which leaves seven phrases
     * before the first ad and six between the later ones.
     */
    public static final int NUMBER_OF_PHRASES = 7;

    /**
     * Without a listener, no footer row is counted or shown.
     */
    public PhrasesViewAdapter(Context context){
        this.context = context;
        this.isToShowLoadMoreButton = false;
        initializeDb();
    }

    /**
     * The listener is attached to the footer's button when its holder is created.
     */
    public PhrasesViewAdapter(Context context, View.OnClickListener onClickInLoadMoreMessages){
        this.context = context;
        this.onClickInLoadMoreMessages = onClickInLoadMoreMessages;
        this.isToShowLoadMoreButton = true;
        initializeDb();
    }

    private void initializeDb(){
        this.phraseDbHelper = new PhraseDbHelper(context);
        this.mDb = phraseDbHelper.getWritableDatabase();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than normal or footer inflates the native ad layout.
        if (viewType == VIEW_TYPE_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, viewGroup, false);

            return new PhraseHolder(view);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.button_more_footer, viewGroup, false);

            return new FooterHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.native_big_ad_adapter, viewGroup, false);
            return new AdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof PhraseHolder) {

            // Ad rows are inserted between the phrases, so the ad rows above this position are
            // left out of its index into phrasesList.
            i = phraseIndex(i);
            // For example, position 8 comes after the ad at 7 and maps to index 7, and position 15
            // maps to index 13.
            final Phrase phrase = phrasesList.get(i);

            final PhraseHolder phraseHolder = (PhraseHolder) viewHolder;

            phraseHolder.phraseTextView.setText(phrase.getPhrase());
            phraseHolder.phraseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhraseDetailActivity.class);
                    intent.putExtra(PhraseDetailActivity.PHRASE, phrase);
                    context.startActivity(intent);
                }
            });
            phraseHolder.authorTextView.setText(phrase.getAuthor());

            if (phrasesList.get(i).getIsFavorite() != null && phrasesList.get(i).getIsFavorite() != 0) {
                phraseHolder.favoritePhraseImageButton.setImageResource(R.drawable.ic_priority);
            } else {
                phraseHolder.favoritePhraseImageButton.setImageResource(R.drawable.ic_not_priority);
            }

            // The tag holds the list index, not the adapter position, so the click handler looks
            // up the phrase this holder was last bound to.
            phraseHolder.favoritePhraseImageButton.setTag(i);

            phraseHolder.favoritePhraseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();

                    Phrase phrase = phrasesList.get(index);

                    if (phrase.getIsFavorite() != null && phrase.getIsFavorite() != 0) {
                        phraseHolder.favoritePhraseImageButton.setImageResource(R.drawable.ic_not_priority);
                        phrase.setIsFavorite(0);
                        PhraseUpdateService.deletePhrase(v.getContext(), Integer.valueOf(phrase.getId().toString()));
                        // In the favorites screen an unfavorited phrase leaves the list, while
                        // elsewhere it stays with its icon changed. The full rebind that follows
                        // re-tags every row with its new index.
                        if (v.getContext() instanceof FavoritesActivity) {
                            phrasesList.remove(index);
                        }
                        PhrasesViewAdapter.this.notifyDataSetChanged();
                        Toast.makeText(v.getContext(), R.string.favorites_removed, Toast.LENGTH_SHORT).show();
                    } else {
                        phraseHolder.favoritePhraseImageButton.setImageResource(R.drawable.ic_priority);
                        phrase.setIsFavorite(1);
                        ContentValues cv = new ContentValues();
                        cv.put("id_in_server", Integer.valueOf(phrase.getId().toString()));
                        cv.put("phrase", phrase.getPhrase());
                        cv.put("author", phrase.getAuthor());
                        cv.put("category", phrase.getCategory());
                        PhraseUpdateService.insertPhrase(v.getContext(), cv);
                        Toast.makeText(v.getContext(), R.string.favorites_added, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            phraseHolder.shareImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Shares the text currently shown in the row, which is the bound phrase's
                    // text.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, phraseHolder.phraseTextView.getText());
                    shareIntent.setType("text/plain");
                    Intent sharePickerIntent = Intent.createChooser(shareIntent, context.getString(R.string.choose_share) + ":");
                    context.startActivity(sharePickerIntent);
                }
            });

        } else if (viewHolder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) viewHolder;

            // When two or fewer ads remain, the helper is asked to load more so that later ad rows
            // have one ready. If the stack is empty, this row gets no ad on this bind.
            if (UnifiedAdvancedAdsHelper.adsStack.size() <= 2) {
                UnifiedAdvancedAdsHelper.loadAds(context);
            }

            if(!UnifiedAdvancedAdsHelper.adsStack.empty()) {
                UnifiedAdvancedAdsHelper.displayUnifiedNativeAd(adHolder.adViewPlaceholder, UnifiedAdvancedAdsHelper.adsStack.pop());
            }
        }
    }

    /**
     * Marks each phrase as a favorite when the local Phrase table has a row with its server id,
     * then redraws. Null entries are skipped, and a null list only triggers the redraw.
     */
    public void updateData() {

        if (phrasesList != null) {

            String[] columns = {"_id"};
            for (Phrase phrase : phrasesList) {
                if (phrase == null) {
                    continue;
                }
                // Only the row count matters, so only _id is selected.
                Cursor cursorResult = mDb.query(
                        "Phrase",
                        columns,
                        "id_in_server = ?",
                        new String[]{Long.toString(phrase.getId())},
                        null, null, null);

                if (cursorResult.getCount() > 0) {
                    phrase.setIsFavorite(1);
                } else {
                    phrase.setIsFavorite(0);
                }
                // Closed on every pass, so at most one cursor is open at a time.
                cursorResult.close();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (phrasesList == null) {
            return 0;
        }
        if (isToShowLoadMoreButton) {
            // The extra slot is the footer, placed after the phrase and ad rows.
            return phrasesList.size() + adRowCount() + 1;
        }
        return phrasesList.size() + adRowCount();
    }

    /**
     * The ad row at position 7k is followed by phrase 6k + 1, so n phrases get (n - 2) / 6 ad rows
     * (none below 8 phrases) and an ad row is never the last one.
     */
    private int adRowCount() {
        // With 14 phrases, (14 - 2) / 6 = 2 ad rows, at positions 7 and 14, which makes 16 rows
        // with the last phrase at 15.
        return Math.max(0, (phrasesList.size() - 2) / (NUMBER_OF_PHRASES - 1));
    }

    private int phraseIndex(int position) {
        // Subtracts one for each ad row at or before this position. Position 13 gives 13 - 1 = 12,
        // and position 15 gives 15 - 2 = 13.
        return position - position / NUMBER_OF_PHRASES;
    }

    /**
     * When both lists exist, the new page is appended, as for load more. Otherwise the new list,
     * possibly null, takes the old one's place by reference.
     */
    public void swapData(List<Phrase> newPhraseList) {
        if (phrasesList != null && newPhraseList != null){
            phrasesList.addAll(newPhraseList);
        } else {
            phrasesList = newPhraseList;
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the list without notifying the view, so the next swapData replaces it instead of
     * appending.
     */
    public void cleanData() {
        phrasesList = null;
    }

    /**
     * An inner class, so it can attach the adapter's load-more listener to its button when it is
     * created.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public Button btnLoadMessages;

        public FooterHolder(View itemView) {
            super(itemView);
            btnLoadMessages = (Button) itemView.findViewById(R.id.btn_load_more);
            btnLoadMessages.setOnClickListener(onClickInLoadMoreMessages);
        }
    }

    public class PhraseHolder extends RecyclerView.ViewHolder {

        public TextView phraseTextView;
        public TextView authorTextView;
        public ImageButton favoritePhraseImageButton;
        public ImageButton shareImageButton;

        public PhraseHolder(View itemView) {
            super(itemView);

            phraseTextView = (TextView) itemView.findViewById(R.id.phrase_tv);
            authorTextView = (TextView) itemView.findViewById(R.id.author_tv);
            favoritePhraseImageButton = (ImageButton) itemView.findViewById(R.id.favorite_phrase_image_button);
            shareImageButton = (ImageButton) itemView.findViewById(R.id.shareButton);
        }
    }

    /**
     * Holds the frame into which UnifiedAdvancedAdsHelper places a native ad view.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        public FrameLayout adViewPlaceholder;

        public AdHolder(View itemView) {
            super(itemView);
            adViewPlaceholder = (FrameLayout) itemView.findViewById(R.id.fl_adplaceholder);
        }
    }

    /**
     * Takes an adapter position and converts it the same way onBindViewHolder does; returns null
     * before any data is set.
     */
    public Phrase getItem(int position) {
        if (phrasesList != null) {
            return phrasesList.get(phraseIndex(position));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs phrasesList to be non-null. The footer takes the position just past the last
        // phrase row.
        if (position == phrasesList.size() + adRowCount() && isToShowLoadMoreButton) {
            // With 7 phrases there are no ad rows, so position 7 is the footer. Checking the
            // footer first keeps 7 % 7 == 0 from turning it into an ad row.
            return VIEW_TYPE_FOOTER;
        }
        // Every seventh position (7, 14, ...) is an ad row; adRowCount leaves out one that would be
        // the last row. For example, with 8 phrases, position 7 is an ad row and phrase 7 moves to
        // position 8.
        if (position % NUMBER_OF_PHRASES == 0 && position>0) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_NORMAL;
    }
}
