package velreRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Splash screen that shows a list of images on a timer, optionally with an AMR sound, then moves
 * to the next screen on a key press or after the last image.
 */
public final class SplashCanvas extends Canvas implements Runnable, PlayerListener
{
  /**
   * Picks which space-separated word of introduccion.txt holds this splash's configuration.
   */
  private static int introWordIndex = VelreRiaMid.selectedIndex;
  private String title;
  private String[] imagePaths;
  private int imageCount;
  private String audioFile;
  private Image currentImage = null;
  private int imageIndex;
  private Player player;
  private int mediaDuration;
  private int delayMs;
  private Timer timer = new Timer();
  private RepaintTask repaintTask;
  private Display display = VelreRiaMid.display;
  private Displayable nextDisplayable;

  public SplashCanvas(Displayable next)
  {
    nextDisplayable = next;
    imageIndex = 0;
    parseConfig(readIntroText());
    setTitle(title);
    if (audioFile.length() != 0)
    {
      createPlayer();
      if (player != null)
      {
        player.addPlayerListener(this);
        mediaDuration = getMediaDuration();
        if (imageCount != 0)
        {
          // Duration is in microseconds, so this spreads the clip evenly over the images in ms.
          // For example, 6,000,000 us with 3 images gives 2000 ms each.
          delayMs = mediaDuration / imageCount / 1000;
        }
        if (delayMs == 0) 
          delayMs = 2000;
        // Playback starts on its own thread.
        if (player.getState() == Player.PREFETCHED) 
          new Thread(this).start();
      }
      else 
      {
        delayMs = 2000;
      }
    }
    else 
    {
      delayMs = 2000;
    }
    showNextImage();
    // With no images showNextImage has already left for the next screen.
    if (imageCount != 0)
      display.setCurrent(this);
  }

  /**
   * Returns the word at position introWordIndex, counting from 0 (the last word needs no space
   * after it), or null if the text has fewer words. A null result makes parseConfig throw.
   */
  private String readIntroText()
  {
    InputStream is = getClass().
      getResourceAsStream("/rec/introduccion.txt");
    StringBuffer str = new StringBuffer();
    int count = 0;
    int space = 0;

    try
    {
      InputStreamReader reader = 
        new InputStreamReader(is, "UTF-8");
      
      for (int value;;)
      {
        value = reader.read();
        // Último carácter?
        if (value == -1)
          break;
        // Fin de palabra?
        else if (value == ' ')
        {
          // ?Era la que pedíamos leer??
          if (introWordIndex == space) 
            return str.toString();
          // count counts the characters read since the last space, so this deletes the previous
          // word. The next increment then counts the space itself.
          str.delete(0, count);
          count = 0;
          space++;
        }
        else
        {// Almacenamos los caracteres
          str.append((char)value);
        }
        count++;
      }
      if (introWordIndex == space)
        return str.toString();
    }
    catch (Exception e)
    {
    }
    finally
    {
      try { is.close(); } catch (Exception e) { }
    }
    return null;
  }

  /**
   * The format is title!img1:img2:...@audio. Both '!' and '@' must be present, with '!' first.
   */
  private void parseConfig(String cfg)
  {
    cfg = cfg.trim();
    int pExclamation = cfg.indexOf('!');
    int pAt = cfg.indexOf('@');
    String titlePath = cfg.substring(0, pExclamation);
    String images = cfg.substring(pExclamation + 1, pAt);
    audioFile = cfg.substring(pAt + 1);
    if (images.length() != 0)
    {
      Vector v = new Vector();
      int last = images.length();
      // Every image name, including the last, must end with ':'. Otherwise indexOf returns -1
      // and substring throws.
      for (int start = 0, end = images.indexOf(':'); end < last;)
      {
        String value = images.substring(start, end);
        v.addElement(value);
        // Separador final?
        if (end + 1 == last)
        {
          end = last;
        }
        else
        {
          start = end + 1;
          end = images.indexOf(':', start);
        }
      }
      int size = v.size();
      imagePaths = new String[size];
      for (int i = 0; i < size; i++)
      {
        imagePaths[i] = ((String)v.elementAt(i));
      }
      imageCount = imagePaths.length;
    }
    title = readTextFile(titlePath);
  }

