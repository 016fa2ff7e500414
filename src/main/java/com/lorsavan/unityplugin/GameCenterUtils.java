/*
 * Wraps Google Play Games sign-in and leaderboards for calls from Unity, and every call goes
 * through UnityPlayer.currentActivity. getInstance builds the single instance, whose constructor
 * creates a games sign-in client. It also registers the instance with LifeCycleEnventsDispatcher,
 * so onActivityResult receives the interactive sign-in result. loginGameCenter tries a silent
 * sign-in first and launches the interactive sign-in with RC_SIGN_IN only when the silent attempt
 * reports SIGN_IN_REQUIRED. PostScore and ShowLeaderboard use the last signed-in account; without
 * one, PostScore does nothing and ShowLeaderboard shows a tip dialog.
 */
package com.lorsavan.unityplugin;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ixlero.game.find.the.diffrences.R;
import com.unity3d.player.UnityPlayer;

/**
 * 
 * 
 * 封装游戏云功能
 * 登录，上传成绩数据
 */
public class GameCenterUtils implements LifeCycleListener {
	
	/**
	 * Created lazily by getInstance, which registers it with the lifecycle dispatcher in the same
	 * step, so registration happens once per created instance.
	 */
	private static GameCenterUtils instance = null;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches only RC_SIGN_IN, so
	 * the leaderboard screen's result is ignored here.
	 */
	private final int RC_SIGN_IN = 9000;
	private final int RC_LEADERBOARD_UI = 9001;
	
	public static GameCenterUtils getInstance() {
		if (instance == null) {
			instance = new GameCenterUtils();
			LifeCycleEnventsDispatcher.getInstance().addListener(instance);
		}
		return instance;
	}
	
	private GoogleSignInClient mGoogleSignInClient;
	
	/**
	 * Reads UnityPlayer.currentActivity, so the first getInstance call must come after the Unity
	 * activity exists.
	 */
	private GameCenterUtils() {
		GoogleSignInOptions options =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
		mGoogleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, options);
	}
	
	//判断当前用户是否登录
	private boolean isSignedIn() {
		// Any cached account counts as signed in; no network check is made.
		return GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity) != null;
	}
	
	//尝试登陆
	public void loginGameCenter() {
		// With an account already cached nothing happens, so the popup view is not set again on
		// that path.
		if (!isSignedIn()) {
			Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();

			task.addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {

					if (task.isSuccessful()) {
						GoogleSignInAccount googleSignInAccount = task.getResult();
						// Anchors Play Games popups to the activity's content view for the freshly
						// signed-in account.
						Games.getGamesClient(UnityPlayer.currentActivity, googleSignInAccount)
								.setViewForPopups(
										UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
					} else {
						// On failure, the status code decides between the interactive flow and a
						// tip.
						ApiException exception = (ApiException) task.getException();

						// sign-in required: fall back to the interactive sign-in
						if (exception.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
							UnityPlayer.currentActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
						} else {
							// Any status other than SIGN_IN_REQUIRED only shows the sign-in-failed
							// tip; no retry is made.
							showTipsDialog(R.string.gamehelper_sign_in_failed);
						}
					}
				}
			});
		}
	}
	
	public void PostScore(int score, String leaderboardsID) {		
		if (isSignedIn()) {
			Games.getLeaderboardsClient(UnityPlayer.currentActivity, GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity))
					.submitScore(leaderboardsID, score);
		}
	}
	
	public void ShowLeaderboard(String leaderboardsID) {
		if (isSignedIn()) {
			Games.getLeaderboardsClient(UnityPlayer.currentActivity, GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity))
					.getLeaderboardIntent(leaderboardsID)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							// The leaderboard screen returns with RC_LEADERBOARD_UI, which
							// onActivityResult does not handle.
							UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
						}
					});
		} else {
			showTipsDialog(R.string.gamehelper_not_available);
		}
	}
	
	/**
	 * content is a string resource id shown as the message under the system alert title with a
	 * single OK button.
	 */
	private void showTipsDialog(int content) {
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(content)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * These lifecycle hooks implement LifeCycleListener and do nothing; only onActivityResult has
	 * behaviour.
	 */
	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the interactive sign-in launched from loginGameCenter; on success the popup
		// view is set the same way as after a silent sign-in.
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
				Games.getGamesClient(UnityPlayer.currentActivity, googleSignInAccount)
						.setViewForPopups(UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content));
			} else {
				showTipsDialog(R.string.gamehelper_sign_in_failed);
			}
		}
	}
}
