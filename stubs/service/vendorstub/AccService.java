// Stand-in vendor service (test only): the operations of ACCService.svc and GlobalStatus (customers, products, cases, contact logs, reports, repair centres, app version).
package vendorstub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vendorstub.State.ContactLog;
import vendorstub.State.Customer;
import vendorstub.State.RepairCase;
import vendorstub.State.Unit;

/**
 * One method per operation. Texts the app compares against are copied from its callers as they
 * are, misspellings included (RegisterUnitsService, UploadImage, RegisterUnitsActivity.setdate).
 */
final class AccService {

	// RegisterUnitsService maps these texts
	static final String ALREADY_REGISTERED = "Product Already Regitered";
	static final String REGISTERED_ELSEWHERE = "Product Already Registered With different Customer.Please contact Customer Care.";
	static final String BEFORE_PRODUCTION = "Purcahse Date should be greater than Production Date";
	static final String AFTER_TODAY = "Purcahse Date should be less than Current Date.";
	static final String INVALID_PURCHASE_DATE = "Invalid Purchase Date.Please enter valid purchase date or contact acer call center for further assistance.";
	static final String REGISTER_PROBLEM = "Problem in registering your product.";
	static final String NO_PRODUCTION_DATE = "Production Date not found.Please contact acer call center for further assistance.";
	// UploadImage compares this one
	static final String OPEN_REQUEST = "Already open request available,Please contact Examplecorp call center.";
	// RegisterUnitsActivity.setdate compares these
	static final String NO_INFORMATION = "No information available for the given data";
	static final String NO_PART_DETAILS = "Part details not available";
	static final String INPUT_NOT_VALID = "Input string not valid";

