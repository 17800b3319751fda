/*
 * Loads an M3G world from a resource, adds ambient light, aims its active camera and fits a
 * viewport to the camera's aspect ratio. A render thread then polls the keys, rotates the
 * looked-up group or moves the camera, and draws the world about every 30 ms. load must run before
 * startRendering, because run relies on the world, group, camera and viewport it sets. The
 * volatile running flag is shared between the render thread and the command callback, which clears
 * it and reopens the menu.
 */
package velreRia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class Scene3DCanvas extends GameCanvas implements Runnable, CommandListener
{
  private String sceneFile;
  private int sceneId;
  String title;
  String modelPath;
  private Command backCommand;
  Group rootGroup;
  World world = null;
  Camera camera = null;
  volatile boolean running = false;
  
  
  Graphics3D graphics3D = null;
  private static int renderFlags = 
    Graphics3D.ANTIALIAS|
    Graphics3D.DITHER|
    Graphics3D.TRUE_COLOR;
  private int offsetX;
  private int offsetY;
  private int viewWidth;
  private int viewHeight;
  /**
   * Slot order is fire, up, down, left, right. When both keys of a pair are held, right wins over
   * left and up wins over down.
   */
  private boolean[] keyDown = new boolean[5];
  private float rotationAngle = 0.0f;
  String backLabel = VelreRiaMid.instance.backLabel;
  
  public Scene3DCanvas()
  {
    super(true);
    backCommand = new Command(backLabel, Command.OK, 1);
  }

  
  public final void load(String sceneFile, int sceneId, String modelPath, String title)
  {
    this.sceneFile = sceneFile;
    this.sceneId = sceneId;
    this.modelPath = modelPath;
    this.title = title;
    
    // Carga el modelo 3D
    try
    {
      // Takes the first root object returned by the loader as the World, then looks up the node
      // with user ID 367 by find.
      world = (World)Loader.load("/rec/" + modelPath)[0];
      rootGroup = (Group)world.find(367);
    }
    // Error
    catch (Exception ex)
    {
      ex.printStackTrace();
    }    
    
    // Obtenemos la cámara
    try
    {
      camera = world.getActiveCamera();
      world.setActiveCamera(camera);
      
      // Points the camera's +Z axis at the group and keeps its Y axis on the world Y axis. A
      // camera looks down -Z, so flipping X and Z turns it 180° about Y to face the group.
      camera.setAlignment(
        rootGroup, Node.ORIGIN, world, Node.Y_AXIS);
      camera.scale(-1.0f, 1.0f, -1.0f);
    }
    catch (Exception ex)
    {
    }
    
    // Creamos la iluminación
    try
    {
      Light light = new Light();
      light.setMode(Light.AMBIENT);
      light.setIntensity(0.9f);
      world.addChild(light);
    }
    catch (Exception ex2)
    {
      ex2.printStackTrace();
    }
    
    //Creamos el puerto de visión
    offsetX = offsetY = 0;
    viewWidth = getWidth();
    viewHeight = getHeight();
    float[] field = new float[4];
    // For both projection types field[1] holds the aspect ratio. On a 240x320 screen with aspect
    // 1.333, the ratio is 0.75, so the else branch runs: viewHeight becomes 180 and offsetY
    // becomes 70, giving letterboxing.
    int projection = camera.getProjection(field);
    if (projection != Camera.GENERIC)
    {
      float ratio = (float)viewWidth / (float)viewHeight;
      float aspectRatio = field[1];
      if (ratio >= aspectRatio)
      {
        viewWidth = (int)(aspectRatio * viewHeight);
        offsetX = ((getWidth() - viewWidth) / 2);
      }
      else
      {
        viewHeight = (int)(viewWidth / aspectRatio);
        offsetY = ((getHeight() - viewHeight) / 2);
      }
    }    
    
    addCommand(backCommand);
    setCommandListener(this);
  }

  public final void registerCommandListener()
  {
    setCommandListener(this);
  }

  public final void startRendering()
  {
    try
    {
      Thread thread = new Thread(this);
      // Set before start so that the loop does not exit on its first check.
      running = true;
      thread.start();
    }
    // Error
    catch (Exception ex)
    {
    }
  }
  
  public final void run()
  {
    while (running)
    {
      try
      {
        int keys = getKeyStates();
        // Disparo
        if ((keys & GameCanvas.FIRE_PRESSED) != 0) 
          keyDown[0] = true;
        else 
          keyDown[0] = false;
        
        // Arriba
        if ((keys & GameCanvas.UP_PRESSED) != 0) 
          keyDown[1] = true;
        else 
          keyDown[1] = false;
        
        // Abajo
        if ((keys & GameCanvas.DOWN_PRESSED) != 0) 
          keyDown[2] = true;
        else 
          keyDown[2] = false;
        
        // Izquierda
        if ((keys & GameCanvas.LEFT_PRESSED) != 0) 
          keyDown[3] = true;
        else 
          keyDown[3] = false;
        
        // Derecha
        if ((keys & GameCanvas.RIGHT_PRESSED) != 0) 
          keyDown[4] = true;
        else 
          keyDown[4] = false;
        
        // Contexto de gráficos de pantalla principal
        Graphics g = getGraphics();
        setTitle(title);
        
        try 
        {
          // *** Estamos en la vista correcta? ** //
          if ((g.getClipWidth() != viewWidth) || 
              (g.getClipHeight() != viewHeight) ||
              (g.getClipX() != offsetX) || 
              (g.getClipY() != offsetY)) 
          {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), 
                       getHeight());
          }
          
          if (keyDown[4])
          {
            // rotationAngle is only accumulated here, and each frame turns the group a fixed 2
            // degrees about Z.
            rotationAngle += 5.0f;
            rootGroup.postRotate(2.0f, 
                                 0.0f, 0.0f, 1.0f);
          }
          else if (keyDown[3])
          {
            rotationAngle -= 5.0f;
            rootGroup.postRotate(-2.0f, 
                                 0.0f, 0.0f, 1.0f);
          }
          
          if (keyDown[1])
            camera.translate(0.0f, 1.0f, 0.0f);
          else if (keyDown[2])
            camera.translate(0.0f, -1.0f, 0.0f);
          
          // The depth buffer is enabled. releaseTarget runs in finally, so the target is freed
          // even when render throws.
          graphics3D = Graphics3D.getInstance();
          graphics3D.bindTarget(g, true, renderFlags);
          graphics3D.setViewport(offsetX, offsetY, viewWidth, viewHeight);
          graphics3D.render(world);
        }
        catch (Exception e) 
        {
          e.printStackTrace();
        }
        finally 
        {
          graphics3D.releaseTarget();
        }
        
        flushGraphics();                
        try 
        {
          // Roughly 30 ms per frame, not counting render time.
          Thread.sleep(30L);
        }
        catch (Exception e) 
        {
          e.printStackTrace();
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  public final void commandAction(Command com, Displayable d)
  {
    if (com == backCommand)
    {
      // The loop ends after the current frame.
      running = false;// Detenemos el motor de pintado
      System.gc();
      // Returns to the menu with the scene file and ID stored by load.
      VelreRiaMid.poiMenu.open(sceneFile, sceneId);
    }
  }
}
