/*
 * Dialog content that shows a web page in a centred WebView sized to 80% of the screen, with a
 * close button drawn from the webviewclose.png asset. The owning Dialog is passed in, so both the
 * close button and a store link can dismiss it. Links followed inside the page load in the same
 * view. Market detail links are handed to the system instead.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WapView extends FrameLayout 
{
	private WebView webView;

	private int width;

	private int height;

	public WapView(final Activity context, final Dialog dialog,final String url) 
	{
		super(context);
		webView = new WebView(context);
		// JavaScript is enabled and may open windows on its own, so scripted pages can run.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Both sizes come from the default display's pixel metrics, for example 1080x1920 becomes
		// 864x1536.
		width = (int) (getMetric(context).widthPixels * 0.8);
		height = (int) (getMetric(context).heightPixels * 0.8);
		
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				width, height);
		params.gravity = Gravity.CENTER;

		addView(webView, params);

		// The web view is rendered with a software layer rather than hardware acceleration.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.loadUrl(url);

		
		final ImageButton close = new ImageButton(context);
		InputStream stream = null;
		try {
			stream = context.getAssets().open("webviewclose.png");
		} catch (IOException e) {

			e.printStackTrace();
		}

		// The decoded bitmap also sets the close button's size below.
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		close.setImageBitmap(bitmap);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// After the dialog is dismissed, the close button is also hidden.
				close.setVisibility(View.GONE);
			}
		});
		
		final FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				bitmap.getWidth(), bitmap.getHeight());
		// Only a horizontal gravity is given, so FrameLayout places the button at the top-right of
		// the whole frame, not of the web view.
		closeParams.gravity = Gravity.RIGHT;
		addView(close, closeParams);
		
		webView.setWebViewClient(new WebViewClient() 
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {
				
				// The original centred 80% layout is reapplied before every navigation.
				updateViewLayout(webView, params);
				
				// Store detail links go to the store app, when one is installed, and close the dialog.
				// Every other URL is loaded in this same view.
				if (url.startsWith("market://details?id")) {
					Uri uri = Uri.parse(url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					dialog.dismiss();

					close.setVisibility(View.GONE);
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
	}

	
	/**
	 * Returns the default display's metrics in pixels for the given activity.
	 */
	public static DisplayMetrics getMetric(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		return displayMetrics;
	}

}
