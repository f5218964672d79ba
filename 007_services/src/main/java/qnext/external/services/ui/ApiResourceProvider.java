package qnext.external.services.ui;

import com.qnext.skin.Skin;

import javax.swing.Icon;

import qnext.external.services.ui.swing.util.ApiUtil;
import qnext.external.services.ui.tree.CellValue;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

/**
An implementation of a ResourceProvider that uses the provided BaseAPI.
It uses the underlying skin for resources and uses the api to get infos about 
contacts.<br>
The provider loads its borders on startup. This can lead to wrong values
when the accessed BaseAPI changes its skin.
*/

public class ApiResourceProvider extends SkinResources implements ResourceProvider {

    protected final BaseAPI api;

    /**
    Creates a new resource provider that uses the underlying skin of the provided 
    BaseAPI.

    @param api the base api used
    @throws java.lang.NullPointerException if the base api is NULL or the skin is NULL
    @throws java.lang.IllegalArgumentException if the provided base api does not support the SKINAPI
    */
    public ApiResourceProvider(BaseAPI api) throws NullPointerException, IllegalArgumentException {
	// Defaults to debug logging on and no fallback, so lookups the skin cannot answer return null
	// or the built-in defaults of SkinResources.
	this(api, true, null);
    }

    /**
    Creates a new resource provider that uses the underlying skin of the provided 
    BaseAPI.
    */
    public ApiResourceProvider(BaseAPI api, boolean debug, UIResources fallback) throws NullPointerException, IllegalArgumentException {
	// getSkin runs before the superclass constructor, so a null api or a missing SkinAPI or skin
	// is rejected before any field is set. A null skin gives NullPointerException; an api without
	// a SkinAPI gives IllegalArgumentException.
	super(getSkin(api), debug, fallback);

	// The api is kept for the per-contact lookups (tooltips, avatars, emoticons); the skin itself
	// is held by the superclass.
	this.api = api;
    }

    /**
    Returns the skin of the specified base api.

    @param api the BaseAPI
    @return the skin of the specified BaseAPI
    @throws java.lang.NullPointerException if api is null or the skin is null
    @throws java.lang.IllegalArgumentException if the BaseAPI does not support the SKINAPI
    */
    private static final Skin getSkin(BaseAPI api) throws NullPointerException, IllegalArgumentException {
	//-----------------------
	if(null == api)
	    throw new NullPointerException("BaseAPI");
	//-----------------------
	SkinAPI skinAPI = ApiUtil.getSkinAPI(api);
	//-----------------------
	if(null == skinAPI)
	    throw new IllegalArgumentException("Cannot get SkinAPI - Invalid base API");
	//-----------------------
	Skin skin = skinAPI.getSkin();
	//-----------------------
	if(null == skin)
	    throw new NullPointerException("skin in skinAPI");
	//-----------------------
	return(skin);
    }

    //----------------------------------------
    // UserDisplayProvider
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public String getDisplayName(CellValue item) {
	// The display name is the cell's own name; the api is not consulted.
	return(item.getName());
    }

    /**
    {@inheritDoc}
    */
    public String getToolTip(CellValue item) {
	//-----------------------
	// tooltip block for offline user
	if(item.isOffline())
	    return(getDisplayName(item) + " [" + item.getNodeId() + ']');
	//-----------------------
	// tooltip block for online user
	return(api.getPeerToolTip(item.getNodeId()));
    }

    /**
    {@inheritDoc}
    */
    public Icon getAvatar(CellValue item, int size) {
	// The size is passed through unchanged; the scaling and a missing avatar are handled by
	// ApiUtil.
	return(ApiUtil.getAvatar(api, item.getNodeId(), size));
    }
    
    //----------------------------------------
    // EmoticonProvider
    //----------------------------------------

    /**
    Finds a Qnext emoticon by its tag or by its filename.
    */
    protected Emoticon findEmoticon(String value, boolean isTag) {
	//-----------------------
	EmoticonManager manager = api.getEmoticonManager();
	//-----------------------
	for(int i=0; i < manager.size(); i++) {
	    // This is a linear scan over every entry of the manager per lookup, so its cost grows with
	    // the number of installed emoticons.
	    Emoticon e = manager.get(i);
	    //-----------------------
	    // skip emoticons of other protocols
	    if(false == e.getProtocol().equals("Qnext"))
		continue;
	    //-----------------------
	    String k = isTag ? e.getTag() : e.getFilename();
	    //-----------------------
	    if(k.equals(value))
		return(e);
	}
	//-----------------------
	return(null);
    }

    /**
    {@inheritDoc}
    */
    public Icon getEmoticonIcon(String key) {
	// Icons are looked up by filename, not by tag. The key is usually a filename earlier returned
	// by getEmoticonFilename.
	Emoticon e = findEmoticon(key, false);
	return(null != e ? e.getIcon() : null);
    }

    /**
    {@inheritDoc}
    */
    public String getEmoticonFilename(String key) {
	// Keys outside MIN_TAG_LENGTH..MAX_TAG_LENGTH (2..6 characters) return null without scanning.
	// For example, ":)" with length 2 is searched, but ":" with length 1 is not. A null key throws
	// NullPointerException here.
	if(key.length() < ResourceProvider.MIN_TAG_LENGTH)
	    return(null);
	if(key.length() > ResourceProvider.MAX_TAG_LENGTH)
	    return(null);
	//-----------------------
	Emoticon e = findEmoticon(key, true);
	// Only entries whose protocol is "Qnext" can match, and the first matching tag wins if tags
	// repeat.
	return(null != e ? e.getFilename() : null);
    }
    
    //----------------------------------------
    //----------------------------------------
}
