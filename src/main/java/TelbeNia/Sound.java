/*
 * Plays short sound effects from a fixed set of prefetched WAV players and one MIDI music player
 * through the MIDP media API. The ID constants index filenames: entries 0 to 15 are effects, each
 * loaded once in the constructor, and 16 to 19 are music, loaded fresh on every play. playSound
 * lets one effect run at a time and picks between the running and the requested one with
 * getPriority. Volume is a step index into volumes, read from grh.volume at construction. Failures
 * are recorded in grh.handle.error and set grh.r_SoundResume, which playerUpdate also sets when
 * the audio device returns after being lost while music was open.
 */
package TelbeNia;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class Sound implements PlayerListener
{
    /**
     * Volume steps, each an index into volumes; e.g. VOL_75 = 3 selects level 75.
     */
    public static final int VOL_25  = 1;
    public static final int VOL_50  = 2;
    public static final int VOL_75  = 3;
    public static final int VOL_100 = 4;
    public static final int VOL_0   = 0;

    /**
     * Levels handed to VolumeControl.setLevel, whose range is 0 to 100.
     */
    public static final int[] volumes = new int[] {0, 25, 50, 75, 100};
    
    private Player musicPlayer;
    private Player[] soundPlayer;
    private int volume;
    /**
     * Set when the device is lost while music is open, so the later DEVICE_AVAILABLE event knows
     * to ask for a resume.
     */
    private boolean playerWasKilled = false;    
    private int music_id;

    private String SoundName;
    
    /**
     * Order must match the ID constants below; the constructor loads only the first 16 entries.
     */
    private static final String[] filenames = {
		/* SoundFX */		"/data/sound/fx/wav/block04.wav",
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
							"/data/sound/fx/wav/swosh02.wav",
							"/data/sound/fx/wav/crowdya14.wav",
							"/data/sound/fx/wav/criticalhit.wav",
		/* Music */			"/data/sound/music/gl_justdrums.mid",
							"/data/sound/music/gl_theme.mid",
							"/data/sound/music/gl_justdark.mid",
							"/data/sound/music/gl_finalvictory.mid",                                                
    };

    /**
     * Index of the effect last started; stop and playSound look only at this player.
     */
    private int currentID = 0;
    
	public static final int HIT_COUNT	= 3;
	public static final int BLOCK_COUNT  = 5;
	public static final int MISS_COUNT	= 3; 

    // soundfx
    public static final int BLOCK_01         = 0;
	public static final int CUT_01           = 1;
    public static final int CUT_02			 = 2;
    public static final int CHAIN_01         = 3;
    public static final int SPECIAL_01       = 4;
    public static final int KLING_01         = 5;
    public static final int KLING_02         = 6;
    public static final int KLING_03         = 7;
    public static final int KLONG_01         = 8;
    public static final int KLONG_02         = 9;
    public static final int PUNCH_01         = 10;
    public static final int PUNCH_02         = 11;
    public static final int SWOSH_01         = 12;
    public static final int SWOSH_02         = 13;
    public static final int CROWD_01         = 14;
    public static final int CRITICAL_HIT_01  = 15;
    // music
    public static final int MUSIC_DRUMS       = 16;
    public static final int MUSIC_MENU        = 17;
    public static final int MUSIC_CHAR_SELECT = 18;  
    public static final int MUSIC_VICTORY     = 19;  
        
    public Sound() {
        volume = grh.volume;
        // The array size equals the number of effect entries, so effect IDs index it directly; a
        // failed load leaves that slot null and is only logged.
        soundPlayer = new Player[16];
        for (int i = 0;i < soundPlayer.length;i ++) {
            try {
                InputStream is = getClass().getResourceAsStream(filenames[i]);
                soundPlayer[i] = Manager.createPlayer(is, "audio/x-wav");
                soundPlayer[i].setLoopCount(1);
                soundPlayer[i].prefetch();
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("Sound(): (" + i + ") " + e.toString());
            }
        }
    }
    
    public int getLastMusic() {
        return music_id;
    }
    
    public void playMusic(int type) {
        _playMusic(type, false);
    }      
    
    public void playMusicOnce(int type) {
        _playMusic(type, true);
    }
    
    /**
     * Each call creates a new player for the file and the field then refers only to it; music_id
     * records the last requested track even if creation fails.
     */
    public void _playMusic(int type, boolean once) {
        try {
            InputStream is = getClass().getResourceAsStream(filenames[type]);
            music_id = type;
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            musicPlayer.addPlayerListener(this);
            // A loop count of 1 plays once; -1 loops until stopped.
            if (once)
                musicPlayer.setLoopCount(1);   
            else
                musicPlayer.setLoopCount(-1);
            musicPlayer.prefetch();
            musicPlayer.start();
            
            // Volume is applied after start, from the current step.
            VolumeControl v = (VolumeControl)musicPlayer.getControl("VolumeControl");
            v.setLevel(volumes[volume]);
            
            try {
                v.setMute(false);
            } catch (Exception e) {
                System.out.println("Music(): (" + type + ") " + e.toString());    
                grh.handle.error += "_playMusic()1 " + e.toString();                
            } 
            // Success clears the resume flag; any failure sets it, frees the partial player and
            // nulls the field, so isMusicPlaying then reports false.
            grh.r_SoundResume = false;
            is = null;
        } catch (Exception e) {
            System.out.println("Music(): (" + type + ") " + e.toString());   
            grh.handle.error += "_playMusic()2 " + e.toString();                
            grh.r_SoundResume = true;                 
            if (musicPlayer != null) {
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            musicPlayer = null;             
            e.printStackTrace();            
        }
    }    
    
    /**
     * True only while the music player exists and is STARTED; any exception counts as not playing.
     */
    public boolean isMusicPlaying() {
        try {
            if (this.musicPlayer == null)
                return false;
            if (musicPlayer.getState() != Player.STARTED)
               return false;
            else
                return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    public void stop() {
        try {
            // The mute has its own try, so a failed mute still lets the player be stopped and
            // closed.
            try {
                if (musicPlayer != null) {
                    VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                    volumeControl.setMute(true);
                }   
            } catch (Exception e) {
                grh.handle.error += "stop()1 " + e.toString();
            }
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();                
            }
            
            if (soundPlayer != null) {
                // Only the last started effect is closed, and only if still running; starting a
                // closed player throws, which sends playSound down its rebuild path.
                if ((soundPlayer[currentID] != null) && (soundPlayer[currentID].getState() == Player.STARTED)) {
                    soundPlayer[currentID].stop();
                    soundPlayer[currentID].deallocate();
                    soundPlayer[currentID].close();
                }
            }
        } catch (Exception e) {
            grh.handle.error += "stop()2 " + e.toString();
        }
    }      
    
    public void pause() {
        
        try {
            try {
                VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                volumeControl.setMute(true);
            } catch (Exception e) {
                grh.handle.error = "pause()1 " + e.toString();  
            }
            // Music is stopped unless already closed and every loaded effect is stopped, but all
            // players are kept for resume.
            if ((musicPlayer != null) && (musicPlayer.getState() != Player.CLOSED))
                musicPlayer.stop();
            if (soundPlayer != null) {
                for (int i = 0;i < soundPlayer.length;i ++) {
                    if (soundPlayer[i] != null) {                           
                        soundPlayer[i].stop();
                    }
                }
            }
        } catch (Exception e) {
            grh.handle.error = "pause()2 " + e.toString();
        }
    } 
    
    public void resume() {
        try {
            // Zero volume skips restarting the music but still clears the resume flag.
            if (grh.volume != 0) {
                try {
                    VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                    volumeControl.setMute(false);   
                    AlertType.ERROR.playSound(grh.display);
                    volumeControl.setLevel(volumes[volume]);
                } catch (Exception e) {}
                // start sits outside the inner try; if it fails the player is freed and the resume
                // flag set, as in _playMusic.
                musicPlayer.start();
                VolumeControl v = (VolumeControl)musicPlayer.getControl("VolumeControl");
                v.setLevel(volumes[volume]);
            }
            grh.r_SoundResume = false;
        } catch (Exception e) {
            grh.r_SoundResume = true;
            if (musicPlayer != null) {
                musicPlayer.deallocate();
                musicPlayer.close();
            }
            musicPlayer = null;             
            grh.handle.error = "resume() " + e.toString();
            e.printStackTrace();           
        }
    }
    
    /**
     * Stores the step for later plays and applies it at once only to running music; playSound and
     * resume test grh.volume, not this field, for zero.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        
        try {
            if (isMusicPlaying()) {
                VolumeControl v = (VolumeControl)musicPlayer.getControl("VolumeControl");
                v.setLevel(volumes[volume]);
            }
        } catch (Exception e) {
            grh.handle.error = "setVolume() " + e.toString();
        }
    }
    
    public void playSound(int index) {
        boolean playSound = true;
        if (index >= soundPlayer.length)
            return;
        if (grh.volume == 0)
            return;
        try {
            // A running effect is replaced by a higher-priority request and otherwise kept, except
            // that a running SPECIAL_01 is always replaced. E.g. CROWD_01 (1) running with
            // PUNCH_01 (0) requested: PUNCH_01 is dropped; SPECIAL_01 (2) running: it is stopped
            // and rewound for any request.
            if (soundPlayer[currentID].getState() == Player.STARTED) {
                if (getPriority(currentID) >= getPriority(index)) {
                    if (currentID == SPECIAL_01) {
                        int last_id = currentID;
                        currentID = index;
                        soundPlayer[last_id].stop();   
                        // Rewinding lets the stopped effect start from the beginning next time.
                        soundPlayer[last_id].setMediaTime(0);
                    } else
                        playSound = false;
                } else {
                    int last_id = currentID;
                    currentID = index;
                    soundPlayer[last_id].stop();  
                    soundPlayer[last_id].setMediaTime(0);
                }
            }
            if (playSound) {
                currentID = index;
                soundPlayer[currentID].start();
                VolumeControl v = (VolumeControl)soundPlayer[currentID].getControl("VolumeControl");
                v.setLevel(volumes[volume]);
            }
        } catch (Exception e) {
            // A failure on a dropped request is ignored; otherwise the broken player is freed and
            // closed before being rebuilt.
            if (playSound) {
                try {
                    System.out.println("playSound1(): (" + currentID + ") " + e.toString());       
                    soundPlayer[currentID].deallocate();
                    soundPlayer[currentID].close();
                } catch (Exception es) {
                    System.out.println("playSound2(): (" + currentID + ") " + es.toString());                
                }
                // Rebuilds the player from the file, as at load, and plays it again.
                try {
                    InputStream is = getClass().getResourceAsStream(filenames[currentID]);
                    soundPlayer[currentID] = Manager.createPlayer(is, "audio/x-wav");
                    soundPlayer[currentID].setLoopCount(1);
                    soundPlayer[currentID].prefetch();
                    soundPlayer[currentID].start();
                    
                    VolumeControl v = (VolumeControl)soundPlayer[currentID].getControl("VolumeControl");
                    v.setLevel(volumes[volume]);
                } catch (Exception es) {
                    System.out.println("playSound3(): (" + currentID + ") " + es.toString());                   
                }
            }                
        }
    }
    
    public void playerUpdate(Player player, String event, Object object) {
        // Only the music player registers this listener, so these events concern it; loss while
        // open sets the flag, and the next DEVICE_AVAILABLE clears it and sets grh.r_SoundResume.
        if (event.compareTo(DEVICE_UNAVAILABLE) == 0) {
            if ((musicPlayer != null) && (musicPlayer.getState() != Player.CLOSED)) {
                playerWasKilled = true;                      
            }
        }
        if (event.compareTo(DEVICE_AVAILABLE) == 0) {
            if (playerWasKilled) {
                playerWasKilled = false;
                grh.r_SoundResume = true;
            }
        }
        return;        
    } 
    
    /**
     * Effect precedence for playSound: SPECIAL_01 is 2, CROWD_01 and CRITICAL_HIT_01 are 1, all
     * others 0.
     */
    private int getPriority(int id) {
        switch (id) {
            case Sound.SPECIAL_01:
                return 2;
            case Sound.CROWD_01:
            case Sound.CRITICAL_HIT_01:
                return 1;
            default:
                return 0;
        }        
    }
               
}
