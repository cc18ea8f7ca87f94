/*
 * Shows one campaign message from the launching intent, either as an image banner with a close
 * button or as a text, rate or support dialog, and reports the outcome through
 * AppMessages.notifyResult before finishing. onCreate reads the CampainHolder and CampainMessage
 * extras, picks the layout, and then either opens a dialog or loads the cached bitmap, rounds its
 * corners and sizes the image view. Dialog buttons and image taps all lead to handlePositiveAction
 * or handleNegativeAction. These branch on campaign type, display mode, feedback type, lastRating
 * and the firstPrompt flag. Configuration changes rerun updateImageLayout, which rotates the image
 * with a matrix and moves the close button.
 */
package com.brivirel.appmessages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirel.appmessages.event.InAppPurchaseEvent;

import java.lang.reflect.Method;

public class AppMessagesActivity extends BaseActivity {

	/**
	 * Bitmap size in pixels after rounding, doubled on large screens; updateImageLayout swaps the
	 * two when the view is turned away from the image's own orientation.
	 */
	private int			imageWidth;
	private int 		imageHeight;
	/**
	 * Stays true until a second rate prompt or a support decision consumes it; the positive and
	 * negative handlers use it to prompt at most once more.
	 */
	private boolean 	firstPrompt	= true;
	/**
	 * Star count from the rating bar, truncated to an int; it starts at defaultStars and drives
	 * the STARTS branch of handlePositiveAction.
	 */
	int					lastRating;
	/**
	 * Rotation in which the image was laid out in its own orientation, or -1 until
	 * updateImageLayout first sets it.
	 */
	private int			lastRotation = -1;
	private CampainHolder campaignHolder;
	private CampainMessage campaignMessage;
	private ImageView 	imageView;
	private ImageView 	closeButton;

