package qnext.external.services.common.gui.theme;

/**
 * Chrome actions for an emoticon provider.
 * Combines the skin resource lookups with the emoticon
 * presentation and icon operations.
 */
public interface EmoticonSkinView extends ResourceProvider, EmoticonPresenter, EmoticonLookup
{
}
