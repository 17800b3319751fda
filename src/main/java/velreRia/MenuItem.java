package velreRia;

/**
 * One menu entry: its visible label, its ID and its action string.
 */
public final class MenuItem
{
  public String label;// Nombre del item
  public int id;
  public String action;// Acción del menú
  
  public MenuItem(String itemName, int itemId, String command)
  {
    label = itemName;
    id = itemId;
    action = command;
  }

  public MenuItem()
  {
  }
}
