/*
 * Shows a full-width popup that loads one audio file into a MediaPlayer, toggles play and pause,
 * and shows elapsed and total time in the title view. The constructor prepares the player
 * asynchronously, and onPrepared writes the total time and sets prepared, which onClick checks
 * before calling togglePlayback. Each toggle flips playing, pauses or starts the player, and
 * schedules a once-a-second TimerTask that posts a title refresh through the Handler. Dismissing
 * clears playing, cancels the timer and pending posts, and releases the player, so playback cannot
 * restart on the same instance.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPopupWindow  extends PopupWindow implements View.OnClickListener,
		 PopupWindow.OnDismissListener {
	
	private View contentView;
	
	private TextView titleView,subtitleView;
	private ImageButton playButton;
	private TextView statusView;
	private RelativeLayout leftLayout,rightLayout;
	private IconTextView closeButton;
	private  Context context;
	/**
	 * Bound to the constructing thread's Looper, so title updates posted from the Timer thread run
	 * there rather than on the timer's own thread.
	 */
	private Handler handler = new Handler();
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Tracks what the controls show: togglePlayback inverts it, completion and dismissal reset it
	 * to false, and the timer task skips ticks while it is false.
	 */
	private boolean playing = false;
	
	private TimerTask playbackTask;
	private Timer timer = new Timer();
	/**
	 * Toggles the label shown while the position is under one second; completion resets it to
	 * true.
	 */
	private boolean firstPlay = true;
	/**
	 * Set only by onPrepared; until then, play taps are ignored.
	 */
	private boolean prepared = false;
	String audioPath,elapsedTime;
	public AudioPopupWindow(Activity context, String audioPath) {
		super(context);
		this.context = context;
		this.audioPath = audioPath;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_audio, null);

		titleView = (TextView) contentView.findViewById(R.id.lx_detail_video_top);
		subtitleView= (TextView) contentView.findViewById(R.id.lx_detail_video_topt);
		playButton = (ImageButton) contentView.findViewById(R.id.lx_detail_video_img);
		statusView  = (TextView) contentView.findViewById(R.id.lx_detail_video_statxt);
		leftLayout  = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutl);
		rightLayout = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutr);
		closeButton = (IconTextView) contentView.findViewById(R.id.video_close);

		//隐藏时间头
		subtitleView.setVisibility(View.INVISIBLE);
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);

		closeButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		setOnDismissListener(this);


		titleView.setText("录音加载中...");
		statusView.setText("播放");
		// true selects the play label and icon, which is the idle state.
		updatePlayState(true);

		setContentView(contentView);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		
		setAnimationStyle(R.style.AnimationFade);
		
		// Alpha 0xb0 (176 of 255) over black gives a translucent dark backdrop.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		setOutsideTouchable(false);


		try {
			mediaPlayer.reset();
			// With an empty path no data source is set, so prepareAsync below throws
			// IllegalStateException, which is caught below.
			if (!audioPath.isEmpty()) {
				mediaPlayer.setDataSource(Utils.resolvePath(context, audioPath));
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Duration is in milliseconds and integer division drops the fraction, so
					// 65400 ms becomes 65 seconds.
					titleView.setText("00:00/" + Utils.formatSeconds(mediaPlayer.getDuration() / 1000));
					prepared = true;
				}
			});
			mediaPlayer.prepareAsync();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lx_detail_video_img) {

			// Ignores taps until onPrepared has fired.
			if (!prepared) return;
			// Passes the current state: togglePlayback pauses when it is true and starts when it
			// is false.
			togglePlayback(playing);

		} else if (id == R.id.video_close) {

			dismiss();	
		}
	}
	
	private void updatePlayState(boolean playState) {
		if (playState) {
			statusView.setText("播放");
			playButton.setBackground(context.getResources().getDrawable(R.drawable.video_play));
		}
		else {
			statusView.setText("暂停");
			playButton.setBackground(context.getResources().getDrawable(R.drawable.video_pause));
		}
	}
	
	private void togglePlayback(boolean play) {
		// play is the state before the tap, so playing becomes its inverse.
		playing = !play;
		
		if (play) {
			updatePlayState(true);
			mediaPlayer.pause();
		}
		else {
			updatePlayState(false);
			mediaPlayer.start();
		}
		
		// On completion the refresh task is cancelled and the controls return to idle, so the next
		// tap goes through the start branch again.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //播放器播放完毕后的动作
			@Override
			public void onCompletion(MediaPlayer arg0) {
				playbackTask.cancel();
				updatePlayState(true);
				playing = false;
				firstPlay = true;
			}
		});
		
		playbackTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so all view work is posted to the handler instead of
				// being done here.
				if (!playing) return;
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer.isPlaying()) {

							// While the position is under one second, the label alternates between
							// 00:00 and 00:01 on successive ticks, with firstPlay as the switch.
							if (mediaPlayer.getCurrentPosition() / 1000 == 0) {
								if (firstPlay) {
									elapsedTime = "00:00";
									firstPlay = false;
								} else {
									elapsedTime = "00:01";
									firstPlay = true;
								}
							} else if ((mediaPlayer.getCurrentPosition() + 200)
									/ 1000 > mediaPlayer.getDuration() / 1000) {
								//防止在末尾时时差导致上一秒超出总时间
								elapsedTime = Utils.formatSeconds(mediaPlayer.getDuration() / 1000);
							} else {
								// Adding 200 ms rounds up positions within 0.2 s of the next
								// second, so 1850 ms gives 2050 / 1000 = 2. When this passes the
								// whole-second duration, the previous branch clamps it: 4850 ms of
								// a 4900 ms clip gives 5 against 4, so 4 is shown.
								elapsedTime = Utils.formatSeconds((mediaPlayer.getCurrentPosition() + 200) / 1000);
							}
							titleView.setText(elapsedTime + "/" + Utils.formatSeconds(mediaPlayer.getDuration() / 1000));
						}
					}
				});
			}
		};
		
		// Fires at once, then every 1000 ms.
		timer.schedule(playbackTask, 0, 1000);
	}
	
	@Override
	public void onDismiss() {
		// Cleared first so a tick already running on the Timer thread returns early.
		playing = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playbackTask.cancel();
		}
		// A cancelled Timer cannot schedule again, and a null token removes every pending title
		// refresh before the player is released.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);

		mediaPlayer.release();
	}

}
