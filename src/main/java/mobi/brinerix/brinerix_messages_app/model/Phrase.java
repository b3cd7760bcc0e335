/*
 * Holds one phrase with its id, text, author, category and favourite flag, and flattens it into a
 * Parcel and back. writeToParcel and the Parcel constructor must write and read the five fields in
 * the same order. The boxed id and isFavorite go through writeValue and readValue, so a null
 * survives the round trip. CREATOR is the static field the platform looks up to rebuild instances
 * and arrays.
 */
package mobi.brinerix.brinerix_messages_app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phrase as the API serves it. isFavorite is local state, kept in step with table Phrase.
 * Parcelable, since it travels to PhraseDetailActivity in an Intent extra.
 */
public class Phrase implements Parcelable {

    private Long id;
    private String phrase;
    private String author;
    private String category;
    /**
     * Boxed, so it stays null until setIsFavorite is called or a Parcel supplies a value.
     */
    private Integer isFavorite;

    public Phrase() {
    }

    public Phrase(Long id, String phrase, String author, String category) {
        this.id = id;
        this.phrase = phrase;
        this.author = author;
        this.category = category;
    }

    protected Phrase(Parcel in) {
        // Must mirror writeToParcel exactly: id, phrase, author, category, then isFavorite. Any
        // change to one side has to be made to the other.
        id = (Long) in.readValue(Long.class.getClassLoader());
        phrase = in.readString();
        author = in.readString();
        category = in.readString();
        isFavorite = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Phrase> CREATOR = new Creator<Phrase>() {
        @Override
        public Phrase createFromParcel(Parcel in) {
            return new Phrase(in);
        }

        @Override
        public Phrase[] newArray(int size) {
            return new Phrase[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(phrase);
        dest.writeString(author);
        dest.writeString(category);
        dest.writeValue(isFavorite);
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive long, so a null id cannot be set through this setter.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns null when the flag was never set; unboxing that result into an int would throw.
     */
    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
