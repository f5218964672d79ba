package qnext.external.services.common.gui.theme;

import com.qnext.skin.Skin;

import javax.swing.Icon;

import qnext.external.services.common.item.EmoticonItem;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

/**
 * Skinned resource provider for emoticon lookup operations.
 * The emoticon manager is fetched from the base API on every lookup.
 */
public class SkinEmoticonProvider extends SkinBackedResources implements EmoticonSkinView
{
	/** Base API pointer - used to retrieve emoticon manager */
	protected final BaseAPI api;

	/**
	 * Create an emoticon provider for a base API.
	 * @param api the API registry to use
	 * @throws NullPointerException if api is null
	 * @throws IllegalArgumentException if cannot resolve SkinAPI instance
	 * @see #getEmoticonIcon(java.lang.String)
	 * @see #getFilenameForTag(java.lang.String)
	 */
	public SkinEmoticonProvider(BaseAPI api) throws NullPointerException, IllegalArgumentException
	{
		this(api, true, null);
	}

	/**
	 * Create an emoticon resource provider for a base API.
	 * @param api the API registry to use
	 * @param debug true to log errors
	 * @param fallback optional fallback resource provider
	 * @throws NullPointerException if api is null
	 * @throws IllegalArgumentException if cannot resolve SkinAPI instance
	 */
	public SkinEmoticonProvider(BaseAPI api, boolean debug, ResourceProvider fallback)
		throws NullPointerException, IllegalArgumentException
	{
		// The skin must be resolved before super() runs, so a static helper does it; api itself is
		// only stored after the superclass has built its border table.
		super(resolveSkin(api), debug, fallback);

		this.api = api;
	}

	/**
	 * Get active skin instance from SkinAPI - used for required super call.
	 * @param api the API registry to use
	 * @return the skin instance to use
	 * @throws NullPointerException if api is null, or the SkinAPI has no skin
	 * @throws IllegalArgumentException if cannot resolve SkinAPI instance
	 */
	private static final Skin resolveSkin(BaseAPI api) throws NullPointerException, IllegalArgumentException
	{
		if (null == api)
			throw new NullPointerException("BaseAPI");

		// Find active skin resource provider
		SkinAPI skinAPI = SkinTableUtil.getSkinApi(api);
		if (null == skinAPI)
			throw new IllegalArgumentException("Cannot get SkinAPI - Invalid base API");

		Skin skin = skinAPI.getSkin();
		if (null == skin)
			throw new NullPointerException("skin in skinAPI");

		return skin;
	}

	/** {@inheritDoc} */
	public String getDisplayText(EmoticonItem item)
	{
		return item.getDisplayName();
	}

	/** {@inheritDoc} */
	public String getToolTip(EmoticonItem item)
	{
		// External items show their own name plus the peer id in brackets, for example "Smile
		// [42]"; internal items take the tool tip from the base API.
		if (item.isExternal())
			return getDisplayText(item) + " [" + item.getPeerId() + ']';
		else
			return api.getPeerToolTip(item.getPeerId());
	}

	/** {@inheritDoc} */
	public Icon getItemIcon(EmoticonItem item, int state)
	{
		return SkinTableUtil.getPeerIcon(api, item.getPeerId(), state);
	}

	/**
	 * Find a "Qnext" emoticon by tag or by filename.
	 * @param emotKey tag or filename to look for
	 * @param isTag true to match the tag, false to match the filename
	 * @return the first matching emoticon, {@code null} if none
	 */
	protected Emoticon findEmoticon(String emotKey, boolean isTag)
	{
		EmoticonManager m = api.getEmoticonManager();

		// The manager is fetched on every call and indexed with size() re-read each pass, so
		// emoticons added or removed between lookups are seen.
		for (int i = 0; i < m.size(); i++)
		{
			Emoticon e = m.get(i);
            // Only emoticons whose protocol equals "Qnext" exactly are considered; an emoticon
            // with a null protocol throws NullPointerException here.
            if (false == e.getProtocol().equals("Qnext"))
                continue;

			String eTag = isTag ?
					e.getTag() :
					e.getFilename();

			// Returns the first match in manager order, so a duplicate tag or filename later in
			// the list is never reached. A null emotKey never matches and yields null.
			if (eTag.equals(emotKey))
				return e;
		}

		return null;
	}

	/** {@inheritDoc} */
	public Icon getEmoticonIcon(String filename)
	{
		Emoticon e = findEmoticon(filename, false);

		return null != e ? e.getIcon() : null;
	}

	/** {@inheritDoc} */
	public String getFilenameForTag(String tag)
	{
		// Check size of potential emoticon
		if (tag.length() < MIN_EMOTICON_LENGTH || tag.length() > MAX_EMOTICON_LENGTH)
			return null;

		// Tags shorter than 2 or longer than 6 characters are rejected before the linear scan, so
		// a tag like ":)" (2) is searched but ":-))))" plus more is not. A null tag throws
		// NullPointerException at the length check.
		Emoticon e = findEmoticon(tag, true);

		return null != e ? e.getFilename() : null;
	}
}
