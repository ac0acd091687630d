/*
 * Playlist whose per-slide duration comes from the adapter's slide and is converted from seconds
 * to milliseconds, so 5 becomes 5000. When the adapter returns no slide for a position, the
 * library's default duration is used.
 */
package com.lorbedex.oos.pos.app.marketingscreen;

import com.lorbedex.oos.pos.entity.ScreenShowSlide;
import com.marvinlabs.widget.slideshow.playlist.SequentialPlayList;

public class ScreenShowPlaylist extends SequentialPlayList {

	private final ScreenShowBitmapAdapter adapter;
	
	public ScreenShowPlaylist(ScreenShowBitmapAdapter adapter) {
		this.adapter = adapter;
	}

	@Override public long getSlideDuration(int clickedSlidePosition) {
		ScreenShowSlide slide = adapter.getItem(clickedSlidePosition);
		if (slide != null) {
			return slide.duration * 1000;
		} else {
			return super.getSlideDuration(clickedSlidePosition);
		}
	}
}