	/** Cust fields UpdateCustomerInfo needs, with the words used when one is missing. */
	private static final String[][] REQUIRED = { { "FirstName", "First name" }, { "MobilePhone", "Mobile number" },
			{ "EMail", "E-mail" }, { "Address", "Address" }, { "City", "City" }, { "PostalCode", "Postal code" },
			{ "IDCountry", "Country" } };
	private static final String[] STAGES = { "", "Request received", "Diagnosis", "Under repair", "Final check",
			"Ready for collection" };
	private static final DateTimeFormatter MONTH_DAY_YEAR = DateTimeFormatter.ofPattern("MM/dd/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	private final State state;
	private final Data data;
	private final Path stubsDir;

	AccService(State state, Path stubsDir) {
		this.state = state;
		this.data = state.data;
		this.stubsDir = stubsDir;
	}

	// ---- app version

	/** stateDir/app-version if present, else the manifest's versionCode. */
	void getApplicationVersion(VendorService.Call call) throws Exception {
		Path setting = state.stateDir.resolve("app-version");
		String version;
		if (Files.exists(setting)) {
			version = Files.readString(setting).trim();
		} else {
			String manifest = Files.readString(stubsDir.resolve("../src/main/AndroidManifest.xml"));
			Matcher m = Pattern.compile("android:versionCode\\s*=\\s*\"(\\d+)\"").matcher(manifest);
			version = m.find() ? m.group(1) : "";
		}
		call.result("GetApplicationVersion", version);
	}

	// ---- customers

	/** GetProfileDetails/&lt;site&gt;/&lt;db&gt;: the customer's fields, an empty object for an unknown site. */
	void getProfileDetails(VendorService.Call call) {
		Customer oCustomer = state.customer(call.arg(0));
		call.result("GetProfileDetails", oCustomer == null ? Json.map() : profile(oCustomer));
	}

	/** POST UpdateCustomerInfo/&lt;db&gt; {Cust, Country}: a new site, or the update of the IDSite sent. */
	void updateCustomerInfo(VendorService.Call call) {
		Map<String, Object> oBody = call.json();
		Map<String, Object> oCust = Json.obj(oBody, "Cust");
		for (String[] field : REQUIRED) {
			if (Json.str(oCust, field[0]).trim().isEmpty()) {
				call.result("UpdateCustomerInfo", field[1] + " is required.");
				return;
			}
		}
		String idSite = Json.str(oCust, "IDSite").trim();
		Customer oCustomer;
		if (idSite.isEmpty() || idSite.equalsIgnoreCase("null") || idSite.equals("0")) {
			oCustomer = new Customer();
			oCustomer.idSite = state.newSiteId();
			state.customers.put(oCustomer.idSite, oCustomer);
		} else {
			oCustomer = state.customer(idSite);
			if (oCustomer == null) {
				call.result("UpdateCustomerInfo", "Customer record not found.");
				return;
			}
		}
		oCustomer.fields.putAll(oCust);
		oCustomer.fields.put("IDSite", oCustomer.idSite);
		oCustomer.database = Json.str(oBody, "Country");
		call.result("UpdateCustomerInfo", "Success~" + oCustomer.idSite);
	}

	private static Map<String, Object> profile(Customer oCustomer) {
		Map<String, Object> f = oCustomer.fields;
		Object authorize = f.get("Authorizeacer");
		return Json.map("IDSite", oCustomer.idSite, "FirstName", Json.str(f, "FirstName"), "LastName", Json.str(f, "LastName"),
				"Address", Json.str(f, "Address"), "PostalCode", Json.str(f, "PostalCode"), "City", Json.str(f, "City"),
				"Province", Json.str(f, "Province"), "MobilePhone", Json.str(f, "MobilePhone"), "EMail", Json.str(f, "EMail"),
				"IDCountry", Json.str(f, "IDCountry"), "IDLanguage", Json.str(f, "IDLanguage"),
				"Authorizeacer", authorize instanceof Boolean ? authorize : Boolean.valueOf(Json.str(f, "Authorizeacer")));
	}

	// ---- products

	/**
	 * FetchSerialNumberGet?Product=&lt;serial or SNID&gt;: Product, ExtendedWarranty (StartDate is the
	 * production date, ExpiryDate production plus the warranty months, both dd/MM/yyyy) and Error.
	 */
	void fetchSerialNumber(VendorService.Call call) {
		String serial = call.query.getOrDefault("Product", "").trim();
		Data.Product oProduct = data.product(serial);
		String error;
		if (serial.isEmpty() || !serial.matches("[A-Za-z0-9 ]+")) {
			error = INPUT_NOT_VALID;
		} else if (oProduct == null) {
			error = NO_INFORMATION;
		} else if (oProduct.production == null) {
			error = NO_PART_DETAILS;
		} else {
			error = "";
		}
		if (!error.isEmpty()) {
			call.json(Json.map("Product", List.of(Json.map("SerialNumber", "")),
					"ExtendedWarranty", List.of(Json.map("StartDate", "", "ExpiryDate", "")),
					"Error", List.of(Json.map("ErrorMessage", error))));
			return;
		}
		LocalDate expiry = oProduct.production.plusMonths(oProduct.warrantyMonths);
		call.json(Json.map(
				"Product", List.of(Json.map("SerialNumber", oProduct.serial, "SNID", oProduct.snid, "ModelNumber", oProduct.model,
						"ProductLine", oProduct.line, "Description", oProduct.description)),
				"ExtendedWarranty", List.of(Json.map("StartDate", Data.dayMonthYear(oProduct.production),
						"ExpiryDate", Data.dayMonthYear(expiry), "WarrantyMonths", oProduct.warrantyMonths,
						"WarrantyType", oProduct.onsite ? "Onsite" : "Carry-in")),
				"Error", List.of(Json.map("ErrorMessage", ""))));
	}

	/**
	 * POST RegisterProduct {Cust, SerialNumber, Country, PurchaseDate}: "Success:&lt;serial&gt;" or an
	 * error text. PurchaseDate is MM/dd/yyyy.
	 */
	void registerProduct(VendorService.Call call) {
		Map<String, Object> oBody = call.json();
		Customer oCustomer = state.customer(Json.str(Json.obj(oBody, "Cust"), "IDSite"));
		Data.Product oProduct = data.product(Json.str(oBody, "SerialNumber"));
		String answer;
		if (oCustomer == null || oProduct == null) {
			answer = REGISTER_PROBLEM;
		} else if (state.units.containsKey(oProduct.serial)) {
			answer = state.units.get(oProduct.serial).idSite.equals(oCustomer.idSite) ? ALREADY_REGISTERED : REGISTERED_ELSEWHERE;
		} else if (oProduct.production == null) {
			answer = NO_PRODUCTION_DATE;
		} else {
			LocalDate purchase = monthDayYear(Json.str(oBody, "PurchaseDate").trim());
			if (purchase == null) {
				answer = INVALID_PURCHASE_DATE;
			} else if (purchase.isBefore(oProduct.production)) {
				answer = BEFORE_PRODUCTION;
			} else if (purchase.isAfter(LocalDate.now())) {
				answer = AFTER_TODAY;
			} else {
				Unit oUnit = new Unit();
				oUnit.idSite = oCustomer.idSite;
				oUnit.product = oProduct;
				oUnit.purchase = purchase;
				state.units.put(oProduct.serial, oUnit);
				answer = "Success:" + oProduct.serial;
			}
		}
		call.result("RegisterProduct", answer);
	}

	/** GetProductInfo/&lt;site&gt;/&lt;email&gt;/&lt;mobile&gt;/&lt;db&gt;: the site's units with warranty state, cases and logs. */
	void getProductInfo(VendorService.Call call) {
		List<Object> oList = new ArrayList<>();
		for (Unit oUnit : state.unitsOf(call.arg(0).trim())) {
			oList.add(productInfo(oUnit));
		}
		call.result("GetProductInfo", oList);
	}

	private Map<String, Object> productInfo(Unit oUnit) {
		Data.Product p = oUnit.product;
		LocalDate expiry = expiry(oUnit);
		long validity = ChronoUnit.DAYS.between(LocalDate.now(), expiry);
		ContactLog oService = state.log(p.serial, "Service Request");
		ContactLog oWarranty = state.log(p.serial, "Warranty Clarification");
		String logIds = oService == null && oWarranty == null ? ""
				: (oService == null ? "" : oService.id) + "~" + (oWarranty == null ? "" : oWarranty.id);
		return Json.map("CustomerId", oUnit.idSite, "SerialNumber", p.serial, "SNID", p.snid, "ProductModel", p.model,
				"ProductLine", p.line, "ProductDesc", p.description, "PurchaseDate", Data.wcfDate(oUnit.purchase),
				"WarrantyExpiryDate", Data.wcfDate(expiry),
				"WarrantyClassification", validity >= 0 ? "In Warranty" : "Out of Warranty",
				"WarrantyDesc", p.warrantyMonths + " months " + (p.onsite ? "onsite" : "carry-in") + " warranty",
				"WarrantyValidity", Long.toString(validity), "ISOnsite", p.onsite,
				"IsOpenCaseExists", state.openCase(p.serial) != null, "IsClosedCaseExists", state.hasClosedCase(p.serial),
				"ContactlogIds", logIds, "OS", p.os, "RAM", p.ram, "CPU", p.cpu, "HARDDISK", p.harddisk, "VGA", p.vga);
	}

	private static LocalDate expiry(Unit oUnit) {
		return oUnit.purchase.plusMonths(oUnit.product.warrantyMonths);
	}

	/**
	 * GetEmmaAlert/&lt;site&gt;/&lt;email&gt;/&lt;mobile&gt;/&lt;db&gt;: "serial@days$model" for the unit whose
	 * warranty ends soonest within 30 days, "case|stage" for the newest open case, joined by "~"
	 * when both exist (MainActivity.SetAlerts reads one of each), "" when neither.
	 */
	void getEmmaAlert(VendorService.Call call) {
		String idSite = call.arg(0).trim();
		Unit oSoonest = null;
		long soonestDays = Long.MAX_VALUE;
		RepairCase oNewest = null;
		for (Unit oUnit : state.unitsOf(idSite)) {
			long days = ChronoUnit.DAYS.between(LocalDate.now(), expiry(oUnit));
			if (days >= 0 && days <= 30 && days < soonestDays) {
				oSoonest = oUnit;
				soonestDays = days;
			}
			RepairCase oOpen = state.openCase(oUnit.product.serial);
			if (oOpen != null && (oNewest == null || oOpen.created > oNewest.created)) {
				oNewest = oOpen;
			}
		}
		String warranty = oSoonest == null ? "" : oSoonest.product.serial + "@" + soonestDays + "$" + oSoonest.product.model;
		String ticket = oNewest == null ? "" : oNewest.caseId + "|" + STAGES[oNewest.statusId];
		call.result("GetEmmaAlert", !warranty.isEmpty() && !ticket.isEmpty() ? warranty + "~" + ticket : warranty + ticket);
	}

	// ---- cases

	/** POST ServiceRequest {Prod, Cust, Problem, ApointmentDate, Country}: "Success~&lt;case id&gt;" or an error text. */
	void serviceRequest(VendorService.Call call) {
		Map<String, Object> oBody = call.json();
		Map<String, Object> oCust = Json.obj(oBody, "Cust");
		Customer oCustomer = state.customer(Json.str(oCust, "IDSite"));
		Data.Product oProduct = data.product(Json.str(Json.obj(oBody, "Prod"), "SerialNumber"));
		String problem = Json.str(oBody, "Problem").trim();
		String answer;
		if (oCustomer == null) {
			answer = "Customer record not found.";
		} else if (oProduct == null || !state.units.containsKey(oProduct.serial)
				|| !state.units.get(oProduct.serial).idSite.equals(oCustomer.idSite)) {
			answer = "This product is not registered to your profile.";
		} else if (state.openCase(oProduct.serial) != null) {
			answer = OPEN_REQUEST;
		} else if (problem.isEmpty()) {
			answer = "Problem description is required.";
		} else {
			RepairCase oCase = new RepairCase();
			oCase.caseId = state.newCaseId();
			oCase.serial = oProduct.serial;
			oCase.statusId = 1;
			oCase.created = System.currentTimeMillis();
			oCase.problem = problem;
			LocalDate appointment = oProduct.onsite ? monthDayYear(Json.str(oBody, "ApointmentDate")) : null;
			if (appointment != null) {
				oCase.appointment = appointment.atTime(10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
				oCase.etd = appointment;
			} else {
				oCase.etd = LocalDate.now().plusDays(oProduct.onsite ? 3 : 7);
			}
			String country = Json.str(oCust, "IDCountry").isEmpty() ? Json.str(oCustomer.fields, "IDCountry") : Json.str(oCust, "IDCountry");
			for (Data.Centre oCentre : data.centres) {
				if (oCentre.countryId.equalsIgnoreCase(country)) {
					oCase.idLocation = oCentre.locationId;
					break;
				}
			}
			state.cases.put(oCase.caseId, oCase);
			answer = "Success~" + oCase.caseId;
		}
		call.result("ServiceRequest", answer);
	}

	/** GetCaseInfo/&lt;site&gt;/&lt;serial&gt;/&lt;db&gt;/&lt;history&gt;: the serial's open cases, or its closed ones when history is true. */
	void getCaseInfo(VendorService.Call call) {
		String idSite = call.arg(0).trim();
		Data.Product oProduct = data.product(call.arg(1));
		boolean history = call.arg(3).trim().equalsIgnoreCase("true");
		List<Object> oList = new ArrayList<>();
		if (oProduct != null) {
			for (RepairCase oCase : state.casesOf(oProduct.serial)) {
				if (oCase.closed == history && state.visible(oCase, idSite)) {
					oList.add(caseInfo(oCase));
				}
			}
		}
		call.result("GetCaseInfo", oList);
	}

	/** FetchCaseDetails/&lt;case&gt;/&lt;db&gt;/&lt;site&gt;: the case, or an empty object when the site cannot see it. */
	void fetchCaseDetails(VendorService.Call call) {
		RepairCase oCase = state.cases.get(call.arg(0).trim());
		boolean found = oCase != null && state.visible(oCase, call.arg(2).trim());
		call.result("FetchCaseDetails", found ? caseInfo(oCase) : Json.map());
	}

	Map<String, Object> caseInfo(RepairCase c) {
		Data.Product p = data.product(c.serial);
		return Json.map("CaseId", c.caseId, "SerialNumber", c.serial, "ProductModel", p.model,
				"CreatedDate", Data.wcfDate(c.created), "Status", c.closed ? "Closed" : "Open",
				"StatusId", Integer.toString(c.statusId), "StatusDesc", c.closed ? "Closed" : STAGES[c.statusId],
				"ISClosed", c.closed, "Problem", c.problem, "ETD_Date", Data.wcfDate(c.etd),
				"ClosedDate", Data.wcfDate(c.closedDay), "TechnicianName", c.technician, "RepairActivity", c.repairActivity,
				"AppointmentDate", Data.wcfDate(c.appointment), "IsOnsite", p.onsite ? "True" : "False",
				"ProposalNumber", c.proposalNumber, "Idlocation", c.idLocation, "Idresource", c.idResource);
	}

	// ---- contact logs and attachments

	/** POST InsertContactLogAttachment (multipart "imgstream", file name "name~db"): stores the file, answers its id. */
	void insertContactLogAttachment(VendorService.Call call) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(call.contentType == null ? "" : call.contentType);
		if (!m.find()) {
			call.fail(400, "multipart/form-data expected");
			return;
		}
		String id = null;
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + m.group(1);
		int at = body.indexOf(delimiter);
		while (at >= 0) {
			int headerStart = at + delimiter.length() + 2;
			int headerEnd = body.indexOf("\r\n\r\n", headerStart);
			int next = body.indexOf("\r\n" + delimiter, headerStart);
			if (headerEnd < 0 || next < 0 || headerEnd > next) {
				break;
			}
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body.substring(headerStart, headerEnd));
			if (name.find()) {
				String fileName = name.group(1).split("~")[0].replaceAll("[^A-Za-z0-9._-]", "_");
				id = state.newAttachmentId();
				byte[] content = java.util.Arrays.copyOfRange(call.body, headerEnd + 4, next);
				state.write("attachments", id + "-" + fileName, content);
			}
			at = next + 2;
		}
		if (id == null) {
			call.fail(400, "no file part");
			return;
		}
		call.result("InsertContactLogAttachment", Long.parseLong(id));
	}

