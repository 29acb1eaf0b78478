/*
 * Plays an audio's source URL with a `MediaPlayer` that is created on the first tap of the play
 * button and prepared asynchronously. Three fields hold the state: `mediaPlayer` (null until the
 * first play and after a release), `isPrepared`, and `shouldPlayWhenPrepared`, which records what
 * the user wants while preparation runs. `updatePlayButton` works out the button label from these
 * fields after every change. `onPause` pauses playback and clears the pending wish to play, and
 * `onDestroyView` releases the player.
 */
package com.e_i.presse.view.contentviewer.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.io.IOException;

/**
 * Player of an audio content: its picture and title, and a play/pause button over the audio's
 * source URL, which is prepared on the first play.
 */
public class AudioFragment extends FragmentBase<FragmentBaseListener> implements View.OnClickListener {

    /**
     * Set by the caller before the view is created; read in `onCreateView` and on the first play.
     */
    public Audio audio;

    private MediaPlayer mediaPlayer;
    /**
     * Becomes true only in the prepared callback; `start`, `pause` and `isPlaying` are called on
     * the player only when it is true.
     */
    private boolean isPrepared = false;
    /**
     * While preparing, holds whether playback should start once ready; taps during preparation
     * flip it.
     */
    private boolean shouldPlayWhenPrepared = false;
    private TextView playButton;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_audio_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            playButton = view.findViewById(R.id.audio_play_button);
            playButton.setOnClickListener(this);
            view.findViewById(R.id.audio_close_button).setOnClickListener(this);
            TextView titleTextView = view.findViewById(R.id.audio_title);
            ImageView imageView = view.findViewById(R.id.audio_image);
            if (audio != null) {
                titleTextView.setText(audio.getTitle());
                if (audio.getImages() != null && !audio.getImages().isEmpty()) {
                    ImageLoadingUtils.loadImageFromUrl(imageView, audio.getImages().get(0).getUrl(), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);
                }
            }
            // Disabled without an audio or with an empty source URL, so the play tap cannot start
            // the player then.
            playButton.setEnabled(audio != null && !StringUtils.isEmpty(audio.getSourceUrl()));
            // No player exists yet, so the label starts as "play".
            updatePlayButton();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.audio_close_button) {
            if (listener != null) {
                listener.userHasClickedOnBackButton();
            }
        } else if (v.getId() == R.id.audio_play_button) {
            togglePlayback();
        }
    }

    /**
     * First tap: build the player and start preparing. Later taps: toggle playback once prepared,
     * or flip the wish to play while still preparing.
     */
    private void togglePlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Marks the stream as speech content for the audio system.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setOnPreparedListener(player -> {
                isPrepared = true;
                // Plays only if the user has not tapped back to "pause" while preparation ran.
                if (shouldPlayWhenPrepared) {
                    player.start();
                }
                updatePlayButton();
            });
            // After completion `isPlaying` is false, so the label goes back to "play"; the player
            // stays prepared and the next tap calls `start`, which plays again from the beginning.
            mediaPlayer.setOnCompletionListener(player -> updatePlayButton());
            // On error the player is released so that the next tap builds a new one; returning
            // true marks the error as handled, so the completion listener is not called.
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                releasePlayer();
                updatePlayButton();
                return true;
            });
            try {
                mediaPlayer.setDataSource(audio.getSourceUrl());
                // The wish to play is set before `prepareAsync`, so the prepared callback starts
                // playback.
                shouldPlayWhenPrepared = true;
                mediaPlayer.prepareAsync();
            } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                // If the source cannot be set, the player is released and the label shows "play",
                // since `mediaPlayer` is null.
                releasePlayer();
            }
        } else if (isPrepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } else {
            // Example: a tap starts preparing (wish true), and a second tap before it is ready
            // sets the wish to false, so the prepared callback does not start.
            shouldPlayWhenPrepared = !shouldPlayWhenPrepared;
        }
        // Runs after every branch, so the label matches the new state.
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (playButton != null) {
            // Before preparation ends, the label follows the user's wish rather than the player,
            // whose `isPlaying` is not consulted then.
            boolean isPlaying = mediaPlayer != null && (isPrepared ? mediaPlayer.isPlaying() : shouldPlayWhenPrepared);
            playButton.setText(isPlaying ? R.string.audio_action_pause : R.string.audio_action_play);
        }
    }

    /**
     * Clearing both flags with the player means the next tap starts again from the "build the
     * player" branch.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
        shouldPlayWhenPrepared = false;
    }

    @Override
    public void onPause() {
        // `isPlaying` is only called on a prepared player.
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Clearing the wish means a preparation that finishes after this does not start playback.
        shouldPlayWhenPrepared = false;
        updatePlayButton();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the view goes, and `playButton` is cleared so that later
        // calls to `updatePlayButton` skip the label.
        releasePlayer();
        playButton = null;
        super.onDestroyView();
    }
}
