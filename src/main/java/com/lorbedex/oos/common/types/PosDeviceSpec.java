package com.lorbedex.oos.common.types;

/**
 * Describes the device in a pairing request: its id, the description the user gave it, and the
 * maker, product, brand, model and operating system.
 */
public class PosDeviceSpec {

	public String deviceId;

	public String deviceDescription;

	public String deviceManufacturer;

	public String deviceProduct;

	public String deviceBrand;

	public String deviceModel;

	public String deviceOsName;

	public String deviceOsVersion;

	public PosDeviceSpec() {
	}
}
