/*
 * Base for windows whose skin is a MenuItemBase built by the subclass; the skin is also the skin
 * model, and its context path, name and name prefix give the skin path, id and XML file name.
 */
package qnext.external.services.common.gui.menu;

public abstract class AbstractSkinWindow extends ToolbarBase{
    
  /** Complex skin. */
  protected MenuItemBase skin;
  
  protected static final String XML_EXTENSION = "xml";
  
  /**
   * Called from constructor.
   */
  protected abstract MenuItemBase createSkin();
  
  @Override
  public MenuBase getSkinModel() {
    return skin;
  }

  /**
   * createSkin runs inside this constructor, after the superclass constructor, so subclass field
   * initializers have not yet run when it is called.
   */
  public AbstractSkinWindow() {
    super();
    skin = createSkin();
  }

  public String getSkinPath() {
    return ((MenuItemBase) getSkinModel()).getContext().getPath();
  }

  public String getXmlName() {
    return ((MenuItemBase) getSkinModel()).getNamePrefix() + XML_EXTENSION ;
  }

  public String getSkinId() {
    return ((MenuItemBase) getSkinModel()).getName();
  }

}
