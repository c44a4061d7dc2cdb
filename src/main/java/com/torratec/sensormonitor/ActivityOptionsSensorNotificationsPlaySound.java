/*
 * Lets the user switch the sound notification on or off and pick one of ten sounds, indices 0 to
 * 9. Both values are stored as strings in the shared notification record. onDrawListViewItem shows
 * the stored switch and index. onClickListViewItem opens single-choice dialogs that write the
 * record and refresh the list; for the index it also plays a preview through playSound. One
 * MediaPlayer field is kept across previews and released before each new one and when the screen
 * is destroyed.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.EditText;

public class ActivityOptionsSensorNotificationsPlaySound extends
		SQZActivityOptions {

	EditText mEditText;
	SQZOptionsSensor mSQZOptionsSensor;
	SQZDataRecord mNotificationOptions;

	/**
	 * Player of the latest preview; it stays null until the first sound is picked.
	 */
	MediaPlayer mediaPlayer;

	@Override
	void preCreate() {
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mNotificationOptions = mSQZOptionsSensor.mOptionsNotifications;
	}

	@Override
	int getLogoResourceId() {
		return R.drawable.logo_small;
	}

	@Override
	int getTitleResourceId() {
		return R.string.activity_options_sensor_notifications_play_sound_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_sensor_notifications_play_sound_item_title;
	}

	@Override
	int getItemDetailsResourceId() {
		return 0;
	}

	@Override
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, int iPosition) {

		switch (iPosition) {
		case 0: {
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_PLAY_SOUND",
					"DISABLED").equals("ENABLED")) {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_disabled));
			}
			break;
		}

		case 1: {
			// Shows the raw stored index, for example 3, rather than a sound name; with nothing
			// saved it shows 0.
			viewItemOptions.mTextViewDetails
					.setText(mNotificationOptions
							.get("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX",
									"0"));
			break;
		}

		}
	}

	@Override
	void onClickListViewItem(int iPosition) {

		final String[] strArrayTitles = getResources()
				.getStringArray(
						R.array.activity_options_sensor_notifications_play_sound_item_title);

		switch (iPosition) {
		case 0: {

			// Index 0 is Enabled and 1 Disabled, so the preselection defaults to Disabled unless
			// the stored value is exactly ENABLED.
			int iSelect = 1;
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_PLAY_SOUND",
					"DISABLED").equals("ENABLED")) {
				iSelect = 0;
			}

			new AlertDialog.Builder(this)
					.setTitle(strArrayTitles[iPosition])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { getString(R.string.common_enabled),
									getString(R.string.common_disabled) },
							iSelect, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (which == 0) {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_PLAY_SOUND",
														"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_PLAY_SOUND",
														"DISABLED");
									}

									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 1: {
			// The stored text becomes the preselected item; with no saved value it is 0, the first
			// sound.
			int iSelect = Integer
					.valueOf(mNotificationOptions
							.get("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX",
									"0"));
			new AlertDialog.Builder(this)
					.setTitle(strArrayTitles[iPosition])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { "0", "1", "2", "3", "4", "5", "6",
									"7", "8", "9" }, iSelect,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// The item position is stored as text, so picking the fourth
									// item saves 3.
									mNotificationOptions
											.set("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX",
													String.valueOf(which));

									mSQZAdapterOptions.notifyDataSetChanged();
									
									// The preview runs after the save and the refresh, so the
									// choice is kept even when playback fails.
									playSound(which);
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// the last preview's player goes with the screen
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	public void playSound(int iIndex) {

		// sound resources have consecutive raw ids
		int iSoundIndex = R.raw.musicbox_0_in_10s + iIndex;
		try {
			// the player of the previous preview is released first
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(this, iSoundIndex);
			mediaPlayer.setLooping(false);
			// create hands back an already prepared player; stop puts it in the stopped state,
			// which needs prepare again before start is allowed.
			mediaPlayer.stop();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			// Any failure in this sequence is only logged under the tag ssma; the user sees no
			// message.
			Log.d("ssma", e.toString());
		}
	}
}
