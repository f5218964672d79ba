/*
 * Stores state objects as XML text. serialize asks the state object, which must be Dumpable, to
 * write itself under a root element named by the descriptor's XML name. deserialize builds a fresh
 * instance of the descriptor's config class and fills it from the parsed text when the root name
 * matches. The constructors only pass their arguments to the base class.
 */
package qnext.external.services.common.state;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.lib.external.util.xml.Dumpable;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class XmlStateHandler extends StateHandlerBase {

	public XmlStateHandler(PeerClient holder, ConfigurationParams clientStateDescriptor, ConfigurationParams cookieStateDescriptor) {
		super(holder, clientStateDescriptor, cookieStateDescriptor);
	}

	public XmlStateHandler(PeerService holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		super(holder, clientStateDescriptor, serverStateDescriptor);
	}

	public XmlStateHandler(PeerConfiguration holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		super(holder, clientStateDescriptor, serverStateDescriptor);
	}

	public XmlStateHandler(CreateWizard holder, ConfigurationParams clientStateDescriptor, ConfigurationParams serverStateDescriptor) {
		super(holder, clientStateDescriptor, serverStateDescriptor);
	}

	public XmlStateHandler(DefaultLiveZoneExtension holder, ConfigurationParams clientStateDescriptor) {
		super(holder, clientStateDescriptor);
	}

	@Override
	public String serialize(Object stateObject, ConfigurationParams descriptor) {
		Element settingsElement = LongParser.createDocumentElement(descriptor.getXmlName());
		
		// A state object that is not Dumpable throws ClassCastException here, and a null state
		// throws NullPointerException on writeToXml.
		Dumpable dumpable = (Dumpable) stateObject;
		dumpable.writeToXml(settingsElement);
		Document doc = settingsElement.getOwnerDocument();
		return LongParser.serialize(doc);
	}

	@Override
	public Object deserialize(String serializedState, ConfigurationParams descriptor) {
		Object stateObject = null;
		try {
			// This needs an accessible no-argument constructor. If creation fails, the stack trace
			// is printed and stateObject stays null.
			stateObject = descriptor.getConfigClass().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Null or empty text yields null rather than the default instance created above.
		if(serializedState == null || serializedState.length() <= 0) {
			return null;
		}

		Document doc = LongParser.parse(serializedState);
		if(doc != null) {	
			Element e = doc.getDocumentElement();
			String expectedName = descriptor.getXmlName();
			String actualName = e.getNodeName();

			// If the root name differs (expected "settings", found "config") or the text does not
			// parse, the unfilled default instance is returned.
			if(expectedName.equals(actualName)) {
				((Dumpable) stateObject).readFromXml(e);
			}
		}

		return stateObject;
	}
}
