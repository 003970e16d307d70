/*
 * Holds static helpers: counters and timestamps in default SharedPreferences, network checks, size
 * conversions, storage paths, image URL fallback, stream copying, input checks and HMAC-SHA1
 * signing. Each getter and its writer must share one key string; hasNoRecordings and
 * hasNeverPublished read counters kept by nextRecordingLabel and incrementPublishCount. Writes use
 * apply, so reads see the new value at once while the disk write is queued.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.TypedValue;

import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.Podcast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PodcastUtils {

	/**
	 * Both timestamps are epoch milliseconds saved by the matching save method, or 0 if never
	 * saved.
	 */
	public static long getRecordTimestamp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("recordTimestamp", 0L);
	}

	public static long getPublishTimestamp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("publishTimestamp", 0L);
	}

	/**
	 * Publish time is stored under the publishTimestamp key, which getPublishTimestamp reads.
	 */
	public static void savePublishTimestamp(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("publishTimestamp", System.currentTimeMillis()).apply();
	}

	public static void saveRecordTimestamp(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("recordTimestamp", System.currentTimeMillis()).apply();
	}

	/**
	 * A null Context or any exception reports true; only a completed check finding no connected or
	 * connecting network returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
				return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
			} else {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}

	/**
	 * Unlike isNetworkAvailable, a null Context throws here, and a null ConnectivityManager or no
	 * active network gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;
		if (cm != null) {
			activeNetworkInfo = cm.getActiveNetworkInfo();
		}

		return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String formatFileSize(long size)
	{
		String hrSize = null;

		double bytes = size;

		// Sizes under 1024 print as whole bytes. Otherwise the exponent floor(log1024(size)) picks
		// both the divisor and the unit letter: 1536 gives exponent 1 and "1.5 KB"; 5,000,000
		// gives exponent 2, 4.77 and "4.8 MB".
		if (size < 1024)
		{
			hrSize = String.format(Locale.ENGLISH, "%d B", size);
		}
		else
			hrSize = String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, (int) (Math.log(bytes) / Math.log(1024))), "" + "KMGTPE".charAt((int) (Math.log(bytes) / Math.log(1024)) - 1));

		return hrSize;
	}

	public static void incrementUnPublishCount(Context context) {
		// A missing key reads as 0, so the first call stores 1.
		long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("unPublishCountLong", 0);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("unPublishCountLong", count + 1).apply();
	}

	public static long getUnPublishCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("unPublishCountLong", 0);
	}

	public static void incrementPublishCount(Context context) {
		long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("publishCountLong", 0);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("publishCountLong", count + 1).apply();
	}

	public static long getPublishCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("publishCountLong", 0);
	}

	public static void incrementAppStartCount(Context context) {
		long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("appStartCountLong", 0);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("appStartCountLong", count + 1).apply();
	}

	public static long getAppStartCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("appStartCountLong", 0);
	}

	/**
	 * Removing the key makes getAppStartCount read 0 again.
	 */
	public static void resetOnboarding(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("appStartCountLong").apply();
	}

	public static void markShowcaseShown(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cocastShowcase", true).apply();
	}

	/**
	 * Only the key's presence is checked; the stored boolean itself is never read.
	 */
	public static boolean isShowcaseShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains("cocastShowcase");
	}

	/**
	 * With 4 stored, this saves 5 and returns "Recording 5".
	 */
	public static String nextRecordingLabel(Context context) {
		long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("recordingCountLong", 0);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("recordingCountLong", count + 1).apply();
		return "Recording " + (count + 1);
	}

	public static long getRecordingCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("recordingCountLong", 0);
	}

	public static String getStorageDirectory(Context context) {
		String path;
		// On Android 10 and later the app-specific podcasts folder is used, falling back to the
		// internal data directory when external storage is unavailable; earlier versions return
		// the shared external storage root.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			File directory = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
			if (directory != null) {
				path = directory.getAbsolutePath();
			} else {
				path = context.getDataDir().getAbsolutePath();
			}
		} else
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path;
	}

	public static boolean hasNoRecordings(Context context) {
		return getRecordingCount(context) == 0;
	}

	/**
	 * The XL image wins when present, else the base URL.
	 */
	public static String podcastImageUrl(Podcast podcast) {
		if (podcast.getXlImageUrl() != null) {
			return podcast.getXlImageUrl();
		} else {
			return podcast.getImageUrl();
		}
	}

	/**
	 * Prefers XL, then large, then the base URL, which may itself be null.
	 */
	public static String episodeImageUrl(Episode episode) {
		if (episode.getXlImageUrl() != null) {
			return episode.getXlImageUrl();
		} else if (episode.getLargeImageUrl() != null) {
			return episode.getLargeImageUrl();
		} else {
			return episode.getImageUrl();
		}
	}

	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean hasNeverPublished(Context context) {
		return getPublishCount(context) == 0;
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or less; errors are printed, not thrown, so a
	 * partial file can remain. Both streams, including the caller's input stream, are closed in
	 * finally.
	 */
	public static void copyStreamToFile(InputStream inputStream, File outputFile) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				inputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static float bytesToMegabytes(long bytes) {
		// 1,572,864 bytes gives 1.5.
		return (float) (bytes / Math.pow(1024, 2));
	}

	public static boolean isLongEnough(String text) {
		// A null text throws; "abc" passes and "ab" fails.
		return text.length() >= 3;
	}

	public static boolean isValidEmail(String target) {
		return Pattern.compile("^([^@\\s]+)@((?:[-a-zA-Z0-9]+\\.)+[a-zA-Z]{2,})$").matcher(target).find();
	}

	public static String stripM4aExtension(String filename) {
		// Only a lowercase .m4a suffix is removed: "take.m4a" becomes "take", "take.M4A" stays
		// unchanged.
		if (filename.endsWith(".m4a")) {
			return filename.substring(0, filename.lastIndexOf("."));
		}
		return filename;
	}

	public static String hmacSha1Base64(String text, String key)
		throws NoSuchAlgorithmException, InvalidKeyException {

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(keySpec);
		byte[] rawHmac = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// The 20-byte HMAC becomes 28 Base64 characters, and the DEFAULT flag appends a trailing
		// newline.
		return Base64.encodeToString(rawHmac, Base64.DEFAULT);
	}
}
