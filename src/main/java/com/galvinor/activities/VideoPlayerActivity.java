package com.galvinor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvinor.services.RequestHandler;
import com.galvinor.youlike.R;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plays one video from the "url" extra, or an HD source scraped from the video page when
 * "PlayInHD" is on. At the end it shows an interstitial ad if one is ready, then a replay button.
 * The static fields are shared by every instance of this activity; the interstitial ad is kept so
 * a loaded one serves the next video too.
 */
public class VideoPlayerActivity extends Activity {
	protected EMVideoView myVideoView;
	public ProgressBar spinner;
	public static String hd_src = "";
	public static String sd_src = "";
	public static Boolean auto_fit_screen = false;
	public static Boolean auto_play_hd = true;
	private ImageButton replayButton;
	private ImageView touch_listener_view;
	public static InterstitialAd intAd;
	public int mCurrentPosition = 0;

	/**
	 * Starts loading a new interstitial only when there is none, or the current one is neither
	 * loaded nor loading. A loaded ad is kept so onCompletion can show it. intAd is never null
	 * afterwards, which the listener call right after this in onStart depends on.
	 */
	private void show_InterstitialAd() {
		InterstitialAd temp_ad;
		AdRequest.Builder adBuilder;
		AdRequest adRequest;
		if (intAd != null) {
			if (!intAd.isLoaded() && !intAd.isLoading()) {
				adBuilder = new AdRequest.Builder();
				adRequest = adBuilder.build();
				temp_ad = new InterstitialAd(this);
				temp_ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				temp_ad.loadAd(adRequest);
				intAd = temp_ad;
				Log.i("check_ad", "Ad was not loaded so loading new ad");
			} else {
				Log.i("check_ad", "Ad was already loaded or being loaded, do nothing");
			}
		} else {
			adBuilder = new AdRequest.Builder();
			adRequest = adBuilder.build();
			temp_ad = new InterstitialAd(this);
			temp_ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			temp_ad.loadAd(adRequest);
			intAd = temp_ad;
			Log.i("check_ad", "Ad was 'null' so, loading new ad");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myVideoView.release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Kept, so onResume goes on from here once the source is set again.
		mCurrentPosition = myVideoView.getCurrentPosition();
		myVideoView.pause();

	}

	@Override
	public void onStop() {
		super.onStop();
		spinner.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onStart() {
		super.onStart();

		show_InterstitialAd();
		// Runs on every onStart, replacing the listener on the current ad. Closing the ad leads to
		// the same end-of-video state that onCompletion sets when no ad is ready.
		intAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				myVideoView.setVisibility(View.GONE);
				myVideoView.setBackgroundColor(Color.parseColor("#99000000"));
				touch_listener_view.setVisibility(View.GONE);
				replayButton.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		});

		// Looked up here because onStart runs before onResume and onStop, which both use spinner
		// and replayButton.
		spinner = (ProgressBar) findViewById(R.id.progressBar2);
		spinner.setVisibility(View.VISIBLE);
		replayButton = (ImageButton) findViewById(R.id.replay_button);
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				replayButton.setVisibility(View.GONE);
				myVideoView.setBackgroundColor(Color.TRANSPARENT);
				myVideoView.setVisibility(View.VISIBLE);
				touch_listener_view.setVisibility(View.VISIBLE);
				// Undoes the end-of-video state, keeps the screen on again and plays from the
				// start.
				myVideoView.seekTo(0);
				myVideoView.start();
			}
		});

	}

	/**
	 * Plays from the start, or, once onPause has kept a position, from there.
	 */
	void startVideo() {
		if (mCurrentPosition > 0) {
			myVideoView.seekTo(mCurrentPosition);
		}
		myVideoView.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		spinner.setVisibility(View.INVISIBLE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sd_src = extras.getString("url");
			if (auto_fit_screen) {
				String pic_src = extras.getString("pic");
				String height = extras.getString("height");
				String width = extras.getString("width");
				try {
					setOrientation(pic_src, width, height);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/*
		 * Handle auto play HD
		 */

		if (auto_play_hd) {
			if (extras != null) {
				String id;
				if (!extras.getString("parent_id").equals("")) {
					id = extras.getString("parent_id");
				} else {
					id = extras.getString("child_id");
				}
				String temp[] = id.split("_");
				String owner_id = temp[0];
				String video_id = temp[1];
				String link = "https://facebook.com/" + owner_id + "/videos/" + video_id;
				Log.i("myvideolink", link);
				RequestHandler requestHandler = RequestHandler.getInstance();
				requestHandler.makeRequest(link, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						spinner.setVisibility(View.INVISIBLE);
						String s = new String(responseBody);
						Log.i("length", String.valueOf(s.length()));
						int start = s.indexOf("\"hd_src\":");
						int end = s.indexOf(",\"sd_src\"");
						if (start >= 0 && end > start) {
							String temp = s.substring(start, end);
							hd_src = temp.substring(9, temp.length());
							hd_src = hd_src.replaceAll("\\\\", "");
							hd_src = hd_src.replaceAll("\"", "");
						} else {
							// page without the expected markers: fall back to SD
							hd_src = "null";
						}
						System.out.println("result: " + hd_src);
						// "null" in any case means no HD source, so the SD url from the extras is
						// played.
						if (hd_src.equalsIgnoreCase("null")) {
							Log.i("nullResult", "hello");
							myVideoView.setVideoURI(Uri.parse(sd_src));
						} else {
							myVideoView.setVideoURI(Uri.parse(hd_src));
						}
						myVideoView.requestFocus();
						startVideo();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// get the video path of SD quality because Request
						// failed
						myVideoView.setVideoURI(Uri.parse(sd_src));
						myVideoView.requestFocus();
						startVideo();
					}
				});
			}
		} else {
			myVideoView.setVideoURI(Uri.parse(sd_src));
			myVideoView.requestFocus();

			startVideo();
		}
		// Runs right after the request is sent, before onSuccess or onFailure has set the source;
		// the view holds the start until a source comes. A resumed video is started by startVideo.
		if (mCurrentPosition <= 0) {
			myVideoView.start();
		}
	}

	/**
	 * Requests landscape when the size is wider than tall, otherwise portrait, so a square size
	 * gives portrait. An empty width makes it download the picture off the main thread, which may
	 * not use the network, and then run again with the size read from it.
	 */
	private void setOrientation(final String img_url, final String width, final String height) throws IOException {
		int imageHeight, imageWidth;
		if (!width.equals("")) {
			imageHeight = Integer.parseInt(height);
			imageWidth = Integer.parseInt(width);
			Log.i("width_height", width + " " + height);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// decode only the bounds of the picture to learn its size
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// Fills only outWidth and outHeight, without allocating the bitmap.
					options.inJustDecodeBounds = true;
					try {
						InputStream picture = new URL(img_url).openStream();
						try {
							BitmapFactory.decodeStream(picture, null, options);
						} finally {
							picture.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								setOrientation(img_url, String.valueOf(options.outWidth), String.valueOf(options.outHeight));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (imageWidth > imageHeight) {
			// landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	private void close_activity() {
		this.finish();
	}

	/**
	 * Sends one ping and blocks for its reply, a second at most. A reply counts as connected.
	 */
	public boolean isConnected() throws InterruptedException, IOException {
		return RequestHandler.ping();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// check shared preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Both default to false, so the initial value of auto_play_hd is replaced here before
		// onResume reads it.
		Boolean isAutoFitScreen = sharedPref.getBoolean("AutoFitScreen", false);
		Boolean isAutoPlayHD = sharedPref.getBoolean("PlayInHD", false);
		auto_fit_screen = isAutoFitScreen;
		auto_play_hd = isAutoPlayHD;

		touch_listener_view = (ImageView) findViewById(R.id.touch_listener_view);
		touch_listener_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each tap toggles play and pause. Returning false leaves the event unconsumed.
				if (myVideoView.isPlaying()) {
					myVideoView.pause();
				} else {
					myVideoView.start();
				}
				return false;
			}
				});
		
		myVideoView = (EMVideoView) findViewById(R.id.video_play_activity_video_view);
		myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Shows a toast depending on reachability, then closes the activity. If ping
				// throws, the activity stays open. Returning true marks the error as handled.
				try {
					if (!isConnected()) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_internet), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT)
								.show();
					}
					close_activity();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		myVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When an ad is ready it is shown, and its onAdClosed applies the end state
				// instead. Clearing the keep-screen-on flag lets the screen sleep again.
				if (intAd.isLoaded()) {
					intAd.show();
				} else {
					myVideoView.setVisibility(View.GONE);
					myVideoView.setBackgroundColor(Color.parseColor("#99000000"));
					touch_listener_view.setVisibility(View.GONE);
					replayButton.setVisibility(View.VISIBLE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});

		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

	}
}
