/*
 * Static bridge between Unity script code and Android services. Methods that show UI or start
 * activities and services are posted to the UI thread of UnityPlayer.currentActivity. Billing
 * requests, and methods that return a value, run on the caller's thread. Results go back to Unity
 * as UnitySendMessage calls on the object named CrossPlatform, with booleans sent as "1" or "0".
 * Ads, billing, consent and game center work is delegated to singleton helpers. Game center calls
 * are dropped when the disable_game_center flag is true.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.Window;

import com.lorsavan.findthedifferences.MyNotificationService;
import com.google.android.ump.ConsentInformation;
import com.ixlero.game.find.the.diffrences.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class UtilsForUnity 
{
	public static void GameSartupFinished()
	{
	}
	
    public static void PostAnalytics(final String eventName,final String eventParams)
    {
    }

    public static void ShowAlertDialog(final String msg, final String btText)
    {
        // Android dialogs must be built and shown on the UI thread, so the builder runs inside a
        // posted Runnable.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
            	builder.setMessage(msg);
            	builder.setPositiveButton(btText, new DialogInterface.OnClickListener() 
            	{
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // The single positive button is the dialog's only explicit way to close.
                        dialog.dismiss();
                    }
                });
            	AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    	
    }
	
	public static void InitAllADs()
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	// Consent information is updated first, and the notification service is started
            	// afterwards in the same Runnable.
            	GoogleUMPUtility.getInstance().updateConsentInformation();
            	
            	// Any Throwable from starting the service is swallowed, so it cannot escape the
            	// UI-thread Runnable.
            	try 
    			{
    				Intent intent = new Intent(UnityPlayer.currentActivity, MyNotificationService.class);
    				intent.putExtra(MyNotificationService.key_is_game_start_up, true);
    				UnityPlayer.currentActivity.startService(intent);
    			} catch (Throwable e) {
    			}
            }
        });
	}
	
	public static void ShowBannerAD(final boolean isBottom)
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AllADUtils.getInstance().ShowBannerAD(isBottom);
            }
        });        
	}
	
	public static void HideBannerAD()
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AllADUtils.getInstance().HideBannerAD();
            }
        });        
	}
	
	public static void ShowScreenAD()
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AllADUtils.getInstance().ShowScreenAD();
            }
        });        
	}

	public static void ShowRewardAD()
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	AllADUtils.getInstance().ShowRewardAD();
            }
        });        
	}
	
	public static boolean HasRewardAD()
	{
		// Not posted to the UI thread, because a posted Runnable could not hand the boolean back
		// to the caller synchronously.
		return AllADUtils.getInstance().HasRewardAD();
	}
	
	public static void OnBuyItemFinished(String itemId,boolean isFinished)
	{
		// The item id and the outcome are joined with a colon, for example itemId "coins" with
		// isFinished true sends "coins:1".
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnBuyItemFinished",
				itemId + ":"
						+ (isFinished ? "1" : "0"));
	}
	
	public static void OnRestoreItemFinished(String restoreItemlist)
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnRestoreItemFinished", restoreItemlist);
	}
	
	public static void HideLoaddingDialog() 
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "HideLoaddingDialog", "HideLoaddingDialog");
	}
	
	public static void OnWaittingTaskFinished(boolean isFinished) 
	{
		// true is sent as "1" and false as "0".
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnWaittingTaskFinished", isFinished ? "1" : "0");
	}
	
	public static void RewardVideoComplete()
	{
		UnityPlayer.UnitySendMessage("CrossPlatform", "RewardVideoComplete", "RewardVideoComplete");
	}
	
	public static void RateGame(final String appID) 
	{
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {       
            	try 
            	{
                    // Opens this app's own store page through the market scheme. If no activity
                    // can handle it, the Throwable is swallowed and nothing happens.
                    Uri uri = Uri.parse("market://details?id=" 
                    		+ UnityPlayer.currentActivity.getPackageName());
                    
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    UnityPlayer.currentActivity.startActivity(goToMarket);
				} catch (Throwable e) {
				}
            	
            }
        });        
	}
	
	public static void LoginGameCenter()
	{
		// When the flag is true the call returns before anything is posted, so GameCenterUtils is
		// never reached. The same check guards PostScore and ShowLeaderboard.
		if (MyUtils.getBoolean(R.bool.disable_game_center)) 
		{
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				GameCenterUtils.getInstance().loginGameCenter();
			}
		});
	}
	
	public static void PostScore(final int score, final String leaderboardId) 
	{
		if (MyUtils.getBoolean(R.bool.disable_game_center)) 
		{
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				GameCenterUtils.getInstance().PostScore(score,leaderboardId);
			}
		});
	}
	
	public static void ShowLeaderboard(final String leaderboardId) 
	{
		if (MyUtils.getBoolean(R.bool.disable_game_center)) 
		{
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				GameCenterUtils.getInstance().ShowLeaderboard(leaderboardId);
			}
		});
	}
	
	public static void BuyItem(final String productId) 
	{
		// Passed straight to the billing helper on the caller's thread, unlike the ad and game
		// center calls.
		GooglePlayBillingUtils.getInstance().buyItem(productId);
	}
	
	public static void RestoreItems() 
	{
		GooglePlayBillingUtils.getInstance().restoreItems();
	}
	
	public static void GetAllPurchasableItems(final String itemsSeparatedByComma) 
	{
		GooglePlayBillingUtils.getInstance().GetAllPurchasableItems(itemsSeparatedByComma);
	}
	
	public static void OnGetAllPurchasableItemsFinished(final String itemsSeparatedByComma) 
	{
		// The comma-separated list is forwarded to Unity unchanged.
		UnityPlayer.UnitySendMessage("CrossPlatform", "OnGetAllPurchasableItemsFinished", itemsSeparatedByComma);
	}
	
	private static ConsentInformation consentInformation;
	
	
	public static String GetTwoLetterCountryCode()
	{
		String countryCode = Locale.getDefault().getCountry();
		if (countryCode != null)
		{
			// The result is the default locale's region in upper case, for example a locale of
			// en_GB returns "GB".
			countryCode = countryCode.toUpperCase();
		}else {
			countryCode = "US";
		}
		return countryCode;
	}
	
	public static void ShareGame(final String msg, final String appID,final String tips) {

        final Activity rootActivity = UnityPlayer.currentActivity;
        
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	try {

					Intent shareIntent = new Intent();
					// FLAG_ACTIVITY_NEW_TASK lets the chooser start as its own task.
					shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, UnityPlayer.currentActivity.getResources().getString(R.string.app_name));
					// The message and appID are joined by one space, for example "Try it" and
					// "abc" give "Try it abc".
					shareIntent.putExtra(Intent.EXTRA_TEXT, msg+" "+appID);
					shareIntent.setType("text/plain");
					// The chooser has an empty title, and any failure to start it is swallowed.
					rootActivity.startActivity(Intent.createChooser(shareIntent, ""));
				} catch (Throwable e) {
				}

            }
        });
    }
	
	public static void ShowWebView(final String url) 
	{
        final Activity activity = UnityPlayer.currentActivity;
        
        activity.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	// The dialog is handed to WapView so that its close button and store links can
            	// dismiss it.
            	final Dialog dialog = new Dialog(activity);
				final WapView wapView = new WapView(activity,dialog,url);
				
				// The title feature must be requested before setContentView, or Android rejects
				// the request.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				 
				dialog.setContentView(wapView);

				// A transparent window background leaves only the web view and the close button
				// visible over the game.
				dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

				dialog.show();
            }
        }); 
	}
	
	public static boolean CheckAppIsInstalledByPackgeName(String packgename)
	{
		boolean bInstalled = false;
		try
		{
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();   
			// getPackageInfo throws when the package is absent. The catch maps any Throwable to
			// false, so only a successful lookup returns true.
			pm.getPackageInfo(packgename, PackageManager.GET_ACTIVITIES);
			bInstalled = true;
		} catch (Throwable e) 
		{
			bInstalled = false;
		}
		
		return bInstalled;
	}
	
	public static boolean SaveImageToPhoneAlbum(String filepath,String filename)
	{
		// The copy goes under the external storage root, so filename "a.png" lands at <external
		// root>/<package name>/JigsawPuzzle/a.png.
		final File picDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + UnityPlayer.currentActivity.getPackageName() + "/JigsawPuzzle");
		final File pictureFile = new File(picDir.getPath() + "/" + filename);
		try 
		{
			if (!picDir.exists()) picDir.mkdirs();
			if (!pictureFile.exists()) pictureFile.createNewFile();			
			
			// Opening FileOutputStream truncates any existing file of that name, so an older copy
			// is overwritten.
			FileOutputStream fos = new FileOutputStream(pictureFile);
			InputStream fis = new FileInputStream(filepath);
			// The file is copied in chunks of up to 1024 bytes, and a read of -1 marks the end of
			// the source.
			byte[] buf = new byte[1024];
			while (true) 
			{
				int n = fis.read(buf);
				if (n == -1) 
				{
					break;
				}
				// A read that returns 0 bytes falls through to a single-byte read, so the loop
				// still advances or detects the end.
				if (n != 0) 
				{
					fos.write(buf, 0, n);
					continue;
				}
				int b = fis.read();
				if (b < 0) 
				{
					break;
				}
				fos.write(b);
			}
			fis.close();
			fos.close();
			// The media scan makes the new file visible to gallery apps. Its callback also
			// broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the scanned URI.
			MediaScannerConnection.scanFile(UnityPlayer.currentActivity,
	                new String[] { pictureFile.getAbsolutePath() }, null,
	                new MediaScannerConnection.OnScanCompletedListener() 
	                {
	                    public void onScanCompleted(String path, Uri uri) 
	                    {
	                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	                        mediaScanIntent.setData(uri);
	                        UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);		        				
	                    }
	        });
			// Returns true once the scan has been requested, without waiting for it to finish. Any
			// Exception during the directory, file or copy steps returns false.
			return true;
		} catch (Exception e) 
		{
			return false;
		}
	}
	
	
}
