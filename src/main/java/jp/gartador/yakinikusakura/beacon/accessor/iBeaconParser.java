/*
 * Turns a raw Bluetooth LE advertisement byte array into an iBeaconData by reading fixed byte
 * offsets. Parse builds a dashed UUID string from bytes 9–24 with IntToHex2, and builds major and
 * minor from bytes 25–28 with IntToHex3. It takes the power byte from offset 29 and returns null
 * for any record of 30 bytes or fewer.
 */
package jp.gartador.yakinikusakura.beacon.accessor;

import jp.gartador.yakinikusakura.beacon.data.iBeaconData;

/**
 * ビーコンパーサークラス
 * 
 */
public class iBeaconParser {
	/** ログ出力TAG */
	private static final String TAG = "iBeaconParser";

	/**
	 * ビーコンデータを解析する
	 * 
	 * @param scanRecord
	 * @return iBeaconデータ（解析できない場合はnull）
	 */
	public iBeaconData Parse(byte[] scanRecord) {
		iBeaconData bData = null;
		String uuid = null;
		String major = null;
		String minor = null;
		byte power = 0;

		// Only the length is tested: at least 31 bytes guarantees index 29 exists, and every
		// record that long is parsed.
		if (scanRecord.length > 30) {
			uuid = IntToHex2(scanRecord[9] & 0xff)
					+ IntToHex2(scanRecord[10] & 0xff)
					+ IntToHex2(scanRecord[11] & 0xff)
					+ IntToHex2(scanRecord[12] & 0xff)
					+ "-"
					+ IntToHex2(scanRecord[13] & 0xff)
					+ IntToHex2(scanRecord[14] & 0xff)
					+ "-"
					+ IntToHex2(scanRecord[15] & 0xff)
					+ IntToHex2(scanRecord[16] & 0xff)
					+ "-"
					+ IntToHex2(scanRecord[17] & 0xff)
					+ IntToHex2(scanRecord[18] & 0xff)
					+ "-"
					+ IntToHex2(scanRecord[19] & 0xff)
					+ IntToHex2(scanRecord[20] & 0xff)
					+ IntToHex2(scanRecord[21] & 0xff)
					+ IntToHex2(scanRecord[22] & 0xff)
					+ IntToHex2(scanRecord[23] & 0xff)
					+ IntToHex2(scanRecord[24] & 0xff);
			// Each byte is written as unpadded decimal and the two are concatenated, so bytes 0x01
			// and 0x02 give "12" and bytes 0x00 and 0x0A give "010".
			major = IntToHex3(scanRecord[25] & 0xff)
					+ IntToHex3(scanRecord[26] & 0xff);
			minor = IntToHex3(scanRecord[27] & 0xff)
					+ IntToHex3(scanRecord[28] & 0xff);
			power = scanRecord[29];
			bData = new iBeaconData(uuid, major, minor, power);
		}

		return bData;
	}

	/**
	 * IntをString型の16進数（2桁、大文字）に変換する
	 * 
	 * @param i
	 *            int
	 */
	public static String IntToHex2(int i) {
		// Takes the high and low nibble of the low byte, so 0xAB gives 'a' and 'b', which become
		// "AB"; callers mask with 0xff to keep the input in 0–255.
		char hex_2[] = { Character.forDigit((i >> 4) & 0x0f, 16),
				Character.forDigit(i & 0x0f, 16) };
		String hex_2_str = new String(hex_2);
		return hex_2_str.toUpperCase();
	}

	/**
	 * IntをString型に変換する
	 * 
	 * @param i
	 *            int
	 */
	public static String IntToHex3(int i) {
		// Produces plain decimal digits, so upper-casing leaves the string unchanged; 255 stays
		// "255".
		String str = Integer.toString(i);
		return str.toUpperCase();
	}
}
