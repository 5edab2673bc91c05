/*
 * Serves rows that a script pushed as items through the JDBC ResultSet interface. A subclass fills
 * items and metaTable, and next walks rowIndex forward. Each getter reads the current row's text
 * through getString and readValue, then converts it. Getters by label resolve the label to a
 * 1-based column with findColumn and delegate to the index form, so both paths share one
 * conversion. Cursor moves other than next, and all updates, throw the shared notSupported
 * exception.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * A forward-only, read-only JDBC result over rows held as items; each column's values are read
 * from the row attribute its metadata names. Values are text and are converted as the getter asks.
 */
public abstract class ResultSetBase extends DataSet {
	/**
	 * The rows in cursor order; a subclass fills the list, and rowCount is its size.
	 */
	protected List<RSBItem> items = new ArrayList<RSBItem>();
	/**
	 * Cursor position as a 0-based row index. It is -1 before the first next and rowCount once
	 * next has passed the last row, so only 0 to rowCount-1 are on a row.
	 */
	protected int rowIndex = -1;
	/**
	 * Column metadata, empty until a subclass sets it; findColumn, readValue and getObject read
	 * column names, attribute names and types from it.
	 */
	protected MetaTable metaTable = new MetaTable(new Column[0], null);
	/**
	 * The statement getStatement hands back; it is null unless a subclass sets it.
	 */
	protected Statement context;
	private boolean closed = false;
	/**
	 * Set by each getString call, and every typed getter calls getString. After any getter it
	 * therefore tells whether the source text was null, not whether the converted value is zero or
	 * false.
	 */
	private boolean lastWasNull = false;

	protected int rowCount() {
		return items.size();
	}

	/**
	 * Returns the raw text of a 1-based column on the current row, or null when the row has no
	 * matching attribute; every getter reads through here.
	 */
	protected String readValue(int column) throws SQLException {
		// Guards both ends of the cursor: reading throws before the first next (rowIndex -1) and
		// after next has returned false (rowIndex equal to rowCount).
		if (rowIndex < 0 || rowIndex >= rowCount())
			throw new SQLException("The cursor is not on a row.");
		try {
			RSBItem row = items.get(rowIndex);
			String name = metaTable.getAttributeName(column);
			String value = row.getAttr(name);
			// Scripts may give an attribute in another case than the column's, such as ID for Id,
			// or with a prefix that the column's attribute name gives as x_pre for x:pre.
			if (value == null) {
				for (String attr : row.listAttrs()) {
					if (Formatter.toAttrName(attr).equalsIgnoreCase(name))
						return row.getAttr(attr);
				}
			}
			return value;
		} catch (RSBException e) {
			// Item access failures surface as SQLException, the only checked exception the JDBC
			// getters declare.
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Maps a column label to the row attribute that holds it, with the same case-insensitive match
	 * and the same failure as findColumn.
	 */
	protected String resolveColumnName(String label) throws SQLException {
		return metaTable.getAttributeName(findColumn(label));
	}

	public boolean next() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
		// The index stops at rowCount, so calling next again after the end keeps returning false
		// and does not move further; with no rows the first call already returns false.
		if (rowIndex < rowCount())
			rowIndex++;
		return rowIndex < rowCount();
	}

	public void close() throws SQLException {
		// Only marks the result closed; after this next throws and isClosed reports true.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return metaTable;
	}

	public int findColumn(String label) throws SQLException {
		// Columns are numbered from 1 and the first name that matches ignoring case wins, so with
		// columns Id and ID the label id finds the earlier one.
		for (int i = 1; i <= metaTable.getColumnCount(); i++) {
			if (metaTable.getColumnName(i).equalsIgnoreCase(label))
				return i;
		}
		// An unknown label throws instead of returning a sentinel index.
		throw new SQLException("Invalid column name: " + label);
	}

	public boolean wasNull() throws SQLException {
		return lastWasNull;
	}

	public String getString(int column) throws SQLException {
		String value = readValue(column);
		lastWasNull = value == null;
		return value;
	}

	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	/**
	 * Shared numeric parse for the integer and floating getters. Null or blank text gives 0, other
	 * text must parse as a double, so 12.7 read by getInt becomes 12 by truncation and abc throws.
	 */
	private double number(int column) throws SQLException {
		String value = getString(column);
		if (value == null || value.trim().length() == 0)
			return 0;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException(value + " is not a number.");
		}
	}

