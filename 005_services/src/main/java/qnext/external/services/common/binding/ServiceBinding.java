package qnext.external.services.common.binding;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * Moves up to three values between a service peer and their string form.
 * <p>
 * Supported peer types: {@link qnext.client.implement.PeerConfiguration}, {@link qnext.client.implement.PeerClient},
 * {@link qnext.client.implement.PeerService}, {@link qnext.wizard.newzone.CreateWizard} and
 * {@link qnext.services.DefaultLiveZoneExtension}.
 * </p><p>
 * Each value has its own {@link ValueCodec}; a null codec means the peer has no such value and it is skipped.
 * </p>
 */
public abstract class ServiceBinding
{
	/**
	 * Decoded values. Each is filled by its pull method and written out by its push method.
	 */
	private Object firstValue, secondValue, thirdValue;
	/** Codecs of the three values; null when the value is not used */
	private ValueCodec firstKey, secondKey, thirdKey;
	private ServiceTarget peer;
	protected PrintStream log;

	/**
	 * A PeerClient uses the first and third values; the other peer types use the first and, except
	 * for DefaultLiveZoneExtension, the second.
	 */
	public ServiceBinding(PeerClient peer, ValueCodec firstKey, ValueCodec thirdKey)
	{
		this((Object)peer);
		this.firstKey = firstKey;
		this.thirdKey = thirdKey;
	}

	public ServiceBinding(PeerService peer, ValueCodec firstKey, ValueCodec secondKey)
	{
		this((Object)peer);
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	/**
	 * @param peer Service instance.
	 * @param firstKey Codec of the first value, or null if there is none.
	 * @param secondKey Codec of the second value, or null if there is none.
	 */
	public ServiceBinding(PeerConfiguration peer, ValueCodec firstKey, ValueCodec secondKey)
	{
		this((Object)peer);
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	public ServiceBinding(CreateWizard peer, ValueCodec firstKey, ValueCodec secondKey)
	{
		this((Object)peer);
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	public ServiceBinding(DefaultLiveZoneExtension peer, ValueCodec firstKey)
	{
		this((Object)peer);
		this.firstKey = firstKey;
	}

	/**
	 * Every peer is cast to ServiceTarget here, so an argument that does not implement it fails
	 * with ClassCastException at construction.
	 */
	private ServiceBinding(Object peer)
	{
		this.peer = (ServiceTarget)peer;
	}

	protected Object getPeer()
	{
		return peer;
	}

	public abstract String encodeValue(final Object value, ValueCodec codec);

	public abstract Object decodeValue(final String key, ValueCodec codec);

	protected void pushSecond()
	{
		if (null == secondKey)
			return;
		String encoded = encodeValue(secondValue, secondKey);
		// PeerService can supply a second string but is never written back, so its second value is
		// read-only.
		if (peer instanceof PeerConfiguration || peer instanceof CreateWizard)
			peer.setSecondString(encoded);
	}

	protected void pullSecond()
	{
		if (null == secondKey)
			return;
		String encoded = null;
		// If the peer type is not listed, decodeValue receives null, and the codec must handle a
		// missing string.
		if (peer instanceof PeerConfiguration || peer instanceof CreateWizard || peer instanceof PeerService)
			encoded = peer.getSecondString();
		secondValue = decodeValue(encoded, secondKey);
	}

	public Object getSecondValue()
	{
		return secondValue;
	}

	public void setSecondValue(Object secondValue)
	{
		this.secondValue = secondValue;
	}

	protected void pushThird()
	{
		if (null == thirdKey)
			return;
		String encoded = encodeValue(thirdValue, thirdKey);
		// Only a PeerClient stores a third value.
		if (peer instanceof PeerClient)
			peer.setThirdString(encoded);
	}

	protected void pullThird()
	{
		if (null == thirdKey)
			return;
		String encoded = null;
		if (peer instanceof PeerClient)
			encoded = peer.getThirdString();
		thirdValue = decodeValue(encoded, thirdKey);
	}

	public Object getThirdValue()
	{
		return thirdValue;
	}

	public void setThirdValue(Object thirdValue)
	{
		this.thirdValue = thirdValue;
	}

	protected void pushFirst()
	{
		if (null == firstKey)
			return;
		String encoded = encodeValue(firstValue, firstKey);
		// PeerClient and PeerService are read for the first value but never written, so pushFirst
		// leaves them unchanged.
		if (peer instanceof PeerConfiguration || peer instanceof CreateWizard
			|| peer instanceof DefaultLiveZoneExtension)
			peer.setFirstString(encoded);
	}

	protected void pullFirst()
	{
		if (null == firstKey)
			return;
		String encoded = null;
		if (peer instanceof PeerClient || peer instanceof PeerConfiguration || peer instanceof CreateWizard
			|| peer instanceof PeerService || peer instanceof DefaultLiveZoneExtension)
			encoded = peer.getFirstString();
		firstValue = decodeValue(encoded, firstKey);
	}

	public Object getFirstValue()
	{
		return firstValue;
	}

	public void setFirstValue(Object firstValue)
	{
		this.firstValue = firstValue;
	}

	public void pullAll()
	{
		// The order is fixed per peer type: a PeerClient pulls first then third, while
		// configuration, wizard and service peers pull second before first.
		if (peer instanceof PeerClient)
		{
			pullFirst();
			pullThird();
		}
		else
			if (peer instanceof PeerConfiguration || peer instanceof CreateWizard || peer instanceof PeerService)
			{
				pullSecond();
				pullFirst();
			}
			else
				if (peer instanceof DefaultLiveZoneExtension)
					pullFirst();
	}

	public void pushAll()
	{
		// A PeerClient pushes only its third value. Its first value is pulled but never pushed.
		if (peer instanceof PeerClient)
			pushThird();
		else
			if (peer instanceof PeerConfiguration || peer instanceof CreateWizard)
			{
				pushSecond();
				pushFirst();
			}
			else
				if (peer instanceof DefaultLiveZoneExtension)
					pushFirst();
	}
}
