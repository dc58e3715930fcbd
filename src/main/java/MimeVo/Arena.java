/*
 * Builds and draws a fighting arena scene from geometry resources. The constructor picks which
 * optional detail meshes to load from the arena id, menu mode, current fight and game mode,
 * scatters randomly sized dirt meshes and assigns draw layers. For the provincial arena it may
 * recolor palette bitmaps into new textures before use. During a fight, addBloodDrop and
 * addBloodPuddle place blood meshes, which renderArena draws after the sky, floor, details and
 * dirt. A debug counter cycled by changeRenderFlag cuts drawing short at a chosen stage, and
 * release frees the recolored textures and drops all geometry references.
 */
package MimeVo;

import TelviNex.AEGeometry;
import TelviNex.AEResourceManager;
import TelviNex.AETexture;

import TelbeNia.BMPImage;
import TelbeNia.grh;

/**
 * Descreve a arena e os obj's na tela
 */
public class Arena {
  
  //constants
  private static final int DIRT_COUNT = 12;
  /**
   * Capacity of blood_drops; addBloodDrop ignores calls once this many drops exist.
   */
  private static final int BLOOD_DROP_COUNT = 30;
  /**
   * addBloodPuddle compares against this value minus one, so only two puddles are accepted.
   */
  private static final int BLOOD_PUDDLE_COUNT = 3;
   
  //geometries
  private AEGeometry geometry_sky;
  private AEGeometry geometry_floor;
  /**
   * Ten detail meshes in fixed slots; null slots are skipped by rendering and recoloring.
   */
  private AEGeometry geometry_details[];
  private AEGeometry dirt_assets[];
  private AEGeometry blood_drops[];
  /**
   * Holds only the latest puddle; blood_puddle_count counts how many were added.
   */
  private AEGeometry blood_puddle;
  private int id;
  private int blood_drop_count;
  private int blood_puddle_count;
  
  //texture
  private AETexture modifiedTexture1;
  private AETexture modifiedTexture2;
  private AETexture modifiedTexture3;
  /**
   * Set only for fight 2 outside menu mode; selects the darker background color and the full
   * recolor path.
   */
  private boolean dark;
  
