/*
 * Converts a Profile to and from XML. parseProfile first tries a bean-style object element that
 * names the Profile class. If that yields no Profile, it falls back to the attributes of
 * properties elements and keeps only values found in the Profile arrays. toXml writes the
 * properties form under a ceco root, which the fallback path reads back.
 */
package qnext.external.services.games.go.common.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.util.xml.dom.helper.XmlHelper;

public class ProfileXmlCodec {

	private static final String BOARD_SIZE_ATTR = "boardSize";
	private static final String RULE_SET_ATTR = "ruleSet";
	private static final String KOMI_ATTR = "komi";
	private static final String HANDICAP_ATTR = "handicap";

	private static final String CECO_TAG = "ceco";
	private static final String PROPERTIES_TAG = "properties";

	private static final String BEAN_OBJECT_TAG = "object";
	private static final String BEAN_CLASS_ATTR = "class";
	private static final String BEAN_VOID_TAG = "void";
	private static final String BEAN_PROPERTY_ATTR = "property";

	public Profile parseProfile(String profileXml) {

		// Null input gives null rather than a default Profile.
		if (null == profileXml) {
			return null;
		}

		Object xmlObject = null;

		Document doc = XmlHelper.parse(profileXml);

		// Any failure while reading the bean form is swallowed, which leaves xmlObject null so the
		// properties path runs.
		try {
			xmlObject = readBeanProfile(doc);
		} catch (Exception e) {
			// ignore
		}

		if (!(xmlObject instanceof Profile)) {

			Profile prof = new Profile();

			NodeList propertyList = doc.getElementsByTagName(PROPERTIES_TAG);

			String tmp_boardSize = null;
			String tmp_ruleSet = null;
			String tmp_komi = null;
			String tmp_handicap = null;

			// Each properties element is applied in turn, so a later element overrides values set
			// by an earlier one. With no such element, the defaults of a new Profile are returned.
			for (int i = 0; i < propertyList.getLength(); i++) {

				Node named = propertyList.item(i);
				if (named.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attributes = named.getAttributes();
					tmp_boardSize = XmlHelper.getAttribute(attributes, BOARD_SIZE_ATTR,
							null);
					tmp_ruleSet = XmlHelper.getAttribute(attributes, RULE_SET_ATTR, null);
					tmp_komi = XmlHelper.getAttribute(attributes, KOMI_ATTR, null);
					tmp_handicap = XmlHelper.getAttribute(attributes, HANDICAP_ATTR, null);
				}

				// branch boardSize param
				try {
					// An unparsable or unlisted size leaves the field as it was: "13" sets 13,
					// while "15" or a missing attribute keeps 9.
					int boardSize = Integer.parseInt(tmp_boardSize);
					for(int posBoard = 0; posBoard < Profile.BOARD_SIZES.length; posBoard++) {
						if (boardSize == Profile.BOARD_SIZES[posBoard]) {
							prof.setBoardSize(boardSize);
						}
					}
				} catch (Exception e) {
					// do nothing
				}

				// branch ruleSet param
				try {
					int ruleSet = Integer.parseInt(tmp_ruleSet);
					// Only 2 is stored; any other number keeps the default rule set 1.
					if (Profile.RULE_SET_TWO == ruleSet) {
						prof.setRuleSet(ruleSet);
					}
				} catch (Exception e) {
					// do nothing
				}

				// branch komi param
				try {
					// After parsing, komi must equal a listed value exactly, so "6.50" and "0.0"
					// match but "7" does not.
					double komi = Double.parseDouble(tmp_komi);
					for (int posKomi = 0; posKomi < Profile.KOMI_VALUES.length; posKomi++) {
						if (komi == Profile.KOMI_VALUES[posKomi]) {
							prof.setKomi(komi);
						}
					}
				} catch (Exception e) {
					// do nothing
				}

				// branch handicap param
				try {
					int handicap = Integer.parseInt(tmp_handicap);
					for (int posHandicap = 0; posHandicap < Profile.HANDICAP_VALUES.length; posHandicap++) {
						if (handicap == Profile.HANDICAP_VALUES[posHandicap]) {
							prof.setHandicap(handicap);
						}
					}
				} catch (Exception e) {
					// do nothing
				}
			}

			return prof;
		} else {
			return (Profile) xmlObject;
		}
	}

	/**
	 * Reads the first object element in document order and returns null unless its class attribute
	 * is the Profile class name. Each void child with a known property attribute sets one field,
	 * storing the value as parsed with no range check. A value that fails to parse skips only that
	 * property.
	 */
	private Profile readBeanProfile(Document doc) {
		if (null == doc) {
			return null;
		}
		NodeList objects = doc.getElementsByTagName(BEAN_OBJECT_TAG);
		if (objects.getLength() == 0) {
			return null;
		}
		Element object = (Element) objects.item(0);
		if (!Profile.class.getName().equals(object.getAttribute(BEAN_CLASS_ATTR))) {
			return null;
		}
		Profile prof = new Profile();
		for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE
					|| !BEAN_VOID_TAG.equals(child.getNodeName())) {
				continue;
			}
			String name = ((Element) child).getAttribute(BEAN_PROPERTY_ATTR);
			String value = beanValue(child);
			try {
				if (BOARD_SIZE_ATTR.equals(name)) {
					prof.setBoardSize(Integer.parseInt(value));
				} else if (RULE_SET_ATTR.equals(name)) {
					prof.setRuleSet(Integer.parseInt(value));
				} else if (KOMI_ATTR.equals(name)) {
					prof.setKomi(Double.parseDouble(value));
				} else if (HANDICAP_ATTR.equals(name)) {
					prof.setHandicap(Integer.parseInt(value));
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return prof;
	}

	/**
	 * Returns the trimmed text of the first element child, so a void holding <double> 6.5
	 * </double> yields "6.5". It returns null when there is no element child or that child has no
	 * text.
	 */
	private static String beanValue(Node property) {
		for (Node n = property.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Node text = n.getFirstChild();
				return (null == text || null == text.getNodeValue()) ? null
						: text.getNodeValue().trim();
			}
		}
		return null;
	}

	public String toXml(Profile profile) {

		Element ceco = XmlHelper.createRootElement(CECO_TAG);
		appendProfile(ceco, profile);

		return XmlHelper.serialize(ceco.getOwnerDocument());
	}

	private void appendProfile(Element parent, Profile profile) {

		int boardSize = profile.getBoardSize();
		int ruleSet = profile.getRuleSet();
		double komi = profile.getKomi();
		int handicap = profile.getHandicap();

		Document document = parent.getOwnerDocument();
		Element properties = document.createElement(PROPERTIES_TAG);
		properties.setAttribute(BOARD_SIZE_ATTR, "" + boardSize);
		properties.setAttribute(RULE_SET_ATTR, "" + ruleSet);
		// Concatenation writes komi in Double.toString form, so 0 becomes "0.0", which parses back
		// to a listed value.
		properties.setAttribute(KOMI_ATTR, "" + komi);
		properties.setAttribute(HANDICAP_ATTR, "" + handicap);

		parent.appendChild(properties);
	}

}
