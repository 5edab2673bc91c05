/*
 * Writes a JSON service document shaped as {"d" : {"EntitySets" : [ ... ]}}, listing each non-null
 * entity set name as an escaped, quoted string. The header opens the three nested levels, each
 * collection call appends one name, and the footer closes them, so the calls must come in that
 * order.
 */
package BriroLor;

public class JsonEntitySetWriter extends EntitySetWriterBase {
	private int count = 0;

	@Override
	protected void writeServiceHeader(String entitySetName, String baseUri) {
		buffer.append("{\r\n");

		buffer.append("\"d\" : {\r\n");

		buffer.append("\"EntitySets\" : [\r\n");
	}

	@Override
	protected void writeCollection(String entitySetName) {
		if (entitySetName != null) {
			// count tracks the names already written, so a comma goes before every name except the
			// first.
			if (count > 0) {
				buffer.append(", ");
			}

			buffer.append("\"").append(StringEscaper.escapeJson(entitySetName)).append("\"");

			count++;
		}
	}

	@Override
	protected void writeFooter() {
		buffer.append("\r\n]");

		buffer.append("\r\n}");

		buffer.append("\r\n}");
	}

	@Override
	protected String getContentType() {
		return "application/json;charset=utf-8";
	}

	@Override
	protected String getVersion() {
		return "2.0";
	}
}
