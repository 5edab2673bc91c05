/*
 * A CallableStatement whose named setters collect parameters and whose result side is empty. The
 * constructor marks the executor and its data store with command type 4 and installs the executor
 * as context. Named setters for scalars, strings, dates, times and plain objects then append a
 * ParamSpec of name and value to the context's parameter list, in call order. Stream, LOB,
 * BigDecimal, null, typed-object and URL setters, out-parameter registration and the positional
 * string setter do nothing, and every getter returns null, zero or false.
 */
package BriroLor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class EmptyCallableStatement extends PreparedStatementWrapper implements CallableStatement {
   public EmptyCallableStatement(Statement statement, String sql, CachedQueryExecutor executor) {
      super(statement, sql);
      // The command type goes onto both the executor and its data store, so the caller's executor
      // is changed as well; setContext then makes it the target of the named setters.
      executor.commandType = 4;
      executor.dataStore.setCommandType(4);
      super.setContext(executor);
   }

   /**
    * Out values are never read back: registration is dropped and this and every other getter
    * return the type's default.
    */
   public String getString(int index) throws SQLException {
      return null;
   }

   public String getString(String name) throws SQLException {
      return null;
   }

   /**
    * Registration is accepted and dropped in all six overloads, without checking name, index or
    * type.
    */
   public void registerOutParameter(int index, int sqlType) throws SQLException {
   }

   public void registerOutParameter(String name, int sqlType) throws SQLException {
   }

   public void registerOutParameter(int index, int sqlType, int scale) throws SQLException {
   }

   public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException {
   }

   public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
   }

   public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException {
   }

   /**
    * Stream setters take no value, so the named parameter is simply missing from the list rather
    * than added as null.
    */
   public void setAsciiStream(String name, InputStream stream, int length) throws SQLException {
   }

   /**
    * BigDecimal values are dropped too, while the other numeric setters record theirs.
    */
   public void setBigDecimal(String name, BigDecimal value) throws SQLException {
   }

   public void setBinaryStream(String name, InputStream stream, int length) throws SQLException {
   }

   /**
    * Primitives are boxed so that the ParamSpec holds an object, and each call appends one entry.
    */
   public void setBoolean(String name, boolean value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Boolean.valueOf(value)));
   }

   public void setByte(String name, byte value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Byte.valueOf(value)));
   }

   /**
    * The bytes are passed as base64 text, the form in which the script formatters give and read
    * binary values; a null array passes no value.
    */
   public void setBytes(String name, byte[] value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value == null ? null : Formatter.toBase64(value)));
   }

   public void setCharacterStream(String name, Reader reader, int length) throws SQLException {
   }

   /**
    * Dates are kept as java.sql.Date objects, not converted to text.
    */
   public void setDate(String name, Date value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setDate(String name, Date value, Calendar calendar) throws SQLException {
      // The value is stored as given, as the positional setter stores it; the calendar is not
      // applied.
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setDouble(String name, double value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Double.valueOf(value)));
   }

   public void setFloat(String name, float value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Float.valueOf(value)));
   }

   public void setInt(String name, int value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Integer.valueOf(value)));
   }

   public void setLong(String name, long value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Long.valueOf(value)));
   }

   /**
    * setNull records nothing, whereas setString or setObject with a null value still adds an entry
    * whose value is null.
    */
   public void setNull(String name, int sqlType) throws SQLException {
   }

   public void setNull(String name, int sqlType, String typeName) throws SQLException {
   }

   /**
    * The value is stored as given, whatever its type; the overloads taking a SQL type or scale
    * record nothing.
    */
   public void setObject(String name, Object value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setObject(String name, Object value, int sqlType) throws SQLException {
   }

   public void setObject(String name, Object value, int sqlType, int scale) throws SQLException {
   }

   public void setShort(String name, short value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, Short.valueOf(value)));
   }

   public void setString(String name, String value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setTime(String name, Time value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   /**
    * The calendar is ignored here as well, and in the timestamp overload below; the value is
    * stored unchanged.
    */
   public void setTime(String name, Time value, Calendar calendar) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setTimestamp(String name, Timestamp value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   public void setTimestamp(String name, Timestamp value, Calendar calendar) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   /**
    * URL values are dropped.
    */
   public void setURL(String name, URL value) throws SQLException {
   }

   /**
    * Replaces the inherited positional string setter with a no-op, so string values given by index
    * are not passed on; only the named form records strings.
    */
   @Override
   public void setString(int index, String value) throws SQLException {
   }

   /**
    * Returns the statement's sql field as stored, with no rewriting.
    */
   @Override
   protected String getSql() {
      return this.sql;
   }

   /**
    * Numeric getters answer 0 whatever index or name is asked for.
    */
   public int getInt(int index) throws SQLException {
      return 0;
   }

   public int getInt(String name) throws SQLException {
      return 0;
   }

   /**
    * Object-typed getters answer null.
    */
   public Array getArray(int index) throws SQLException {
      return null;
   }

   public Array getArray(String name) throws SQLException {
      return null;
   }

   public BigDecimal getBigDecimal(int index) throws SQLException {
      return null;
   }

   public BigDecimal getBigDecimal(String name) throws SQLException {
      return null;
   }

   public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
      return null;
   }

   public Blob getBlob(int index) throws SQLException {
      return null;
   }

   public Blob getBlob(String name) throws SQLException {
      return null;
   }

   /**
    * Boolean getters answer false.
    */
   public boolean getBoolean(int index) throws SQLException {
      return false;
   }

   public boolean getBoolean(String name) throws SQLException {
      return false;
   }

   public byte getByte(int index) throws SQLException {
      return 0;
   }

   public byte getByte(String name) throws SQLException {
      return 0;
   }

   public byte[] getBytes(int index) throws SQLException {
      return null;
   }

   public byte[] getBytes(String name) throws SQLException {
      return null;
   }

   public Clob getClob(int index) throws SQLException {
      return null;
   }

   public Clob getClob(String name) throws SQLException {
      return null;
   }

   public Date getDate(int index) throws SQLException {
      return null;
   }

   public Date getDate(String name) throws SQLException {
      return null;
   }

   public Date getDate(int index, Calendar calendar) throws SQLException {
      return null;
   }

   public Date getDate(String name, Calendar calendar) throws SQLException {
      return null;
   }

   public double getDouble(int index) throws SQLException {
      return 0.0D;
   }

   public double getDouble(String name) throws SQLException {
      return 0.0D;
   }

   public float getFloat(int index) throws SQLException {
      return 0.0F;
   }

   public float getFloat(String name) throws SQLException {
      return 0.0F;
   }

   public long getLong(int index) throws SQLException {
      return 0L;
   }

   public long getLong(String name) throws SQLException {
      return 0L;
   }

   public Object getObject(int index) throws SQLException {
      return null;
   }

   public Object getObject(String name) throws SQLException {
      return null;
   }

   public Object getObject(int index, Map<String, Class<?>> map) throws SQLException {
      return null;
   }

   public Object getObject(String name, Map<String, Class<?>> map) throws SQLException {
      return null;
   }

   public Ref getRef(int index) throws SQLException {
      return null;
   }

   public Ref getRef(String name) throws SQLException {
      return null;
   }

   public short getShort(int index) throws SQLException {
      return 0;
   }

   public short getShort(String name) throws SQLException {
      return 0;
   }

   public Time getTime(int index) throws SQLException {
      return null;
   }

   public Time getTime(String name) throws SQLException {
      return null;
   }

   public Time getTime(int index, Calendar calendar) throws SQLException {
      return null;
   }

   public Time getTime(String name, Calendar calendar) throws SQLException {
      return null;
   }

   public Timestamp getTimestamp(int index) throws SQLException {
      return null;
   }

   public Timestamp getTimestamp(String name) throws SQLException {
      return null;
   }

   public Timestamp getTimestamp(int index, Calendar calendar) throws SQLException {
      return null;
   }

   public Timestamp getTimestamp(String name, Calendar calendar) throws SQLException {
      return null;
   }

   public URL getURL(int index) throws SQLException {
      return null;
   }

   public URL getURL(String name) throws SQLException {
      return null;
   }

   /**
    * Always false, even though the object getters return null, so a caller cannot detect a SQL
    * NULL through this statement.
    */
   public boolean wasNull() throws SQLException {
      return false;
   }

   /**
    * Recorded exactly like setString, with no distinction for national character data.
    */
   public void setNString(String name, String value) throws SQLException {
      this.context.parameters.add(new ParamSpec(name, value));
   }

   /**
    * Like the other named stream and object setters, these are ignored.
    */
   public void setRowId(String name, RowId value) throws SQLException {
   }

   public void setNCharacterStream(String name, Reader reader, long length) throws SQLException {
   }

   public void setNCharacterStream(String name, Reader reader) throws SQLException {
   }

   public void setNClob(String name, NClob value) throws SQLException {
   }

   public void setNClob(String name, Reader reader, long length) throws SQLException {
   }

   public void setNClob(String name, Reader reader) throws SQLException {
   }

   /**
    * Clob, Blob and SQLXML setters, in every form, are ignored.
    */
   public void setClob(String name, Clob value) throws SQLException {
   }

   public void setClob(String name, Reader reader, long length) throws SQLException {
   }

   public void setClob(String name, Reader reader) throws SQLException {
   }

   public void setBlob(String name, Blob value) throws SQLException {
   }

   public void setBlob(String name, InputStream stream, long length) throws SQLException {
   }

   public void setBlob(String name, InputStream stream) throws SQLException {
   }

   public void setSQLXML(String name, SQLXML value) throws SQLException {
   }

   public void setAsciiStream(String name, InputStream stream, long length) throws SQLException {
   }

   public void setAsciiStream(String name, InputStream stream) throws SQLException {
   }

   public void setBinaryStream(String name, InputStream stream, long length) throws SQLException {
   }

   public void setBinaryStream(String name, InputStream stream) throws SQLException {
   }

   public void setCharacterStream(String name, Reader reader, long length) throws SQLException {
   }

   public void setCharacterStream(String name, Reader reader) throws SQLException {
   }

   /**
    * The getters for row ids, NClob, SQLXML, national strings and readers follow the same pattern
    * and return null.
    */
   public RowId getRowId(int index) throws SQLException {
      return null;
   }

   public RowId getRowId(String name) throws SQLException {
      return null;
   }

   public NClob getNClob(int index) throws SQLException {
      return null;
   }

   public NClob getNClob(String name) throws SQLException {
      return null;
   }

   public SQLXML getSQLXML(int index) throws SQLException {
      return null;
   }

   public SQLXML getSQLXML(String name) throws SQLException {
      return null;
   }

   public String getNString(int index) throws SQLException {
      return null;
   }

   public String getNString(String name) throws SQLException {
      return null;
   }

   public Reader getNCharacterStream(int index) throws SQLException {
      return null;
   }

   public Reader getNCharacterStream(String name) throws SQLException {
      return null;
   }

   public Reader getCharacterStream(int index) throws SQLException {
      return null;
   }

   public Reader getCharacterStream(String name) throws SQLException {
      return null;
   }

   /**
    * Returns null for any requested class without looking at type.
    */
   public <T> T getObject(int index, Class<T> type) throws SQLException {
      return null;
   }

   public <T> T getObject(String name, Class<T> type) throws SQLException {
      return null;
   }
}
