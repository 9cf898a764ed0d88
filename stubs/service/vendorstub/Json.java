// Stand-in vendor service (test only): a small JSON reader and writer, so the stand-in needs no JSON library.
package vendorstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into Map (objects, key order kept), List, String, Double/Long, Boolean and null, and
 * writes such values back. Written text is pure ASCII: other characters become \\uXXXX.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json oJson = new Json(text);
		oJson.skipSpace();
		Object value = oJson.readValue();
		oJson.skipSpace();
		if (oJson.pos != text.length()) {
			throw oJson.error("text after the value");
		}
		return value;
	}

	/** Parses text that must be an object; an empty or blank body gives an empty map. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new LinkedHashMap<>();
		}
		Object value = parse(text);
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("JSON object expected");
		}
		return (Map<String, Object>) value;
	}

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("value expected");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			return readWord("true", Boolean.TRUE);
		case 'f':
			return readWord("false", Boolean.FALSE);
		case 'n':
			return readWord("null", null);
		default:
			return readNumber();
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> oMap = new LinkedHashMap<>();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return oMap;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("key expected");
			}
			String key = readString();
			skipSpace();
			expect(':');
			skipSpace();
			oMap.put(key, readValue());
			skipSpace();
			char c = next();
			if (c == '}') {
				return oMap;
			}
			if (c != ',') {
				throw error("',' or '}' expected");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> oList = new ArrayList<>();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return oList;
		}
		while (true) {
			skipSpace();
			oList.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']') {
				return oList;
			}
			if (c != ',') {
				throw error("',' or ']' expected");
			}
		}
	}

	private String readString() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			// Raw control characters such as an unescaped tab or newline are kept as they are
			// here, whereas standard JSON rejects them inside a string.
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = next();
			switch (e) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad \\u escape");
				}
				sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				// Any other escaped character is kept literally. That covers \", \\ and \/
				// correctly, but it also turns an escape that standard JSON rejects, such as \x,
				// into a plain x.
				sb.append(e);
			}
		}
	}

	private Object readWord(String word, Object value) {
		if (!text.startsWith(word, pos)) {
			throw error("unknown word");
		}
		pos += word.length();
		return value;
	}

	private Object readNumber() {
		int start = pos;
		// The scan takes any run of these characters, so forms that standard JSON rejects still
		// parse: +1 gives 1.0, 01 gives 1, 1. gives 1.0 and .5 gives 0.5. A run like 1.2.3 fails
		// in parseDouble with a NumberFormatException rather than through error().
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		if (number.isEmpty()) {
			throw error("value expected");
		}
		if (number.matches("-?\\d+")) {
			return Long.parseLong(number);
		}
		return Double.parseDouble(number);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private char next() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		return text.charAt(pos++);
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("'" + c + "' expected");
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + pos);
	}

	// ---- writing

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Boolean || value instanceof Long || value instanceof Integer) {
			sb.append(value);
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			sb.append(d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d));
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> oEntry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(oEntry.getKey()));
				sb.append(':');
				write(sb, oEntry.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	// ---- reading helpers for request bodies

	/** The value under key as text: "" when absent or null, numbers without a trailing ".0". */
	static String str(Map<String, Object> oMap, String key) {
		if (oMap == null) {
			return "";
		}
		Object value = oMap.get(key);
		if (value == null) {
			return "";
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return Long.toString(((Double) value).longValue());
		}
		return value.toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Map<String, Object> oMap, String key) {
		Object value = oMap == null ? null : oMap.get(key);
		return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
	}

	/** An ordered map from alternating keys and values, for building replies. */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> oMap = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			oMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return oMap;
	}
}