  private String readTextFile(String name)
  {
    InputStream is = 
      getClass().getResourceAsStream("/rec/" + name);
    StringBuffer s = new StringBuffer();
    try
    {
      char last = '\0';
      InputStreamReader in = 
        new InputStreamReader(is, "UTF-8");
      for (int value;;)
      {
        value = in.read();
        // Último carácter?
        if (value == -1)
          break;
        // Fin de línea \r\n?
        if ((value == '\n') && (last == '\r')) 
          s.setCharAt(s.length() - 1, '\n');
        else
          s.append((char)value);
        last = (char)value;
      }
      in.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return s.toString();
  }

  protected final void showNotify()
  {
    // Fires every delayMs until hideNotify. The timer is cancelled only when the splash leaves
    // for good.
    repaintTask = new RepaintTask(this);
    timer.schedule(
      repaintTask, delayMs, delayMs);
  }

  protected final void hideNotify()
  {
    if (repaintTask != null)
      repaintTask.cancel();
  }

  
  private void createPlayer()
  {
    InputStream is = getClass().
      getResourceAsStream("/rec/" + audioFile);
    try
    {
      player = Manager.createPlayer(is, "audio/amr");
    }
    catch (Exception e)
    {
      // No player reads the stream, so it is closed here
      try { if (is != null) is.close(); } catch (IOException ioe) { }
    }
  }

  private int getMediaDuration()
  {
    int dur = 0;
    try
    {
      // Steps up from UNREALIZED through REALIZED to PREFETCHED; duration is read only once
      // prefetched.
      if (player.getState() == Player.UNREALIZED) 
        player.realize();
      if (player.getState() == Player.REALIZED) 
        player.prefetch();
      if (player.getState() == Player.PREFETCHED) 
        dur = (int)player.getDuration();
    }
    catch (MediaException e)
    {
    }
    return dur;
  }

  public final void playerUpdate(
    Player player, 
    String event, 
    Object eventData)
  {
    if ((player != null) && 
        ((event == PlayerListener.STOPPED) || 
         (event == PlayerListener.END_OF_MEDIA)) && 
        (player.getState() == Player.PREFETCHED))
    {
      player.deallocate();
      player.close();
    }
  }

  public final void run()
  {
    if (player != null) 
      try
      {
        player.start();
      }
      catch (MediaException e)
      {
      }
  }

  public final void showNextImage()
  {
    try
    {
      // After the last image it cancels the timer and leaves the screen instead of looping.
      if (imageIndex < imageCount)
      {
        currentImage = Image.createImage(
          "/rec/" + imagePaths[imageIndex]);
        imageIndex++;
      }
      else
      {
        timer.cancel();
        display.setCurrent(nextDisplayable);
      }
    }
    catch (IOException e)
    {
      imageIndex++;
    }
  }

  protected final void paint(Graphics g)
  {
    setTitle(title);
    try
    {
      int x = (getWidth() - currentImage.getWidth()) / 2;
      int y = (getHeight() - 
        currentImage.getHeight()) / 2;
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.drawImage(currentImage, x, y, 0);
    }
    catch (Exception e)
    {
    }
  }

  protected final void keyPressed(int keyCode)
  {
    try
    {
      if ((audioFile.length() != 0) && 
          (player != null) && 
          (player.getState() == Player.STARTED)) 
        player.stop();
      if (timer != null) 
        timer.cancel();
      display.setCurrent(nextDisplayable);
    }
    catch (MediaException e)
    {
      e.printStackTrace();
    }
  }
}
