/*
 * Answers the jukebox web front end's HTTP requests by building category trees, song lists, player
 * playlists and song streams from the media library and the stored playlists. A request arrives
 * either by path, where route matches it against the path patterns, or by query parameters, where
 * dispatch turns it into an action code through resolveAction. Either way it ends in one builder,
 * which returns a MediaResponse as XML, a JavaScript callback call, asx or m3u text. Category
 * requests share the categoryTypes cache across requests, and streams share updateQueue.
 */
package qnext.external.services.jukebox.query;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.subscription.UpdateQueue;
import qnext.external.services.common.http.BaseHandler;
import qnext.external.services.common.http.HttpDateFormatter;
import qnext.external.services.common.http.RequestEncodingUtils;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.ext.audiocodecs.sampled.container.WmaAacEncoding;
import qnext.external.services.jukebox.KJBService;
import qnext.external.services.jukebox.client.data.Playlist;
import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.common.debug.MediaLibrary2;
import qnext.external.services.jukebox.common.debug.node.NodeUid;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.MediaNode;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.jukebox.query.fetch.NodeWalker;
import qnext.external.services.jukebox.browse.PlaylistStore;
import qnext.external.services.lib.audio.tags.TagKeys;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;
import qnext.external.services.lib.data.resource2.ResourceComparator;
import qnext.external.services.lib.data.resource2.UidKey;
import qnext.external.services.lib.external.util.text.TextUtils;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.core.Uid;
import qnext.services.api.CommonAPI;

/**
 * Serves the jukebox web front end: category trees, song lists,
 * playlists and streamed songs.
 */

