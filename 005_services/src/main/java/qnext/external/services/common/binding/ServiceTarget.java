package qnext.external.services.common.binding;

/**
 * A service peer that holds up to three strings for a ServiceBinding.
 */
public interface ServiceTarget
{
	String getFirstString();

	void setFirstString(String value);

	String getSecondString();

	void setSecondString(String value);

	String getThirdString();

	void setThirdString(String value);
}
