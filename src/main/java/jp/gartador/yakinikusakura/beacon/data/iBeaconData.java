/*
 * Holds one beacon sighting as plain mutable data. setRssi and setDate let a caller refresh an
 * existing record in place.
 */
package jp.gartador.yakinikusakura.beacon.data;

import java.util.Date;

/**
 * One sighting of a beacon: its uuid, major and minor, the calibrated power from the scan record
 * (kept as rssi), and the time it was last seen, which iBeacon uses to time the beacon out.
 */
public class iBeaconData {
	private String uuid;
	private String major;
	private String minor;
	private int rssi;
	private Date date;

	public iBeaconData(String uuid, String major, String minor, int power) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		// rssi takes the power argument as given, not a measured signal strength.
		this.rssi = power;
		// The time of construction is the first last-seen time; setDate replaces it on later
		// sightings.
		this.date = new Date();
	}

	public String getUuid() {
		return uuid;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
