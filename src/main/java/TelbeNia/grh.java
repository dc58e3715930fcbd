/*
 * Holds the game's shared state as static fields: display and rendering handles, modules, mode and
 * difficulty choices, unlock progress, fixed fighter tables and high-score arrays. It also
 * persists three groups of that state in RMS record stores: settings, records and a per-mode
 * resume snapshot. Each save deletes its store, recreates it and adds a single record built with
 * DataOutputStream. Each load reads the newest record back with DataInputStream in exactly the
 * same field order. Most storage failures are swallowed, so the fields keep whatever values they
 * held before the call.
 */
package TelbeNia;

import TelviNex.AEDevice;
import TelviNex.AERenderer;

import Main.MainCanvas;
import Main.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class grh {

    // SETTINGS
    public static boolean m_Sound = true;

    // REC STORE NAMES
    private static String NAME_SETTINGS = "GD_Settings";
    /**
     * Store holding the score arrays, unlock progress and tutorial flags.
     */
    private static String NAME_RECORDS = "GD_Records";
    /**
     * Used as a prefix: the game type is appended, so each mode gets its own resume store, for
     * example game type 1 gives "GD_Resume1".
     */
    private static String NAME_LAST_GAME = "GD_Resume";
    
    public static GameText gameText;
    public static Graphics g;
    public static int w, h;
    public static Sound sound;
    public static TextOutput text;
    public static Display display;
    public static MainMIDlet midlet;
    public static Random rnd;
    public static String version = "";   
    /**
     * Shared by every load and save method below; each sets it back to null after closing the
     * store on success.
     */
    private static RecordStore rs = null;
    
    public static MainCanvas canvas;
    public static AERenderer renderer;
    public static AEDevice device;
    
    // MODULES
    public static AEModuleHandle handle;
    public static AEModule[] modules;

    /**
     * Length expected for modules; the M_ indices below run from 0 to 2, one slot each.
     */
    public static final int MODULES = 3;
    
    public static final int M_MENU = 0;
    public static final int M_TITLE = 1;
    public static final int M_FIGHT = 2;
    
    public static int char_id, opponent_id;

	public static final int PRESS_DELAY       = 500; // 500 ms
	public static final int PRESS_DELAY_SOUND = 1500; // 1500 ms

    public static final int MODE_ARCADE     = 0;
    public static final int MODE_SURVIVAL   = 1;
    public static final int MODE_TRAINING   = 2;  
    public static final int MODE_BLUETOOTH  = 3;
	public static final int MODE_TUTORIAL   = 4;
	
    public static final int DIFFICULTY_EASY   = 0;
    public static final int DIFFICULTY_NORMAL = 1;
    public static final int DIFFICULTY_HARD   = 2;
    
    public static final byte FONT_SMALL  = 0;
    public static final byte FONT_BIG    = 1;
    
    public static int hints = 0;
    public static final int HINT_FAME_UP   = 2;
    public static final int HINT_ROUND_WON = 4;
    
    public static final int   ARCADE_WINS = 2;
    
    public static int game_mode = MODE_ARCADE;
    public static int difficulty = DIFFICULTY_EASY;
    public static boolean btServer = false;
    
    public static int current_fight;
    public static int total_fame;
    public static int survival_hp = 100;
    
    public static int unlocked_character   = 1;
    public static int unlocked_difficulty  = 0;
    
    public static int last_unlocked_character  = 0;
    public static int last_unlocked_difficulty = 0;

	public static boolean start_turorial    = true;
	
	public static boolean r_SoundResume       = false;
	
	/**
	 * Round length in milliseconds, with -1 for no limit; its entries line up by position with
	 * TIME_OFF, TIME_60 and TIME_90.
	 */
	public static int[] round_time    = {-1,60000,90000};
		
	public static byte TIME_OFF  = 0;
	public static byte TIME_60   = 1;
	public static byte TIME_90   = 2;
	/**
	 * Persisted through saveSettings as a single byte, so only small values round-trip.
	 */
	public static int  time_limit = TIME_90;

	public static boolean vibration = false;
	public static int volume = 3;
	
	public static boolean unlock_hint = false;
	
	/**
	 * The resume_ fields are filled by loadLastGame and written by saveLastGame; -1 in every field
	 * marks that no snapshot is loaded, as set by deleteLastGame.
	 */
	public static boolean resume_last_game = false;
	public static int resume_game_mode=-1;
	public static int resume_time=-1;
	public static int resume_round = -1;
	public static int resume_current_fight = -1;
	public static int resume_char_id = -1;
	public static int resume_opponent_id = -1;
	public static int resume_char_health = -1;
	public static int resume_opponent_health = -1;
	public static int resume_char_fame = -1;
	public static int resume_opponent_fame = -1;
	public static int resume_char_wins = -1;
	public static int resume_opponent_wins = -1;
	public static int resume_total_fame = -1;
	public static int resume_difficulty = -1;
	
	// DIR for images
	public static final String png_path = "/data/2d/240x320/";
	public static String lang_path = "/data/lang/efigs/";

	// current Language
	public static int lang = 0;

 // FINAL VALUES
    public static final int ARCADE_FAME_BRONZE = 0;
    public static final int ARCADE_FAME_SILVER = 500;
    public static final int ARCADE_FAME_GOLD   = 750;
    
    public static final int SURVIVAL_OPPONENTS_BRONZE = 3;
    public static final int SURVIVAL_OPPONENTS_SILVER = 5;
    public static final int SURVIVAL_OPPONENTS_GOLD   = 8;



    // CHEATS
    public static boolean   cheat_unlock  = false;
    public static boolean   cheat_fight   = false;
    public static boolean   cheat_disableAI = false;
    
	// **************  HELPER  *****************
	public static boolean first_start = true;
    // *********  ARRAYS + HIGHSCORES  *********
    public static final int [][] arcade_records  = {{0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0} ,
                                                    {0,0,0,0,0,0}};
    
    /**
     * Nine rows like arcade_records, one per entry in fighter_names, with two ints each;
     * loadRecords overwrites the contents in place because the array reference is final.
     */
    public static final int [][] survival_records= {{0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0} ,
                                                    {0,0}};
    /*          Values 1-4                                */
    public static final int [][] char_attributes = {{4 , 1 , 3 , 2 } , //Mace
                                                    {2 , 3 , 2 , 2 } , //Amazon
                                                    {3 , 4 , 2 , 2 } , //Juba
                                                    {3 , 2 , 3 , 2 } , //Bull
                                                    {3 , 3 , 2 , 2 } , //Trident
                                                    {4 , 1 , 3 , 2 } , //Hagen
                                                    {4 , 1 , 3 , 4 } , //Tiger
                                                    {3 , 3 , 2 , 4 } , //Maximus
                                                    {2 , 4 , 2 , 3 }}; //Commodus
    
    /**
     * Nine names; the row order of char_attributes, arcade_opponents and the record arrays follows
     * this order.
     */
    public static final String[] fighter_names    = { "Mace", "Amazon", "Juba", "Bull", "Trident",
		  																			"Hagen", "Tiger", "Maximus" , "Commodus" };
       
    /**
     * One row per fighter listing five opponent indices into fighter_names, all within 0 to 8.
     */
    public static final int [][] arcade_opponents= 
		  
             {{1 , 4 , 3 , 2 , 6},  //Mace
              {2 , 3 , 4 , 6 , 0},  //Amazon
              {3 , 4 , 1 , 6 , 5},  //Juba
              {4 , 2 , 6 , 5 , 0},  //Bull
              {1 , 3 , 0 , 2 , 6},  //Trident
              {4 , 3 , 0 , 1 , 6},  //Hagen
              {3 , 1 , 0 , 5 , 7},  //Tiger
              {4 , 3 , 0 , 6 , 8},  //Maximus
              {2 , 3 , 5 , 0 , 7}}; //Commodus
    
    /**
     * Every fighter index from 0 to 8, in order.
     */
    public static final int [] survival_opponents= { 0 , 1 , 2, 3 , 4 , 5 , 6 , 7 , 8 };

	// ############   IO   ##################################################################
	// Function load and save Settings

	// ############ LOAD Settings #############################################  
	public static void loadSettings() { //Load
	    // Probe only: opening with create false throws when the store does not exist, as on a
	    // first start, and the exception is ignored so the default field values stay.
	    try {
	        rs = RecordStore.openRecordStore(NAME_SETTINGS, false);
	        rs.closeRecordStore();
	    } catch (RecordStoreException rse) {
	        // No settings found exception. (first start)
	    }
	    
		try {
	        rs = RecordStore.openRecordStore(NAME_SETTINGS, false);
	        // Reads the most recent record id. saveSettings deletes and recreates the store, so it
	        // holds one record; in a fresh store that record gets id 1, the next id is 2, and 2 -
	        // 1 reads it back.
	        byte[] data = rs.getRecord(rs.getNextRecordID() - 1);

	        ByteArrayInputStream bin = new ByteArrayInputStream(data);
	        DataInputStream oin = new    DataInputStream(bin);
	        // Field order and widths must match saveSettings: byte, boolean, byte, int, which is 7
	        // bytes. readByte returns a signed value, so a volume of 3 comes back as 3, but
	        // anything above 127 would come back negative.
	        volume   = oin.readByte();
	        vibration  = oin.readBoolean();
	        time_limit = oin.readByte();
	        lang       = oin.readInt();

	        oin.close();
	        bin.close();
	        rs.closeRecordStore();
	        rs = null;

	    } catch (RecordStoreException rse) {
	    } catch (IOException ioe) {
	    }

        
    }


	   
	/**
	 * Replaces the stored settings with the current volume, vibration, time_limit and lang.
	 */
	public static void saveSettings() { //SaveS
        try {
            // deleteRecordStore is static, so this call runs even while rs is null; a missing
            // store throws and is ignored.
            grh.rs.deleteRecordStore(NAME_SETTINGS);
        } catch (RecordStoreException rse) {
            ;
        }
        
		try {
		    grh.rs = RecordStore.openRecordStore(NAME_SETTINGS, true);
        } catch (RecordStoreException rse) {
            ;
        }
        
		ByteArrayOutputStream bout = null;
        DataOutputStream oos = null;
        
		try {
            bout = new ByteArrayOutputStream();
            oos  = new    DataOutputStream(bout);
            
			// writeByte keeps only the low 8 bits of volume and time_limit; the order here defines
			// what loadSettings reads.
			oos.writeByte(volume);
			oos.writeBoolean(vibration);
			oos.writeByte(time_limit);
			oos.writeInt(lang);
			
            oos.close();
            bout.close();
            
			// Adds the serialized bytes as the only record, then closes the store. If the open
			// above failed, rs stays null and this line throws outside the caught exception types.
			grh.rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);
            grh.rs.closeRecordStore();
            grh.rs = null;
		} catch (IOException ioe) {
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

   
    
	/**
	 * Writes all high scores, then the unlock and tutorial state, as one record.
	 */
	public static void saveRecords() {
		try {
			grh.rs.deleteRecordStore(NAME_RECORDS);
		} catch (RecordStoreException rse) {
			;
		}

		try {
			grh.rs = RecordStore.openRecordStore(NAME_RECORDS, true);
		} catch (RecordStoreException rse) {
			;
		}

		ByteArrayOutputStream bout = null;
		DataOutputStream oos = null;

		try {
			bout = new ByteArrayOutputStream();
			oos = new DataOutputStream(bout);

			// The 9 by 6 arcade grid gives 54 ints and the 9 by 2 survival grid gives 18 more;
			// with the trailing fields the record is 302 bytes long.
			for (int i = 0; i < arcade_records.length; i++)
				for (int j = 0; j < arcade_records[i].length; j++)
					oos.writeInt(grh.arcade_records[i][j]);

			for (int i = 0; i < survival_records.length; i++)
				for (int j = 0; j < survival_records[i].length; j++)
					oos.writeInt(grh.survival_records[i][j]);

			
			// These trailing fields must stay in the same order as in loadRecords: int, int,
			// boolean, int, boolean.
			oos.writeInt(grh.unlocked_character);
			oos.writeInt(grh.unlocked_difficulty);
			oos.writeBoolean(grh.start_turorial);
			oos.writeInt(grh.hints);
			oos.writeBoolean(grh.first_start);

			oos.close();
			bout.close();

			grh.rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);
			grh.rs.closeRecordStore();
			grh.rs = null;
		} catch (IOException ioe) {
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

	/**
	 * Restores the scores and progress written by saveRecords; if no store exists, the current
	 * values are left untouched.
	 */
	public static void loadRecords() {
		try {
			rs = RecordStore.openRecordStore(NAME_RECORDS, false);
			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
			// No records found exception. (first start)
		}

        try {
			grh.rs = RecordStore.openRecordStore(NAME_RECORDS, false);
			// Uses the same newest-record lookup as loadSettings.
			byte[] data = grh.rs.getRecord(grh.rs.getNextRecordID() - 1);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream oin = new DataInputStream(bin);

			// Fills the existing arrays row by row in the same nesting order used when saving, so
			// changing an array's dimensions breaks older saved data.
			for (int i = 0; i < arcade_records.length; i++)
				for (int j = 0; j < arcade_records[i].length; j++)
					arcade_records[i][j] = oin.readInt();

			for (int i = 0; i < survival_records.length; i++)
				for (int j = 0; j < survival_records[i].length; j++)
					survival_records[i][j] = oin.readInt();

			
			// If the record is shorter than expected, readInt throws IOException; the catch
			// swallows it, and the fields read before that point keep their new values.
			grh.unlocked_character  = oin.readInt();
	        grh.unlocked_difficulty = oin.readInt();
	        grh.start_turorial      = oin.readBoolean();
	        grh.hints               = oin.readInt();
	        grh.first_start         = oin.readBoolean();

	        
			oin.close();
			bin.close();
			grh.rs.closeRecordStore();
			grh.rs = null;

		} catch (RecordStoreException rse) {
		} catch (IOException ioe) {
		}
	}
	
	
	
	/**
	 * Snapshots the resume_ fields into the store for this game type, replacing any earlier
	 * snapshot for that type.
	 */
	public static void saveLastGame(int game_type) {
		try {
			grh.rs.deleteRecordStore(NAME_LAST_GAME+game_type);
		} catch (RecordStoreException rse) {
			;
		}

		try {
			grh.rs = RecordStore.openRecordStore(NAME_LAST_GAME+game_type, true);
		} catch (RecordStoreException rse) {
			;
		}

		ByteArrayOutputStream bout = null;
		DataOutputStream oos = null;

		try {
			bout = new ByteArrayOutputStream();
			oos = new DataOutputStream(bout);

			// Writes fourteen ints, 56 bytes in total; the order must match loadLastGame.
			oos.writeInt(resume_game_mode);
			oos.writeInt(resume_time);
	        oos.writeInt(resume_round);
			oos.writeInt(resume_current_fight);
			oos.writeInt(resume_char_id);

	        oos.writeInt(resume_opponent_id);
	        oos.writeInt(resume_char_health);
	        oos.writeInt(resume_opponent_health);
			oos.writeInt(resume_char_fame);
			oos.writeInt(resume_opponent_fame);

			oos.writeInt(resume_char_wins);
			oos.writeInt(resume_opponent_wins);
			oos.writeInt(resume_total_fame);
			oos.writeInt(resume_difficulty);

			
			oos.close();
			bout.close();

			grh.rs.addRecord(bout.toByteArray(), 0, bout.toByteArray().length);
			grh.rs.closeRecordStore();
			grh.rs = null;
		} catch (IOException ioe) {
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the snapshot for this game type exists and all fourteen ints were
	 * read; a missing store returns false before anything is changed.
	 */
	public static boolean loadLastGame(int game_type) {
		try {
			rs = RecordStore.openRecordStore(NAME_LAST_GAME+game_type, false);
			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
			return false;
		}

        try {
			grh.rs = RecordStore.openRecordStore(NAME_LAST_GAME+game_type, false);
			byte[] data = grh.rs.getRecord(grh.rs.getNextRecordID() - 1);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream oin = new DataInputStream(bin);
			
			
			resume_game_mode         = oin.readInt();
			resume_time              = oin.readInt();
			// Prints the loaded round time to the console.
			System.out.println("load time: "+resume_time);
			resume_round             = oin.readInt();
			resume_current_fight     = oin.readInt();
			resume_char_id           = oin.readInt();
			resume_opponent_id       = oin.readInt();
			resume_char_health       = oin.readInt();
			resume_opponent_health   = oin.readInt();
			resume_char_fame         = oin.readInt();
			resume_opponent_fame     = oin.readInt();
			resume_char_wins         = oin.readInt();
			resume_opponent_wins     = oin.readInt();
			resume_total_fame        = oin.readInt();
			resume_difficulty        = oin.readInt();
			
			
			oin.close();
			bin.close();
			grh.rs.closeRecordStore();
			grh.rs = null;

		} catch (RecordStoreException rse) {
			// On a read failure part way through, the fields already read keep their loaded
			// values, yet the method still returns false.
			return false;
		} catch (IOException ioe) {
			return false;
		}
		
		return true;

	}
	
	
	/**
	 * Resets every resume_ field to the -1 marker first, so the in-memory state is cleared even if
	 * deleting the store fails.
	 */
	public static void deleteLastGame(int game_type) {
		//clear
		resume_game_mode = -1;
		resume_time = -1;
		resume_round = -1;
		resume_current_fight = -1;
		resume_char_id = -1;

		resume_opponent_id = -1;
		resume_char_health = -1;
		resume_opponent_health = -1;
		resume_char_fame = -1;
		resume_opponent_fame = -1;

		resume_char_wins = -1;
		resume_opponent_wins = -1;
		resume_total_fame = -1;
		resume_difficulty = -1;

		try {
			// A missing store throws here; the exception is printed and the method returns
			// normally.
			RecordStore.deleteRecordStore(NAME_LAST_GAME+game_type);
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
		
	}


	
    /**
     * Stops the music only when a Sound object exists and music is playing, then hands shutdown to
     * the midlet.
     */
    public static void quit(){
        if(grh.sound != null){
            if(grh.sound.isMusicPlaying())
                grh.sound.stop();
        }
        grh.midlet.quit();
    }


}
