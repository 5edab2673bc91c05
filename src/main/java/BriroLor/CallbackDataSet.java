package BriroLor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Passes the rows of another data set through unchanged, handing each row read to a callback
 * and, once, whether the reading ended well (true) or failed (false) to another.
 */
class CallbackDataSet extends ResultSetBase {
	private DataSet data;
	private Callback onRow;
	private Callback onEnd;
	private DataConnection connection;
	/**
	 * Makes end run onEnd at most once, whether reading runs out, fails or the set is closed.
	 */
	private boolean ended = false;

	public CallbackDataSet(DataSet data, Callback onRow, Callback onEnd, DataConnection connection) {
		this.data = data;
		this.onRow = onRow;
		this.onEnd = onEnd;
		this.connection = connection;
		if (data instanceof ResultSetBase) {
			// Shared, so the positional answers follow the rows as the inner set pages them in.
			this.items = ((ResultSetBase) data).items;
			this.metaTable = ((ResultSetBase) data).metaTable;
			this.context = ((ResultSetBase) data).context;
		}
	}

	@Override
	public boolean next() throws SQLException {
		boolean found;
		try {
			found = data.next();
			if (data instanceof ResultSetBase)
				rowIndex = ((ResultSetBase) data).rowIndex;
			if (found)
				onRow.invoke(data);
		} catch (Exception e) {
			connection.log("Reading the rows stopped: " + e.getMessage(), 1);
			end(false);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
		}
		if (!found)
			end(true);
		return found;
	}

	// Closing early keeps the rows already handed on.
	@Override
	public void close() throws SQLException {
		try {
			data.close();
		} finally {
			super.close();
			// After a failed or finished read, ended is already set, so close sends no second
			// report.
			end(true);
		}
	}

	private void end(boolean success) throws SQLException {
		if (ended)
			return;
		ended = true;
		try {
			onEnd.invoke(Boolean.valueOf(success));
		} catch (Exception e) {
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
		}
	}

	@Override
	protected String readValue(int column) throws SQLException {
		return data.getString(column);
	}

	@Override
	public Object getObject(int column) throws SQLException {
		return data.getObject(column);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return data.getMetaData();
	}

	@Override
	public int findColumn(String label) throws SQLException {
		return data.findColumn(label);
	}
}
