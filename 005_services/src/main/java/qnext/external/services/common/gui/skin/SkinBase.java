/*
 * Base for skins described by a ConfiguratorSkin model. The subclass factory builds the model once
 * during construction, and the model then supplies the skin's name, prefix and XML file name.
 */
package qnext.external.services.common.gui.skin;

public abstract class SkinBase extends SkinControls {

	protected ConfiguratorSkin skinDefinition;

	protected static final String XML_EXTENSION = "xml";

	public SkinBase() {
		skinDefinition = createSkinDefinition();
	}

	protected abstract ConfiguratorSkin createSkinDefinition();

	@Override
	public SkinModel getSkinModel() {
		return skinDefinition;
	}

	public String getSkinName() {
		return(((ConfiguratorSkin) getSkinModel()).getSkinInfo().getName());
	}

	public String getSkinFileName() {
		return( ((ConfiguratorSkin) getSkinModel()).getFileBase() + XML_EXTENSION);
	}

	public String getSkinPrefix() {
		return(((ConfiguratorSkin) getSkinModel()).getPrefix());
	}
}