  //debug
  private int renderFlag = 0;
  
  
  /** Construtor */
  public Arena(int id, boolean menu_mode) {
    this.id = id;
    geometry_details = new AEGeometry[10];
    renderFlag = 0;
    
    //define quais detalhes serao carregados baseado no modo de jogo/inimigo
    boolean crowd = false;
    boolean heads = false;
    boolean awnings_a = false;
    boolean awnings_b = false;
    boolean arcs = false;
    boolean garland = false;
    boolean awnings_top = false;
    
    dark = false;
    
    // Menu mode ignores the current fight and loads every optional detail except the top awnings.
    if (menu_mode) {
      crowd = true;
      awnings_a = true;
      awnings_b = true;
      arcs = true;
      garland = true;
      heads = true;
    } else {
      // Fight -1 loads no optional details, fights 0 to 2 load growing or themed sets, and any
      // higher fight loads all of them.
      switch (grh.current_fight) {
        case -1:
          break;
        case 0:
          crowd = true;
          awnings_a = true;
          break;
        case 1:
          crowd = true;
          awnings_a = true;
          awnings_b = true;
          garland = true;
          arcs = true;
          heads = true;
          break;
        case 2:
          dark = true;
          arcs = true;
          crowd = true;
          garland = true;
          break;
        default:
          garland = true;
          arcs = true;
          crowd = true;
          heads = true;
          awnings_a = true;
          awnings_b = true;
          awnings_top = true;
          break;
      }
    }
    
    // Bluetooth games always show the crowd and both lower awnings, on top of the fight's choice.
    if (grh.game_mode == grh.MODE_BLUETOOTH) {
      crowd = true;
      awnings_a = true;
      awnings_b = true;
    }

    awnings_a = true;
    
    //load objects
    geometry_sky = AEResourceManager.getGeometryResource(id);
    geometry_floor = AEResourceManager.getGeometryResource(id+1);
    
    if (id == ContentPool.ARENA_PROVINCIAL_0) {
      geometry_details[0] = arcs ? AEResourceManager.getGeometryResource(id+9) : null;
      // Slot 1 always holds a mesh: id+2 with crowd, id+3 without.
      geometry_details[1] = crowd ? AEResourceManager.getGeometryResource(id+2) : AEResourceManager.getGeometryResource(id+3);
      geometry_details[2] = crowd ? AEResourceManager.getGeometryResource(id+4) : null;
      geometry_details[3] = AEResourceManager.getGeometryResource(id+5);
      geometry_details[4] = AEResourceManager.getGeometryResource(id+6);
      geometry_details[5] = awnings_a ? AEResourceManager.getGeometryResource(id+7) : null;
      geometry_details[6] = awnings_b ? AEResourceManager.getGeometryResource(id+8) : null;
      geometry_details[7] = garland ? AEResourceManager.getGeometryResource(id+10) : null;
      geometry_details[8] = heads ? AEResourceManager.getGeometryResource(id+11) : null;
      geometry_details[9] = awnings_top ? AEResourceManager.getGeometryResource(id+12) : null;
      
      //recolori as texturas
      if (dark || arcs) {
        // arcsonly is true only when arcs are on and the arena is not dark; for example menu mode
        // passes true and fight 2 passes false.
        replaceColors(arcs && !dark);
      }
    } else if (id == ContentPool.ARENA_COLOSSEUM_0) {
      // When both fighters have id 7 or 8, slots 0 and 1 take id+3 and id+4; otherwise only slot 0
      // takes id+2 and the rest stay null.
      if ((grh.opponent_id == 7 || grh.opponent_id == 8) && (grh.char_id == 7 || grh.char_id == 8)) {
        geometry_details[0] = AEResourceManager.getGeometryResource(id+3);
        geometry_details[1] = AEResourceManager.getGeometryResource(id+4);
        for (int i=2; i < geometry_details.length; i++) {
          geometry_details[i] = null;
        }
      } else {
        geometry_details[0] = AEResourceManager.getGeometryResource(id+2);
        for (int i=1; i < geometry_details.length; i++) {
          geometry_details[i] = null;
        }
      }
      
    }
    
    
    //--create dirt assets
    dirt_assets = new AEGeometry[DIRT_COUNT];
    for (int i=0; i < dirt_assets.length; i++) {
      // Each dirt piece is one of three resources starting at DIRT_1.
      dirt_assets[i] = AEResourceManager.getGeometryResource(ContentPool.DIRT_1+grh.rnd.nextInt(3));
      
      //scalling
      int scaling = grh.rnd.nextInt(7000);
      dirt_assets[i].setScaling(1024+scaling, 1024+scaling, 1024+scaling);
      
      //random pos
      int pos_x = grh.rnd.nextInt(1600);
      int pos_z = grh.rnd.nextInt(1600);
      if (grh.rnd.nextInt(2) > 0) pos_x = -pos_x;
      if (grh.rnd.nextInt(2) > 0) pos_z = -pos_z;
      
      //rotation
      int rot = grh.rnd.nextInt(4);
      
      //update obj
      dirt_assets[i].setTranslation(pos_x, 0, pos_z);
      // rot 0 to 3 gives a y rotation of 0, 1024, 2048 or 3072.
      dirt_assets[i].rotate(0, (1024*rot),0);
      dirt_assets[i].setLayer(1);
    }
    
    //--create blood drops
    blood_drop_count = 0;
    // Slots stay null until addBloodDrop fills them in order.
    blood_drops = new AEGeometry[BLOOD_DROP_COUNT];
    
    //reset z-order
    if (geometry_sky != null) geometry_sky.setLayer(0);
    if (geometry_floor != null) geometry_floor.setLayer(1);
    for (int i=0; i < geometry_details.length; i++) {
      if (geometry_details[i] != null) geometry_details[i].setLayer(3);
    }
    
    // Must follow the loop: it moves the heads mesh in slot 8 from layer 3 down to 2.
    if (geometry_details[8] != null) geometry_details[8].setLayer(2);
  }
  
  
  /**
   * Realiza o recolor da textura da arena
   */
  private void replaceColors(boolean arcsonly) {
    BMPImage img = null; 
    
    //para a arena e os outros assets
    if (geometry_details[0] != null) {
      img = new BMPImage(ContentPool.TEXTURE_PATH+"arenas.bmp");
      img.setColorTableArea(0, 254);
      int color[] = null;

      color = new int[]{165,123,71,120,100,70,0xFF};
      // Arcs-only mode uses a different replacement array and retextures only slot 0; otherwise
      // slot 1 and the floor share the same new texture.
      if (arcsonly) color = new int[]{165,123,71,150,120,70,0xFF};

      if (color != null) img.replaceColor(color);

      modifiedTexture1 = AETexture.create(img.getBitmap());

      if (geometry_details[1] != null && !arcsonly) geometry_details[1].setTexture(modifiedTexture1);
      if (geometry_details[0] != null) geometry_details[0].setTexture(modifiedTexture1);

      if (!arcsonly) geometry_floor.setTexture(modifiedTexture1);

      
      color = null;
      // The bitmap is freed once its texture exists; img is null again, so the awnings block below
      // reloads arenas.bmp.
      img.release();
      img = null;

      // The sky is recolored only on the full path, never in arcs-only mode.
      if (!arcsonly) {
        img = new BMPImage(ContentPool.TEXTURE_PATH+"skybox_fx.bmp");
        img.setColorTableArea(0, 0xFE);
        color = new int[]{74,133,203,170,170,170,0xFF};

        if (color != null) img.replaceColor(color);

        modifiedTexture2 = AETexture.create(img.getBitmap());

        geometry_sky.setTexture(modifiedTexture2);
        img.release();
        img = null;
      }
    }
    
    //look for awnings
    if ( (geometry_details[5] != null || geometry_details[6] != null) ) {
      // In arcs-only mode the awnings keep their loaded texture.
      if (!arcsonly) {
        if (img == null) img = new BMPImage(ContentPool.TEXTURE_PATH+"arenas.bmp");
        img.setColorTableArea(0, 0xFE);
        int color[];

        color = new int[]{124,20,20,60,5,5,0xFF};

        if (color != null) img.replaceColor(color);

        // A third texture from its own replacement array, so the awnings can differ from the
        // texture in modifiedTexture1.
        modifiedTexture3 = AETexture.create(img.getBitmap());

        if (geometry_details[5] != null) geometry_details[5].setTexture(modifiedTexture3);
        if (geometry_details[6] != null) geometry_details[6].setTexture(modifiedTexture3);
        
        color = null;
        img.release();
        img = null;
      }
    }
    
  }
  
  
  /**
   * Adiciona uma gota de sangue a arena
   */
  public void addBloodDrop(int x, int z) {
    // Once all 30 slots are filled, further drops are ignored.
    if (blood_drop_count < BLOOD_DROP_COUNT) {
      // Each drop sits at floor height y=0 with a random y rotation from 0 to 4095.
      blood_drops[blood_drop_count] = AEResourceManager.getGeometryResource(ContentPool.BLOOD_DROPS);
      blood_drops[blood_drop_count].setTranslation(x, 0, z);
      blood_drops[blood_drop_count].setRotation(0,grh.rnd.nextInt(4096),0);
      int scale_y = grh.rnd.nextInt(3072);
      int scale_x = grh.rnd.nextInt(3072);
      // x and z scale range from 1024 to 4095 while y is fixed at 4096; scale_y feeds the third
      // (z) axis.
      blood_drops[blood_drop_count].setScaling(1024+scale_x, 4096, 1024+scale_y);
      blood_drops[blood_drop_count].setLayer(1);
      blood_drop_count++;
    }
  }
  
  
  /**
   * Adiciona uma poca de sangue a arena
   */
  public void addBloodPuddle(int x, int z) {
    // The limit is 3 minus 1, so the first two calls succeed; the second replaces the reference to
    // the first puddle.
    if (blood_puddle_count < BLOOD_PUDDLE_COUNT-1) {
      blood_puddle = AEResourceManager.getGeometryResource(ContentPool.BLOOD_PUDDLE);
      blood_puddle.setTranslation(x, 0, z);
      blood_puddle.setLayer(1);
      // The animation restarts on frames 1 to 60, so puddleSpreading reports true while it plays.
      blood_puddle.stopAnim();
      blood_puddle.setAnimRange(1,60);
      blood_puddle.playAnim((byte) 1);
      blood_puddle_count++;
    }
  }
  
  
  /**
   * Render arena (sem o ceu)
   */
  public void renderWithoutSky() {
    renderArena(false);
  }
  
  
  /**
   * Render arena (com o ceu)
   */
  public void render() {
    renderArena(true);
  }
    
  
  /**
   * Renderiza a arena e objs nela contidos
   */
  private void renderArena(boolean withSky) {
    //desenhar o ceu (cor de fundo)
    if (!withSky) {
      // Without sky the background is a fixed color; with sky it depends on the arena id, and any
      // other id keeps the color already set on grh.g.
      grh.g.setColor(83,179,217);
    } else {
      switch (id) {
        case ContentPool.ARENA_COLOSSEUM_0:
          grh.g.setColor(227,205,166);
          break;
        case ContentPool.ARENA_PROVINCIAL_0:
          if (dark) {
            grh.g.setColor(142,132,98);
          } else {
            grh.g.setColor(201,166,110);
          }
          break;
      }
    }
    grh.g.fillRect(0,0, grh.w, grh.h);
    
    // Debug cutoffs: 16 stops after the background fill, 15 after the sky, 14 after the floor.
    if (renderFlag == 16) return;
    
    //--ceu
    if (geometry_sky != null && withSky) grh.renderer.render(geometry_sky);
    if (renderFlag == 15) return;
    
    //chao
    if (geometry_floor != null) grh.renderer.render(geometry_floor);
    if (renderFlag == 14) return;
    
    //detalhes
    for (int i=0; i < geometry_details.length; i++) {
      if (geometry_details[i] != null) {
        grh.renderer.render(geometry_details[i]);
        // Slot i stops at flag 13-i, and only if that slot is present; for example flag 10 stops
        // after slot 3, while flags 0 to 3 never match because i tops out at 9.
        if (renderFlag == 13-i) return;
      }
    }
    
    //assets
    for (int i=0; i < dirt_assets.length; i++) {
      if (dirt_assets[i] != null) {
        grh.renderer.render(dirt_assets[i]);
      }
    }
    
    //blood drops
    for (int i=0; i < blood_drop_count; i++) {
      // Only the filled prefix of blood_drops is drawn.
      if (blood_drops[i] != null) {
        grh.renderer.render(blood_drops[i]);
      }
    }
    
    //blood puddle
    if (blood_puddle_count > 0) {
      if (blood_puddle != null) {
        // The puddle is updated on every render, just before it is drawn.
        blood_puddle.update(false);
        grh.renderer.render(blood_puddle);
      }
    }
    
  }
  
  
  /**
   * Modifica a flag de renderizacao
   */
  public void changeRenderFlag() {
    renderFlag++;
    // Wraps from 16 back to 0, cycling through 17 stages.
    if (renderFlag > 16) renderFlag = 0;
  }
  
  
  /**
   * Retorna o renderFlag
   */
  public int getRenderFlag() {
    return renderFlag;
  }
 
