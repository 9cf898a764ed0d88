// Stand-in vendor service (test only): the operations of FSEService.svc (feedback questionnaire, PDF reports).
package vendorstub;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import vendorstub.State.Feedback;
import vendorstub.State.RepairCase;

/** One method per operation; keys as feedbacklib.FeedbackService and DownloadReports send and read them. */
final class FseService {

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final State state;

	FseService(State state) {
		this.state = state;
	}

	/**
	 * GetFeedbackQuestions/&lt;location&gt;/&lt;ticket&gt;: the questions of stubs/data/feedback.json, each
	 * with the saved AnswerId (0 when not answered) and the saved remarks; [] for an unknown ticket.
	 */
	void getFeedbackQuestions(VendorService.Call call) {
		String ticket = call.arg(1).trim();
		List<Object> oList = new ArrayList<>();
		if (state.cases.containsKey(ticket)) {
			Feedback oSaved = state.feedback.get(ticket);
			Map<String, String> answers = new HashMap<>();
			if (oSaved != null) {
				for (String pair : oSaved.answers.split(",")) {
					String[] qa = pair.trim().split("-");
					if (qa.length == 2) {
						answers.put(qa[0], qa[1]);
					}
				}
			}
			for (Map<String, Object> oQuestion : state.data.questions) {
				String id = Json.str(oQuestion, "FeedbackId");
				oList.add(Json.map("FeedbackId", Long.parseLong(id), "Question", Json.str(oQuestion, "Question"),
						"AnswerId", Long.parseLong(answers.getOrDefault(id, "0")),
						"AnswersGroup", Json.str(oQuestion, "AnswersGroup"),
						"Remarks", oSaved == null ? "" : oSaved.remarks));
			}
		}
		call.result("GetFeedbackQuestions", oList);
	}

	/** POST SaveCustomerFeedback {Idlocation, Idticket, Idresource, ResourceName, FeedbackAnslist, Remarks}. */
	void saveCustomerFeedback(VendorService.Call call) {
		Map<String, Object> oBody = call.json();
		String ticket = Json.str(oBody, "Idticket").trim();
		String answers = Json.str(oBody, "FeedbackAnslist").trim();
		String answer;
		if (!state.cases.containsKey(ticket)) {
			answer = "Unknown request ID.";
		} else if (answers.isEmpty()) {
			answer = "Please answer the questions.";
		} else {
			Feedback oFeedback = new Feedback();
			oFeedback.answers = answers;
			oFeedback.remarks = Json.str(oBody, "Remarks");
			state.feedback.put(ticket, oFeedback);
			oBody.put("Received", Instant.now().toString());
			state.write("feedback", ticket + ".json", Json.write(oBody));
			answer = "Success";
		}
		call.result("SaveCustomerFeedback", answer);
	}

	/**
	 * POST DownloadReport {Idlocation, Country, Idticket, ReportName}: a PDF written with PDFBox.
	 * ReportName "ProposalReport" takes a proposal number as Idticket, "RepaircenterReport" a case
	 * id. An unknown one answers 404, which DownloadReports shows as its alert.
	 */
	void downloadReport(VendorService.Call call) throws Exception {
		Map<String, Object> oBody = call.json();
		String ticket = Json.str(oBody, "Idticket").trim();
		boolean proposal = Json.str(oBody, "ReportName").equalsIgnoreCase("ProposalReport");
		RepairCase oCase = null;
		for (RepairCase c : state.cases.values()) {
			if (proposal ? c.proposalNumber.equalsIgnoreCase(ticket) && !ticket.isEmpty() : c.caseId.equals(ticket)) {
				oCase = c;
			}
		}
		if (oCase == null) {
			call.fail(404, "No report for " + ticket);
			return;
		}
		call.content("application/pdf", pdf(oCase, proposal));
	}

	private byte[] pdf(RepairCase c, boolean proposal) throws Exception {
		Data.Product p = state.data.product(c.serial);
		List<String> lines = new ArrayList<>();
		lines.add("Request ID: " + c.caseId);
		if (proposal) {
			lines.add("Proposal number: " + c.proposalNumber);
		}
		lines.add("Serial number: " + c.serial);
		lines.add("Model: " + p.model + " (" + p.line + ")");
		lines.add("Created: " + DAY.format(Instant.ofEpochMilli(c.created).atZone(ZoneOffset.UTC)));
		lines.add("Status: " + (c.closed ? "Closed" : "Open") + ", stage " + c.statusId);
		lines.add("Problem: " + c.problem);
		if (!c.technician.isEmpty()) {
			lines.add("Technician: " + c.technician);
		}
		if (!c.repairActivity.isEmpty()) {
			lines.add("Repair notes: " + c.repairActivity);
		}
		if (c.etd != null) {
			lines.add("Estimated completion: " + DAY.format(c.etd));
		}
		if (c.closedDay != null) {
			lines.add("Closed: " + DAY.format(c.closedDay));
		}
		if (proposal) {
			lines.add("");
			lines.add("Proposed work:");
			double total = 0;
			for (String item : c.proposalLines.split(";")) {
				String[] f = item.split(":");
				if (f.length == 2) {
					lines.add("  " + f[0] + "  " + f[1]);
					total += Double.parseDouble(f[1]);
				}
			}
			lines.add(String.format("  Total  %.2f", total));
		}
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(document, page)) {
				text.beginText();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
				text.setLeading(18);
				text.newLineAtOffset(50, 780);
				text.showText(proposal ? "Repair Proposal" : "Service Report");
				text.newLine();
				text.newLine();
				text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
				for (String line : lines) {
					for (String part : wrap(line.replaceAll("[^\\x20-\\x7e]", "?"), 90)) {
						text.showText(part);
						text.newLine();
					}
				}
				text.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	private static List<String> wrap(String line, int width) {
		List<String> parts = new ArrayList<>();
		String rest = line;
		while (rest.length() > width) {
			int cut = rest.lastIndexOf(' ', width);
			cut = cut <= 0 ? width : cut;
			parts.add(rest.substring(0, cut));
			rest = "    " + rest.substring(cut).trim();
		}
		parts.add(rest);
		return parts;
	}
}
