/*
 * Checks that each image, texture, model, animation, sound, language file and camera path can be
 * read through the loaders, with the loader classes defined by a MicroEmulator MIDlet class loader
 * set up once before the tests. Images and textures go through an ImgAdjust.getCypherBytes handle
 * and must decode with ImageIO. Models and animations only need non-null bytes. Sounds, texts and
 * camera files are read raw through MIDletResourceLoader and then checked for their layout.
 */
package TelbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Every resource the code names is found through the loader that reads it. The loaders run as
 * MicroEmulator runs them: loaded by its MIDlet class loader, which turns getResourceAsStream
 * into a class path look-up (Java 9 and later find nothing through java.lang.Class itself).
 */
public class ResourcesTest {

    /**
     * Base names under /data/2d/240x320/; the image test adds .png and reads them through
     * TelbeNia's ImgAdjust.
     */
    static final String[] IMAGES = { "arrow_menu", "arrow_text", "arrow_vs", "attr_bar", "attr_jewel",
        "border_arrow", "border_selected", "border_vs", "colloseum", "corner_box", "cross", "def_blood",
        "disable_grey", "fame_blue", "fame_red", "filter", "filter_red", "font_gladiator_big",
        "font_gladiator_small", "gladiator_logo", "gradient", "intro_1", "intro_2", "logo_abyss",
        "logo_dreamworks", "logo_syvevo", "logo_universal", "menu_bgr", "menu_border", "menu_eagle",
        "menu_meander", "menu_vs", "noend", "numbers", "selected_wing", "soft_arrows", "spec_adjust",
        "spec_bar", "spec_mark", "tut_arrow_hold", "tut_arrow_press", "tut_but_hold", "tut_but_press",
        "tut_dpad", "tut_hash", "tut_hash_hold", "tut_hash_press", "tut_hold", "tut_num1", "tut_num2",
        "tut_press", "tut_proximo", "tut_star", "tut_star_hold", "tut_star_press", "vict_bronze",
        "vict_gold", "vict_silver" };
    /**
     * Same directory and loop as IMAGES, kept as a list of its own.
     */
    static final String[] FIGHTER_IMAGES = { "logo_mac", "logo_ama", "logo_jub", "logo_bull", "logo_trid",
        "logo_hag", "logo_tig", "logo_max", "logo_com", "icon_mace", "icon_amazon", "icon_juba",
        "icon_bovinus", "icon_trident", "icon_hagen", "icon_tiger", "icon_maximus", "icon_commodus",
        "ingame_mac", "ingame_ama", "ingame_jub", "ingame_bull", "ingame_trid", "ingame_hag",
        "ingame_tig", "ingame_max", "ingame_com" };
    /**
     * Each name gives three models (plain, _shadow, _trails), each checked as .mbac and .mtra: 9 ×
     * 3 × 2 = 54 look-ups.
     */
    static final String[] FIGHTERS = { "mace", "amazon", "juba", "bull", "trident", "hagen", "tiger",
        "maximus", "commodus" };
    /** Models with an animation besides the fighters, their shadows and trails. */
    static final String[] MODELS = { "commodus_mercy", "amazon_dagger", "amazon_dagger_trail", "sparks",
        "blood", "blood_drops", "blood_puddle", "dirt_01", "dirt_02", "dirt_03", "cube", "colosseum",
        "colosseum_obeliscs", "colosseum_praetorians", "colosseum_praetorians_shadows",
        "provincial_arena_skybox", "provincial_arena_floor", "provincial_arena_main_populated",
        "provincial_arena_main_unpopulated", "provincial_arena_heads", "provincial_arena_flags",
        "provincial_arena_fence", "provincial_arena_awnings_01", "provincial_arena_awnings_02",
        "provincial_arena_arcs", "provincial_arena_garlend", "provincial_arena_backplane",
        "provincial_arena_top_awnings" };
    /**
     * Paths relative to /data/sound/, read as raw bytes with no format check.
     */
    static final String[] SOUNDS = { "fx/wav/block04.wav", "fx/wav/cut04.wav", "fx/wav/cut09.wav",
        "fx/wav/kleng03.wav", "fx/wav/special03.wav", "fx/wav/kling19.wav", "fx/wav/kling20.wav",
        "fx/wav/kling23.wav", "fx/wav/klong01.wav", "fx/wav/klong02.wav", "fx/wav/punch07.wav",
        "fx/wav/punch03.wav", "fx/wav/swosh01.wav", "fx/wav/swosh02.wav", "fx/wav/crowdya14.wav",
        "fx/wav/criticalhit.wav", "music/gl_justdrums.mid", "music/gl_theme.mid", "music/gl_justdark.mid",
        "music/gl_finalvictory.mid" };

    /**
     * TelbeNia.ImgAdjust as defined by the MIDlet loader; resource() resolves paths against it, so
     * look-ups go through that loader.
     */
    static Class telbeNia;
    /**
     * Handles to the public static getCypherBytes(String) of TelbeNia.ImgAdjust and
     * TelviNex.ImgAdjust, both taken from classes the MIDlet loader defined.
     */
    static MethodHandle telbeNiaBytes, telviNexBytes;

