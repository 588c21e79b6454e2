/*
 * A VideoView preset to the raw intro clip, addressed by an android.resource URI made of the
 * package name and resource id.
 */
package com.syvitia.galaxy2;

import android.content.Context;
import android.net.Uri;

import com.syvitia.android.galaxyonline3.R;

/**
 * The intro video: plays res/raw/intro.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
		setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.intro));
	}
}
