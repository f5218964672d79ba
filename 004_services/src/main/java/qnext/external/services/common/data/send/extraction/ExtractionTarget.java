package qnext.external.services.common.data.send.extraction;

import qnext.external.services.common.data.send.api.Sender;

/**
 * A node whose data is extracted by one or more extractors before it is sent.
 */
public interface ExtractionTarget
{
	public void onStatusChanged(Sender status);

	public boolean beginExtraction(Object extractor);

	/**
	 * Every extractor that began should end here, telling whether it succeeded.
	 */
	public void finishExtraction(Object extractor, boolean success);
}