	/** POST CreateContactLog {oContact}: records a service-request / warranty / asset log against the serial. */
	void createContactLog(VendorService.Call call) {
		Map<String, Object> oContact = Json.obj(call.json(), "oContact");
		String key = Json.str(oContact, "Keyvalue").trim();
		Data.Product oProduct = data.product(key);
		String serial = oProduct == null ? key : oProduct.serial;
		String type = Json.str(oContact, "Logtype").trim();
		String answer;
		if (serial.isEmpty() || type.isEmpty()) {
			answer = "Serial number and request type are required.";
		} else if (state.log(serial, type) != null
				|| (type.equalsIgnoreCase("Service Request") && state.openCase(serial) != null)) {
			answer = OPEN_REQUEST;
		} else {
			ContactLog oLog = new ContactLog();
			oLog.id = state.newLogId();
			oLog.serial = serial;
			oLog.idSite = Json.str(oContact, "IDSite");
			oLog.type = type;
			state.logs.add(oLog);
			oContact.put("ContactLogId", oLog.id);
			oContact.put("Received", java.time.Instant.now().toString());
			state.write("contact-logs", oLog.id + ".json", Json.write(oContact));
			answer = "Success";
		}
		call.result("CreateContactLog", answer);
	}

	/** POST SendErrorReport (serial-number error report): stored in stateDir/error-reports; refused without a serial. */
	void sendErrorReport(VendorService.Call call) {
		if (Json.str(call.json(), "Serialnumber").trim().isEmpty()) {
			call.result("SendErrorReport", "Serial number is required.");
			return;
		}
		storeReport(call, "error-reports");
		call.result("SendErrorReport", "Success");
	}