public class JukeboxHandler extends BaseHandler
                       implements MediaCodes
{
   /**
    * Picks the framing in streamSong: true sends chunked stream actions, false sends plain body
    * bytes ended by a body-end action.
    */
   private boolean streaming = false;
   
   /**
    * Maps a category uid to its type tag (artist, album or genre). The root tree listing fills it
    * for top-level categories, and resolveCategoryType reads it and fills in missing main
    * categories.
    */
   private HashMap categoryTypes = new HashMap();
   private KJBService jukeboxService;
   private final MediaLibrary2 library;
   /**
    * Every NodeWalker subscription made by streamSong is enqueued here, together with the
    * service's send node set.
    */
   private UpdateQueue updateQueue;
   
   /**
    * Gives the tag keys used to read title, author, album, genre, duration and encoding from a
    * Resource, and to recognize category names.
    */
   private static final TagKeys metaKeys = 
   		TagKeys.getInstance();

   /**
    * Used with find(), so it matches anywhere in the path: "/music/42.mp3" matches through its
    * "/42.mp3" part.
    */
   public final static String MP3_PATH_REGEX = 
		      "/[0-9]+\\.mp3";
   public final static Pattern MP3_PATH_PATTERN =
		   Pattern.compile(MP3_PATH_REGEX);
   
   /**
    * Matches "/3/Categories.js" or "/3/playlistCategories.xml". Group 2 holds the extension that
    * route turns into the response format.
    */
   public final static String CATEGORIES_PATH_REGEX = 
			      "/[0-9]+/(playlist)*Categories\\.(xml|js)";
   public final static Pattern CATEGORIES_PATH_PATTERN =
		   Pattern.compile(CATEGORIES_PATH_REGEX);
   
   /**
    * Group 2 holds optional digits after "Songs" and group 3 the extension. In
    * "/7/playlistSongs12.m3u", group 2 is "12" and group 3 is "m3u".
    */
   public final static String SONGS_PATH_REGEX = 
			      "/[0-9]+/(playlist)*Songs([0-9]*)\\.(xml|js|m3u)";
   public final static Pattern SONGS_PATH_PATTERN =
		   Pattern.compile(SONGS_PATH_REGEX);
  
   /**
    * Group 1 captures the song uid: "/123/songInfo.js" yields "123".
    */
   public final static String SONG_INFO_REGEX = 
			      "/([0-9]+)/songInfo\\.js";
   public final static Pattern SONG_INFO_PATTERN =
		   Pattern.compile(SONG_INFO_REGEX);
	
   /**
    * Every handler makes its own update queue, so walkers from different handlers never share one.
    */
   public JukeboxHandler(KJBService service, MediaLibrary2 library, CommonAPI api)
   {
      super(api);
      jukeboxService = service;
      this.library = library;
      updateQueue = new UpdateQueue();
      
      stylesheets.add("style.css");    
      title = "AcmePlayer";
   }
   
   /*
    * Builds a player playlist for the requested songs as xml, asx or m3u.
    */
   public MediaResponse buildPlaylist(JukeboxQuery query)
   {
      // Only a null or "xml" format selects XML, and asx and m3u are matched case-insensitively.
      // Any other value, such as "json", leaves all three flags false: nothing is built, and the
      // response has action -1 and no payload.
      String formatType = query.getFormat();
      boolean xml = null==formatType || formatType.equalsIgnoreCase("xml");
      boolean asx = null!=formatType && formatType.equalsIgnoreCase("asx");
      boolean m3u = null!=formatType && formatType.equalsIgnoreCase("m3u");
      Element element = null;
      Element repeat = null;
      StringBuffer buffer = null;
      // The uid is unboxed below, so the query must supply one. The value -1 means no playlist
      // node.
      Long playlistId = query.getUid();
      String songUid = query.getSongId();
      // When this is true, the songs come from the stored playlists through collectSongs rather
      // than from the library node's entries.
      boolean ignore = query.isPlaylist();

      if ( true == xml )
      {
         // The XML player shows its display and playlist. Its autoStart attribute is set only
         // after the loop, once the requested song's position is known.
         element = LongParser.createElement(PLAYER);
         element.setAttribute(SHOW_DISPLAY, "yes");
         element.setAttribute(SHOW_PLAYLIST, "yes");
      }
      else if ( true == asx )
      {
         // An asx 3.0 document with a utf-8 encoding param. Every entry goes under the repeat
         // child.
         element = LongParser.createElement(ASX);
         element.setAttribute(VERSION, "3.0");
         Element param = LongParser.addChild(element, "param");
         param.setAttribute("name", "encoding");
         param.setAttribute("value", "utf-8");
         repeat = LongParser.addChild(element, REPEAT);
      }
      else if ( true == m3u )
      {
         buffer = new StringBuffer();
         // Extended m3u header. Each song below adds an EXTINF line and a path line, both ended by
         // CRLF.
         buffer.append("#EXTM3U\r\n");
      }
      
      Entity entity = null;
      NodeUid parent = null;
      // Only a real uid is looked up. loadData gets no index list because only its presence
      // matters here.
      if ( playlistId.longValue() != -1 )
      {
         parent = new NodeUid(playlistId.longValue());
         entity = library.loadData(parent, null);
      }
      
      // An unknown node, or uid -1, falls back to collectSongs, which filters the stored playlists
      // by this same id.
      if ( null == entity )
      {
      	ignore = true;
      }
      
      Collection content = null;
      if ( ignore == true )
      {
      	content = collectSongs(playlistId);
      }
      else
      {
      	content = library.listEntries(parent);
      }
      
      /*
       * For asx files, we have to create a two pass loop: 
       * -  First, add the asx items starting at the requested song.
       * -  Second, add the asx items preceeding the requested song.
       * The same loop controls the xml, m3u and asx output. 
       */
      String autoStartAttr = null;
      // Holds the requested song's position among songs that have library info. It stays -1 until
      // the first match.
      int uidx = -1;
      // asx needs a second pass that adds the songs before the requested one. Every other format
      // walks the content once.
      int passes = 1;
      if ( true == asx )
      {
         passes = 2;
      }
      for ( int passIdx = 0; passIdx < passes; passIdx++ )
      {
         // idx counts only songs with info, so positions match the entries actually written.
         int idx = 0;
         for (Iterator it = content.iterator();
              true == it.hasNext(); 
              idx++) 
         {
            Uid node = (Uid) it.next();
            Resource info = library.getInfo(node);
            if ( null == info )
            {
               // Undoes the loop's idx++ so that a song without info does not shift the positions
               // of later songs.
               idx--;
               continue;
            }
            // Only the first occurrence counts. If the playlist repeats the requested uid, later
            // copies do not move uidx.
            if ( -1 == uidx )
            {
               if ( true ==
            	    node.toString().equals(songUid) )
               {
                  uidx = idx;
               }
            }
            
            
            // The relative "<uid>.mp3" path matches MP3_PATH_PATTERN when the player requests it,
            // so route streams it through streamSong.
            String path = node.toString() + ".mp3";
            String title = (String)info.get(metaKeys.titleKey);
            String escapedTitle = TextUtils.escapeUnicode(title);
            
            if ( true == xml )
            {
               Element song = LongParser.addChild(element, SONG);
               song.setAttribute(PATH, path);
               song.setAttribute(TITLE_KEY, escapedTitle);
            }
            else if ( true == asx )
            {
               // && binds tighter than ||, so an entry is added in pass 0 from the requested song
               // onward, and in pass 1 for songs before it. With A, B, C and B requested, the
               // order is B, C, A. If the song is never found, uidx stays -1 and no entries are
               // written.
               if ( 0 == passIdx &&
            		 -1 != uidx ||
            		 1 == passIdx &&
            		 idx < uidx )
               {
               	String author = (String)info.get(metaKeys.authorKey);
               	
                  Element entry = LongParser.addChild(repeat, ENTRY);
                  Element subtitle = LongParser.addChild(entry, TITLE_TAG);
                  subtitle.setTextContent(title);
                  Element subauthor = LongParser.addChild(entry, AUTHOR);
                  subauthor.setTextContent(author);
                  Element ref = LongParser.addChild(entry, REF);
                  ref.setAttribute(HREF, path);
               }
            }
            else if ( true == m3u )
            {
               buffer.append("#EXTINF:");
               Long duration = (Long)info.get(metaKeys.durationKey);
               long instant = duration.longValue();
               // Integer division drops the fraction: a duration of 245,900,000 gives 245.
               instant = instant / 1000000;
               buffer.append(""+instant);
               buffer.append(",");
               buffer.append(title);
               buffer.append(",");
               // The author follows the title after an "AUTHOR:" marker, on the same EXTINF line.
               String author = (String)info.get(metaKeys.authorKey);
               buffer.append("AUTHOR:");
               buffer.append(author);
               buffer.append("\r\n");
               buffer.append(path);
               buffer.append("\r\n");
            }
         }
      }
      
      if ( true == xml )
      {
         // No match means the player starts from the top ("yes"). Otherwise the position is made
         // 1-based, so uidx 2 gives "3".
         if ( -1 == uidx )
         {
            autoStartAttr = "yes";
         }
         else
         {
            autoStartAttr = String.valueOf(uidx+1);
         }
         element.setAttribute(AUTO_START, autoStartAttr);
      }
      
      String resultBuffer = null;
      if ( true == asx || 
           true == xml )
      {
	      // asx and XML are both serialized from the element's owner document, without the flag
	      // LongParser's second argument sets.
	      Document document = element.getOwnerDocument();  
	      resultBuffer = LongParser.toXmlString(document, false);
      }
      else if ( true == m3u )
      {
      	resultBuffer = buffer.toString();
      }
      
      // XML is sent as XML, asx as text and m3u with the m3u action.
      int actionType = -1;
      if ( true == xml )
      {
      	actionType = XML;
      }
      else if ( true == asx )
      {
      	actionType = ACTION_TEXT;
      }
      else if ( true == m3u )
      {
      	actionType = ACTION_M3U;
      }
      
      MediaResponse response =
         new MediaResponse(actionType, resultBuffer);
      
      return response;  
   }
   
   /**
    * Lists categories for one parent. Uid 5 lists playlists. The root (uid 1, or node
    * "categoryTree" with no uid) lists every library key with the allowed quality, a Playlists
    * entry and the session's songs. Any other uid lists its children, typed by
    * resolveCategoryType. JSON output is wrapped as callback({...});.
    */
   public MediaResponse buildCategories(
           JukeboxQuery query)
   {
      Element element = null;
      StringBuffer buffer = null;
      Object target = null;
      boolean xml = query.isXml();
      if ( true == xml )
      {
         // target keeps whichever output is in use, so appendSessionSongs can write to either one.
         target = element = LongParser.createElement(CATEGORIES);
      }
      else
      {
         target = buffer = new StringBuffer();
         // callbackName turns an invalid name into "", which leaves a parenthesized object literal
         // with no call in front.
         buffer.append(callbackName(query.getCallback()));
         buffer.append("({");
      }
      Long parentUid = query.getUid();
      String parentType = query.getNode();
         
      // The category tree root is requested either by node name or by uid 1.
      boolean treePayload;
      // The node name is consulted only when no uid is given. Uid 1 is the tree, and uid -1 with
      // node "categoryTree" is the tree too.
      if ( -1 == parentUid.longValue() && null != parentType )
      {
         treePayload = parentType.equals("categoryTree");
      }
      else
      {
         treePayload = 1 == parentUid.longValue();
      }
      
      AtomicBoolean container = null;
      String source = null;
      Collection list = null;
      // Uid 5 is the id given to the Playlists entry in the tree, so selecting that entry lands
      // here. Playlists are listed as non-folders.
      if ( 5 == parentUid.longValue() )
      {
      	list = loadPlaylists();
      	container = new AtomicBoolean(false); 
      	source = PLAYLISTS;
      }
      else if ( true == treePayload )
      {
			// The allowed qualities come from the client state of the configuration manager.
			KJBClientServerZoneConfiguration serverConfiguration = (KJBClientServerZoneConfiguration) 
						jukeboxService.getConfigurationManager().getClientState();
			List qualities = serverConfiguration.getAllowedQualities();
      	
      	String quality = null;
      	// LOW alone gives its label, and LOW plus BEST gives both labels joined by a space. If
      	// neither is allowed, quality stays null.
      	if ( true == qualities.contains(QualityLevel.LOW))
      	{
      		quality = QualityLevel.LOW.getLabel(); 
      	}
      	if ( true == qualities.contains(QualityLevel.BEST))
      	{
      		String prefix = null != quality ? quality + " " : "";
      		quality = prefix + QualityLevel.BEST.getLabel(); 
      	}
      	if ( true == xml )
      	{
      		element.setAttribute(QUALITY, quality);
      	}
      	else
      	{
      		buffer.append("quality: '");
      		buffer.append(quality);
      		buffer.append("', categories: [");
      	}
      	// One flag covers the key entries and the Playlists entry, so commas fall between all of
      	// them.
      	AtomicBoolean first = new AtomicBoolean(true);
         Enumeration keys = library.keys();
         while (true == keys.hasMoreElements())
         {
            Entity entity = (Entity)keys.nextElement();
            String name = entity.getName();
            Uid uid = entity.getUid();

            // Known tag categories get their type and display name; any other keeps the last type.
            if ( metaKeys.authorKey.equals(name) )
            {
               source = ARTIST_TAG;
               name = "Artist";
            }
            else if ( metaKeys.albumKey.equals(name) )
            {
               source = ALBUM_TAG;
               name = "Album";
            }
            else if ( metaKeys.genreKey.equals(name) )
            {
               source = GENRE_TAG;
               name = "Genre";
            }

            // When an unknown name comes before any known one, source is still null and null is
            // stored. resolveCategoryType treats that uid as uncached.
            categoryTypes.put(uid, source);

            if ( true == xml )
            {
            	// Every top-level category is a folder.
            	appendCategoryElement(element, name, true, source, uid.toString());
            }
            else
            {
            	appendCategoryJson(buffer, name, true, source, uid.toString(), first);
            }
         }
         
         /*
          * Add the playlists to the tree category payload.
          */
         int playlists = countPlaylists();
         // The Playlists entry appears only when at least one playlist is stored.
         if ( 0 < playlists )
         {
            if ( true == xml )
            {
            	appendCategoryElement(element, "Playlists", true, PLAYLISTS, "5");
            }
            else
            {
            	appendCategoryJson(buffer, "Playlists", true, PLAYLISTS, "5", first);
            }
         }
         
         // Closes the categories array before the session songs are added.
         if ( false == xml )
         {
            buffer.append("]");
         }
         
         HTTPConnect connect = query.getConnection();
			String cookies = RequestEncodingUtils.getHeader(connect, "Cookie");
	      if ( null != cookies )
	      {
	      	// The session value runs from "mySession=" to the header's end. In "a=1;
	      	// mySession=12|34; b=2" it is "12|34; b=2", and appendSessionSongs cuts it at the
	      	// first ';'.
	      	String key = "mySession=";
	      	int idx = cookies.indexOf(key);
	      	if ( -1 != idx )
	      	{
		         idx += key.length();
		         String mrIndividual = cookies.substring(idx);
		         if ( null != mrIndividual && 
		             0 < mrIndividual.length() )
		         {
		            if ( false == xml )
		            {
		            	// In JSON the songs sit in a mysession object after the categories. In XML
		            	// they become nested mysession and songs elements under the categories
		            	// element.
		            	buffer.append(", mysession: {songs: [");
		            }
		            appendSessionSongs(target, mrIndividual, xml);
		            if ( false == xml )
		            {
		            	buffer.append("]}");
		            }
		         }
	      	}
	      }
      }
      else
      {
      	NodeUid uid = new NodeUid(parentUid.longValue());
      	
        // resolveCategoryType uses this array to return two values: the child type and the folder
        // flag.
        Object[] typeInfo = new Object[2];
      	resolveCategoryType(uid, typeInfo);
      	source = (String)typeInfo[0];
      	container = (AtomicBoolean)typeInfo[1];
      	
      	list = library.listChildren(uid);
      }
      
	   // Both the playlist node and ordinary category nodes go on here. The tree payload has
	   // already written its entries.
	   if ( false == treePayload )
	   {
	   	if ( false == xml )
	   	{
	   		buffer.append("categories: [");
	   	}
	   	AtomicBoolean first = new AtomicBoolean(true);
	      Iterator it = list.iterator();
	      while ( true == it.hasNext() )
	      {
	         Entity entity = (Entity) it.next();
	         String name = entity.getName();
	         Uid childId = entity.getUid();
	         if ( false == xml )
	         {
		         // The same folder flag and type apply to every child of one parent.
		         appendCategoryJson(buffer, name, container.get(), source, childId.toString(), first);
	         }
	         else
	         {
		         appendCategoryElement(element, name, container.get(), source, childId.toString());
	         }
	      }
	      
         if ( false == xml )
         {
            buffer.append("]");
         }
      }
	   
      int actionType = -1;
      if ( false == xml )
      {
			// Closes the object literal and the callback call.
			buffer.append("});");
      	actionType = JAVASCRIPT;
      }
      else
      {
      	actionType = ACTION_CATEGORIES_XML;
      }
      
      MediaResponse response = null;
      if ( false == xml )
      {
         response = new MediaResponse(actionType, buffer);
      }
      else
      {
         Document document = element.getOwnerDocument();  
         String resultBuffer = LongParser.toXmlString(document, false);
         response = new MediaResponse(actionType, resultBuffer);
      }

      // Uids below 6 include the tree root, the playlists node and -1 (a tree requested by name),
      // and their responses are flagged prepared.
      if ( parentUid < 6 )
      {
      	response.setPrepared(true);
      }
      
      return response;
   }
         
   /**
    * typeInfo[0] receives the child type and typeInfo[1] the folder flag. Cached types are
    * reported as they are; an uncached uid is resolved by its index one level down: genre gives
    * artist, artist gives album, album gives songs (null type). A main category has no index: it is
    * typed by its name as the root list does and then answered from the cache.
    */
   private void resolveCategoryType(
			Uid uid,
         Object[] typeInfo)
	{
		// A cached uid is answered without touching the library.
		String type2 = (String)categoryTypes.get(uid);

		if ( null != type2 )
		{
			// Genre and artist children are folders, album children are not, and any other cached
			// value is reported as a non-folder.
			if ( GENRE_TAG.equals(type2) )
			{
				type2 = 
					GENRE_TAG;
				typeInfo[1] = 
					new AtomicBoolean(true);
			}
			else if ( ARTIST_TAG.equals(type2) )
			{
				type2 =
					ARTIST_TAG;
				typeInfo[1] =
					new AtomicBoolean(true);
			}
			else if ( ALBUM_TAG.equals(type2) )
			{
				type2 = 
					ALBUM_TAG;
				typeInfo[1] = 
					new AtomicBoolean(false);
			}
			else
			{
				typeInfo[1] = 
					new AtomicBoolean(false);
			}
			
			typeInfo[0] = type2;
			
			return;
		}

		// loadData fills indexSet, and its first element names the tag this category is indexed
		// by.
		List indexSet = new LinkedList();

		Entity category = library.loadData(uid, indexSet);
		
		type2 = (String)indexSet.get(0);
		
		// The type is cached from the category's name: genre, author maps to artist, and anything
		// else to album. The recursive call then finds a non-null cache entry and takes the early
		// return, so it recurses only once.
		if ( null == type2 )
		{
			String name = category.getName();
			categoryTypes.put(uid, metaKeys.genreKey.equals(name) ? GENRE_TAG
					: metaKeys.authorKey.equals(name) ? ARTIST_TAG : ALBUM_TAG);
			resolveCategoryType(uid, typeInfo);
			return;
		}
		
		// The index tag maps to the type one level down. A genre index lists artists as folders,
		// an author index lists albums as non-folders, and an album index lists songs with a null
		// type.
		if ( metaKeys.genreKey.equals(type2) )
		{
			type2 = ARTIST_TAG;
			typeInfo[1] = 
				new AtomicBoolean(true);
		}
		else if ( metaKeys.authorKey.equals(type2) )
		{
			type2 = ALBUM_TAG;
			typeInfo[1] = 
				new AtomicBoolean(false);
		}
		else if ( metaKeys.albumKey.equals(type2) )
		{
			typeInfo[1] = 
				new AtomicBoolean(false);
			Debug.printMessage(
					"Receive HTTP request for album category children",
					Debug.ErrorLevel.INFO, false);
			type2 = null;
		}
		
		typeInfo[0] = type2;
	}

	/**
	 * Escapes only the name. isFolder is written as "true" or "false", and type and uid are set as
	 * given.
	 */
	private void appendCategoryElement(Element element, String name,
			boolean container, String type2, String id) {
		Element category = 
			LongParser.addChild(element, CATEGORY);
		name = 
			TextUtils.escapeUnicode(name);
		category.setAttribute(NAME, name);
		category.setAttribute(IS_FOLDER, String.valueOf(container));
		category.setAttribute(TYPE, type2);
		category.setAttribute(UID, id);
	}

	/*
	 * Returns the callback when it is a dotted JavaScript name, otherwise an empty name.
	 */
	private static String callbackName(String callback)
	{
		// A null callback is returned as null. Any invalid name gives "".
		if ( null == callback )
		{
			return callback;
		}
		// start is true at the beginning of each dotted segment. A digit is allowed only after a
		// segment's first character, and a dot only after a non-empty segment. "app.cb1" passes,
		// while "1cb", "a..b" and "a." each give "".
		boolean start = true;
		for ( int i = 0; i < callback.length(); i++ )
		{
			char c = callback.charAt(i);
			if ( '.' == c && false == start )
			{
				start = true;
				continue;
			}
			boolean part = Character.isLetter(c) || '_' == c || '$' == c ||
				( false == start && Character.isDigit(c) );
			if ( false == part )
			{
				return "";
			}
			start = false;
		}
		return start ? "" : callback;
	}

	/**
	 * Writes one unquoted-key object with a leading comma after the first entry, such as {name:
	 * 'Rock', isFolder: true, type: 'genre', uid: '12'}. Only the name has its quotes escaped.
	 */
	private void appendCategoryJson(StringBuffer buffer, String name,
			boolean container, String type2, String id, AtomicBoolean first) {
		if ( true == first.get() )
		{
			first.set(false);
		}
		else
		{
		   buffer.append(",");
		}
		buffer.append("{name: '");
		buffer.append(TextUtils.escapeQuotes(name));
		buffer.append("', isFolder: ");
		buffer.append(container);
		buffer.append(", type: '");
		buffer.append(type2);
		buffer.append("', uid: '");
		buffer.append(id);
		buffer.append("'}");
	}
   
   /**
    * Element and attribute names for the categories XML.
    */
   private static final String CATEGORIES = "categories";
   private static final String CATEGORY = "category";
   private static final String NAME = "name";
   private static final String IS_FOLDER = "isFolder";
   private static final String TYPE = "type";
   private static final String UID = "uid";
   private static final String QUALITY = "quality";
   
   /**
    * Element and attribute names for the player and song XML.
    */
   private static final String PLAYER = "player";
   private static final String SONG = "song";
   private static final String PATH = "path";
   private static final String TITLE_KEY = "title";
   private static final String SHOW_DISPLAY = "showDisplay";
   private static final String SHOW_PLAYLIST = "showPlaylist";
   private static final String AUTO_START = "autoStart";
   private static final String ALBUM_KEY = "album";
   private static final String ARTIST_KEY = "artist";
   private static final String GENRE_KEY = "genre";
   
   /**
    * Category type values sent to the client. The tag values also serve as song attribute names in
    * appendSongXml.
    */
   private static final String PLAYLISTS = "playlists";
   private static final String SONGS = "songs";
   private static final String ARTIST_TAG = "artist";
   private static final String ALBUM_TAG = "album";
   private static final String GENRE_TAG = "genre";
   private static final String LENGTH = "length";
   private static final String ID = "id";
   
   private static final String MY_SESSION = "mysession";
   
   /**
    * asx element names.
    */
   private static final String REPEAT = "repeat";
   private static final String ASX = "asx";
   private static final String VERSION = "version";
   private static final String TITLE_TAG = "title";
   private static final String AUTHOR = "author";
   private static final String ENTRY = "entry";
   private static final String REF = "ref";
   private static final String HREF = "href";
   
   /**
    * Attribute names that echo the songs query's node and parent values.
    */
   private static final String NODE = "node";
   private static final String PARENT = "parent";
   private static final String PARENT2 = "parent2";
   private static final String PARENT3 = "parent3";
   
   /**
    * Returns the stored playlists as uid-and-name pairs in a TreeSet, so ResourceComparator
    * decides the order, and entries it compares as equal collapse into one. buildCategories reads
    * each element as an Entity.
    */
   protected Collection loadPlaylists()
   {
      Collection list = null;
      list = new TreeSet(new ResourceComparator());
      
      KJBZoneConfiguration configuration = (KJBZoneConfiguration) 
				jukeboxService.getConfigurationManager().getServerState();
      PlaylistCollection playlists = PlaylistStore.loadPlaylists(getAccountPath(), 
            																      configuration);
      if ( null!=playlists )
      {
         List configuredPlaylists = playlists.getPlaylists();
         Iterator it = configuredPlaylists.iterator();
         while ( true == it.hasNext() )
         {
            Playlist playlist = (Playlist) it.next();
            String displayName = playlist.getName();
            Duid id = playlist.getDuid();
            // A playlist's Duid becomes a NodeUid with the same long value, the id the client
            // later sends back.
            NodeUid uid = new NodeUid(id.longValue());
            list.add(
                  new UidKey(uid, 
                             displayName));
         }
      }
      return list;
   }
   
   /**
    * Loads the store again and returns 0 when either the collection or its playlist list is null.
    */
   private int countPlaylists()
   {
      int count = 0;
      KJBZoneConfiguration configuration = (KJBZoneConfiguration) 
			jukeboxService.getConfigurationManager().getServerState();
      PlaylistCollection playlists = 
	      PlaylistStore.loadPlaylists(getAccountPath(), configuration);
      if ( null==playlists )
      {
         return 0;
      }
      List configuredPlaylists = playlists.getPlaylists();
      if ( null==configuredPlaylists )
      {
         return 0;
      }
      count = configuredPlaylists.size();
      return count;
   }
   
   /**
    * Appends the library info of every song uid in the session cookie value, in cookie order. Uids
    * without library info are skipped.
    */
   private void appendSessionSongs(
   		Object target,
   		String mrIndividual,
   		boolean xml)
   {
   	Element element = null;
   	StringBuffer buffer = null;
   	if ( true == xml )
   	{
   		// In XML, mysession and songs children are added under the given element, and the songs go
   		// into the inner one.
   		target = element = 
        LongParser.addChild((Element)target, MY_SESSION);
   		target = element = 
     		LongParser.addChild(element, SONGS);
   	}
   	else
   	{
   		buffer = (StringBuffer)target;
   	}
   	
      try // The session cookie holds song uids separated by '|'.
      {
         // Drops the cookies that follow the session value.
         int delimiterIdx = mrIndividual.indexOf(";");
         if ( -1 != delimiterIdx )
         {
            mrIndividual = mrIndividual.substring(0, delimiterIdx);
         }

         AtomicBoolean first = new AtomicBoolean(true);
         StringTokenizer tok = new StringTokenizer(mrIndividual, "|");
         
         while ( true == tok.hasMoreElements() )
         {
            String numberString = (String) tok.nextElement();
            
            if ( null==numberString ||
                 0==numberString.length() )
            {
            	continue;
            }
            // A token that is not a number throws here. The catch below logs it and ends the loop,
            // so with "12|x|34" only song 12 is appended.
            long uidValue = Long.valueOf(numberString);
            NodeUid uid = new NodeUid(uidValue);
            Resource properties = library.getInfo(uid);
            if ( null!=properties )
            {
            	if ( true == xml )
            	{
            	   appendSongXml(properties, element);
            	}
            	else
            	{
	               appendSongJson(properties, buffer, first);
            	}
            }
         }
      }
      catch ( Throwable t )
      {
         Debug.logException(t);
      }
   }

   /**
    * Collects song uids from the stored playlists in playlist order, keeping duplicates. A null id
    * takes every playlist, and any other id takes only playlists whose Duid has that long value.
    */
   protected List collectSongs(Long playlistId)
   {
      List collection = new LinkedList();
      KJBZoneConfiguration configuration = (KJBZoneConfiguration) 
				jukeboxService.getConfigurationManager().getServerState();
      PlaylistCollection playlists = 
	      PlaylistStore.loadPlaylists(getAccountPath(), configuration);
      if ( null!=playlists )
      {
         List configuredPlaylists = playlists.getPlaylists();
         Iterator it = configuredPlaylists.iterator();
         while ( true == it.hasNext() )
         {
            Playlist playlist = (Playlist) it.next();
            Long uidvalue = playlist.getDuid().longValue();
            // The long value is boxed before the comparison, so Long.equals compares values, not
            // references.
            if ( null!=playlistId &&
                 false== playlistId.equals(uidvalue) )
            {
               continue;
            }
            List songs = playlist.getSongs();
            Iterator songIt = songs.iterator();
            while ( true == songIt.hasNext() )
            {
               Duid songId = (Duid) songIt.next();
               NodeUid nodeUid = new NodeUid(songId.longValue());
               
               collection.add(nodeUid);
            }
         }
      }
      return collection;
   }
   
   /**
    * Searches the library for the query's search text and lists every hit that has info, in XML or
    * as a JavaScript callback. dispatch forces the json format for this action.
    */
   private HttpDateFormatter buildSearchResults(JukeboxQuery query)
   {
      Element element = null;
      HttpDateFormatter response = null;
      StringBuffer buffer = null;
      boolean xml = query.isXml();
      if ( true == xml )
      {
         element = LongParser.createElement(SONGS);
      }
      else
      {
         buffer = new StringBuffer();
         buffer.append(callbackName(query.getCallback()));
         buffer.append("({songs: [");
      }
      String searchString = query.getSearch();
      // The first argument to searchEntries is null, and the search string comes straight from the
      // query.
      Collection content = library.searchEntries(null, searchString);
      AtomicBoolean first = new AtomicBoolean(true);
      for (Iterator it = content.iterator();
           true == it.hasNext(); ) 
      {
         Uid nodeUid = (Uid) it.next();
         Resource properties = library.getInfo(nodeUid);
         if ( null!=properties )
         {
            if ( true == xml )
            {
               appendSongXml(properties, element);
            }
            else
            {
               appendSongJson(properties, buffer, first);
            }
         }
      }
      if ( false == xml )
      {
      	buffer.append("]});");
      	response = new MediaResponse(JAVASCRIPT, buffer);
      }
      else
      {
   	   Document document = element.getOwnerDocument();  
   	   String resultBuffer = LongParser.toXmlString(document, false);
   	   response = new MediaResponse(ACTION_SONGS_XML, 
   			resultBuffer);
      }
      return response;
   }
   
   /**
    * Lists the songs under a node or a stored playlist, in XML or as a JavaScript callback. In XML
    * the query's node and parent names are echoed as escaped attributes on the songs element.
    */
   public MediaResponse buildSongs(JukeboxQuery query)
   {
      boolean xml = query.isXml();
      Long parentId = query.getUid();
      String type1 = query.getNode();
      String artistName = query.getParent();
      String albumName = query.getParent2();
      String genreName = query.getParent3();
      boolean playlist = query.isPlaylist();
      
      // With neither a node name nor a uid there is nothing to list, so an empty body of the
      // requested kind is returned.
      if ( (null==type1 &&
    	  	  -1 == parentId.longValue() ) )
    		{
         return // Nothing requested: empty response.
      			xml ? new MediaResponse(XML, "") : 
      	  new MediaResponse(JAVASCRIPT, "");
      }

		Element element = null;
		StringBuffer buffer = null;
      if ( true == xml )
      {
         element = LongParser.createElement(SONGS);
         if ( null != type1 )
         {
            element.setAttribute(NODE, TextUtils.escapeUnicode(type1));
         }
         if ( null != artistName )
         {
            element.setAttribute(PARENT, TextUtils.escapeUnicode(artistName));
         }
         if ( null != albumName )
         {
            element.setAttribute(PARENT2, TextUtils.escapeUnicode(albumName));
         }
         if ( null != genreName )
         {
            element.setAttribute(PARENT3, TextUtils.escapeUnicode(genreName));
         }
      }
      else
      {
      	buffer = new StringBuffer();
      	buffer.append(callbackName(query.getCallback()));
      	buffer.append("({songs: [");
      }

      Collection list = null;
      // A playlist request filters the stored playlists by the uid. Otherwise the uid is read as a
      // library node, which includes -1 when only a node name was given.
      if ( true == playlist )
      {
         list = collectSongs(parentId);
      }
      else
      {
         NodeUid parent = new NodeUid(parentId.longValue());
         list = library.listEntries(parent);
      }
      AtomicBoolean first = new AtomicBoolean(true);
      for (Iterator it = list.iterator();
	        true == it.hasNext(); ) 
      {
         Uid nodeUid = (Uid) it.next();
         
         Resource properties = library.getInfo(nodeUid);
         
         if ( null!=properties )
         {
         	if ( true == xml )
         	{
         	   appendSongXml(properties, element);
         	}
         	else
         	{
               appendSongJson(properties, buffer, first);
         	}
         }
      }
      
      MediaResponse response = null;
      if ( false == xml )
      {
      	buffer.append("]});");
         response = new MediaResponse(JAVASCRIPT, buffer);
      }
      else
      {
         Document document = element.getOwnerDocument();  
         String resultBuffer = LongParser.toXmlString(document, false);
         response = new MediaResponse(ACTION_SONGS_XML, resultBuffer);
      }
      
      return response;
   }
   
   /**
    * Always answers as a JavaScript callback, whatever format the query asks for. songId is the
    * digits captured by SONG_INFO_PATTERN, and an unknown uid gives an empty songs array.
    */
   public MediaResponse buildSongInfo(
         JukeboxQuery query,
         String songId)
   {
   	StringBuffer buffer = new StringBuffer();
   	buffer.append(callbackName(query.getCallback()));
   	buffer.append("({songs: [");

   	long songIdLong = Long.parseLong(songId);
      NodeUid uid = new NodeUid(songIdLong);
      Resource properties = 
         library.getInfo(uid);
      if ( null!=properties )
      {
         appendSongJson(properties, buffer, new AtomicBoolean(true));
      }

     	buffer.append("]});");
     	
      return new MediaResponse(JAVASCRIPT, buffer);
   }

	/**
	 * Writes one song object, such as
	 * {title:'X',artist:'Y',album:'Z',genre:'G',length:'...',id:'42'}, with a leading comma after
	 * the first. The text fields have their quotes escaped, and the length comes from
	 * MediaNode.formatDuration.
	 */
	private void appendSongJson(Resource properties,
			StringBuffer buffer, AtomicBoolean first) {
		String title1 = (String)properties.get(metaKeys.titleKey);
		String artistname = (String)properties.get(metaKeys.authorKey);
		String albumname = (String)properties.get(metaKeys.albumKey);
		String genreName = (String)properties.get(metaKeys.genreKey);
		Object length = properties.get(metaKeys.durationKey);

		String id = String.valueOf(properties.getUid());

		if ( true == first.get() )
   	{
   		first.set(false);
   	}
   	else
   	{
         buffer.append(",");
   	}

      buffer.append("{");
      buffer.append("title:'");
      buffer.append(TextUtils.escapeQuotes(title1));
      buffer.append("'");
      buffer.append(",artist:'");
      buffer.append(TextUtils.escapeQuotes(artistname));
      buffer.append("'");
      buffer.append(",album:'");
      buffer.append(TextUtils.escapeQuotes(albumname));
      buffer.append("'");
      buffer.append(",genre:'");
      buffer.append(TextUtils.escapeQuotes(genreName));
      buffer.append("'");
      String lengthStr = MediaNode.formatDuration(
   			(Long)length);
      buffer.append(",length:'");
      buffer.append(lengthStr);
      buffer.append("'");
      buffer.append(",id:'");
      buffer.append(id);
      buffer.append("'}");
	}

	/**
	 * Adds one song element whose id, title, artist, album, genre and length attributes mirror
	 * appendSongJson. The text values are Unicode-escaped instead of quote-escaped.
	 */
	private void appendSongXml(Resource properties,
			Element element) {
		
		String title1 = (String)properties.get(metaKeys.titleKey);
		String artistname = (String)properties.get(metaKeys.authorKey);
		String albumname = (String)properties.get(metaKeys.albumKey);
		String genreName = (String)properties.get(metaKeys.genreKey);
		Object length = properties.get(metaKeys.durationKey);

		String id = String.valueOf(properties.getUid());

		Element song = LongParser.addChild(element, SONG);
		song.setAttribute(ID, id);

		title1 = TextUtils.escapeUnicode(title1);
		artistname = TextUtils.escapeUnicode(artistname);
		albumname = TextUtils.escapeUnicode(albumname);
		genreName = TextUtils.escapeUnicode(genreName);

		song.setAttribute(TITLE_KEY, title1);
		song.setAttribute(ARTIST_TAG, artistname);
		song.setAttribute(ALBUM_TAG, albumname);
		song.setAttribute(GENRE_TAG, genreName);
		String lengthStr = MediaNode.formatDuration(
				(Long)length);
		song.setAttribute(LENGTH, lengthStr);
	}
   
   /**
    * Streams one song over the request's connection. A header goes first, then each chunk the
    * walker produces, and the ending action is returned after both walkers are torn down. A
    * blocking best-quality request first runs a separate walker to learn and send the node count.
    */
   public MediaResponse streamSong(JukeboxQuery query)
   {
      String id = query.getSongId();

      KJBZoneConfiguration configuration = (KJBZoneConfiguration) 
			jukeboxService.getConfigurationManager().getServerState();
      // The allowed qualities are read from the server state's client-server configuration.
      boolean bestQuality = configuration.getClientServerConfig().getAllowedQualities().contains(QualityLevel.BEST);
      
      Duid songId = Duid.parseDuid(id);
      // Long.parseLong throws on an id that is not all digits, before any response is sent.
      long uidValue = Long.parseLong(id);
      NodeUid uid = new NodeUid(uidValue);
      Resource properties = library.getInfo(uid);
      /*
       * WMA and AAC songs never take the best quality path.
       */
      if ( null != properties )
      {
      	String encoding = (String)properties.get(metaKeys.encodingKey);
      	if ( encoding.equalsIgnoreCase(WmaAacEncoding.WMA.toString()) ||
      			 encoding.equalsIgnoreCase(WmaAacEncoding.AAC.toString()) )
      	{
      		bestQuality = false;
      	}
      }

      SendNodeSet sendNodeSet =
         jukeboxService.getSendNodeSet();
      
      int actionType = -1;
      // The header action depends on the streaming flag. It is not sent until after the optional
      // length preflight below.
      if ( true == streaming )
      {
         actionType = ACTION_CHUNKED;
      }
      else
      {
         actionType = ACTION_CLOSE;
      }
      
      if ( bestQuality &&
      	   query.isBlocking() )
      {
         // The length preflight walker collects no chunks. It only computes a payload.
         LinkedList nodeQueue = new LinkedList();

         NodeWalker walker = new NodeWalker(updateQueue, sendNodeSet, true);
         walker.setQuery(query);
         walker.setRunnableQueue(nodeQueue);
         walker.setReverse(bestQuality);

         boolean virtualRequest = true;
         Subscription request = 
            new Subscription(songId, walker, virtualRequest);

         updateQueue.enqueue(sendNodeSet, request);

         synchronized (walker)
         {
            // Polls in 20 ms slices until the walker is enabled. An interrupt is logged and the
            // wait resumes.
            while ( false ==  walker.isEnabled() )
            {
               try { walker.wait(20); } 
               catch ( InterruptedException ex) 
               {
                  Debug.logException(ex);
               }
            }
         }

         // Once enabled, the walker's payload holds the node count, which is sent as a length
         // response ahead of the stream header.
         Integer nodeCount = (Integer) walker.getPayload();
         
         MediaResponse response =
            new MediaResponse(ACTION_LENGTH, nodeCount);
         response.send(query.getConnection());
         
         NodeWalker child = walker.getChildWalker();
         
         // The child walker gets its current node's Duid and the parent gets the song's Duid
         // before both are destroyed. The stream walker below is torn down in the same order.
         child.onMessage(child.getCurrentNode().getDuid());
         walker.onMessage(songId);
         child.destroy();
         walker.destroy();
      }

      /*
       * Send the stream header.
       */
      MediaResponse response =
         new MediaResponse(actionType, null);
      
      response.send(query.getConnection());

      // The walker fills chunkQueue with song bytes and queues node work in nodeQueue. Both queues
      // are drained on this thread, each under its own lock.
      LinkedList chunkQueue = new LinkedList();
      LinkedList nodeQueue = new LinkedList();

      /*
       * Queue a walker that fills the chunk queue with the song's bytes.
       */
      NodeWalker walker = new NodeWalker(updateQueue, sendNodeSet, false);
      walker.setQuery(query);
      walker.setChunkQueue(chunkQueue);
      walker.setRunnableQueue(nodeQueue);
      walker.setReverse(bestQuality);

     	updateQueue.enqueue(sendNodeSet, 
     			new Subscription(songId, walker, true));
      
      boolean activity = true;
      byte[] chunk = null;
      int chunkQueueSize = 0;
      // With best quality, node work runs while 5 or fewer chunks wait. Otherwise it runs only
      // when none wait. chunkQueueSize is measured before removing a chunk, so with 6 waiting a
      // chunk is sent and no work runs that round.
      int queueThreshold = 
				 true == bestQuality ? 5 : 0; // Queued node work runs only while few chunks are waiting.
      boolean flag = true;
      
			while ( true )
			{
				synchronized (chunkQueue)
				{
					// The loop waits up to 20 ms only after a round that found no chunk. A round
					// that sent one goes straight on.
					if ( false == activity )
					{
						try { chunkQueue.wait(20); } 
						catch ( InterruptedException ex) 
						{
							Debug.logException(ex);
						}
					}
					// The stream ends only when the walker is enabled and no chunk is left, so
					// every queued chunk is sent first.
					if ( true == walker.isEnabled() &&
							 0 == chunkQueue.size() )
					{
						break;
					}
	        chunkQueueSize = chunkQueue.size();
					if ( 0 < chunkQueueSize )
					{
						chunk = (byte[])chunkQueue.removeFirst();
					}
					else
					{
						chunk = null;
					}
				}
				
				// Queued work runs outside the chunkQueue lock, so the walker can keep adding
				// chunks while it runs.
				if ( chunkQueueSize <= queueThreshold )
				{
					Runnable runnable = null;
					synchronized (nodeQueue)
					{
						if ( 0 < nodeQueue.size() )
						{
							runnable = (Runnable)nodeQueue.removeFirst();
						}
					}
					if ( null != runnable )
					{
						runnable.run();
					}
				}
					
				if ( null == chunk )
				{ // Wait for new chunks.
					activity = false;
					continue; 
				}
				
				if ( true == streaming )
				{
					actionType = ACTION_STREAM_CHUNK;
				}
				else
				{
					actionType = ACTION_BODY_BYTES;
				}
				response = new MediaResponse(
						actionType, chunk);
		
				// A failed send ends the loop and leaves flag false, which picks the no-op ending
				// below.
				flag = response.send(query.getConnection());
				
				if ( false == flag ) // Error
				{
					break;
				}
				activity = true;

			}

			// The payload is cleared before teardown.
			walker.setPayload(null);
			
			NodeWalker child = walker.getChildWalker();
			
			child.onMessage(child.getCurrentNode().getDuid());
			walker.onMessage(songId);
			child.destroy();
			walker.destroy();

			// Streaming ends with a stream-end action. A plain body ends with a body-end action
			// after a full send, or with a no-op after a failed one.
			if ( true == streaming )
			{
				actionType = ACTION_STREAM_END;
			}
			else
			{
				actionType = flag ? 
						ACTION_BODY_END : ACTION_NOOP;
			}

			response = new MediaResponse(actionType, null);

			return response;
   }
   
   /**
    * Returns a fixed closing fragment: an empty console div placed absolutely, followed by the
    * closing body and html tags.
    */
   public String renderConsole(JukeboxQuery query)
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<div id='console' style='position:absolute; top: 600; left: 300; width=100%;'></div>");
      buffer.append("</body></html>");
      
      return buffer.toString();
   }
   
   /*
    * Maps the request to the action code handled by dispatch().
    */
   @Override
   public int resolveAction(
   		RequestEncodingUtils request)
   {
      // createRequest makes every request a JukeboxQuery, so this cast holds for requests built by
      // this handler.
      JukeboxQuery query =
         (JukeboxQuery)request;
      
      int actionType = -1;
      
      // The first non-null parameter decides. A playlist parameter wins over everything, so a
      // query with both playlist and songId maps to 107. Codes 0, 1, 2, 6, 8 and 9 have no case in
      // dispatch and fall to the base class, and -1 means no match.
      String playlist = query.getPlaylist();
      if ( null != playlist )
      {
          actionType = 107;
      }
      else if ( null != query.getMp3Path() )
      {
          actionType = 8;
      }
      else if ( null != query.getFolderPath() )
      {
          actionType = 9;
      }
      else if ( null != query.getSongId() )
      {
          actionType = 100;
      }
      else
      {
      	String action = query.getAction();
      	// Action names are compared without regard to case.
      	if ( null != action && action.equalsIgnoreCase("getCategories") )
      	{
      		actionType = 105;
      	}
      	else if ( null != action && action.equalsIgnoreCase("getSongs") )
      	{
      		actionType = 106;
      	}
      	else if ( null != query.getPlaylistPath() )
      	{
      	   actionType = 6;
      	}
      	else if ( null != query.getCategoryPath() )
      	{
      	   actionType = 0;
      	}
      	else if ( null != query.getSongsPath() )
      	{
      	   actionType = 2;
      	}
      	else if ( null != query.getCategoriesPath() )
      	{
      	   actionType = 1;
      	}
      	else if ( null != query.getSearch() )
      	{
      		actionType = 117;
      	}
      }
      
      return actionType;
   }
   
   /**
    * The action code is not used. Every request becomes a JukeboxQuery on the given connection.
    */
   @Override
   public RequestEncodingUtils createRequest(
		   HTTPConnect connect,
		   int actionCode)
   {
      return new JukeboxQuery(connect);
   }
   
   /**
    * Any action code and payload are wrapped as a MediaResponse.
    */
   @Override
   public HttpDateFormatter createResponse(
         int actionCode, Object payload)
   {
      return new MediaResponse(actionCode, payload);
   }
   
   @Override
   public HttpDateFormatter dispatch(
   		RequestEncodingUtils request)
   {
   	JukeboxQuery query = (JukeboxQuery)request;
   	HttpDateFormatter response = null;
   	
   	// The action is worked out from the query again here, not taken from createRequest.
   	int actionCode = resolveAction(query);
      switch (actionCode)
      {
      	case 100:
            response = streamSong(query);
      		break;
      	case 105:
            response = buildCategories(query);
      		break;
      	case 106:
      			response = buildSongs(query);
      		break;
      	case 107:
            response = buildPlaylist(query);
      		break;
      	case 117:
      		// The format is set to json before the search results are built.
      		query.setFormat("json");
            response = buildSearchResults(query);
      		break;
      	default:
      		// Every code without a case here, including -1, is handled by the base dispatch.
      		response = super.dispatch(request);
      }
      
      return response;
   }

   /**
    * Tries the path patterns in order: mp3 stream, categories, songs, song info. Because find()
    * matches substrings, the first pattern to match anywhere wins, and a path matching none goes
    * to the base route.
    */
   @Override
   protected HttpDateFormatter route(
   			RequestEncodingUtils request)
	{
	   JukeboxQuery query =
	      (JukeboxQuery)request;
	
   	HttpDateFormatter response = null;
   	
   	String pathInfo = 
   		request.getPath();

	 	Matcher mp3Matcher = 
			MP3_PATH_PATTERN.matcher(pathInfo);
	   if ( true == mp3Matcher.find() )
	   {
         response = streamSong(query);
      }
      else
      {
			Matcher categoriesMatcher = 
				CATEGORIES_PATH_PATTERN.matcher(pathInfo);
	      if ( true == categoriesMatcher.find() )
	      {
				// The regex's alternation makes group 2 always "xml" or "js", so the format is
				// never left unset.
				String format = categoriesMatcher.group(2);
				if ( format.equals("js") )
				{
					query.setFormat("json");
				}
				else if ( format.equals("xml") )
				{
					query.setFormat("xml");
				}
	      	response = buildCategories(query); 
	      }
	      else
	      {
				Matcher songsMatcher = 
					SONGS_PATH_PATTERN.matcher(pathInfo);
		      if ( true == songsMatcher.find() )
		      {
					String format = songsMatcher.group(3);
					// An m3u songs path is built as a player playlist. For example,
					// "/5/playlistSongs.m3u" reaches buildPlaylist with the m3u format.
					if ( format.equals("m3u") )
					{
						query.setFormat("m3u");
						response = buildPlaylist(query);
					}
					else
					{
						if ( format.equals("js") )
						{
							query.setFormat("json");
						}
						else if ( format.equals("xml") )
						{
							query.setFormat("xml");
						}
		      		response = buildSongs(query);
					}
		      }
		      else
		      {
					Matcher songInfoMatcher = 
						SONG_INFO_PATTERN.matcher(pathInfo);
			      if ( true == songInfoMatcher.find() )
			      {
						// The captured digits are the song uid that buildSongInfo parses.
						String uid = songInfoMatcher.group(1);
			      	response = buildSongInfo(query, uid);
			      }
			      else
			      {
			      	response = super.route(request);
			      }
		      }
	      }
      }
		return response;
	}
   
   /**
    * Constants come from the jukebox module's shared instance.
    */
   @Override
   protected ExtensionConstants getConstants()
   {
   	return JukeboxModule.getInstance();
   }
   
   /**
    * The service class this handler reports to its base class.
    */
   @Override
   protected Class getServiceClass()
   {
      return KJBService.class;
   }

}
