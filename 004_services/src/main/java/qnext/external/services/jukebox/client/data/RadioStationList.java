package qnext.external.services.jukebox.client.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.configurator.genre.RadioStation;
import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * Class holds a list of radio stations and handles reading it from and
 * writing it to xml.
 */

public class RadioStationList implements Dumpable {

	// List of radio stations and their names
	private List stations = new LinkedList();
	/**
	 * Kept index-aligned with stations: entry i is the name of station i, and every add or remove
	 * must touch both lists.
	 */
	private List stationNames = new ArrayList();

	private static final boolean ENABLED = true;

	/**
	 * @return returns a list of radio stations
	 */
	public List getStations() {
		return stations;
	}

	/**
	 * Removes a single station by the given name
	 * 
	 * @param stationName Name of the station to remove
	 */
	public void removeStation(String stationName) {
		// The index comes from the names list and is used on both lists, relying on their
		// alignment.
		int indx = stationNames.indexOf(stationName);
		if (-1 < indx) {
			try {
				// remove the station by found index
				stations.remove(indx);
				// remove the name of the station by the same index
				stationNames.remove(indx);
			} catch (IndexOutOfBoundsException ex) {
				Debug
						.printMessage(
								"IndexOutOfBoundsException when try to remove playlist in KJBPlayLists class",
								Debug.ErrorLevel.INFO, false);
			}
		} else {
			Debug
					.printMessage(
							"Can't find index for given playlist name at KJBPlayLists::removePlayList()",
							Debug.ErrorLevel.INFO, false);
		}
	}

	/**
	 * Replaces the station with the given name by the new station, in both
	 * lists, so its name entry follows the new name.
	 * 
	 * @param oldStationName name of the station to replace
	 * @param newStation a new station
	 */
	public void replaceStation(String oldStationName, RadioStation newStation) {
		
		// A station edited in place already carries the new name, which is then the name looked for.
		int indx = 0;
		for (Iterator i = stations.iterator(); i.hasNext(); indx++) {
	        RadioStation station = (RadioStation) i.next();
	        if (oldStationName.equals(station.getName())) {
	               stations.set(indx, newStation);
	               stationNames.set(indx, newStation.getName());
	               break;
	        }
	    }
	}

	

	/**
	 * Adds the given station unless a station with the same name exists
	 * 
	 * @param newStation a new station to add
	 * @return true if the station was added
	 */
	public boolean addStation(RadioStation newStation) {
		 // Names must be unique; a duplicate returns false and neither list changes.
		 for( Iterator i=stations.iterator();i.hasNext();) {
			 RadioStation station= (RadioStation)i.next();
		     // Throws NullPointerException if the new station has no name.
		     if (newStation.getName().equals(station.getName())) {
		    	 return false;
		     }
		 }
	
		   stations.add(newStation);
		   stationNames.add(newStation.getName());
		   return true;
       }
		

	

/**
 * Finds a station by its name
 * 
 * @param stationName name of the station to find
 * @return station instance or null
 */
public RadioStation findStation(String stationName) {
	RadioStation toFind = null;

	// Linear scan in insertion order; returns the first match or null.
	for (Iterator i = stations.iterator(); i.hasNext();) {
		RadioStation station = (RadioStation) i.next();
		if (station.getName().equals(stationName)) {
			toFind = station;
			break;
		}
	}

	return toFind;

}

/**
 * @return true if the list has a station with the given name
 */
public boolean hasStation(String stationName) {

	// Looks up the names list rather than the stations, so it depends on the two staying aligned.
	return stationNames.contains(stationName);
}

/**
 * Read object information from the given element
 * 
 * @param element the element to read the stations from
 */
public void readFromXml(Element element) {
	try {
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList nodes = element.getElementsByTagName("radiostation");

		if ((null != nodes) && (0 < nodes.getLength())) {
			for (int i = 0,len=nodes.getLength(); i < len; i++) {
				RadioStation station=new RadioStation();
				station.readXml((Element)nodes.item(i));
				// Goes through addStation, so stations with duplicate names in the xml are
				// silently skipped.
				addStation(station);
			}
		
		}
	} catch (Exception e) {
		// A failure stops reading partway; stations added before it are kept.
		Debug.printMessage("Can't read Playlists node id from cookie xml.",
				Debug.ErrorLevel.INFO, true);
	}
}

/**
 * Write the object data into the given Element
 * 
 * @param element parent element to append the stations to.
 */
public void writeToXml(Element element) {
	// Stations go under a single radiostations child of the given element.
	if (null != stations) {
		
			// create the stations element under the given element
			Element temp = LongParser.createChild(element,
					"radiostations");

			for (Iterator i = stations.iterator(); i.hasNext();) {
				RadioStation station= (RadioStation)i.next();
				station.writeXml(temp);
	
			}
		
	} else {
		Debug.printMessage("unispected object ", Debug.ErrorLevel.INFO, false);
	}
}

}
