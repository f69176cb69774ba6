package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Youmi offers SDK's points account, kept in the app's own preferences.
 * The balance starts at 0 and spending lowers it; only a test's own call to awardPoints
 * raises it, since the offer wall of the stand-in has no offers.
 */
public class YoumiPointsManager {

	private static final String POINTS = "youmi_points";

	private static SharedPreferences account(Context context) {
		return context.getSharedPreferences(POINTS, Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context context) {
		return account(context).getInt(POINTS, 0);
	}

	/** Refuses, and keeps the balance, when it is lower than the amount. */
	public static boolean spendPoints(Context context, int amount) {
		int points = queryPoints(context);
		if (amount > points) {
			return false;
		}
		return account(context).edit().putInt(POINTS, points - amount).commit();
	}

	public static boolean awardPoints(Context context, int amount) {
		return account(context).edit().putInt(POINTS, queryPoints(context) + amount).commit();
	}
}