	private RelativeLayout.LayoutParams closeLayoutParams;
	private Display 	display;
	/**
	 * True when the display's shorter side is at least 1200 pixels; it doubles both the stored
	 * image size and the matrix scale.
	 */
	private boolean		isLargeScreen = false;
	/**
	 * Reused on every layout pass; each branch resets it with setRotate before the optional
	 * prescale.
	 */
	private Matrix		imageMatrix = new Matrix();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The window flag is set before setContentView so the fullscreen choice applies to the
		// first layout.
		if (intent.getBooleanExtra("is_full_screen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();
		{
			// Compare the shorter side of the display
			Point displaySize = getDisplaySize(display);
			if (displaySize.x >= displaySize.y)
				displaySize = new Point(displaySize.y, displaySize.x);

			if (displaySize.x >= 1200)
				isLargeScreen = true;
		}

		// With no extras there is nothing to show; finish() does not return, but the else branch
		// skips all further setup.
		if (intent.getExtras() == null)
			finish();
		else {
			campaignHolder = intent.getParcelableExtra("CampainHolder");
			campaignMessage = intent.getParcelableExtra("CampainMessage");

			// Image banner
			if (campaignMessage.isImage) {
		        // Locking to sensor landscape or sensor portrait keeps the current orientation
		        // family while still allowing the 180-degree turns that updateImageLayout handles.
		        int orientation = getResources().getConfiguration().orientation;

				// Lock landscape or portrait orientation
		        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		        else
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		        setContentView(R.layout.appmessages_activity_image);
			}
			else
				setContentView(R.layout.appmessages_activity_text);

			if (!campaignMessage.isImage) {
				// A text RATE campaign seeds lastRating from defaultStars, so the rating bar opens
				// at that value.
				if (campaignHolder.campaignType == CampaignType.RATE) {
					lastRating = campaignHolder.defaultStars;
					showRateDialog();
				}
				else
					showAlertDialog();
			}
			else {
				imageView = (ImageView)findViewById(R.id.appmessages_image);
				closeButton = (ImageView)findViewById(R.id.appmessages_close);

				closeLayoutParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();

				// Only a non-empty url makes the image tappable; lifting the finger counts as the
				// positive action, and returning true consumes every touch event.
				if ((campaignMessage.url != null) && (campaignMessage.url.length() != 0)) {
					imageView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP)
								handlePositiveAction();
							return true;
						}
					});
				}

				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleNegativeAction();
					}
				});

				Bitmap bitmap;
				// isPortrait selects the cached image variant; on a cache miss the activity
				// finishes because there is nothing to draw.
				if (campaignMessage.isPortrait)
					bitmap = ImageCache.getInstance().getBitmap(campaignMessage.portraitImage.imageUrl);
				else
					bitmap = ImageCache.getInstance().getBitmap(campaignMessage.landscapeImage.imageUrl);

				if (bitmap == null) {
					finish();
					return;
				}

				// Rounding makes a new bitmap, and the original is recycled only after that copy
				// exists; if makeRounded throws, the unrounded original stays in use.
				try {
					Bitmap rounded = makeRounded(bitmap);
					bitmap.recycle();
					bitmap = rounded;
				}
				catch (OutOfMemoryError e) {
					System.gc();
				}
				catch (Exception e) {
				}

				imageView.setImageBitmap(bitmap);
				// Sizes are read from whichever bitmap was actually set, rounded or not.
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();

				if (isLargeScreen) {
					imageWidth *= 2;
					imageHeight *= 2;
				}

				// Initial layout pass; onConfigurationChanged repeats it after each rotation.
				updateImageLayout();
			}
		}
	}

	/**
	 * Display text alert dialogbox
	 */

	private void showAlertDialog() {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	    alertDialog.setTitle(campaignMessage.title);
	    alertDialog.setMessage(campaignMessage.message);

	    // Non-cancelable, plus a key listener that swallows KEYCODE_SEARCH, so the dialog closes
	    // only through a button; the positive button exists only when actionText is non-empty.
	    alertDialog.setCancelable(false);

	    // Open URL action
	    if (campaignMessage.actionText.length() != 0)
		    alertDialog.setPositiveButton(campaignMessage.actionText, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        	handlePositiveAction();
		        }
		    });

	    // Dismiss action
	    alertDialog.setNegativeButton(campaignMessage.cancelText, new DialogInterface.OnClickListener() {
	 	    public void onClick(DialogInterface dialog, int which) {
	 	        handleNegativeAction();
	 	    }
	 	});

	    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_SEARCH)
	                return true;
	            return false;
	        }
	    });

	    alertDialog.create().show();
	}

	/**
	 * Handle OK/YES/RATE
	 */
	final void handlePositiveAction() {
		// Branches that do not return fall through to opening the url; e.g. RATE with STARTS, a
		// rating of 5 and SIMPLIFIED feedback skips every inner branch and opens
		// campaignMessage.url.
		if (campaignHolder.campaignType == CampaignType.RATE) {
			if (campaignHolder.displayMode == DisplayMode.STARTS) {
				// A rating of 0 or 3 only shows a thanks toast and finishes without opening the
				// url.
				if (lastRating == 0 || lastRating == 3) {
					Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_LONG).show();
					finishWithResult();
					return;
				}
				else if (lastRating == 1 || lastRating == 2) {
					// Ratings of 1 or 2 lead to support: SIMPLIFIED opens the email chooser at
					// once, COMPLICATED asks first, and any other feedback type falls through to
					// the url.
					if (campaignHolder.feedbackType == SortOrder.SIMPLIFIED) {
						sendSupportEmail();
						finishWithResult();
						return;
					}
					else if (campaignHolder.feedbackType == SortOrder.COMPLICATED) {
						showSupportDialog();
						return;
					}
				}
				else if (lastRating > 3 && campaignHolder.feedbackType == SortOrder.COMPLICATED) {
					// Above 3 stars with COMPLICATED feedback, the first press re-shows the rate
					// dialog with firstPrompt cleared; the next press reaches the url.
					if (firstPrompt) {
						firstPrompt = false;
						showRateDialog();
						return;
					}
				}
			}
			else if (campaignHolder.displayMode == DisplayMode.CLASSIC) {
				// Complicated prompts
				if (campaignHolder.feedbackType == SortOrder.COMPLICATED) {
					// CLASSIC with COMPLICATED feedback also asks twice: the first press shows a
					// second rate dialog, and the second opens the url.
					if (firstPrompt) {
						firstPrompt = false;
						showRateDialog();
						return;
					}
				}
			}
		}
		else if (campaignHolder.campaignType == CampaignType.IN_APP_PURCHASE) {
			// In-app purchase campaigns hand the url to the tracked event instead of opening it.
			AppMessages.track(new InAppPurchaseEvent(campaignMessage.url));

			finishWithResult();
			return;
		}
		else if (campaignHolder.campaignType == CampaignType.CROSS_PROMO)
			NetworkClient.reportCrossPromo(campaignHolder.sdkKey, PromoSource.APPMESSAGES);

		// Open url
		try {
			// Any exception from parsing or launching is caught here so that finishWithResult
			// still runs.
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(campaignMessage.url));
			link.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(link);
		}
		catch (Exception e) {
		}

		finishWithResult();
	}

	/**
	 * Handle cancel/dismiss action
	 */
	final void handleNegativeAction() {
		// Only a CLASSIC, COMPLICATED RATE campaign still on its first prompt offers support on
		// dismissal; every other case reports RESULT_CANCELED with no message and finishes.
		if (campaignHolder.campaignType == CampaignType.RATE &&
				campaignHolder.displayMode == DisplayMode.CLASSIC &&
				campaignHolder.feedbackType == SortOrder.COMPLICATED &&
					firstPrompt)
			showSupportDialog();
		else {
			AppMessages.notifyResult(RESULT_CANCELED, null);
			finish();
		}
	}

	private void finishWithResult() {
		Message message = new Message();

		message.what = 3;
		// getData creates the bundle when absent, so both parcelables travel inside the message
		// reported with RESULT_OK.
		Bundle data = message.getData();

		data.putParcelable("CampainHolder", campaignHolder);
		data.putParcelable("CampainMessage", campaignMessage);

		AppMessages.notifyResult(RESULT_OK, message);
		finish();
	}

	/**
	 * Build feedback text for email
	 */
	public String buildSupportInfo() {
		// The localized support text comes first, then a separator and one "Label: value" line per
		// item, e.g. "App version: 2.3 (23)"; failed lookups drop the app-name line or keep the
		// fallback version values.
		StringBuilder msg = new StringBuilder(getString(R.string.support_message));
		msg.append("\n\n\n--------\n");
		Context ctx = getApplicationContext();
		PackageManager pManager = ctx.getPackageManager();
		String packageName = getPackageName();

		// Application info
		try {
			ApplicationInfo aInfo;
			aInfo = pManager.getApplicationInfo(packageName, 0);
			if (aInfo != null)
				msg.append("App name: ").append(pManager.getApplicationLabel(aInfo)).append("\n");
		} catch (PackageManager.NameNotFoundException e) {}

		// Package info
		String version = "4.1.50";
		// If the package lookup fails, the fixed fallback version string and code -1 are reported.
		String code = String.valueOf(-1);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// String.valueOf turns a null versionName into "null" rather than throwing.
			version = String.valueOf(packageInfo.versionName);
			code = String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
		}

		msg.append("App version: ").append(version).append(" (").append(code).append(")\n");

		// Android version
        String KEY_OS_VERSION = "os.version";
		// The os.version system property, followed by the build's incremental identifier in
		// brackets.
		msg.append("OS Version: ").append(System.getProperty(KEY_OS_VERSION));
		msg.append(" [").append(android.os.Build.VERSION.INCREMENTAL).append("]\n");

		// Android api level
		msg.append("OS API Level: ").append(android.os.Build.VERSION.SDK_INT).append("\n");

		// Device info
		msg.append("Device: ").append(android.os.Build.DEVICE);
		msg.append(" [").append(android.os.Build.MANUFACTURER).append("]\n");

		// Device model
		msg.append("Model: ").append(android.os.Build.MODEL);
		// Unlike the other lines, the final line ends without a newline.
		msg.append(" [").append(android.os.Build.PRODUCT).append("]");

		return msg.toString();
	}

	/**
	 * Send feedback email
	 */
	final void sendSupportEmail() {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The message/rfc822 type limits the chooser to apps that handle email-style messages;
		// recipient, localized subject and the buildSupportInfo report are passed as extras.
		email.setType("message/rfc822");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
		email.putExtra(android.content.Intent.EXTRA_TEXT, buildSupportInfo());

		startActivity(Intent.createChooser(email, getString(R.string.support)));
	}

	final private void showSupportDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	    alertDialog.setTitle(campaignMessage.title);
	    alertDialog.setMessage(R.string.support_dialog_message);

	    // Neither button here calls AppMessages.notifyResult; Support opens the email chooser and
	    // Close only finishes.
	    alertDialog.setCancelable(false);

	    // Feedback action
	    alertDialog.setPositiveButton(R.string.support, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	    		// getInstance can return null, so release runs only when an instance exists.
	    		AppMessages me = AppMessages.getInstance();
	    		if (me != null)
	    			me.release();
	        	sendSupportEmail();
	        	finish();
	        }
	    });

	    // Close action
	    alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
	 	    public void onClick(DialogInterface dialog, int which) {
	 	    	finish();
	 	    }
	 	});

	    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_SEARCH)
	                return true;
	            return false;
	        }
	    });

	    alertDialog.create().show();
	}

	/**
	 * Show rate dialog with stars or yes/no buttons
	 */
	private void showRateDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(campaignMessage.title);

		// STARTS display inflates a custom view with a rating bar; other modes use a plain dialog
		// message.
		if (campaignHolder.campaignType == CampaignType.RATE && campaignHolder.displayMode == DisplayMode.STARTS) {
			View view = getLayoutInflater().inflate(R.layout.appmessages_dialog_stars, null);
			TextView messageText = (TextView)view.findViewById(R.id.appmessages_starts_message);
			RatingBar ratingBar = (RatingBar)view.findViewById(R.id.appmessages_starts_rating);

			ratingBar.setRating(lastRating);
			// After the first prompt the bar is read-only and just shows the earlier rating.
			ratingBar.setIsIndicator(!firstPrompt);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged (RatingBar ratingBar, float rating, boolean fromUser) {
					// The cast truncates fractional values, e.g. 3.5 stars becomes 3.
					lastRating = (int)rating;
				}
			});

			// The first prompt shows the campaign's text; later prompts show the generic rate
			// message.
			if (firstPrompt)
				messageText.setText(campaignMessage.message);
			else
				messageText.setText(R.string.rate_dialog_message);

			alertDialog.setView(view);
		}
		else {
			if (firstPrompt)
				alertDialog.setMessage(campaignMessage.message);
			else
				alertDialog.setMessage(R.string.rate_dialog_message);
		}

		// Button labels below use the campaign's text only when it is non-empty and this is the
		// first prompt; otherwise they use the localized rate and no-thanks strings.
		alertDialog.setCancelable(false);

		// Rate action
		alertDialog.setPositiveButton(
				campaignMessage.actionText.length() != 0 && firstPrompt ? campaignMessage.actionText : getString(R.string.rate),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handlePositiveAction();
						}
					});

		// Close action
		alertDialog.setNegativeButton(
				campaignMessage.cancelText.length() != 0 && firstPrompt ? campaignMessage.cancelText : getString(R.string.no_thanks),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handleNegativeAction();
						}
					});

		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		});

		alertDialog.create().show();
	}

	/**
	 * The empty body stops the back key from closing the activity, leaving only the dialog buttons
	 * or the close icon.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only image messages need a new layout; dialogs are left as they are.
		if (campaignMessage.isImage)
			updateImageLayout();
	}

	@SuppressLint("NewApi")
	private Point getDisplaySize(Display display) {
		Point point = new Point();
		// API 13 to 16 read the raw size through reflected getRawWidth and getRawHeight, and any
		// failure is rethrown unchecked out of onCreate; API 17 and up use getRealSize; older
		// releases use getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Hidden methods
		    try {
				Method getRawW = Display.class.getMethod("getRawWidth");
				Method getRawH = Display.class.getMethod("getRawHeight");
				point.x = (Integer) getRawW.invoke(display);
				point.y = (Integer) getRawH.invoke(display);
			}
		    catch (Exception e) {
				 throw new RuntimeException(e);
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Read real display size directly
			display.getRealSize(point);
		}
		else {
			// Deprecated methods
			point.x = display.getWidth();
			point.y = display.getHeight();
		}

		return point;
	}

	private int dpToPx(int dp) {
		// Uses horizontal xdpi instead of the density scale; e.g. xdpi 320 / 160 * 3 dp = 6 px.
		return Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
	}

	private Bitmap makeRounded(Bitmap bitmap) {
		BitmapShader shader;
		// The CLAMP shader paints the source into a round rect of the same size, so the corners
		// outside it stay transparent in the new ARGB_8888 bitmap; the caller recycles the source.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		int radius = dpToPx(3);
		canvas.drawRoundRect (bounds, radius, radius, paint);

		return rounded;
	}

	/**
	 * Update close button position on screen rotation
	 */
	private void updateImageLayout() {
		int rotation = display.getRotation();

		// Portrait orientation
		if (campaignMessage.isPortrait) {
			// In the image's own orientation the rotation is recorded and the unswapped size is
			// used.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) { 
				lastRotation = rotation;
				imageView.getLayoutParams().width = imageWidth;
				imageView.getLayoutParams().height = imageHeight;
			}
			else {
				// When the device is turned before any native layout, ROTATION_0 is taken as the
				// reference.
				if (lastRotation == -1)
					lastRotation = Surface.ROTATION_0;

				imageView.getLayoutParams().width = imageHeight;
				imageView.getLayoutParams().height = imageWidth;
			}

			// View was originally layed out in ROTATION_0
			if (lastRotation == Surface.ROTATION_0) {
				if (rotation == Surface.ROTATION_90) {
					// The pivot at (w/2, w/2) keeps the rotated image at the origin; e.g. a
					// 400x600 image turned -90 about (200,200) maps (0,0) to (0,400) and (400,600)
					// to (600,0), filling the swapped 600x400 view.
					imageMatrix.setRotate(-90f, imageWidth / 2, imageWidth / 2);
					placeCloseTopLeft();
				}
				else if (rotation == Surface.ROTATION_270) {
					// For +90 the pivot is (h/2, h/2); with 400x600 about (300,300), (0,0) maps to
					// (600,0) and (400,600) to (0,400).
					imageMatrix.setRotate(90f, imageHeight / 2, imageHeight / 2);
					placeCloseBottomRight();
				}
				else {
					imageMatrix.setRotate(0f);
					placeCloseTopRight();
				}
			}
			else if (lastRotation == Surface.ROTATION_180) {
				if (rotation == Surface.ROTATION_90) {
					imageMatrix.setRotate(90f, imageHeight / 2, imageHeight / 2);
					placeCloseBottomRight();
				}
				else if (rotation == Surface.ROTATION_270) {
					imageMatrix.setRotate(-90f, imageWidth / 2, imageWidth / 2);
					placeCloseTopLeft();
				}
				else {
					imageMatrix.setRotate(0f);
					placeCloseTopRight();
				}
			}
		}

		// Landscape orientation
		else {
			// Landscape images take the swapped size in rotations 90 and 270 and the unswapped
			// size in 0 and 180.
			if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
				lastRotation = rotation;
				imageView.getLayoutParams().width = imageHeight;
				imageView.getLayoutParams().height = imageWidth;
			}
			else {
				if (lastRotation == -1)
					lastRotation = Surface.ROTATION_90;

				imageView.getLayoutParams().width = imageWidth;
				imageView.getLayoutParams().height = imageHeight;
			}

			// View was originally layed out in ROTATION_90
			if (lastRotation == Surface.ROTATION_90) {
				if (rotation == Surface.ROTATION_0) {
					imageMatrix.setRotate(0f);
					placeCloseBottomRight();
				}
				else if (rotation == Surface.ROTATION_180) {
					// A 180-degree turn about the centre keeps the image within the same bounds.
					imageMatrix.setRotate(180f, imageWidth / 2, imageHeight / 2);
					placeCloseTopLeft();
				}
				else {
					imageMatrix.setRotate(-90f, imageWidth / 2, imageWidth / 2);
					placeCloseTopRight();
				}
			}
			else if (lastRotation == Surface.ROTATION_270) {
				if (rotation == Surface.ROTATION_0) {
					imageMatrix.setRotate(180f, imageWidth / 2, imageHeight / 2);
					placeCloseTopLeft();
				}
				else if (rotation == Surface.ROTATION_180) {
					imageMatrix.setRotate(0f);
					placeCloseBottomRight();
				}
				else {
					imageMatrix.setRotate(-90f, imageWidth / 2, imageWidth / 2);
					placeCloseTopRight();
				}
			}
		}

		// preScale applies the 2x scale before the rotation, matching the doubled sizes used for
		// the pivots.
		if (isLargeScreen)
			imageMatrix.preScale(2.0f, 2.0f);

		// invalidate redraws the view with the new matrix.
		imageView.setImageMatrix(imageMatrix);
		imageView.invalidate();
	}

	private void placeCloseTopLeft() {
		// Every placement sets all four alignment rules and clears the unused ones with 0, so no
		// rule from an earlier placement remains.
		closeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.appmessages_image_layout);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.appmessages_image_layout);
	}

	private void placeCloseTopRight() {
		closeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.appmessages_image_layout);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.appmessages_image_layout);
	}

	private void placeCloseBottomRight() {
		closeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.appmessages_image_layout);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.appmessages_image_layout);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
	}
}
