/*
 * Holds the poster, title and subtitle views of one list row so an adapter can bind them, and
 * passes the container layout to RecyclerView.ViewHolder as the row's root view.
 */
package app.feed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DramaViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final ImageView poster;
    public final TextView title;
    public final TextView subtitle;

    public DramaViewHolder(LinearLayout container, ImageView poster, TextView title, TextView subtitle) {
        super(container);
        this.container = container;
        this.poster = poster;
        this.title = title;
        this.subtitle = subtitle;
    }
}
