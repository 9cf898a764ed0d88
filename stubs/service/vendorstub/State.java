// Stand-in vendor service (test only): the service's changing records (customers, registered units, cases, contact logs, feedback), kept in memory.
package vendorstub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in learns while it runs. Callers hold the State's lock for a whole
 * operation (VendorService does). What tests read afterwards is also written under the state
 * folder: attachments/, contact-logs/, error-reports/, crash-reports/, feedback/.
 */
final class State {

	static final class Customer {
		String idSite;
		/** The Cust object as last sent (IDSite, FirstName, ..., Authorizeacer). */
		Map<String, Object> fields = new LinkedHashMap<>();
		String database;
	}

	static final class Unit {
		String idSite;
		Data.Product product;
		LocalDate purchase;
	}

	static final class RepairCase {
		String caseId, serial, problem, technician = "", repairActivity = "", proposalNumber = "", proposalLines = "",
				idLocation = "", idResource = "";
		int statusId;
		boolean closed;
		long created;
		LocalDate etd, closedDay;
		/** Epoch ms of the onsite appointment, 0 when none. */
		long appointment;
	}

	static final class ContactLog {
		String id, serial, idSite, type;
	}

	static final class Feedback {
		String answers, remarks;
	}

	final Data data;
	final Path stateDir;
	final Map<String, Customer> customers = new LinkedHashMap<>();
	/** Registered units by catalogue serial, in registration order. */
	final Map<String, Unit> units = new LinkedHashMap<>();
	/** Cases by id, in creation order (seeded ones first). */
	final Map<String, RepairCase> cases = new LinkedHashMap<>();
	final List<ContactLog> logs = new ArrayList<>();
	/** Saved feedback by ticket (case id). */
	final Map<String, Feedback> feedback = new LinkedHashMap<>();
	private long nextSite = 300001, nextCase = 900001, nextLog = 50001, nextAttachment = 1001, nextReport = 1;

	State(Data data, Path stateDir) throws IOException {
		this.data = data;
		this.stateDir = stateDir;
		Files.createDirectories(stateDir);
		for (String[] f : data.seededCases) {
			RepairCase oCase = new RepairCase();
			oCase.caseId = f[0];
			oCase.serial = f[1];
			oCase.statusId = Integer.parseInt(f[2]);
			oCase.closed = f[3].equalsIgnoreCase("Y");
			oCase.created = data.day(f[4]).atTime(9, 30).toInstant(ZoneOffset.UTC).toEpochMilli();
			oCase.etd = data.day(f[5]);
			oCase.closedDay = data.day(f[6]);
			oCase.problem = f[7];
			oCase.technician = f[8];
			oCase.repairActivity = f[9];
			oCase.proposalNumber = f[10];
			oCase.proposalLines = f[11];
			oCase.idLocation = f[12];
			oCase.idResource = f[13];
			LocalDate appointment = data.day(f[14]);
			oCase.appointment = appointment == null ? 0 : appointment.atTime(10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
			if (data.product(oCase.serial) == null) {
				throw new IOException("cases.txt: serial not in the catalogue: " + oCase.serial);
			}
			cases.put(oCase.caseId, oCase);
		}
		for (Map<String, Object> oAnswered : data.answeredFeedback) {
			Feedback oFeedback = new Feedback();
			oFeedback.answers = Json.str(oAnswered, "FeedbackAnslist");
			oFeedback.remarks = Json.str(oAnswered, "Remarks");
			feedback.put(Json.str(oAnswered, "Idticket"), oFeedback);
		}
	}

	String newSiteId() {
		return Long.toString(nextSite++);
	}

	String newCaseId() {
		return Long.toString(nextCase++);
	}

	String newLogId() {
		return Long.toString(nextLog++);
	}

	String newAttachmentId() {
		return Long.toString(nextAttachment++);
	}

	/** Customer for a site id as the app sends it ("", "null" or unknown give null). */
	Customer customer(String idSite) {
		return idSite == null ? null : customers.get(idSite.trim());
	}

	List<Unit> unitsOf(String idSite) {
		List<Unit> oList = new ArrayList<>();
		for (Unit oUnit : units.values()) {
			if (oUnit.idSite.equals(idSite)) {
				oList.add(oUnit);
			}
		}
		return oList;
	}

	/** A case shows to a site once its serial is registered to that site. */
	boolean visible(RepairCase oCase, String idSite) {
		Unit oUnit = units.get(oCase.serial);
		return oUnit != null && oUnit.idSite.equals(idSite);
	}

	/** The serial's cases, newest first. */
	List<RepairCase> casesOf(String serial) {
		List<RepairCase> oList = new ArrayList<>();
		for (RepairCase oCase : cases.values()) {
			if (oCase.serial.equalsIgnoreCase(serial)) {
				oList.add(0, oCase);
			}
		}
		return oList;
	}

	RepairCase openCase(String serial) {
		for (RepairCase oCase : casesOf(serial)) {
			if (!oCase.closed) {
				return oCase;
			}
		}
		return null;
	}

	boolean hasClosedCase(String serial) {
		for (RepairCase oCase : casesOf(serial)) {
			if (oCase.closed) {
				return true;
			}
		}
		return false;
	}

	/** The latest contact log of that type for the serial, or null. */
	ContactLog log(String serial, String type) {
		ContactLog oFound = null;
		for (ContactLog oLog : logs) {
			if (oLog.serial.equalsIgnoreCase(serial) && oLog.type.equalsIgnoreCase(type)) {
				oFound = oLog;
			}
		}
		return oFound;
	}

	// ---- files for tests

	/** Writes text under stateDir/folder/name. */
	void write(String folder, String name, String text) {
		write(folder, name, text.getBytes(StandardCharsets.UTF_8));
	}

	void write(String folder, String name, byte[] content) {
		try {
			Path dir = Files.createDirectories(stateDir.resolve(folder));
			Files.write(dir.resolve(name), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A new numbered file name for a received report, e.g. "3.json". */
	String newReportName() {
		return (nextReport++) + ".json";
	}
}
