/*
 * String constants for the quality, media scan and background encoding preferences. The keys built
 * on basePrefix carry the properties skin's key prefix.
 */
package qnext.external.services.jukebox.configurator.settings;

public interface PreferenceKeys
{
	String qualityLow = "QualityLow";
	String qualityMedium = "QualityMedium";
	String qualityHigh = "QualityHigh";
	String qualityBest = "QualityBest";
	
	String mediaScanInterval = "MediaScanInterval";
	/**
	 * Reading this field initialises the interface and so creates the PropertiesSkin singleton.
	 */
	String	basePrefix = PropertiesSkin.getInstance().getKeyPrefix();

	String clearKey = basePrefix + "Clear";
	String selectQualityKey = basePrefix + "SelectQuality.";
	
	String enableQualityLowKey = basePrefix + "EnableQuality.Low";	
	String	enableBackgroundProc = "EnableBackgroundProc";
	
	String qualityLowName = "QualityLow";
	String qualityBestName= "QualityBest";
	
	String backgroundEncoding = "BackgroundEncoding";
}
