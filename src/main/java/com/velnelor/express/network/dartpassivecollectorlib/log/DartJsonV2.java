/*
 * Holds the string fields of a device payload as a plain bean, with a getter and a setter for each
 * field. The fields are protected so that DartPayloadCodecV2 can fill them directly in its
 * constructors and read them when it builds JSON. The setter for formatversion is named
 * setFormatVer, which does not match its getter.
 */
package com.velnelor.express.network.dartpassivecollectorlib.log;

public class DartJsonV2 {
	
	protected String formatversion;
	protected String formattype;
	protected String apikey;
	/**
	 * DartPayloadCodecV2's constructors fill this from their parameter named dateTime, and it is
	 * written under the key timezone.
	 */
	protected String timezone;
	protected String dartversion;
	protected String os;
	protected String manufacturer;
	protected String model;
	protected String osversion;
	
	protected String raw;
	protected String customerId;
	/**
	 * DartPayloadCodecV2.getTac can derive a value for this from the first eight characters of an
	 * IMEI, but nothing here keeps this field in step with imei.
	 */
	protected String tac;
	/**
	 * In the same way, DartPayloadCodecV2.getCarrier can derive a value from the first six
	 * characters of an IMSI.
	 */
	protected String carrier;
	protected String miscId;
	protected String testerid;
	/**
	 * imsi, imei, testerid and miscId are left out of the generated JSON when they are null. imsi
	 * and imei are set only through their setters or the deprecated constructor.
	 */
	protected String imsi;
	protected String imei;

	public String getFormatversion() {
		return formatversion;
	}
	public void setFormatVer(String formatVer) {
		this.formatversion = formatVer;
	}
	public String getFormattype() {
		return formattype;
	}
	public void setFormattype(String formatType) {
		this.formattype = formatType;
	}
	public String getApikey() {
		return apikey;
	}
	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	public String getDartversion() {
		return dartversion;
	}
	public void setDartversion(String dartVer) {
		this.dartversion = dartVer;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOsversion() {
		return osversion;
	}
	public void setOsversion(String osver) {
		this.osversion = osver;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getTesterid() {
		return testerid;
	}
	public void setTesterid(String testerid) {
		this.testerid = testerid;
	}
	public String getRaw() {
		return raw;
	}
	public void setRaw(String raw) {
		this.raw = raw;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getTac() {
		return tac;
	}
	public void setTac(String tac) {
		this.tac = tac;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getMiscId() {
		return miscId;
	}
	public void setMiscId(String miscId) {
		this.miscId = miscId;
	}
	
}
