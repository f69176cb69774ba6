package net.youmi.android.appoffers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Youmi offers SDK, an ad service that is not rebuilt here. It keeps the
 * members the app calls; the offer wall is a plain dialog with no offers in it, so no points
 * can be earned through it.
 */
public class YoumiOffersManager {

	/** The real SDK registers the app with its ad server; the stand-in has no server. */
	public static void init(Context context, String appId, String appSecret) {
	}

	public static void showOffers(Context context, int type) {
		new AlertDialog.Builder(context)
				.setTitle("Offer wall")
				.setMessage("Ad service stand-in: no offers.")
				.show();
	}
}
