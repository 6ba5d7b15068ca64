/*
 * Backs a list view with a Playlist. The row count comes from the playlist, or is 0 while there is
 * none. Each row reuses the recycled view or inflates the given layout, then fills it from the
 * item at its position. setPlaylist swaps the data and tells the list to redraw.
 */
package com.mivorio.dev331365.app438468;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list row per playlist item, made from the screen's row layout: the title (or the uri when
 * it has none) in android.R.id.text1 and the description in android.R.id.text2.
 */
public final class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayout)
	{
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(final Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public AudioItem getItem(final int position)
	{
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// Ids are plain positions, so they name a different item once setPlaylist swaps the data.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		final AudioItem item = getItem(position);
		final TextView title = (TextView) row.findViewById(android.R.id.text1);
		final TextView description = (TextView) row.findViewById(android.R.id.text2);
		// An empty title falls back to the uri. For example, title "" with uri "a.mp3" shows
		// "a.mp3".
		title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
		// The row layout may have no text2, and then the description is skipped.
		if(description != null)
			description.setText(item.getDescription());
		return row;
	}
}
