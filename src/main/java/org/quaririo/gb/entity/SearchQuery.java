/*
 * Holds the four parameters of a Books API volume search as immutable strings and passes them
 * between components as a Parcelable. writeToParcel writes query, download, libraryRestrict and
 * filter in that order. CREATOR reads them back in the same order through the package-private
 * constructor, so the two lists must change together. Any of the four may be null.
 */
package org.quaririo.gb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

/**
 * A Books API volume search, as SearchQueryBuilder makes it.
 */
public class SearchQuery implements Parcelable {
    private final String query;
    private final String download;
    private final String libraryRestrict;
    private final String filter;

    /**
     * Package-private, so outside this package a query comes only from SearchQueryBuilder or from
     * CREATOR.
     */
    SearchQuery(String query, String download, String libraryRestrict, String filter) {
        this.query = query;
        this.download = download;
        this.libraryRestrict = libraryRestrict;
        this.filter = filter;
    }

    public String getQuery() {
        return query;
    }

    public String getDownload() {
        return download;
    }

    public String getLibraryRestrict() {
        return libraryRestrict;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeString(download);
        dest.writeString(libraryRestrict);
        dest.writeString(filter);
    }

    public static final Creator<SearchQuery> CREATOR = new Creator<SearchQuery>() {
        @Override
        public SearchQuery createFromParcel(Parcel in) {
            // Parcel reads are positional: the four readString calls fill the constructor's
            // arguments in the order writeToParcel wrote them.
            return new SearchQuery(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public SearchQuery[] newArray(int size) {
            return new SearchQuery[size];
        }
    };

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("query", query)
                .add("download", download)
                .add("libraryRestrict", libraryRestrict)
                .add("filter", filter).toString();
    }
}