	/** POST SendCrashedReport (crash log): stored in stateDir/crash-reports. */
	void sendCrashedReport(VendorService.Call call) {
		storeReport(call, "crash-reports");
		call.result("SendCrashedReport", "Success");
	}

	private void storeReport(VendorService.Call call, String folder) {
		Map<String, Object> oReport = call.json();
		oReport.put("Received", java.time.Instant.now().toString());
		state.write(folder, state.newReportName(), Json.write(oReport));
	}

	// ---- repair centres

	/** GetRepairCenterInfo/&lt;countryId&gt; in LocateUsService's keys. */
	void getRepairCenterInfo(VendorService.Call call) {
		List<Object> oList = new ArrayList<>();
		for (Data.Centre c : centres(call.arg(0))) {
			oList.add(Json.map("RepaircenterName", c.name, "Address1", c.address1, "Address2", c.address2,
					"Address3", c.address3, "City", c.city, "State", c.state, "ZipCode", c.postalCode, "Country", c.country,
					"PhoneNumber", c.phone, "Fax", c.fax, "Email", c.email));
		}
		call.result("GetRepairCenterInfo", oList);
	}

	/** FetchRepairCenterGet?...Location=&lt;countryId&gt; in LocateUsServiceGlobal's keys, under RepairCenterResult. */
	void fetchRepairCenter(VendorService.Call call) {
		List<Object> oList = new ArrayList<>();
		for (Data.Centre c : centres(call.query.getOrDefault("Location", ""))) {
			oList.add(Json.map("RepairCenterName", c.name, "Address1", c.address1, "Address2", c.address2,
					"Address3", c.address3, "City", c.city, "PostalCode", c.postalCode, "Country", c.country,
					"Phone", c.phone, "Fax", c.fax, "Email", c.email, "Latitude", c.latitude, "Longitude", c.longitude,
					"WebLink", c.webLink));
		}
		call.json(Json.map("RepairCenterResult", oList));
	}

	private List<Data.Centre> centres(String countryId) {
		List<Data.Centre> oList = new ArrayList<>();
		for (Data.Centre oCentre : data.centres) {
			if (oCentre.countryId.equalsIgnoreCase(countryId.trim())) {
				oList.add(oCentre);
			}
		}
		return oList;
	}

	/** MM/dd/yyyy (the form RegisterUnitsActivity.datepicker builds), or null. */
	static LocalDate monthDayYear(String text) {
		try {
			return LocalDate.parse(text.trim(), MONTH_DAY_YEAR);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
