/*
 * Plain holder of public string fields for one country setup, with no methods: database, language,
 * phone, web addresses, and request or warranty settings.
 */
package com.galdador.my.acc;

public class CountryInfo {

	public String IDResourceGroup;
	public String DatabaseId;
	public String DatabaseName;
	public String CountryId;
	public String CountryName;
	public String LanguageId;
	public String LanguageName;
	public String PhonePrefix;
	public String PhoneNumber;
	public String SupportUrl;
	public String InfoUrl;
	public String StoreUrl;
	public String CustomerRequestDB;
	public String FetchGSNWarranty;
	public String CalcStdWarranty;

}