    @BeforeClass
    public static void emulatorClassLoader() throws Exception {
        // Parent is the test's own loader.
        MIDletClassLoader loader = new MIDletClassLoader(ResourcesTest.class.getClassLoader());
        // Adds the code source that holds ImgAdjust, so the MIDlet loader finds the game classes
        // and their resources at that location.
        loader.addURL(ImgAdjust.class.getProtectionDomain().getCodeSource().getLocation());
        loader.disableClassPreporcessing(Injected.class);
        // MIDletResourceLoader reads through this static field, so it is set before any look-up
        // and stays set for every test in the class.
        MIDletResourceLoader.classLoader = loader;
        telbeNia = loader.loadClass("TelbeNia.ImgAdjust");
        MethodType bytes = MethodType.methodType(byte[].class, String.class);
        // publicLookup only reaches public members, so findStatic throws unless getCypherBytes is
        // public, static, takes a String and returns byte[].
        telbeNiaBytes = MethodHandles.publicLookup().findStatic(telbeNia, "getCypherBytes", bytes);
        // TelviNex's loader serves the textures and the 3D models and animations.
        telviNexBytes = MethodHandles.publicLookup().findStatic(loader.loadClass("TelviNex.ImgAdjust"), "getCypherBytes", bytes);
    }

    /**
     * invoke adapts the handle's result, which is cast to byte[]; a null result fails with the
     * path as the message, so the failure names the missing resource.
     */
    static byte[] cypherBytes(MethodHandle getCypherBytes, String path) throws Throwable {
        byte[] data = (byte[]) getCypherBytes.invoke(path);
        assertNotNull(path, data);
        return data;
    }

    /** What the code's getResourceAsStream calls (Sound, GameText, ModFight) become in the emulator. */
    static byte[] resource(String path) throws Exception {
        // The path starts with '/', so it is absolute, and the MIDlet-loaded class routes the
        // look-up through the MIDlet loader.
        InputStream is = MIDletResourceLoader.getResourceAsStream(telbeNia, path);
        assertNotNull(path, is);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reading byte by byte until read() returns -1 collects the whole resource, however many
        // pieces the stream delivers it in.
        for (int b = is.read(); b != -1; b = is.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void imagesAndTexturesDecodeAfterTheLoader() throws Throwable {
        String[][] lists = { IMAGES, FIGHTER_IMAGES };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                String path = "/data/2d/240x320/" + lists[l][i] + ".png";
                // ImageIO.read returns null when no reader accepts the bytes, so a non-null image
                // shows the loader gave back decodable PNG data.
                assertNotNull(path, ImageIO.read(new ByteArrayInputStream(cypherBytes(telbeNiaBytes, path))));
            }
        }
        // Textures are .bmp files read through the TelviNex handle.
        String[] textures = { "characters", "arenas", "skybox_fx", "black" };
        for (int i = 0; i < textures.length; i++) {
            String path = "/data/textures/v3/" + textures[i] + ".bmp";
            assertNotNull(path, ImageIO.read(new ByteArrayInputStream(cypherBytes(telviNexBytes, path))));
        }
    }

    @Test
    public void modelsAndAnimationsAreFound() throws Throwable {
        // The empty suffix gives the plain fighter model.
        String[] suffixes = { "", "_shadow", "_trails" };
        for (int i = 0; i < FIGHTERS.length; i++) {
            for (int s = 0; s < suffixes.length; s++) {
                cypherBytes(telviNexBytes, "/data/3d/v3/" + FIGHTERS[i] + suffixes[s] + ".mbac");
                cypherBytes(telviNexBytes, "/data/3d/v3/" + FIGHTERS[i] + suffixes[s] + ".mtra");
            }
        }
        // Extra models also need both an .mbac and an .mtra.
        for (int i = 0; i < MODELS.length; i++) {
            cypherBytes(telviNexBytes, "/data/3d/v3/" + MODELS[i] + ".mbac");
            cypherBytes(telviNexBytes, "/data/3d/v3/" + MODELS[i] + ".mtra");
        }
        // The skybox is only checked as .mbac.
        cypherBytes(telviNexBytes, "/data/3d/v3/colosseum_skybox.mbac");
    }

    @Test
    public void soundsAreFound() throws Exception {
        for (int i = 0; i < SOUNDS.length; i++) {
            resource("/data/sound/" + SOUNDS[i]);
        }
    }

    @Test
    public void eachLanguageHoldsEveryText() throws Exception {
        String[] langs = { "gb", "de", "fr", "it", "es" };
        for (int l = 0; l < langs.length; l++) {
            // Each file is read whole into memory, then parsed as a sequence of readUTF strings.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(resource("/data/lang/efigs/" + langs[l] + ".lang")));
            // readUTF reads a two-byte length and then modified UTF-8; a file with fewer than 211
            // strings throws EOFException, and an empty string fails the assertion.
            for (int i = 0; i < 211; i++) {
                assertTrue(langs[l] + " " + i, in.readUTF().length() > 0);
            }
            // A -1 right after the 211th string means nothing follows, so a file with extra
            // entries also fails.
            assertEquals(langs[l], -1, in.read());
        }
    }

    @Test
    public void cameraPathsAreKeyLists() throws Exception {
        String[] kinds = { "cam_", "target_" };
        // Indices 0 to 29 for both kinds: 60 files.
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < kinds.length; k++) {
                String path = "/data/cameras/" + kinds[k] + i + ".txt";
                // ModFight reads comma-terminated integers, four per key, and nothing else
                assertTrue(path, new String(resource(path), "ISO-8859-1").matches("(-?[0-9]+,-?[0-9]+,-?[0-9]+,-?[0-9]+,)+"));
            }
        }
    }
}