	public boolean getBoolean(int column) throws SQLException {
		String value = getString(column);
		if (value == null)
			return false;
		// Text is true when it reads true or yes in any case, or is any nonzero number: 1 and -2.5
		// give true, while 0, 0.0, no and blank give false.
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || (!value.equals("") && isNumber(value) && Double.parseDouble(value) != 0);
	}

	private static boolean isNumber(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The double is narrowed by a Java cast, so out-of-range text wraps rather than failing: 300
	 * passes through int 300 and comes back as the byte 44.
	 */
	public byte getByte(int column) throws SQLException {
		return (byte) number(column);
	}

	/**
	 * Same narrowing as getByte: 70000 comes back as 4464.
	 */
	public short getShort(int column) throws SQLException {
		return (short) number(column);
	}

	/**
	 * A double cast to int saturates: 3000000000 gives Integer.MAX_VALUE rather than wrapping.
	 */
	public int getInt(int column) throws SQLException {
		return (int) number(column);
	}

	public long getLong(int column) throws SQLException {
		String value = getString(column);
		try {
			// Whole numbers are parsed as long directly, which keeps values beyond a double's
			// exact range such as 9007199254740993. Text with a fraction, like 12.7, fails that
			// parse and falls back to number, giving 12.
			return value == null || value.trim().length() == 0 ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return (long) number(column);
		}
	}

	public float getFloat(int column) throws SQLException {
		return (float) number(column);
	}

	public double getDouble(int column) throws SQLException {
		return number(column);
	}

	/**
	 * Unlike the primitive getters, blank text gives null here, and the text keeps its exact
	 * digits and scale, so 1.50 stays 1.50.
	 */
	public BigDecimal getBigDecimal(int column) throws SQLException {
		String value = getString(column);
		if (value == null || value.trim().length() == 0)
			return null;
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException(value + " is not a number.");
		}
	}

	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(column);
		// Rounds half up to the asked scale: 2.345 at scale 2 gives 2.35, and 2.5 at scale 0 gives
		// 3.
		return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int column) throws SQLException {
		String value = getString(column);
		// The bytes are the UTF-8 encoding of the text itself.
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	// Dates are read as yyyy-MM-dd, with an optional time after a space or 'T'.
	public Timestamp getTimestamp(int column) throws SQLException {
		String value = getString(column);
		if (value == null || value.trim().length() == 0)
			return null;
		// T becomes a space and a trailing Z is dropped with no zone shift, so Timestamp.valueOf
		// reads the value in the JVM's default zone.
		String text = value.trim().replace('T', ' ');
		if (text.endsWith("Z"))
			text = text.substring(0, text.length() - 1);
		try {
			// A colon with no space means a time of day alone: 10:30 gets :00 added, and
			// Time.valueOf places it on Time's fixed base day.
			if (text.indexOf(' ') < 0 && text.indexOf(':') > 0)
				return new Timestamp(Time.valueOf(text.length() == 5 ? text + ":00" : text).getTime());
			// A date alone gets midnight. A date and time whose time part is five characters, as
			// in HH:mm, gets :00 so that Timestamp.valueOf sees HH:mm:ss.
			if (text.indexOf(' ') < 0)
				text = text + " 00:00:00";
			else if (text.length() - text.indexOf(' ') == 6)
				text = text + ":00";
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			// Both parsers fail with IllegalArgumentException, and the error shows the untrimmed
			// source text.
			throw new SQLException(value + " is not a date.");
		}
	}

	public Date getDate(int column) throws SQLException {
		// Date and Time are both cut from the full timestamp, so a date-only value read with
		// getTime gives midnight.
		Timestamp value = getTimestamp(column);
		return value == null ? null : new Date(value.getTime());
	}

	public Time getTime(int column) throws SQLException {
		Timestamp value = getTimestamp(column);
		return value == null ? null : new Time(value.getTime());
	}

	public Date getDate(int column, Calendar calendar) throws SQLException {
		// The calendar is ignored; values are read in the JVM's default zone.
		return getDate(column);
	}

	public Time getTime(int column, Calendar calendar) throws SQLException {
		return getTime(column);
	}

	public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException {
		return getTimestamp(column);
	}

	// Text that does not convert to the column's type is returned as text.
	public Object getObject(int column) throws SQLException {
		String value = getString(column);
		if (value == null)
			return null;
		try {
			// The declared column type picks the Java class, so an INTEGER column holding 42 gives
			// Integer 42. Holding abc, the SQLException from number is caught below and abc comes
			// back as a String.
			switch (metaTable.getColumnType(column)) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
				return Integer.valueOf(getInt(column));
			case Types.BIGINT:
				return Long.valueOf(getLong(column));
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
				return Double.valueOf(getDouble(column));
			case Types.DECIMAL: case Types.NUMERIC:
				return getBigDecimal(column);
			case Types.BIT: case Types.BOOLEAN:
				return Boolean.valueOf(getBoolean(column));
			case Types.DATE:
				return getDate(column);
			case Types.TIME:
				return getTime(column);
			case Types.TIMESTAMP:
				return getTimestamp(column);
			// Any other type, VARCHAR among them, returns the text unchanged.
			default:
				return value;
			}
		} catch (SQLException e) {
			return value;
		}
	}

	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value;
		// Supports the boxed primitives, String, BigDecimal and the three java.sql date types
		// directly; any other class goes through getObject and must then already be an instance of
		// it.
		if (type == String.class)
			value = getString(column);
		else if (type == Integer.class)
			value = Integer.valueOf(getInt(column));
		else if (type == Long.class)
			value = Long.valueOf(getLong(column));
		else if (type == Double.class)
			value = Double.valueOf(getDouble(column));
		else if (type == Float.class)
			value = Float.valueOf(getFloat(column));
		else if (type == Short.class)
			value = Short.valueOf(getShort(column));
		else if (type == Byte.class)
			value = Byte.valueOf(getByte(column));
		else if (type == Boolean.class)
			value = Boolean.valueOf(getBoolean(column));
		else if (type == BigDecimal.class)
			value = getBigDecimal(column);
		else if (type == Date.class)
			value = getDate(column);
		else if (type == Time.class)
			value = getTime(column);
		else if (type == Timestamp.class)
			value = getTimestamp(column);
		else
			value = getObject(column);
		// Every branch reads through getString, so lastWasNull is fresh here. A null attribute
		// yields null even for Integer, where getInt alone would have given 0.
		if (lastWasNull)
			return null;
		// A class the branches do not cover, such as java.util.UUID, gets the text or converted
		// value from getObject and fails this check.
		if (value != null && !type.isInstance(value))
			throw new SQLException("Cannot convert column " + column + " to " + type.getName());
		return type.cast(value);
	}

	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		// The type map is ignored; conversion follows the column type only.
		return getObject(column);
	}

	public InputStream getAsciiStream(int column) throws SQLException {
		String value = getString(column);
		// Characters outside ASCII are encoded as ? by String.getBytes.
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}

	public InputStream getUnicodeStream(int column) throws SQLException {
		String value = getString(column);
		// Two bytes per UTF-16 code unit, big-endian, with no byte order mark.
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		byte[] value = getBytes(column);
		return value == null ? null : new ByteArrayInputStream(value);
	}

	public Reader getCharacterStream(int column) throws SQLException {
		String value = getString(column);
		return value == null ? null : new StringReader(value);
	}

	public String getNString(int column) throws SQLException {
		// The national character getters read the same text, since the values are Java strings
		// already.
		return getString(column);
	}

	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	public URL getURL(int column) throws SQLException {
		String value = getString(column);
		try {
			// Null text gives a null URL; text that java.net.URL cannot parse, such as one with no
			// scheme, throws.
			return value == null ? null : new URL(value);
		} catch (java.net.MalformedURLException e) {
			throw new SQLException(value + " is not a URL.");
		}
	}

	public Ref getRef(int column) throws SQLException {
		// Locator and structured types have no text form in the rows, so these throw.
		throw notSupported();
	}

	public Blob getBlob(int column) throws SQLException {
		throw notSupported();
	}

	public Clob getClob(int column) throws SQLException {
		throw notSupported();
	}

	public Array getArray(int column) throws SQLException {
		throw notSupported();
	}

	public RowId getRowId(int column) throws SQLException {
		throw notSupported();
	}

	public NClob getNClob(int column) throws SQLException {
		throw notSupported();
	}

	public SQLXML getSQLXML(int column) throws SQLException {
		throw notSupported();
	}

	public boolean getBoolean(String label) throws SQLException {
		// Label forms resolve the column with findColumn first, so an unknown label throws before
		// any row is read.
		return getBoolean(findColumn(label));
	}

	public byte getByte(String label) throws SQLException {
		return getByte(findColumn(label));
	}

	public short getShort(String label) throws SQLException {
		return getShort(findColumn(label));
	}

	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	public float getFloat(String label) throws SQLException {
		return getFloat(findColumn(label));
	}

	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	public byte[] getBytes(String label) throws SQLException {
		return getBytes(findColumn(label));
	}

	public Date getDate(String label) throws SQLException {
		return getDate(findColumn(label));
	}

	public Time getTime(String label) throws SQLException {
		return getTime(findColumn(label));
	}

	public Timestamp getTimestamp(String label) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	public InputStream getAsciiStream(String label) throws SQLException {
		return getAsciiStream(findColumn(label));
	}

	public InputStream getUnicodeStream(String label) throws SQLException {
		return getUnicodeStream(findColumn(label));
	}

	public InputStream getBinaryStream(String label) throws SQLException {
		return getBinaryStream(findColumn(label));
	}

	public Object getObject(String label) throws SQLException {
		return getObject(findColumn(label));
	}

	public Reader getCharacterStream(String label) throws SQLException {
		return getCharacterStream(findColumn(label));
	}

	public String getNString(String label) throws SQLException {
		return getNString(findColumn(label));
	}

	public Reader getNCharacterStream(String label) throws SQLException {
		return getNCharacterStream(findColumn(label));
	}

	public URL getURL(String label) throws SQLException {
		return getURL(findColumn(label));
	}

	public Ref getRef(String label) throws SQLException {
		return getRef(findColumn(label));
	}

	public Blob getBlob(String label) throws SQLException {
		return getBlob(findColumn(label));
	}

	public Clob getClob(String label) throws SQLException {
		return getClob(findColumn(label));
	}

	public Array getArray(String label) throws SQLException {
		return getArray(findColumn(label));
	}

	public RowId getRowId(String label) throws SQLException {
		return getRowId(findColumn(label));
	}

	public NClob getNClob(String label) throws SQLException {
		return getNClob(findColumn(label));
	}

	public SQLXML getSQLXML(String label) throws SQLException {
		return getSQLXML(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
		return getBigDecimal(findColumn(label), scale);
	}

	public Date getDate(String label, Calendar calendar) throws SQLException {
		// The calendar and map overloads by label drop the extra argument before delegating.
		return getDate(findColumn(label));
	}

	public Time getTime(String label, Calendar calendar) throws SQLException {
		return getTime(findColumn(label));
	}

	public Timestamp getTimestamp(String label, Calendar calendar) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(label));
	}

	public <T> T getObject(String label, Class<T> type) throws SQLException {
		return getObject(findColumn(label), type);
	}

	public boolean isBeforeFirst() throws SQLException {
		// An empty result is neither before the first nor after the last row, hence the rowCount
		// guard.
		return rowIndex < 0 && rowCount() > 0;
	}

	public boolean isAfterLast() throws SQLException {
		// Holds only once next has returned false on a non-empty result.
		return rowIndex >= rowCount() && rowCount() > 0;
	}

	public boolean isFirst() throws SQLException {
		return rowIndex == 0 && rowCount() > 0;
	}

	public boolean isLast() throws SQLException {
		return rowIndex == rowCount() - 1 && rowCount() > 0;
	}

	public int getRow() throws SQLException {
		// 1-based row number while on a row, and 0 before the first next or past the end.
		return rowIndex >= 0 && rowIndex < rowCount() ? rowIndex + 1 : 0;
	}

	public void beforeFirst() throws SQLException {
		// Only next moves the cursor, so every other positioning call throws.
		throw notSupported();
	}

	public void afterLast() throws SQLException {
		throw notSupported();
	}

	public boolean first() throws SQLException {
		throw notSupported();
	}

	public boolean last() throws SQLException {
		throw notSupported();
	}

	public boolean absolute(int row) throws SQLException {
		throw notSupported();
	}

	public boolean relative(int rows) throws SQLException {
		throw notSupported();
	}

	public boolean previous() throws SQLException {
		throw notSupported();
	}

	public SQLWarning getWarnings() throws SQLException {
		// No warnings are recorded, and clearWarnings has nothing to clear.
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	public String getCursorName() throws SQLException {
		return null;
	}

	/**
	 * Direction and fetch size hints are accepted and dropped, since the rows are already in
	 * memory and only go forward.
	 */
	public void setFetchDirection(int direction) throws SQLException {
	}

	public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}

	public void setFetchSize(int rows) throws SQLException {
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	public int getType() throws SQLException {
		// Reports forward-only and read-only, matching the throwing positioning and update
		// methods.
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public Statement getStatement() throws SQLException {
		return context;
	}

	public boolean rowUpdated() throws SQLException {
		// No row is changed through this result, so these report false.
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public void insertRow() throws SQLException {
		throw notSupported();
	}

	public void deleteRow() throws SQLException {
		throw notSupported();
	}

	public void refreshRow() throws SQLException {
		throw notSupported();
	}

	public void cancelRowUpdates() throws SQLException {
		throw notSupported();
	}

	public void moveToInsertRow() throws SQLException {
		throw notSupported();
	}

	public void moveToCurrentRow() throws SQLException {
		throw notSupported();
	}

	public <T> T unwrap(Class<T> type) throws SQLException {
		// Wraps nothing: unwrap returns this object only for its own class or a type it
		// implements.
		if (type.isInstance(this))
			return type.cast(this);
		throw new SQLException("Not a wrapper for " + type.getName());
	}

	public boolean isWrapperFor(Class<?> type) throws SQLException {
		return type.isInstance(this);
	}

	// The rows are read-only: changes go through UPDATE, INSERT and DELETE statements.
	protected static SQLException notSupported() {
		return new SQLException("This operation is not supported.");
	}

	/**
	 * Each updater ignores its arguments and throws the same notSupported exception, whatever the
	 * column or value.
	 */
	public void updateNull(int a) throws SQLException {
		throw notSupported();
	}
	public void updateBoolean(int a, boolean b) throws SQLException {
		throw notSupported();
	}
	public void updateByte(int a, byte b) throws SQLException {
		throw notSupported();
	}
	public void updateShort(int a, short b) throws SQLException {
		throw notSupported();
	}
	public void updateInt(int a, int b) throws SQLException {
		throw notSupported();
	}
	public void updateLong(int a, long b) throws SQLException {
		throw notSupported();
	}
	public void updateFloat(int a, float b) throws SQLException {
		throw notSupported();
	}
	public void updateDouble(int a, double b) throws SQLException {
		throw notSupported();
	}
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException {
		throw notSupported();
	}
	public void updateString(int a, String b) throws SQLException {
		throw notSupported();
	}
	public void updateBytes(int a, byte[] b) throws SQLException {
		throw notSupported();
	}
	public void updateDate(int a, Date b) throws SQLException {
		throw notSupported();
	}
	public void updateTime(int a, Time b) throws SQLException {
		throw notSupported();
	}
	public void updateTimestamp(int a, Timestamp b) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateObject(int a, Object b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateObject(int a, Object b) throws SQLException {
		throw notSupported();
	}
	public void updateNull(String a) throws SQLException {
		throw notSupported();
	}
	public void updateBoolean(String a, boolean b) throws SQLException {
		throw notSupported();
	}
	public void updateByte(String a, byte b) throws SQLException {
		throw notSupported();
	}
	public void updateShort(String a, short b) throws SQLException {
		throw notSupported();
	}
	public void updateInt(String a, int b) throws SQLException {
		throw notSupported();
	}
	public void updateLong(String a, long b) throws SQLException {
		throw notSupported();
	}
	public void updateFloat(String a, float b) throws SQLException {
		throw notSupported();
	}
	public void updateDouble(String a, double b) throws SQLException {
		throw notSupported();
	}
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException {
		throw notSupported();
	}
	public void updateString(String a, String b) throws SQLException {
		throw notSupported();
	}
	public void updateBytes(String a, byte[] b) throws SQLException {
		throw notSupported();
	}
	public void updateDate(String a, Date b) throws SQLException {
		throw notSupported();
	}
	public void updateTime(String a, Time b) throws SQLException {
		throw notSupported();
	}
	public void updateTimestamp(String a, Timestamp b) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateObject(String a, Object b, int c) throws SQLException {
		throw notSupported();
	}
	public void updateObject(String a, Object b) throws SQLException {
		throw notSupported();
	}
	/**
	 * updateRow throws as well, so row changes cannot be committed through this result.
	 */
	public void updateRow() throws SQLException {
		throw notSupported();
	}
	public void updateRef(int a, Ref b) throws SQLException {
		throw notSupported();
	}
	public void updateRef(String a, Ref b) throws SQLException {
		throw notSupported();
	}
	public void updateBlob(int a, Blob b) throws SQLException {
		throw notSupported();
	}
	public void updateBlob(String a, Blob b) throws SQLException {
		throw notSupported();
	}
	public void updateClob(int a, Clob b) throws SQLException {
		throw notSupported();
	}
	public void updateClob(String a, Clob b) throws SQLException {
		throw notSupported();
	}
	public void updateArray(int a, Array b) throws SQLException {
		throw notSupported();
	}
	public void updateArray(String a, Array b) throws SQLException {
		throw notSupported();
	}
	public void updateRowId(int a, RowId b) throws SQLException {
		throw notSupported();
	}
	public void updateRowId(String a, RowId b) throws SQLException {
		throw notSupported();
	}
	public void updateNString(int a, String b) throws SQLException {
		throw notSupported();
	}
	public void updateNString(String a, String b) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(int a, NClob b) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(String a, NClob b) throws SQLException {
		throw notSupported();
	}
	public void updateSQLXML(int a, SQLXML b) throws SQLException {
		throw notSupported();
	}
	public void updateSQLXML(String a, SQLXML b) throws SQLException {
		throw notSupported();
	}
	/**
	 * The stream forms with a long length, and those with no length, are refused the same way.
	 */
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateBlob(int a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateBlob(String a, InputStream b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateClob(int a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateClob(String a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(int a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(String a, Reader b, long c) throws SQLException {
		throw notSupported();
	}
	public void updateNCharacterStream(int a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateNCharacterStream(String a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(int a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(int a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(int a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateAsciiStream(String a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateBinaryStream(String a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateCharacterStream(String a, Reader b) throws SQLException {
		throw notSupported();
	}
	/**
	 * Blob, Clob and NClob writes from streams or readers throw too.
	 */
	public void updateBlob(int a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateBlob(String a, InputStream b) throws SQLException {
		throw notSupported();
	}
	public void updateClob(int a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateClob(String a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(int a, Reader b) throws SQLException {
		throw notSupported();
	}
	public void updateNClob(String a, Reader b) throws SQLException {
		throw notSupported();
	}
}
