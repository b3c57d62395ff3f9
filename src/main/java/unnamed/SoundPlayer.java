/*
 * Plays the game's sound effects and music through the Mobile Media API. The constructor
 * prefetches one WAV player for each of the 16 effect slots. Music builds a fresh MIDI player for
 * each request and applies the level that volumeIndex selects. playSound keeps at most one effect
 * sounding, using a small priority table to decide whether a new effect interrupts the current one
 * or is dropped. Failures are printed or appended to the screen manager's errorLog instead of
 * being thrown, and a failed effect player is rebuilt on its next use.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
    /**
     * volumeIndex selects one of these percentages, which is passed to VolumeControl.setLevel on
     * the 0..100 scale. The stored index must stay within 0..4.
     */
    public static final int[] VOLUME_LEVELS =
    {
        0, 25, 50, 75, 100
    };
    private Player musicPlayer;
    private Player[] sfxPlayers;
    private int volumeIndex;
    private boolean unavailable = false;

    public int currentMusic;

    /**
     * Entries 0 to 15 are the WAV effects that are preloaded into sfxPlayers. The music methods
     * receive indices into this same table and open whatever entry they are given as MIDI.
     */
    private static final String[] resourcePaths =
    {
        "/data/sound/fx/wav/block04.wav",
        "/data/sound/fx/wav/cut04.wav",
        "/data/sound/fx/wav/cut09.wav",
        "/data/sound/fx/wav/kleng03.wav",
        "/data/sound/fx/wav/special03.wav",
        "/data/sound/fx/wav/kling19.wav",
        "/data/sound/fx/wav/kling20.wav",
        "/data/sound/fx/wav/kling23.wav",
        "/data/sound/fx/wav/klong01.wav",
        "/data/sound/fx/wav/klong02.wav",
        "/data/sound/fx/wav/punch07.wav",
        "/data/sound/fx/wav/punch03.wav",
        "/data/sound/fx/wav/swosh01.wav",
        "/data/sound/fx/wav/swosh02.wav", //13
        "/data/sound/fx/wav/crowdya14.wav", //14
        "/data/sound/fx/wav/criticalhit.wav", //15
        "/data/sound/music/gl_justdrums.mid",
        "/data/sound/music/gl_theme.mid",
        "/data/sound/music/gl_justdark.mid",
        "/data/sound/music/gl_finalvictory.mid"
    };

    /**
     * This is the effect slot last started. stopAll and playSound test it to find the one effect
     * that may still be sounding.
     */
    private int currentSfx = 0;

    public SoundPlayer()
    {
        this.volumeIndex = Game.musicVolume;
        this.sfxPlayers = new Player[16];

        // Only the first 16 paths are loaded. A slot whose resource or player creation fails stays
        // null, and the error is printed instead of aborting construction.
        for(int i = 0; i < sfxPlayers.length; i++)
        {
            try
            {
                InputStream is = getClass().getResourceAsStream(resourcePaths[i]);

                    sfxPlayers[i] = Manager.createPlayer(is, "audio/x-wav");
                    sfxPlayers[i].setLoopCount(1);
                    sfxPlayers[i].prefetch();
	      
            }
            catch(Exception e)
            {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("SoundPlayer(): (").append(i).append(") ").append(e.toString()).toString());
            }
        }
    }

    public final void playMusic(int index) {
	startMusic(index,false);
    }


    public final void playMusicOnce(int index) {
	startMusic(index,true);
    }

    /**
     * Each call creates and starts a new player and records the index in currentMusic. A loop
     * count of -1 makes the MMAPI player repeat indefinitely, and 1 plays it once. The volume is
     * applied after start.
     */
    private void startMusic(int index,boolean loopOnce)
    {
        try
        {
            InputStream is = getClass().getResourceAsStream(resourcePaths[index]);
            currentMusic = index;
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            
            musicPlayer.addPlayerListener(this);
	    if(loopOnce)
		musicPlayer.setLoopCount(1);
	    else
		musicPlayer.setLoopCount(-1);

            musicPlayer.prefetch();
            musicPlayer.start();
        
            VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
            vc.setLevel(VOLUME_LEVELS[volumeIndex]);

            // Unmuting sits in its own try, so a device that rejects setMute still keeps the music
            // that is already playing. Only the log entry records the failure.
            try
            {
                vc.setMute(false);
            }
            catch(Exception e)
            {
                System.out.println(new StringBuffer().append("startMusic(): (").append(index).append(") ").append(e.toString()).toString());
                Game.screenManager.errorLog = (new StringBuffer()).append(Game.screenManager.errorLog).append("startMusic()1 ").append(e.toString()).toString();
            }
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append("startMusic(): (").append(index).append(") ").append(e.toString()).toString());
            Game.screenManager.errorLog = (new StringBuffer()).append(Game.screenManager.errorLog).append("startMusic()2 ").append(e.toString()).toString();

            // After an outer failure, a half-built player is released and the reference cleared,
            // so isMusicPlaying then reports false and later calls skip it.
            if(musicPlayer != null)
            {
                musicPlayer.deallocate();
                musicPlayer.close();
            }

            musicPlayer = null;

            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a music player exists and is in the STARTED state. Any exception
     * while querying it counts as not playing.
     */
    public final boolean isMusicPlaying()
    {
        try
        {
            if(musicPlayer == null)
            {
                return false;
            }

            if(musicPlayer.getState() != Player.STARTED)
            {
                return false;
            }
        }
        catch(Exception e)
        {
            return false;
        }

        return true;
    }

    public final void stopAll()
    {
        try
        {
            try
            {
                if(musicPlayer != null)
                {
                    // Music is muted before it is stopped. A failure to mute is only logged, and
                    // the stop and close below still run.
                    VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
                    vc.setMute(true);
                }
            }
            catch(Exception e)
            {
                Game.screenManager.errorLog = (new StringBuffer()).append(Game.screenManager.errorLog).append("stopAll()1 ").append(e.toString()).toString();
            }

            if(musicPlayer != null)
            {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            }

            if(sfxPlayers != null)
            {
                // Only the slot in currentSfx is checked, and only while it is STARTED. Closing it
                // leaves a closed player in the array. The next playSound on that slot makes start
                // throw, and the catch path there rebuilds the player.
                if(sfxPlayers[currentSfx] != null && sfxPlayers[currentSfx].getState() == Player.STARTED)
                {
                    sfxPlayers[currentSfx].stop();
                    sfxPlayers[currentSfx].deallocate();
                    sfxPlayers[currentSfx].close();
                }
            }
        }
        catch(Exception e)
        {
            Game.screenManager.errorLog = (new StringBuffer()).append(Game.screenManager.errorLog).append("stopAll()2 ").append(e.toString()).toString();
        }
    }

    public final void setVolume(int volumeIndex)
    {
        this.volumeIndex = volumeIndex;

        try
        {
            // The new level reaches the music only when it is playing. Effects read volumeIndex
            // each time playSound starts one, so they pick up the change on their next play.
            if(isMusicPlaying())
            {
                VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
                vc.setLevel(VOLUME_LEVELS[volumeIndex]);

            }
        }
        catch(Exception e)
        {
            Game.screenManager.errorLog = (new StringBuffer()).append("setVolume() ").append(e.toString()).toString();
        }
    }

    public final void playSound(int index)
    {
        boolean doPlaySound = true;

        // Indices of 16 or more name music, not effects, and are ignored. The mute test reads
        // Game.musicVolume, not this object's volumeIndex.
        if(index >= sfxPlayers.length)
        {
            return;
        }

        if(Game.musicVolume == 0)
        {
            return;
        }

        try
        {
            // Suppose 14 (priority 1) is playing. A request for 0 (priority 0) is dropped. A
            // request for 4 (priority 2) stops 14 and rewinds it to the start, then plays 4.
            // Effect 4 is the exception to the rule: while it plays, any request, even one for 4
            // itself, stops and rewinds it and starts the new effect.
            if(sfxPlayers[currentSfx].getState() == Player.STARTED)
            {
                if(soundPriority(currentSfx) >= soundPriority(index))
                {
                    if(currentSfx == 4)
                    {
                        int oldSfx = currentSfx;
                        currentSfx = index;
                        sfxPlayers[oldSfx].stop();
                        sfxPlayers[oldSfx].setMediaTime(0);
                    }
                    else
                    {
                        doPlaySound = false;
                    }
                }
                else
                {
                    int oldSfx = currentSfx;
                    currentSfx = index;
                    sfxPlayers[oldSfx].stop();
                    sfxPlayers[oldSfx].setMediaTime(0);
                }
            }

            if(doPlaySound)
            {
                currentSfx = index;
                sfxPlayers[currentSfx].start();
                VolumeControl vc = (VolumeControl)sfxPlayers[currentSfx].getControl("VolumeControl");
                vc.setLevel(VOLUME_LEVELS[volumeIndex]);
            }
        }
        catch(Exception e)
        {
            // After an error, the player in currentSfx is closed and replaced by a newly created,
            // prefetched and started one at the current volume. Errors in the cleanup and in the
            // rebuild are caught separately, so a failed close does not stop the rebuild.
            if(doPlaySound)
            {
                try
                {
                    System.out.println(new StringBuffer().append("playSound()1: (").append(currentSfx).append(") ").append(e.toString()).toString());
                    sfxPlayers[currentSfx].deallocate();
                    sfxPlayers[currentSfx].close();
                }
                catch(Exception f)
                {
                    System.out.println(new StringBuffer().append("playSound()2: (").append(currentSfx).append(") ").append(f.toString()).toString());
                }

                try
                {
                    InputStream is = getClass().getResourceAsStream(resourcePaths[currentSfx]);


                        sfxPlayers[currentSfx] = Manager.createPlayer(is, "audio/x-wav");
                        sfxPlayers[currentSfx].setLoopCount(1);
                        sfxPlayers[currentSfx].prefetch();
                        sfxPlayers[currentSfx].start();
                        VolumeControl vc = (VolumeControl)sfxPlayers[currentSfx].getControl("VolumeControl");
                        vc.setLevel(VOLUME_LEVELS[volumeIndex]);
	      
                }
                catch(Exception g)
                {
                    System.out.println(new StringBuffer().append("playSound()3: (").append(currentSfx).append(") ").append(g.toString()).toString());
                }
            }
        }
    }


    /**
     * Only the music player registers this listener. The flag is set when the audio device becomes
     * unavailable while that player is not closed, and it is cleared once the device is available
     * again.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        if(event.compareTo(PlayerListener.DEVICE_UNAVAILABLE) == 0 && musicPlayer != null && musicPlayer.getState() != Player.CLOSED)
        {
            unavailable = true;
        }

        if(event.compareTo(PlayerListener.DEVICE_AVAILABLE) == 0 && unavailable == true)
        {
            unavailable = false;
        }
    }

    /**
     * Effect 4 ranks 2, effects 14 and 15 rank 1, and every other index ranks 0, including the
     * explicitly listed 0, 2 and 3.
     */
    private static int soundPriority(int soundIndex)
    {
        switch(soundIndex)
        {
            case 4 :
                return 2;

            case 14:
	    case 15:
                return 1;

            case 0:
            case 2:
            case 3:
            default:
                return 0;
        }
    }
}
