/*
 * Wraps a SoundPool that plays short sound resources on the music stream, keyed by indexes the
 * caller chooses. initSounds must run first to create the pool, the index map and the audio
 * manager. addSound then loads a resource and records the pool's sample id under its index. The
 * play methods look that index up and do nothing when it is missing, and cleanup releases the pool
 * and clears the map.
 */
package tordanor.media.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundHelper
{
    private static boolean debug = false;

    private SoundPool mSoundPool;

    private AudioManager mAudioManager;

    /**
     * Maps a caller index to the sample id that SoundPool.load returned; reusing an index replaces
     * the stored id, but the earlier sample stays loaded in the pool.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;

    private Context mContext;

    private final String LOGTAG = "SoundHelper";

    /**
     * Set by initSounds and not cleared anywhere in this class, so repeated calls keep the first
     * context and pool.
     */
    private boolean initialized = false;

    public SoundHelper()
    {
    }

    /**
     * Initialize the SoundPool
     */
    public void initSounds(Context cont)
    {
        if (debug)
            Log.d(LOGTAG, "initSounds");
        // so you only have to call initSounds once
        if (!initialized)
        {
            if (debug)
                Log.d(LOGTAG, "not initialized!");

            // The context is kept because addSound needs it for every later load call.
            mContext = cont;

            // SoundPool(int maxStreams, int streamType, int srcQuality)
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap<Integer, Integer>();

            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            initialized = true;
        }
        else
        {
            if (debug)
                Log.d(LOGTAG, "already initialized");
        }
    }

    /**
     * Add a new Sound to the SoundPool
     */
    public void addSound(int index, int soundId)
    {
        if (debug)
            Log.d(LOGTAG, "addSound");
        // load works asynchronously, so a play issued right after adding a sound may find the
        // sample not ready yet and produce no sound.
        int id = mSoundPool.load(mContext, soundId, 1);
        if (debug)
            Log.d(LOGTAG, "id = " + id);
        mSoundPoolMap.put(index, id);
    }

    /**
     * Plays a Sound
     */
    public void playSound(int index)
    {
        if (debug)
            Log.d(LOGTAG, "playSound " + index);
        int streamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Integer sound = mSoundPoolMap.get(index);
        if (sound != null)
        {
            // Priority 1, loop count 0 for a single play and rate 1f for normal speed.
            mSoundPool.play(sound, streamVolume, streamVolume, 1, 0, 1f);
        }
        else
        {
            if (debug)
                Log.d(LOGTAG, "sound is null, not found in map");
        }
    }

    /**
     * Plays a Sound with variable volume
     */
    public void playSound(int index, float volNum)
    {
        if (debug)
            Log.d(LOGTAG, "playSound " + index + ", volume = " + volNum);
        int streamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (debug)
            Log.d(LOGTAG, "maxVol = " + streamVolume);
        // playVolume is only logged. The raw volNum is what gets passed to play.
        int playVolume = (int) (streamVolume * volNum);
        if (debug)
            Log.d(LOGTAG, "playVolume = " + playVolume);
        Integer sound = mSoundPoolMap.get(index);
        if (sound != null)
        {
            // volNum goes straight to SoundPool, which takes volumes from 0.0 to 1.0; for example,
            // 0.5 plays at half volume on both channels.
            mSoundPool.play(sound, volNum, volNum, 1, 0, 1.0f);
        }
        else
        {
            if (debug)
                Log.d(LOGTAG, "sound is null, not found in map");
        }
    }

    /**
     * Loops a sound.
     */
    public void playLoopedSound(int index)
    {
        if (debug)
            Log.d(LOGTAG, "playLoopedSound " + index);
        int streamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Integer sound = mSoundPoolMap.get(index);
        if (sound != null)
        {
            // Loop count -1 repeats until the stream is stopped; the stream id that play returns
            // is discarded, so this class offers no way to stop the loop.
            mSoundPool.play(sound, streamVolume, streamVolume, 1, -1, 1f);
        }
        else
        {
            if (debug)
                Log.d(LOGTAG, "sound to play is null, not found in map");
        }
    }

    public void cleanup()
    {
        if (debug)
            Log.d(LOGTAG, "cleanup");
        // The null checks let cleanup run before initSounds or more than once without throwing.
        if (mSoundPool != null)
        {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mSoundPoolMap != null)
        {
            mSoundPoolMap.clear();
        }
        if (mAudioManager != null)
        {
            // Also unloads the system sound effects held by the AudioManager.
            mAudioManager.unloadSoundEffects();
        }
    }
}
