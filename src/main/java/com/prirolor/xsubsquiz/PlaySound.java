package com.prirolor.xsubsquiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

// All the methods are static.
public class PlaySound {
    public static int sound_id;
    private static SoundPool sound_pool;
    private static MediaPlayer media_player;

    /* SOUND POOL methods. Use this to play short sounds such as sound effects.
    When 'loop' is true the sound repeats at half volume.
     */
    public static void init_sound_pool_and_play(final Context context, final int audio_id,
                                                final float volume, final int priority,
                                                final Boolean loop) {
        // Each call releases the previous pool and builds a new one of up to 10 streams on the
        // music stream; the sound starts only once its load completes, inside the listener below.
        stop_sound_pool();
        sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_id = sound_pool.load(context, audio_id, 1);

        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Skips playback when stop_sound_pool ran before loading finished, because that
                // call nulls the pool.
                if (sound_pool != null) {
                    if (loop) {
                        // Loop count -1 repeats until the pool is released, at half volume on each
                        // channel: a volume of 0.8 plays at 0.4.
                        sound_pool.play(sound_id, volume / 2, volume / 2, priority, -1, 1.0f);
                    } else {
                        sound_pool.play(sound_id, volume, volume, priority, 0, 1.0f);
                    }
                }
            }
        });
    }

    public static void stop_sound_pool() {
        if (sound_pool != null) {
            sound_pool.release();
            sound_pool = null;
        }
    }

    /* Media Player methods. Use this to play long sounds such as music or background sounds. */
    public static void init_media_player_and_play(Context context, int file, Boolean loop, float volume) {
        // A call while a player already exists does nothing, so it never restarts or swaps the
        // track.
        if (media_player == null) {
            // create returns null when the resource can't be prepared, and then nothing plays.
            media_player = MediaPlayer.create(context, file);
            if (media_player != null) {
                if (loop) {
                    media_player.setLooping(true);
                    // The volume argument is applied only on the looping path.
                    media_player.setVolume(volume / 2, volume / 2);
                }
                media_player.start();
            }
        }
    }

    public static void pause_media_player() {
        if (media_player != null)
            media_player.pause();
    }

    public static void play_media_player() {
        if (media_player != null)
            media_player.start();
    }

    public static void stop_media_player() {
        if (media_player != null) {
            media_player.stop();
            // A stopped player must be prepared again before play_media_player can start it.
            try {
                media_player.prepare();
            } catch (Exception e) {
                release_media_player();
            }
        }
    }

    public static void reset_media_player(Context context, int file) {
        if (media_player != null) {
            // Rebuilds the player only when one already exists; without one, this call does
            // nothing.
            media_player.release();
            media_player = null;
            media_player = MediaPlayer.create(context, file);
        }
    }

    public static void release_media_player() {
        if (media_player != null) {
            media_player.stop();
            media_player.release();
            media_player = null;
        }
    }
}