  /**
   * Retorna o status da animacao da poca de sangue
   */
  public boolean puddleSpreading() {
    // Reports false when no puddle has been added.
    return (blood_puddle == null ? false : blood_puddle.isPlaying());
  }
  
  
  /**
   * Builds textures straight from the png images with no color replacement, filling the same slots
   * and texture fields as replaceColors.
   */
  private void setNormalTexture() {
    BMPImage img = null; 
    
     //para a arena e os outros assets
    if (geometry_details[0] != null) {
      img = new BMPImage(ContentPool.TEXTURE_PATH+"arenas.png");
      modifiedTexture1 = AETexture.create(img.getBitmap());

      if (geometry_details[1] != null) geometry_details[1].setTexture(modifiedTexture1);
      if (geometry_details[0] != null) geometry_details[0].setTexture(modifiedTexture1);
      geometry_floor.setTexture(modifiedTexture1);
      img.release();
      img = null;

      img = new BMPImage(ContentPool.TEXTURE_PATH+"skybox.png");
      modifiedTexture2 = AETexture.create(img.getBitmap());

      geometry_sky.setTexture(modifiedTexture2);
      img.release();
      img = null;
    }
    
    //look for awnings
    if ( (geometry_details[5] != null || geometry_details[6] != null) ) {
      if (img == null) img = new BMPImage(ContentPool.TEXTURE_PATH+"arenas.png");
      modifiedTexture3 = AETexture.create(img.getBitmap());

      if (geometry_details[5] != null) geometry_details[5].setTexture(modifiedTexture3);
      if (geometry_details[6] != null) geometry_details[6].setTexture(modifiedTexture3);
      img.release();
      img = null;
    }
    
  }
  
  /**
   * Cleanups
   */
  public void release() {
    //release textures
    if (modifiedTexture1 != null) modifiedTexture1.release();
    if (modifiedTexture2 != null) modifiedTexture2.release();
    if (modifiedTexture3 != null) modifiedTexture3.release();
    
    //release geometries
    if (geometry_details != null) {
      for (int i=0; i < geometry_details.length; i++) {
        geometry_details[i] = null;
      }
      geometry_details = null;
    }
    if (dirt_assets != null) {
      for (int i=0; i < dirt_assets.length; i++) {
        dirt_assets[i] = null;
      }
      dirt_assets = null;
    }
    if (blood_drops != null) {
      for (int i=0; i < blood_drops.length; i++) {
        blood_drops[i] = null;
      }
      blood_drops = null;
    }
    
    blood_puddle = null;
    geometry_floor = null;
    geometry_sky = null;
  }
  

}
