// Stand-in vendor service (test only): the fixed data files in stubs/data (catalogue, earlier cases, repair centres, feedback questions).
package vendorstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's read-only data. Day columns in the data files are offsets from the day the
 * stand-in starts, so warranty states do not age with the files.
 */
final class Data {

	/** One catalogue line. production is null when the catalogue has none. */
	static final class Product {
		String serial, snid, model, line, description;
		LocalDate production;
		int warrantyMonths;
		boolean onsite;
		String os, ram, cpu, harddisk, vga;
	}

	/** One repair-centre line. */
	static final class Centre {
		String countryId, locationId, name, address1, address2, address3, city, state, postalCode, country,
				phone, fax, email, latitude, longitude, webLink;
	}

	final LocalDate startDay = LocalDate.now();
	final Map<String, Product> productsBySerial = new LinkedHashMap<>();
	final Map<String, Product> productsBySnid = new LinkedHashMap<>();
	final List<Centre> centres = new ArrayList<>();
	/** The case lines of cases.txt, split, for State to turn into cases. */
	final List<String[]> seededCases = new ArrayList<>();
	final List<Map<String, Object>> questions = new ArrayList<>();
	final List<Map<String, Object>> answeredFeedback = new ArrayList<>();

	@SuppressWarnings("unchecked")
	Data(Path dataDir) throws IOException {
		for (String[] f : table(dataDir.resolve("catalogue.txt"), 13)) {
			Product oProduct = new Product();
			oProduct.serial = f[0];
			oProduct.snid = f[1];
			oProduct.model = f[2];
			oProduct.line = f[3];
			oProduct.description = f[4];
			oProduct.production = day(f[5]);
			oProduct.warrantyMonths = Integer.parseInt(f[6]);
			oProduct.onsite = f[7].equalsIgnoreCase("Y");
			oProduct.os = f[8];
			oProduct.ram = f[9];
			oProduct.cpu = f[10];
			oProduct.harddisk = f[11];
			oProduct.vga = f[12];
			productsBySerial.put(oProduct.serial.toUpperCase(Locale.ROOT), oProduct);
			productsBySnid.put(oProduct.snid, oProduct);
		}
		for (String[] f : table(dataDir.resolve("repair-centres.txt"), 16)) {
			Centre oCentre = new Centre();
			oCentre.countryId = f[0];
			oCentre.locationId = f[1];
			oCentre.name = f[2];
			oCentre.address1 = f[3];
			oCentre.address2 = f[4];
			oCentre.address3 = f[5];
			oCentre.city = f[6];
			oCentre.state = f[7];
			oCentre.postalCode = f[8];
			oCentre.country = f[9];
			oCentre.phone = f[10];
			oCentre.fax = f[11];
			oCentre.email = f[12];
			oCentre.latitude = f[13];
			oCentre.longitude = f[14];
			oCentre.webLink = f[15];
			centres.add(oCentre);
		}
		seededCases.addAll(table(dataDir.resolve("cases.txt"), 15));
		Map<String, Object> oFeedback = Json.parseObject(Files.readString(dataDir.resolve("feedback.json"), StandardCharsets.UTF_8));
		for (Object item : (List<Object>) oFeedback.get("questions")) {
			questions.add((Map<String, Object>) item);
		}
		for (Object item : (List<Object>) oFeedback.get("answered")) {
			answeredFeedback.add((Map<String, Object>) item);
		}
	}

	/** The product for a serial number or an SNID (the app accepts both), or null. */
	Product product(String serialOrSnid) {
		String key = serialOrSnid == null ? "" : serialOrSnid.trim().toUpperCase(Locale.ROOT);
		Product oProduct = productsBySerial.get(key);
		return oProduct != null ? oProduct : productsBySnid.get(key);
	}

	/** "+2", "-30" or "" as a day relative to the start day. */
	LocalDate day(String offset) {
		String s = offset.trim();
		if (s.isEmpty()) {
			return null;
		}
		return startDay.plusDays(Long.parseLong(s.startsWith("+") ? s.substring(1) : s));
	}

	/** Non-comment lines of a "|"-separated file, each with exactly the given number of fields. */
	private static List<String[]> table(Path file, int fields) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f.length != fields) {
				throw new IOException(file + ": " + fields + " fields expected: " + line);
			}
			rows.add(f);
		}
		return rows;
	}

	// ---- date forms the app reads

	private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/** WCF's "/Date(ms)/" form. A day is sent as its noon UTC, so any device time zone shows the same day. */
	static String wcfDate(LocalDate day) {
		return day == null ? "" : "/Date(" + day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli() + ")/";
	}

	/**
	 * Unlike WCF's serializer, which writes /Date(0)/ for the epoch and negative milliseconds for
	 * earlier times, this stub gives an empty string for any value at or below zero. It also never
	 * adds the time-zone offset suffix that WCF writes for local times.
	 */
	static String wcfDate(long epochMillis) {
		return epochMillis <= 0 ? "" : "/Date(" + epochMillis + ")/";
	}

	/** dd/MM/yyyy, the form FetchSerialNumberGet gives. */
	static String dayMonthYear(LocalDate day) {
		return day == null ? "" : DAY_MONTH_YEAR.format(day);
	}
}
