/*
 * Produces immutable 64-bit unique ids on top of the Duid generator. New ids come from
 * DuidGenerator.next and the nil id from the root duid. Existing ids are read back from an XML
 * "uid" attribute, a map entry or a stream long, in the same formats the Uid class writes with
 * writeXml and toByteStream.
 */
package qnext.external.services.jukebox.common.debug;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.lib.data.resource2.UidSource;
import qnext.external.services.lib.external.util.xml.LongParser;

public class UidFactory extends DuidGenerator implements UidSource {

	/**
	 * Built once from the root duid and returned by every nil call, so all nil ids are the same
	 * instance.
	 */
	private static final qnext.external.services.lib.core.Uid defaultKey = createKey(Root.ROOT_DUID);
	
	private static final qnext.external.services.lib.core.Uid createKey(Duid duid) {
		return new Uid(duid.getBits());
	}
	
	public qnext.external.services.lib.core.Uid create() {
		return createKey(DuidGenerator.next());
	}

	public qnext.external.services.lib.core.Uid nil() {
		return defaultKey;
	}
	
	public qnext.external.services.lib.core.Uid fromXml(Element element) throws IllegalArgumentException {
		return new Uid(element);
	}

	public qnext.external.services.lib.core.Uid fromMap(Map map) throws IllegalArgumentException {
		return new Uid(map);
	}

	public qnext.external.services.lib.core.Uid fromStream(DataInput dataInput) throws IOException {
		return new Uid(dataInput);
	}
	
	/**
	 * An id whose value is fixed once constructed: both setters throw, and it compares by its
	 * numeric bits.
	 */
	public static class Uid extends Duid implements qnext.external.services.lib.core.Uid {

		private static final String UID_ATTRIBUTE = "uid";
		
		public Uid(long value) {
			super(value);
		}

		public Uid(Element element) throws IllegalArgumentException {
			super(uidFromElement(element));
		}

		public Uid(Map map) throws IllegalArgumentException {
			super(uidFromMap(map));
		}

		public Uid(DataInput dataInput) throws IOException {
			super(uidFromStream(dataInput));
		}
		
		private static final long uidFromElement(Element element) throws IllegalArgumentException {
			return parseUid(element.getAttribute(UID_ATTRIBUTE), -1);
		}
		
		private static final long uidFromMap(Map map) throws IllegalArgumentException {
			// The map value is cast to String, so a non-string entry fails with a
			// ClassCastException before parsing.
			return parseUid((String) map.get(UID_ATTRIBUTE), -1);
		}
		
		private static final long uidFromStream(DataInput dataInput) throws IOException {
			return dataInput.readLong();
		}
		
		/**
		 * Accepts any parsed value but -1, e.g. "42" gives 42. A null string, a literal "-1", or
		 * input where LongParser returns the -1 default all throw, so -1 can never be a valid id
		 * read from XML or a map.
		 */
		private static long parseUid(String uidString, long defaultValue) throws IllegalArgumentException {
			long u = LongParser.parse(uidString, defaultValue);
			
			if((null == uidString) || (-1 == u)) {
				throw new IllegalArgumentException("UID is mandatory parameter");
			}
			
			return u;
		}

		/**
		 * Both setters always throw, which keeps deserialized ids from being overwritten.
		 */
		public void setFromXml(Element element) {
			rejectChange();
		}

		public void setFromMap(Map map) {
			rejectChange();
		}

		private void rejectChange() {
			throw new IllegalStateException("UID is immutable");
		}

		@Override
		public void toByteStream(DataOutputStream s) throws IOException {
			// Writes exactly eight bytes, the same format uidFromStream reads back with readLong.
			s.writeLong(super.getBits());
		}

		public void writeXml(Element e) {
			e.setAttribute(UID_ATTRIBUTE, String.valueOf(super.getBits()));
		}

		/**
		 * Anything that is not a Duid, including null, compares as less instead of throwing.
		 * Values are compared directly rather than subtracted, so extreme longs cannot overflow,
		 * e.g. 5 against 9 gives -1 and 9 against 9 gives 0.
		 */
		@Override
		public int compareTo(Object o) throws ClassCastException {
			int result = -1;
			
			if(false == o instanceof Duid) {
				return result;
			}
			
			long u1 = super.getBits();
			long u2 = ((Duid) o).getBits();
			
			result = (u1 < u2) ? -1 : ((u1 == u2) ? 0 : 1);
			
			return result;
		}
		
		/**
		 * Uses the same single-long layout as toByteStream; readValue restores it through setBits,
		 * bypassing the setters that reject changes.
		 */
		private void writeValue(ObjectOutputStream out) throws IOException {
			out.writeLong(getBits());
		}

		private void readValue(ObjectInputStream in) throws IOException, ClassNotFoundException {
			setBits(in.readLong());
		}
	}
}
