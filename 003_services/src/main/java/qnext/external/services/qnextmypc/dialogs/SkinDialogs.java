package qnext.external.services.qnextmypc.dialogs;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

import qnext.services.api.SkinAPI;

/**
 * Skin dialog utility.
 *
 */
class SkinDialogs
{
//--------------------------------------------------------------------------
//  Section: Implementation.
//

  /**
   * Loads skin file with specified name.
   *
   * @param api  API.
   * @param name Skin file name.
   * @param owner Holder of skin data.
   * @throws SkinException Thrown if loading failed.
   */
  static final void loadSkinFile(final SkinAPI api, final String name, final Object owner)
  throws SkinException
  {
    // Skipped when a frame with this name already exists. For example, "PLHTTPMYPCCFGGlobal" loads
    // "qnext/external/services/qnextmypc/PLHTTPMYPCCFGGlobal.xml". Only a null result counts as
    // failure; the frame is not re-checked afterwards.
    final String fileName = name + ".xml";

    if (false == api.getUtility().frameExists(name))
    {
      final String host = "qnext/external/services/qnextmypc";
      String resource = new StringBuffer().
              append(host).
              append((host.endsWith("/") ? "" : "/")).
              append(fileName).toString();

      if (null == api.loadSkinExtension(owner, resource, "qnext/external/services/qnextmypc"))
      {
        throw new SkinException("Cannot load skin file: " + resource);
      }
    }
  }

  /**
   * Creates dialog with specified id.
   *
   * @param api      API.
   * @param id       Non empty dialog id.
   * @param callback Handler for application callbacks.
   * @return Created dialog.
   * @throws SkinException Thrown if creating failed.
   */
  static final SkinDialog createSkinDialog(final SkinAPI api, final String id,
                                            final ApplicationCallback callback)
  throws SkinException
  {
    // Parented to frame 0, with the callback receiving the skin's actions. A null result becomes a
    // SkinException.
    final SkinDialog dialog = api.getUtility().createSkinDialog(callback, api.getFrame(0), id,
                                                                false, null);

    if (null == dialog)
    {
      throw new SkinException("Cannot create skin dialog with frame id: " + id);
    }

    return dialog;
  }
}
