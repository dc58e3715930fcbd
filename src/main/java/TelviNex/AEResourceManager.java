package TelviNex;

import java.util.Hashtable;
import java.util.Enumeration;

/**
 * Registry of textures and geometries by id. Nothing is loaded at registration: a geometry and its
 * texture load on the first request and stay until releaseAllResources; every request returns a
 * new copy of the loaded geometry that shares its figure.
 */
public class AEResourceManager {

	public static boolean debug_info = false;

	/**
	 * Keys are Integer ids. All tables are static and shared by the whole program.
	 */
	private static Hashtable texturePaths = new Hashtable();
	private static Hashtable geometryPaths = new Hashtable();
	// id -> { culling radius, texture id }; a culling radius of -1 marks a sky box
	private static Hashtable geometryInfo = new Hashtable();

	private static Hashtable textures = new Hashtable();
	private static Hashtable geometries = new Hashtable();

	public static void addTextureResource(int id, String path) {
		// Registering an id again replaces its path; a texture already loaded stays.
		texturePaths.put(new Integer(id), path);
	}

	public static void addGeometryResource(int id, String path, int cullingRadius, int textureId) {
		geometryPaths.put(new Integer(id), path);
		geometryInfo.put(new Integer(id), new int[] { cullingRadius, textureId });
	}

	public static void addSkyBoxResource(int id, String path, int textureId) {
		// Any negative culling radius given to addGeometryResource also makes a sky box.
		addGeometryResource(id, path, -1, textureId);
	}

	/**
	 * null for an id that was never registered.
	 */
	public static AEGeometry getGeometryResource(int id) {
		Integer key = new Integer(id);
		AEGeometry geometry = (AEGeometry) geometries.get(key);
		// On the first request for this id: load the geometry, attach its texture, and keep the
		// original.
		if (geometry == null) {
			int[] info = (int[]) geometryInfo.get(key);
			if (info == null)
				return null;
			String path = (String) geometryPaths.get(key);
			geometry = info[0] < 0 ? (AEGeometry) new V3SkyBox(path) : new V3Mesh(path, info[0]);
			// Each texture is loaded once per texture id and shared by every geometry that uses
			// that id.
			geometry.setTexture(getTexture(info[1]));
			geometries.put(key, geometry);
		}
		// Callers get a copy, never the kept original that releaseAllResources frees.
		return (AEGeometry) geometry.copy();
	}

	private static AETexture getTexture(int id) {
		Integer key = new Integer(id);
		AETexture texture = (AETexture) textures.get(key);
		if (texture == null) {
			texture = AETexture.create(new String[] { (String) texturePaths.get(key) });
			textures.put(key, texture);
		}
		return texture;
	}

	/**
	 * Frees every loaded geometry and texture; the registrations stay, so later requests load
	 * again. Copies handed out before share the freed figures and must not be drawn any more.
	 */
	public static void releaseAllResources() {
		// Geometries are released first, then the textures they used.
		for (Enumeration e = geometries.elements(); e.hasMoreElements();)
			((AEGeometry) e.nextElement()).release();
		for (Enumeration e = textures.elements(); e.hasMoreElements();)
			((AETexture) e.nextElement()).release();
		// The tables are emptied so that the next request loads again from the registered paths.
		geometries.clear();
		textures.clear();
	}

}
