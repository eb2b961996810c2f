package com.tencent.qqlive.mediaplayer.report;

import java.util.Properties;
import java.util.TreeMap;

/**
 * The key/values of one report event, held as strings in a java.util.Properties for the stats
 * service.
 */
public class ReportProperties {
	private final Properties mProperties = new Properties();

	public ReportProperties() {
	}

	/**
	 * Starts from a copy of the given values, so the source stays as it was.
	 */
	public ReportProperties(Properties props) {
		mProperties.putAll(props);
	}

	/**
	 * This is the live object, not a copy: changes made through it show in this report.
	 */
	public Properties getProperties() {
		return mProperties;
	}

	/**
	 * Stores the value as text; a null value is stored as "".
	 */
	public void put(String key, Object value) {
		// setProperty takes only strings, so 5 is stored as "5".
		mProperties.setProperty(key, (null == value) ? "" : String.valueOf(value));
	}

	@Override
	public String toString() {
		// A TreeMap copy prints the keys sorted, so logged reports line up.
		return new TreeMap<Object, Object>(mProperties).toString();
	}
}
