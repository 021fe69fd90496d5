/*
 * Writes and reads process deployment metadata in a relational database over JDBC: process, step
 * and transition definitions, custom log fields, images, stages, generation receipts and
 * checkpoint deploy records. A private StatementCache owns one lazily opened connection with
 * auto-commit off. It also holds a fixed array of statements indexed by the static slot constants,
 * so each insert prepares its SQL once and afterwards only clears and rebinds parameters. All
 * string-built queries share the single SIMPLE_QUERY statement, so a ResultSet returned by one
 * query stays usable only until the next query runs on that statement. Writes accumulate in one
 * transaction until commit() or rollback(), and both of those close the connection and set
 * stmtCache to null, so init() must run again before further use. Most lookups print and swallow
 * SQLExceptions and fall back to a default such as 0, -1, false, null or an empty map.
 */
package com.talrero.process.metadatadeployer;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Performs the low-level database operations for the process metadata
 * deployment.
 * 
 */
public class ProcessAuditJDBCConnection {

	// Class variables

	// Class variables that identify statements in the statement cache
	static int PROCESS_DEF_STMT = 0;
	/**
	 * Slot indexes into the StatementCache array, which has 13 entries, so a new slot must stay
	 * below that size or the array in StatementCache must grow. Each prepared insert or delete
	 * keeps its own slot, while SIMPLE_QUERY is shared by every string-built query.
	 */
	static int STEP_DEF_STMT = 1;
	static int UPDATE_CHECK_STMT = 2;
	static int GENERAL_QUERY_STATEMENT = 3;
	static int TRANS_DEF_STMT = 4;
	static int CUSTOM_DEF_STMT = 5;
	static int SIMPLE_QUERY = 6;
	static int PROCESS_IMAGE_STMT = 7;
	static int PROCESS_GENERATION_RECEIPT_STMT = 8;
	static int PROCESS_DEPLOY_STMT = 9;
	static int PROCESS_DEPLOY_DELETE_STMT = 10;
	static int MILESTONE_DEF_STMT = 11;
	static int STAGE_DEF_STMT = 12;

	/**
	 * Table and column names used to assemble the SQL below. Several tables reuse the column name
	 * TYPE, so COL_PROCESS_TYPE, COL_IMAGE_TYPE, COL_DATAITEM_TYPE and COL_TYPE all produce the
	 * same SQL text.
	 */
	public static final String TABLE_PROCESS_DEF = "WMPROCESSDEFINITION";

	public static final String COL_PROCESS_KEY = "PROCESSKEY";
	public static final String COL_MODEL_VERSION = "MODELVERSION";
	public static final String COL_PROCESS_TYPE = "TYPE";
	public static final String COL_PROCESS_LABEL = "PROCESSLABEL";
	public static final String COL_PROCESS_PATH = "PROCESSPATH";
	public static final String COL_DESCRIPTION = "DESCRIPTION";
	public static final String COL_CREATED_BY = "CREATEDBY";
	public static final String COL_SINGLE_STOP = "SINGLESTOP";
	public static final String COL_ICON = "ICON";
	public static final String COL_DEPLOYMENT_TIME = "DEPLOYMENTTIME";
	public static final String COL_STOP_COUNT = "STOPCOUNT";
	public static final String COL_ENABLED = "ENABLED";
	public static final String COL_DEPLOYMENT_VERSION = "DEPLOYMENTVERSION";
	public static final String COL_TRACKING_ENABLED = "TRACKINGENABLED";
	public static final String COL_TOOL_VERSION = "TOOLVERSION";
	public static final String COL_LOGGING_LEVEL = "LOGGINGLEVEL";
	public static final String COL_VOLATILE_TRACKING = "VOLATILETRACKING";
	public static final String COL_VOLATILE_TRANSITIONS = "VOLATILETRANSITIONS";
	public static final String COL_OPTIMIZE_LOCALLY = "OPTIMIZELOCALLY";
	public static final String COL_PROCESS_FILE = "PROCESSFILE";

	public static final String TABLE_PROCESS_IMAGE = "WMPROCESSIMAGE";

	public static final String COL_PROCESS_IMAGE = "PROCESSIMAGE";

	public static final String COL_IMAGE_TYPE = "TYPE";

	public static final String COL_IMAGE_WIDTH = "WIDTH";

	public static final String COL_IMAGE_HEIGHT = "HEIGHT";

	public static final String TABLE_CUSTOM_LOG_FIELD = "WMCUSTOMFIELDDEFINITION";

	public static final String COL_STEP_ID = "STEPID";

	public static final String COL_DOC_TYPE = "DOCUMENTTYPE";

	public static final String COL_DOC_NAME = "DOCUMENTNAME";

	public static final String COL_FIELD_NAME = "FIELDNAME";

	public static final String COL_FIELD_ALIAS = "FIELDALIAS";

	public static final String COL_FIELD_TYPE = "FIELDTYPE";

	public static final String COL_DATAITEM_TYPE = "TYPE";
	public static final String COL_FIELD_INPUTFIELD = "INPUTFIELD";

	public static final String TABLE_TRANS_DEF = "WMSTEPTRANSITIONDEFINITION";

	public static final String COL_SOURCE_STEP_ID = "SOURCESTEPID";

	public static final String COL_TARGET_STEP_ID = "TARGETSTEPID";

	public static final String COL_SOURCE_X = "SOURCEX";

	public static final String COL_SOURCE_Y = "SOURCEY";

	public static final String COL_TARGET_X = "TARGETX";

	public static final String COL_TARGET_Y = "TARGETY";

	public static final String COL_VISUAL_TYPE = "VISUALTYPE";

	public static final String COL_TRANS_LABEL = "LABEL";

	public static final String COL_CONDITION = "CONDITION";

	public static final String COL_LEVEL_CHANGE = "LEVELCHANGE";

	public static final String TABLE_STEP_DEF = "WMSTEPDEFINITION";

	public static final String COL_STEP_LABEL = "STEPLABEL";

	public static final String COL_TYPE = "TYPE";

	public static final String COL_IS_START = "IS_START";

	public static final String COL_IS_STOP = "IS_STOP";

	public static final String COL_ICON_X = "ICON_X";

	public static final String COL_ICON_Y = "ICON_Y";

	public static final String COL_ICON_WIDTH = "ICON_WIDTH";

	public static final String COL_ICON_HEIGHT = "ICON_HEIGHT";

	public static final String COL_SERVER = "SERVER";

	public static final String COL_COMPONENT = "COMPONENT";

	public static final String COL_SUBPROCESS_KEY = "SUBPROCESSKEY";

	public static final String COL_INLINE_STEP_ID = "INLINESTEPID";

	public static final String COL_REF_STEP_ID = "REFSTEPID";

	public static final String TABLE_GENERATION_RECEIPT_DEF = "WMGENERATIONRECEIPT";

	public static final String COL_PROCESSKEY = "PROCESSKEY";

	public static final String COL_MODELVERSION = "MODELVERSION";

	public static final String COL_RECEIPT = "RECEIPT";

	public static final String COL_GENERATIONTIME = "GENERATIONTIME";

	public static final String COMMIT = "commit";
	public static final String ROLLBACK = "rollback";

	public static final String TABLE_STAGE_DEFINITION = "WMSTAGEDEFINITION";

	public static final String TABLE_PROCESS_DEPLOY = "WMPROCESSDEPLOY";

	/**
	 * Column that ties WMPROCESSDEPLOY rows to a checkpoint; the deploy insert, delete, lookup and
	 * existence check all filter or write on it.
	 */
	public static final String COL_CHECKPOINT_ID = "CHECKPOINTID";
	// Order of columns are important, they are coupled with the value setting
	// code on insert

	public static final String[] PROCESS_DEF_COL = { COL_PROCESS_KEY,
			COL_DEPLOYMENT_TIME, COL_PROCESS_LABEL, COL_PROCESS_PATH,
			COL_DESCRIPTION, COL_CREATED_BY, COL_SINGLE_STOP, COL_STOP_COUNT,
			COL_ENABLED, COL_PROCESS_TYPE, COL_DEPLOYMENT_VERSION,
			COL_TRACKING_ENABLED, COL_MODEL_VERSION, COL_TOOL_VERSION,
			COL_LOGGING_LEVEL, COL_VOLATILE_TRACKING,
			COL_VOLATILE_TRANSITIONS, COL_OPTIMIZE_LOCALLY, COL_PROCESS_FILE };

	/**
	 * Same order as the eight placeholders of the image insert, so PROCESS_IMAGE_COL[i] is bound
	 * at parameter i+1; for example COL_IMAGE_WIDTH at index 4 is parameter 5, taken from the
	 * imageWidth entry.
	 */
	public static final String[] PROCESS_IMAGE_COL = { COL_PROCESS_KEY,
			COL_STEP_ID, COL_PROCESS_IMAGE, COL_IMAGE_TYPE, COL_IMAGE_WIDTH,
			COL_IMAGE_HEIGHT, COL_DEPLOYMENT_VERSION, COL_MODEL_VERSION };

	public static final String[] CUSTOM_DEF_COL = { COL_PROCESS_KEY,
			COL_STEP_ID, COL_DOC_TYPE, COL_DOC_NAME, COL_FIELD_NAME,
			COL_FIELD_ALIAS, COL_FIELD_TYPE, COL_DATAITEM_TYPE,
			COL_DEPLOYMENT_VERSION, COL_MODEL_VERSION, COL_FIELD_INPUTFIELD };

	/**
	 * Matches the 19 placeholders of the step insert; for example STEP_DEF_COL[4] is TYPE, bound
	 * at parameter 5 from the map's type entry.
	 */
	public static final String[] STEP_DEF_COL = { COL_PROCESS_KEY,
			COL_STEP_ID, COL_STEP_LABEL, COL_DESCRIPTION, COL_TYPE,
			COL_IS_START, COL_IS_STOP, COL_ICON, COL_ICON_X, COL_ICON_Y,
			COL_ICON_WIDTH, COL_ICON_HEIGHT, COL_SERVER, COL_COMPONENT,
			COL_SUBPROCESS_KEY, COL_INLINE_STEP_ID, COL_REF_STEP_ID,
			COL_DEPLOYMENT_VERSION, COL_MODEL_VERSION };

	/**
	 * Matches the 14 placeholders of the transition insert, with the source step at parameter 2
	 * and the target step at parameter 3.
	 */
	public static final String[] TRANS_DEF_COL = { COL_PROCESS_KEY,
			COL_SOURCE_STEP_ID, COL_TARGET_STEP_ID, COL_SOURCE_X, COL_SOURCE_Y,
			COL_TARGET_X, COL_TARGET_Y, COL_VISUAL_TYPE, COL_TYPE,
			COL_TRANS_LABEL, COL_CONDITION, COL_LEVEL_CHANGE,
			COL_DEPLOYMENT_VERSION, COL_MODEL_VERSION };

	public static final String[] PROCESS_GEN_COL = { COL_PROCESSKEY,
			COL_MODELVERSION, COL_RECEIPT, COL_GENERATIONTIME };
	/**
	 * Stage table columns. They are private because only the stage insert and
	 * getStageDefinitionsData use them; DESCRIPTION and DEPLOYMENTVERSION repeat names that public
	 * constants also hold.
	 */
	private static final String COL_STAGE_ID = "STAGEID";
	private static final String COL_STAGE_NAME = "STAGENAME";
	private static final String COL_STAGE_DESCRIPTION = "DESCRIPTION";
	private static final String COL_STARTMILESTONEID = "STARTMILESTONEID";
	private static final String COL_ENDMILESTONEID = "ENDMILESTONEID";
	private static final String COL_STAGE_STOPTRACKINGONBREACH = "STOPTRACKINGONBREACH";
	private static final String COL_STAGE_DURATION = "DURATION";
	private static final String COL_DEPLOYMENTVERSION = "DEPLOYMENTVERSION";

	// Instance variables

	// Statement cache
	StatementCache stmtCache = null;
	// Map containing properties for JDBC connection creation
	Properties dbProperties;

	/**
	 * Creates the connection wrapper and its statement cache.
	 */
	public ProcessAuditJDBCConnection(Properties props) {
		// The properties object is kept as given. StatementCache.getConnection later reads its
		// driver and url entries and passes the whole object to DriverManager as connection info.
		dbProperties = props;

		// Only allocates the statement slots; no connection is opened until a method calls
		// stmtCache.getConnection().
		init();
	}

	/**
	 * Creates the connection wrapper; the statement cache is only set up when
	 * init is true.
	 */
	public ProcessAuditJDBCConnection(boolean init, Properties props) {
		dbProperties = props;
		// When init is false, stmtCache stays null and every database method fails on its first
		// stmtCache access, so init() must be called first.
		if (init) {
			init();
		}
	}

	/**
	 * Creates the statement cache.
	 * 
	 */
	public boolean init() {
		try {
			// Calling init again after commit or rollback is how the object becomes usable again,
			// since both of those set stmtCache to null.
			stmtCache = new StatementCache();
		} catch (Exception e) {
			// Failure is reported only through the false return value and the printed trace.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the DB properties that are associated with this connection.
	 * 
	 * @return Properties
	 */
	public Properties getConnectionInfo() {
		return dbProperties;
	}

	/**
	 * Commits the transaction and closes the database connection.
	 * 
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		try {
			// getConnection opens a connection if none exists yet, so this check also connects,
			// and then commits an empty transaction, when no work was done.
			if ((stmtCache != null) && (stmtCache.getConnection() != null)) {

				stmtCache.getConnection().commit();

			}
		} finally {
			// close() runs even when commit throws, so the connection and cache are dropped either
			// way while the SQLException still reaches the caller.
			close();
		}
	}

	/**
	 * Rolls back the open transaction, closes every cached statement and the connection, then
	 * discards the cache. Any SQLException along the way is ignored, so callers get no signal that
	 * the rollback failed.
	 */
	public void rollback() {
		try {
			if (stmtCache != null) {
				if (stmtCache.getConnection() != null) {
					stmtCache.getConnection().rollback();
				}
				
					// clearStatements already closes the connection. The close() that follows
					// closes it again through the same reference, which JDBC treats as a no-op,
					// and then sets stmtCache to null.
					stmtCache.clearStatements();
				
			}
			close();
		} catch (SQLException e) {

		}

	}

	/**
	 * Deletes the process definition, custom field, step, transition and
	 * image data stored for the given process.
	 * 
	 * @param procID
	 * @throws SQLException
	 */
	public void lastDeploymentCleanup(String procID) throws SQLException {
		// The deletes run inside the current transaction and this method does not commit them.
		// They become permanent only when the caller calls commit(), and rollback() undoes them.
		boolean commitDeletion = false;
		// getConnection opens the connection on first use. That matters because
		// StatementCache.createStatement below uses the connection field directly without opening
		// it.
		if (stmtCache.getConnection() == null) {
			return;
		}

		// A null or empty key deletes nothing.
		if (procID != null && !procID.equals("")) {
			try {
				// The shared SIMPLE_QUERY statement is created once and reused by every ad hoc
				// query in this class; executing on it closes any ResultSet it returned earlier.
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				// The WHERE clause matches only the process key, so rows for every model version
				// and deployment version are removed. For example, key P1 deployed with model
				// versions 1 and 2 loses both. The five tables are cleared in order: definitions,
				// custom fields, steps, transitions, images.
				String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				sql = new String("DELETE FROM " + TABLE_PROCESS_DEF + " WHERE "
						+ sql);
				stmt.executeUpdate(sql);
				sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				sql = new String("DELETE FROM " + TABLE_CUSTOM_LOG_FIELD
						+ " WHERE " + sql);
				stmt.executeUpdate(sql);
				sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				sql = new String("DELETE FROM " + TABLE_STEP_DEF + " WHERE "
						+ sql);
				stmt.executeUpdate(sql);
				sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				sql = new String("DELETE FROM " + TABLE_TRANS_DEF + " WHERE "
						+ sql);
				stmt.executeUpdate(sql);
				sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				sql = new String("DELETE FROM " + TABLE_PROCESS_IMAGE
						+ " WHERE " + sql);
				stmt.executeUpdate(sql);
				if (commitDeletion) {
					commit();
				}
				
			} catch (SQLException e) {
				// A failing delete skips the remaining ones and is only printed; deletes already
				// executed stay pending in the transaction.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the enabled value of the latest deployment of the given process
	 * model version, or 0 if there is none.
	 * 
	 * @param procID
	 * @param modelVersion
	 * @return int result
	 * @throws SQLException
	 */
	public int isProcessEnabled(String procID, String modelVersion)
			throws SQLException {
		// 0 is returned when no row matches, when the key is empty, and when the query fails.
		int enabled = 0;

		if (stmtCache.getConnection() == null) {
			return enabled;
		}

		if (procID != null && !procID.equals("")) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				// The subquery picks the highest deployment version for this key and model
				// version, so only the newest deployment's flag is read. For example, rows at
				// deployment 1 (ENABLED 1) and deployment 2 (ENABLED 0) give 0.
				String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "' and "
						+ COL_MODEL_VERSION + "=" + "'" + escapeSql(modelVersion) + "' and "
						+ COL_DEPLOYMENT_VERSION + "=(SELECT MAX("
						+ COL_DEPLOYMENT_VERSION + ") FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + COL_PROCESS_KEY
						+ "='" + escapeSql(procID) + "' and " + COL_MODEL_VERSION + "="
						+ "'" + escapeSql(modelVersion) + "')");
				sql = new String("SELECT " + COL_ENABLED + " FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + sql);
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					enabled = result.getInt(COL_ENABLED);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return enabled;
	}

	/**
	 * Returns the modelversion which is enabled
	 * @param procID
	 * @return the enabled model version, or -1 if there is none
	 * @throws SQLException
	 */
	public int getCurrentEnabledModelVersion(String procID)
			throws SQLException {
		// -1 means no row matched, the key was empty or the query failed.
		int version = -1;

		if (stmtCache.getConnection() == null) {
			return version;
		}

		if (procID != null && !procID.equals("")) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				// The enabled row must also be the newest deployment across all model versions of
				// the key. With model 1 at deployment 3 enabled and model 2 at deployment 4
				// disabled, the subquery yields 4, no row has ENABLED 1 at deployment 4, and the
				// result is -1.
				String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "' and "
						+ COL_ENABLED + "= 1 and " + COL_DEPLOYMENT_VERSION
						+ "=(SELECT MAX(" + COL_DEPLOYMENT_VERSION + ") FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + COL_PROCESS_KEY
						+ "='" + escapeSql(procID) + "')");
				sql = new String("SELECT " + COL_MODEL_VERSION + " FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + sql);
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					version = result.getInt(COL_MODEL_VERSION);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return version;
	}
	
	/**
	 * Returns the tracking enabled value of the latest deployment of the given
	 * process model version, or 0 if there is none.
	 * 
	 * @param procID
	 * @param modelVersion
	 * @return int result
	 * @throws SQLException
	 */
	public int isTrackingEnabled(String procID, String modelVersion)
			throws SQLException {
		// Stays 0 for no match, an empty key or a failed query. Otherwise it takes TRACKINGENABLED
		// of the newest deployment of that key and model version, chosen by the MAX subquery
		// below.
		int trackingenabled = 0;

		if (stmtCache.getConnection() == null) {
			return trackingenabled;
		}

		if (procID != null && !procID.equals("")) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID)
						+ "' and " + COL_MODEL_VERSION + "=" + "'"
						+ escapeSql(modelVersion) + "' and " + COL_DEPLOYMENT_VERSION
						+ "=(SELECT MAX(" + COL_DEPLOYMENT_VERSION + ") FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + COL_PROCESS_KEY
						+ "='" + escapeSql(procID) + "'and " + COL_MODEL_VERSION + "=" + "'"
						+ escapeSql(modelVersion) + "')");
				sql = new String("SELECT " + COL_TRACKING_ENABLED + " FROM "
						+ TABLE_PROCESS_DEF + " WHERE " + sql);
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					trackingenabled = result.getInt(COL_TRACKING_ENABLED);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return trackingenabled;
	}	

	/**
	 * Returns the deployment version of the last deployment information.
	 * 
	 * @param procID
	 * @return int result
	 * @throws SQLException
	 */
	public int getLastDeploymentVersion(String procID) throws SQLException {
		// Stays 0 when the key is empty or the query fails.
		int version = 0;

		if (stmtCache.getConnection() == null) {
			return version;
		}

		if (procID != null && !procID.equals("")) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(procID) + "'");
				// MAX over no rows still returns one row holding SQL NULL, which getInt reads as
				// 0, so a process never deployed yields 0. With deployments 1, 2 and 5 the result
				// is 5. The maximum spans all model versions of the key.
				sql = new String("SELECT MAX(" + COL_DEPLOYMENT_VERSION
						+ ") FROM " + TABLE_PROCESS_DEF + " WHERE " + sql);
				ResultSet result = stmt.executeQuery(sql);
				if (result.next()) {
					version = result.getInt(1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	/**
	 * Inserts process deployment data into the table WMPROCESSDEFINITION.
	 * 
	 * @param processDefMap
	 *            Map that contains process data
	 * @throws SQLException
	 * @return boolean constraintViolated
	 */
	public boolean insertToProcessDefTable(Map processDefMap)
			throws SQLException {
		// Delegates with firstcall true, so one retry is allowed after a failure that is not a
		// constraint violation.
		return insertToProcessDefTable(processDefMap, true);
	}

	/**
	 * Inserts process deployment data into the table WMPROCESSDEFINITION.
	 * 
	 * @param processDefMap
	 *            Map that contains process data
	 * @param firstcall
	 *            true if this is the first time a database operation is being
	 *            tried
	 * @throws SQLException
	 * @return boolean constraintViolated
	 */
	public boolean insertToProcessDefTable(Map processDefMap, boolean firstcall)
			throws SQLException {
		// Becomes true only when the insert hits an integrity constraint. Callers receive that
		// case as the return value instead of an exception.
		boolean clusterConstraint = false;

		// The prepared insert is cached in the PROCESS_DEF_STMT slot; later calls only clear and
		// rebind its 19 parameters in PROCESS_DEF_COL order.
		PreparedStatement pstmt = (PreparedStatement) stmtCache
				.getStatement(PROCESS_DEF_STMT);
		if (pstmt == null) {

			String s = "insert into "
					+ TABLE_PROCESS_DEF
					+ "("
					+ COL_PROCESS_KEY
					+ "," + COL_DEPLOYMENT_TIME + "," + COL_PROCESS_LABEL
					+ "," + COL_PROCESS_PATH + "," + COL_DESCRIPTION + ","
					+ COL_CREATED_BY + "," + COL_SINGLE_STOP + ","
					+ COL_STOP_COUNT + "," + COL_ENABLED + "," + COL_TYPE
					+ "," + COL_DEPLOYMENT_VERSION + ","
					+ COL_TRACKING_ENABLED + "," + COL_MODEL_VERSION + ","
					+ COL_TOOL_VERSION + "," + COL_LOGGING_LEVEL + ","
					+ COL_VOLATILE_TRACKING + "," + COL_VOLATILE_TRANSITIONS
					+ "," + COL_OPTIMIZE_LOCALLY + "," + COL_PROCESS_FILE
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmt = stmtCache.getConnection().prepareStatement(s);
			stmtCache.setStatement(pstmt, PROCESS_DEF_STMT);
		} else {
			pstmt.clearParameters();
		}
		// Each map value is cast to an exact wrapper type. A missing numeric or boolean entry
		// throws NullPointerException on unboxing, and a value of another type throws
		// ClassCastException, both before the insert runs.
		pstmt.setString(1, (String) processDefMap.get("procID"));
		// The deployment time is bound with a GMT calendar, while the generation receipt
		// timestamps use a default-time-zone calendar.
		pstmt.setTimestamp(
				2,
				(Timestamp) processDefMap.get("deployTime"),
				Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		pstmt.setString(3, (String) processDefMap.get("label"));
		pstmt.setString(4, (String) processDefMap.get("path"));
		pstmt.setString(5, (String) processDefMap.get("description"));
		pstmt.setString(6, (String) processDefMap.get("creator"));
		pstmt.setBoolean(7, ((Boolean) processDefMap.get("singleStop")).booleanValue());
		pstmt.setInt(8, ((Integer) processDefMap.get("stopNodeSize")).intValue());
		pstmt.setInt(9, ((Integer) processDefMap.get("enabled")).intValue());
		pstmt.setInt(10, ((Integer) processDefMap.get("processType")).intValue());
		pstmt.setInt(11, ((Integer) processDefMap.get("deploymentversion")).intValue());
		pstmt.setInt(12, ((Integer) processDefMap.get("trackingenabled")).intValue());
		pstmt.setString(13, (String) processDefMap.get("modelversion"));
		// TOOLVERSION is not read from the map; the insert always binds the same literal here.
		pstmt.setInt(14, 4);
		pstmt.setInt(15, ((Integer) processDefMap.get("minLogLevel")).intValue());
		pstmt.setBoolean(16, ((Boolean) processDefMap.get("volTracking")).booleanValue());
		pstmt.setBoolean(17, ((Boolean) processDefMap.get("volTransitions")).booleanValue());
		pstmt.setBoolean(18, ((Boolean) processDefMap.get("optimizeLocally")).booleanValue());

		// A missing process file is still bound, as a null stream of length 0, so parameter 19 is
		// never left unset.
		byte[] processFile = (byte[]) processDefMap.get("processFile");
		if (processFile != null) {
			pstmt.setBinaryStream(19, new ByteArrayInputStream(processFile),
					processFile.length);
		} else {
			pstmt.setBinaryStream(19, null, 0);
		}

		try {
			// The inner try handles the insert failure; the outer try decides which errors leave
			// the method.
			try {
				pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				// refresh the connection
				if (this.stmtCache != null) {
					System.err
							.println("MetadataDeployer(insertToProcessDefTable): Refreshing statement cache");
					this.stmtCache.clearStatements();
					this.stmtCache = null;
					this.stmtCache = new StatementCache();
				}


				Integer deployVerUsed = (Integer) processDefMap
						.get("deploymentVersion");
				// A duplicate key is treated as the deployment already existing: no retry, no
				// exception, and the method returns true.
				if (e instanceof SQLIntegrityConstraintViolationException) {
					System.err
							.println("MetadataDeployer(insertToProcessDefTable): Deployment version ["
									+ deployVerUsed + "] was already deployed");
					clusterConstraint = true;
				} else if (!firstcall) {
					throw new SQLException(e);
				} else {
					System.err
							.println("MetadataDeployer(insertToProcessDefTable): Retrying service");
					// The recursive call's result replaces clusterConstraint, so a constraint hit
					// on the retry also returns true.
					clusterConstraint = insertToProcessDefTable(processDefMap, false);
				}
			}
		} catch (Throwable t) {
			// the SQLException of a failed retry is passed on; other failures while handling the
			// insert error are not
			if (t instanceof SQLException) throw (SQLException) t;
		}

		// false here means the row was inserted, on either the first try or the retry.
		return clusterConstraint;
	}

	/**
	 * Inserts the process image into the table WMPROCESSIMAGE.
	 * 
	 * @param processImageMap
	 *            Map containing the process data
	 * @throws SQLException
	 */
	public void insertToProcessImageTable(Map processImageMap)
			throws SQLException {

		// Cached in the PROCESS_IMAGE_STMT slot; parameters are bound in PROCESS_IMAGE_COL order.
		PreparedStatement pstmt = (PreparedStatement) stmtCache
				.getStatement(PROCESS_IMAGE_STMT);

		if (pstmt == null) {
			String s = "insert into " + TABLE_PROCESS_IMAGE + "("
					+ COL_PROCESS_KEY + "," + COL_STEP_ID + ","
					+ COL_PROCESS_IMAGE + "," + COL_IMAGE_TYPE + ","
					+ COL_IMAGE_WIDTH + "," + COL_IMAGE_HEIGHT + ","
					+ COL_DEPLOYMENT_VERSION + "," + COL_MODEL_VERSION
					+ ") values (?,?,?,?,?,?,?,?)";
			pstmt = stmtCache.getConnection().prepareStatement(s);
			stmtCache.setStatement(pstmt, PROCESS_IMAGE_STMT);
		} else {
			pstmt.clearParameters();
		}

		processImageMap.get("procID");
		pstmt.setString(1, (String) processImageMap.get("procID"));
		// step id may be null
		String stepID = processImageMap.get("stepID") != null ? (String) processImageMap
				.get("stepID")
				: null;
		pstmt.setString(2, stepID);

		// A missing image is bound as a null stream of length 0.
		byte[] procImage = (byte[]) processImageMap.get("image");
		if (procImage != null) {
			pstmt.setBinaryStream(3, new ByteArrayInputStream(procImage),
					procImage.length);
		} else {
			pstmt.setBinaryStream(3, null, 0);
		}

		pstmt.setInt(4, ((Integer) processImageMap.get("imageType")).intValue());
		pstmt.setInt(5, ((Integer) processImageMap.get("imageWidth")).intValue());
		pstmt.setInt(6, ((Integer) processImageMap.get("imageHeight")).intValue());
		pstmt.setInt(7, ((Integer) processImageMap.get("deploymentversion")).intValue());
		pstmt.setString(8, (String) processImageMap.get("modelversion"));

		// Exceptions propagate unchanged; unlike the definition insert, there is no retry.
		pstmt.executeUpdate();

	}

	/**
	 * Inserts custom log field information into the table
	 * WMCUSTOMFIELDDEFINITION.
	 * 
	 * @param mapList
	 *            Maps that contain custom log information that is taken from
	 *            the process
	 * @throws SQLException
	 */
	public void insertToCustomDefTable(List<Map> mapList)
			throws SQLException {
		PreparedStatement pstmt;
		// A null or empty list inserts nothing and never touches the connection.
		if (mapList == null || mapList.isEmpty()) {
			return;
		}

		ListIterator<Map> iter = mapList.listIterator();
		while (iter.hasNext()) {

			Map customLogMap = iter.next();

			String procID = (String) customLogMap.get("procID");

			// The slot is looked up on each iteration, but only the first row on a fresh cache
			// prepares the statement; later rows clear and rebind the same statement.
			pstmt = (PreparedStatement) stmtCache
					.getStatement(CUSTOM_DEF_STMT);

			if (pstmt == null) {
				pstmt = (PreparedStatement) stmtCache
						.getConnection()
						.prepareStatement(
								"insert into " + TABLE_CUSTOM_LOG_FIELD + "("
										+ COL_PROCESS_KEY + "," + COL_STEP_ID
										+ "," + COL_DOC_TYPE + ","
										+ COL_DOC_NAME + "," + COL_FIELD_NAME
										+ "," + COL_FIELD_ALIAS + ","
										+ COL_FIELD_TYPE + "," + COL_TYPE + ","
										+ COL_DEPLOYMENT_VERSION + ","
										+ COL_MODEL_VERSION + ","
										+ COL_FIELD_INPUTFIELD
										+ ") values (?,?,?,?,?,?,?,?,?,?,?)");

				stmtCache.setStatement(pstmt, CUSTOM_DEF_STMT);

			} else {
				pstmt.clearParameters();
			}

			// Rows are executed one at a time. A failure on a later row throws after the earlier
			// rows were already inserted into the open transaction.
			pstmt.setString(1, procID);
			pstmt.setString(2, (String) customLogMap.get("nodeID"));
			pstmt.setString(3, (String) customLogMap.get("docType"));
			pstmt.setString(4, (String) customLogMap.get("docName"));
			pstmt.setString(5, (String) customLogMap.get("fieldName"));
			pstmt.setString(6, (String) customLogMap.get("fieldAlias"));
			pstmt.setString(7, (String) customLogMap.get("fieldType"));
			pstmt.setInt(8, ((Integer) customLogMap.get("dataItemType")).intValue());
			pstmt.setInt(9, ((Integer) customLogMap.get("deploymentversion")).intValue());
			pstmt.setString(10, (String) customLogMap.get("modelversion"));
			pstmt.setInt(11, ((Integer) customLogMap.get("isInput")).intValue());
			pstmt.executeUpdate();
		}

	}

	/**
	 * Inserts step definition data to the technical table WMSTEPDEFINITION
	 * 
	 * @param stepDefMap
	 *            Map containing step definition data
	 * @throws SQLException
	 */
	public void insertToStepDefTable(Map stepDefMap) throws SQLException {

		String procID = (String) stepDefMap.get("procID");

		String nodeID = (String) stepDefMap.get("nodeID");

		// Cached in the STEP_DEF_STMT slot and bound in STEP_DEF_COL order.
		PreparedStatement pstmt = (PreparedStatement) stmtCache
				.getStatement(STEP_DEF_STMT);

		if (pstmt == null) {
			String s = "insert into " + TABLE_STEP_DEF + "(" + COL_PROCESS_KEY
					+ "," + COL_STEP_ID + "," + COL_STEP_LABEL + ","
					+ COL_DESCRIPTION + "," + COL_TYPE + "," + COL_IS_START
					+ "," + COL_IS_STOP + "," + COL_ICON + "," + COL_ICON_X
					+ "," + COL_ICON_Y + "," + COL_ICON_WIDTH + ","
					+ COL_ICON_HEIGHT + "," + COL_SERVER + "," + COL_COMPONENT
					+ "," + COL_SUBPROCESS_KEY + "," + COL_INLINE_STEP_ID
					+ "," + COL_REF_STEP_ID + "," + COL_DEPLOYMENT_VERSION
					+ "," + COL_MODEL_VERSION
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmt = stmtCache.getConnection().prepareStatement(s);
			stmtCache.setStatement(pstmt, STEP_DEF_STMT);
		}

		else {
			pstmt.clearParameters();
		}

		// step id and process id
		pstmt.setString(1, procID);
		pstmt.setString(2, nodeID);

		// step label
		pstmt.setString(3, (String) stepDefMap.get("nodeLabel"));

		// desc
		String desc = (String) stepDefMap.get("nodeDesc");
		// Description is limited to 1024 chars.
		if (desc != null && desc.length() > (1024)) {
			// Example: a 1500-character description keeps its first 1024 characters. A null
			// description skips the check and is bound as null.
			desc = desc.substring(0, 1024);
		}
		pstmt.setString(4, desc);

		// type
		pstmt.setInt(5, ((Integer) stepDefMap.get("type")).intValue());

		// is start and is stop
		pstmt.setBoolean(6, ((Boolean) stepDefMap.get("startNodes")).booleanValue());
		pstmt.setBoolean(7, ((Boolean) stepDefMap.get("stopNodes")).booleanValue());

		// icon
		byte[] stepIcon = (byte[]) stepDefMap.get("stepIcon");
		if (stepIcon != null) {
			pstmt.setBinaryStream(8, new ByteArrayInputStream(stepIcon),
					stepIcon.length);
		} else {
			pstmt.setBinaryStream(8, null, 0);
		}

		// position, width and height data
		pstmt.setDouble(9, ((Double) stepDefMap.get("stepDimX")).doubleValue());
		pstmt.setDouble(10, ((Double) stepDefMap.get("stepDimY")).doubleValue());
		pstmt.setDouble(11, ((Double) stepDefMap.get("stepDimW")).doubleValue());
		pstmt.setDouble(12, ((Double) stepDefMap.get("stepDimH")).doubleValue());

		// Server
		pstmt.setString(13, (String) stepDefMap.get("serverDesc"));

		// Component
		pstmt.setString(14, (String) stepDefMap.get("component"));

		// Subprocess key
		pstmt.setString(15, (String) stepDefMap.get("key"));

		// Inline step id
		pstmt.setString(16, (String) stepDefMap.get("parentNodeId"));

		// ref step id
		pstmt.setString(17, (String) stepDefMap.get("refStepId"));

		// The deployment version is bound as an int and the model version as a string, the same as
		// in the other inserts of this class.
		pstmt.setInt(18, ((Integer) stepDefMap.get("deploymentversion")).intValue());
		pstmt.setString(19, (String) stepDefMap.get("modelversion"));

		pstmt.executeUpdate();

	}

	/**
	 * Inserts stage definition data to the technical table WMSTAGEDEFINITION
	 * 
	 * @param stageDefMap
	 *            Map containing stage definition data
	 * @throws SQLException
	 */
	public void insertToStageDefTable(Map<String, Object> stageDefMap)
			throws SQLException {


		// Cached in the STAGE_DEF_STMT slot. Its twenty placeholders follow the column order of
		// the insert text below, since no column array exists for stages.
		PreparedStatement pstmt = (PreparedStatement) stmtCache.getStatement(STAGE_DEF_STMT);

		if (pstmt == null) {

			// The milestone name, type, step ID and state columns are spelled out as literals
			// because no constants exist for them.
			String s = "insert into " + TABLE_STAGE_DEFINITION + " ("
					+ COL_PROCESS_KEY + ", " + COL_MODEL_VERSION + ", "
					+ COL_DEPLOYMENT_VERSION + ", " + COL_STAGE_ID + ", "
					+ COL_STAGE_NAME + ", " + COL_STAGE_DESCRIPTION + ", "
					+ COL_TYPE + ", " + COL_CONDITION + ", "
					+ COL_STAGE_DURATION + ", "
					+ COL_STAGE_STOPTRACKINGONBREACH + ", "
					+ COL_STARTMILESTONEID + ", "
					+ "STARTMILESTONENAME" + ", "
					+ "STARTMILESTONETYPE" + ", "
					+ "STARTMILESTONESTEPID" + ", "
					+ "STARTMILESTONESTATE" + ", "
					+ COL_ENDMILESTONEID + ", "
					+ "ENDMILESTONENAME" + ", "
					+ "ENDMILESTONETYPE" + ", "
					+ "ENDMILESTONESTEPID" + ", "
					+ "ENDMILESTONESTATE" + ") "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmt = stmtCache.getConnection().prepareStatement(s);
			stmtCache.setStatement(pstmt, STAGE_DEF_STMT);
		} else {
			pstmt.clearParameters();
		}

		// process id and model version
		pstmt.setString(1, (String) stageDefMap.get("procID"));
		pstmt.setString(2, (String) stageDefMap.get("modelversion"));
		pstmt.setInt(3, ((Integer) stageDefMap.get("deploymentversion")).intValue());

		pstmt.setString(4, (String) stageDefMap.get("stageID"));
		pstmt.setString(5, (String) stageDefMap.get("stageName"));
		String desc = (String) stageDefMap.get("description");

		// The description entry is required, because its length is read without a null check.
		// Longer text is cut to 1024 characters, as for steps.
		if (desc.length() > (1024)) {
			desc = desc.substring(0, 1024);
		}
		pstmt.setString(6, desc);
		// Stage type, operator, and milestone type and state must be Short objects for these casts
		// to succeed.
		pstmt.setShort(7, ((Short) stageDefMap.get("stageType")).shortValue());
		pstmt.setShort(8, ((Short) stageDefMap.get("operator")).shortValue());

		// The duration arrives as a BigInteger and is stored as a BigDecimal of scale 0; for
		// example, 3600 stays 3600.
		BigDecimal duration = new BigDecimal(
				(BigInteger) stageDefMap.get("duration"));
		pstmt.setBigDecimal(9, duration);
		pstmt.setBoolean(10, ((Boolean) stageDefMap.get("stopTrackingOnBreach")).booleanValue());

		pstmt.setString(11, (String) stageDefMap.get("startMilestoneId"));
		pstmt.setString(12, (String) stageDefMap.get("startMilestoneName"));
		pstmt.setShort(13, ((Short) stageDefMap.get("startMilestoneType")).shortValue());
		pstmt.setString(14, (String) stageDefMap.get("startMilestoneStepId"));
		pstmt.setShort(15,((Short) stageDefMap.get("startMilestoneState")).shortValue());

		pstmt.setString(16, (String) stageDefMap.get("endMilestoneId"));
		pstmt.setString(17, (String) stageDefMap.get("endMilestoneName"));
		pstmt.setShort(18, ((Short) stageDefMap.get("endMilestoneType")).shortValue());
		pstmt.setString(19, (String) stageDefMap.get("endMilestoneStepId"));
		pstmt.setShort(20, ((Short) stageDefMap.get("endMilestoneState")).shortValue());

		pstmt.executeUpdate();

	}

	/**
	 * Counts matching rows. Table 1 checks WMPROCESSDEFINITION by key, model version and
	 * deployment version; table 2 checks WMPROCESSDEPLOY by key, model version and checkpoint ID.
	 * It returns false for a missing key or model version, no connection, or a failed query.
	 */
	public boolean getProcessDeployExists(Map processDeployMap, int table) {
		boolean recordExists = false;

		String procID = (String) processDeployMap.get("procID");
		String modelVer = (String) processDeployMap.get("modelversion");
		String checkpointID = (String) processDeployMap.get("checkpointID");
		Integer deployVerObj = (Integer) processDeployMap.get("deploymentversion");
		int deployVer = 1 ;
		// get most recent deployment version if not specified
		if(deployVerObj == null){
			try {
				deployVer = getLastDeploymentVersion(procID);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else{
			deployVer = deployVerObj.intValue();
		}
		// get table name

		String tableName="";
		switch (table) {
		case 1:
			tableName = TABLE_PROCESS_DEF;
			break;
		case 2:
			tableName = TABLE_PROCESS_DEPLOY;
			break;
		default:
			tableName = TABLE_PROCESS_DEF;
			break;
		}

		try {
			if (stmtCache.getConnection() == null) {
				return recordExists;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (procID != null && modelVer != null) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				String sql = "";
				if(table == 1)
				{
					// The deployment version is compared as a quoted literal, for example
					// DEPLOYMENTVERSION='3'.
					sql= new String("SELECT COUNT (*)  FROM "+tableName+" WHERE "+COL_PROCESS_KEY+"='" + escapeSql(procID)
						+ "' and "+COL_MODEL_VERSION+"='" + escapeSql(modelVer) + "' and "+COL_DEPLOYMENT_VERSION+"='" + deployVer
						+ "'");
				}
				else
				{
					sql= new String("SELECT COUNT (*)  FROM "+tableName+" WHERE "+COL_PROCESS_KEY+"='" + escapeSql(procID)
							+ "' and "+COL_MODEL_VERSION+"='" + escapeSql(modelVer) + "' and "+COL_CHECKPOINT_ID+"='" + escapeSql(checkpointID)
							+ "'");
				}
				ResultSet result = stmt.executeQuery(sql);

				if (result.next()) {

					// Any count above zero, including duplicate rows, means true.
					recordExists = result.getInt(1) > 0 ? true : false;

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return recordExists;
	}

	/**
	 * Doubles single quotes so that a value can be placed inside an SQL string
	 * literal.
	 */
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien. A null input returns null, which string concatenation
		// then writes as the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Generates a Select SQL statement for the corresponding table. Return
	 * records match the combination of process id, model version and deployment
	 * version.
	 * 
	 * @param table
	 * @param processKey
	 * @param modelVer
	 * @param deployVer
	 * @return String sql
	 */
	private String getDeploySQLSelect(String table, String processKey,
			String modelVer, int deployVer) {

		// Selects every column of the rows for one deployment of one model version of the process.
		String sql = new String("SELECT * FROM " + table + " WHERE "
				+ COL_PROCESS_KEY + "='" + escapeSql(processKey) + "' and "
				+ COL_MODEL_VERSION + "='" + escapeSql(modelVer) + "' and "
				+ COL_DEPLOYMENT_VERSION + "='" + deployVer + "'");

		return sql;
	}

	/**
	 * Gets data from the table WMPROCESSDEFINITION.
	 * 
	 * @param processKey
	 * @param modelVer
	 * @param deployVer
	 */
	public ResultSet getProcessDefData(String processKey, String modelVer,
			int deployVer) {
		// Returns null when there is no connection. Otherwise it returns the ResultSet from
		// executeSimpleQuery, which stays valid only until the next query on the shared
		// SIMPLE_QUERY statement, or until commit, rollback or close.
		ResultSet result = null;
		try {
			// This call also opens the connection, which executeSimpleQuery relies on because
			// StatementCache.createStatement does not open one.
			if (stmtCache.getConnection() == null) {
				return result;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		result = executeSimpleQuery(TABLE_PROCESS_DEF, processKey, modelVer,
				deployVer);

		return result;
	}

	/**
	 * Same pattern as getProcessDefData for WMPROCESSIMAGE, with the same lifetime limit on the
	 * returned ResultSet.
	 */
	public ResultSet getProcessImageData(String processKey, String modelVer,
			int deployVer) {
		ResultSet result = null;
		try {
			if (stmtCache.getConnection() == null) {
				return result;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		result = executeSimpleQuery(TABLE_PROCESS_IMAGE, processKey, modelVer,
				deployVer);

		return result;
	}

	/**
	 * Same pattern as getProcessDefData for WMSTEPTRANSITIONDEFINITION.
	 */
	public ResultSet getProcessTransDefData(String processKey, String modelVer,
			int deployVer) {
		ResultSet result = null;
		try {
			if (stmtCache.getConnection() == null) {
				return result;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		result = executeSimpleQuery(TABLE_TRANS_DEF, processKey, modelVer,
				deployVer);

		return result;
	}

	/**
	 * Same pattern as getProcessDefData for WMSTEPDEFINITION.
	 */
	public ResultSet getProcessStepDefData(String processKey, String modelVer,
			int deployVer) {
		ResultSet result = null;
		try {
			if (stmtCache.getConnection() == null) {
				return result;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		result = executeSimpleQuery(TABLE_STEP_DEF, processKey, modelVer,
				deployVer);

		return result;
	}

	/**
	 * Same pattern as getProcessDefData for WMCUSTOMFIELDDEFINITION.
	 */
	public ResultSet getCustomDefData(String processKey, String modelVer,
			int deployVer) {
		ResultSet result = null;
		try {
			if (stmtCache.getConnection() == null) {
				return result;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		result = executeSimpleQuery(TABLE_CUSTOM_LOG_FIELD, processKey,
				modelVer, deployVer);

		return result;
	}

	/**
	 * Returns null after printing the trace if the query fails, so callers must check for null.
	 */
	private ResultSet executeSimpleQuery(String table, String processKey,
			String modelVer, int deployVer) {
		ResultSet result = null;
		try {
			Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

			if (stmt == null) {
				stmt = stmtCache.createStatement();
				stmtCache.setStatement(stmt, SIMPLE_QUERY);
			}

			// Sql statement
			String sql = getDeploySQLSelect(table, processKey, modelVer,
					deployVer);

			result = stmt.executeQuery(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void cloneAndDeployOldData(String key) {
		key.split(":");
	}

	/**
	 * Returns true only if the metadata query yields at least one row; a missing connection or an
	 * SQLException yields false.
	 */
	public boolean checkACDLCheckpointSupport() {
		boolean supported = false;

		try {
			if(stmtCache.getConnection()==null){
				return supported;
			}
			DatabaseMetaData meta = stmtCache.getConnection().getMetaData();
			ResultSet result = meta.getTables(null,null,null,new String[]{TABLE_PROCESS_DEPLOY});
			if(result.next()){
				supported = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return supported;
	}

	/**
	 * Builds a map keyed processKey:modelVersion:deploymentVersion (for example P1:2:5) holding
	 * each receipt stored for the checkpoint. Rows with the same three values overwrite each
	 * other, and a failure mid-read returns the entries collected so far.
	 */
	public Map<String, Object> getProcessDeployData(String checkpointID) {
		Map<String,Object> resultMap =new HashMap<String,Object>();
		try {
			if(stmtCache.getConnection() == null){
				return resultMap;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		try {
			Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

			if (stmt == null) {
				stmt = stmtCache.createStatement();
				stmtCache.setStatement(stmt, SIMPLE_QUERY);
			}

			String sql = new String("SELECT " + COL_RECEIPT + "," + COL_PROCESS_KEY + ","
					+ COL_MODEL_VERSION + "," + COL_DEPLOYMENT_VERSION + " FROM "
					+ TABLE_PROCESS_DEPLOY + " WHERE " + COL_CHECKPOINT_ID
					+ "='" + escapeSql(checkpointID) + "'");

			ResultSet result = stmt.executeQuery(sql);

			while (result.next()) {
				String processKey = result.getString(COL_PROCESS_KEY);
				String modelVer = result.getString(COL_MODEL_VERSION);
				int deployVer = result.getInt(COL_DEPLOYMENT_VERSION);
				byte[] receipt = result.getBytes(COL_RECEIPT);
				String key = processKey+":"+modelVer+":"+deployVer;
				resultMap.put(key, receipt);
			}
			return resultMap;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultMap;
	}

	/**
	 * Uses its own cached prepared statement with the checkpoint ID bound as a parameter. The
	 * delete joins the open transaction, and exceptions propagate to the caller.
	 */
	public void deleteFromProcessDeployTable(String checkpointId)
			throws SQLException {
		PreparedStatement pstmt = (PreparedStatement) this.stmtCache
				.getStatement(PROCESS_DEPLOY_DELETE_STMT);
		if (pstmt == null) {
			pstmt = stmtCache.getConnection().prepareStatement(
					"Delete from " + TABLE_PROCESS_DEPLOY + " WHERE "
							+ COL_CHECKPOINT_ID + " = ?");
			stmtCache.setStatement(pstmt, PROCESS_DEPLOY_DELETE_STMT);
		} else {
			pstmt.clearParameters();
		}
		pstmt.setString(1, checkpointId);
		pstmt.execute();

	}

	/**
	 * Records which deployment a checkpoint covers. The receipt comes from the generation receipt
	 * table for the key and model version. The deployment version is the newest one for the key
	 * across all model versions, not a map value. For example, if the key has deployments 1 to 4,
	 * then 4 is stored.
	 */
	public void insertToProcessDeployTable(Map processDeployMap)
			throws SQLException {
		String checkpointID = (String) processDeployMap.get("checkpointID");
		String procID = (String) processDeployMap.get("procID");
		String modelVer = (String) processDeployMap.get("modelversion");

		// Both lookups run on the shared SIMPLE_QUERY statement and swallow errors. A missing
		// receipt is stored as a null stream, and a failed version lookup stores 0.
		byte[] receipt = getGenerationReceipt(procID,modelVer);
		int deploymentversion = getLastDeploymentVersion(procID);

		PreparedStatement pstmt = (PreparedStatement) this.stmtCache
				.getStatement(PROCESS_DEPLOY_STMT);
		if (pstmt == null){
			pstmt = stmtCache.getConnection().prepareStatement(
					"insert into " + TABLE_PROCESS_DEPLOY + "(" + COL_CHECKPOINT_ID
							+ "," + COL_PROCESSKEY + "," + COL_MODELVERSION
							+ "," + COL_DEPLOYMENT_VERSION + "," + COL_RECEIPT
							+ ") values (?,?,?,?,?)");
			stmtCache.setStatement(pstmt, PROCESS_DEPLOY_STMT);
		}
		else{
			pstmt.clearParameters();
		}

		pstmt.setString(1, checkpointID);
		pstmt.setString(2, procID);
		pstmt.setString(3, modelVer);
		pstmt.setInt(4, deploymentversion);

		if(receipt != null){
			pstmt.setBinaryStream(5, new ByteArrayInputStream(receipt), receipt.length);
		}
		else{
			pstmt.setBinaryStream(5, null, 0);
		}
		pstmt.executeUpdate();
	}

	/**
	 * Inserts step transition data into the technical table
	 * WMSTEPTRANSITIONDEFINITION
	 * 
	 * @param transDefMap
	 *            Map containing the data
	 * @throws SQLException
	 */
	public void insertToTransDefTable(Map transDefMap) throws SQLException {

		// Cached in the TRANS_DEF_STMT slot and bound in TRANS_DEF_COL order; the source step
		// comes from nodeID and the target step from tarNodeID.
		String procID = (String) transDefMap.get("procID");

		PreparedStatement pstmt = (PreparedStatement) stmtCache
				.getStatement(TRANS_DEF_STMT);

		if (pstmt == null) {
			pstmt = stmtCache.getConnection().prepareStatement(
					"insert into " + TABLE_TRANS_DEF + "(" + COL_PROCESS_KEY
							+ "," + COL_SOURCE_STEP_ID + ","
							+ COL_TARGET_STEP_ID + "," + COL_SOURCE_X + ","
							+ COL_SOURCE_Y + "," + COL_TARGET_X + ","
							+ COL_TARGET_Y + "," + COL_VISUAL_TYPE + ","
							+ COL_TYPE + "," + COL_TRANS_LABEL + ","
							+ COL_CONDITION + "," + COL_LEVEL_CHANGE + ","
							+ COL_DEPLOYMENT_VERSION + "," + COL_MODEL_VERSION
							+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			stmtCache.setStatement(pstmt, TRANS_DEF_STMT);
		} else {
			pstmt.clearParameters();
		}

		pstmt.setString(1, procID);
		pstmt.setString(2, (String) transDefMap.get("nodeID"));
		pstmt.setString(3, (String) transDefMap.get("tarNodeID"));

		pstmt.setDouble(4, ((Double) transDefMap.get("srcX")).doubleValue());
		pstmt.setDouble(5, ((Double) transDefMap.get("srcY")).doubleValue());
		pstmt.setDouble(6, ((Double) transDefMap.get("tarX")).doubleValue());
		pstmt.setDouble(7, ((Double) transDefMap.get("tarY")).doubleValue());

		// lineStyle fills VISUALTYPE, and the boolean isDataConn below fills the TYPE column at
		// parameter 9.
		pstmt.setInt(8, ((Integer) transDefMap.get("lineStyle")).intValue());

		// Data conn
		pstmt.setBoolean(9, ((Boolean) transDefMap.get("isDataConn")).booleanValue());

		// Label
		pstmt.setString(10, (String) transDefMap.get("connLabel"));

		// Condition
		pstmt.setString(11, (String) transDefMap.get("condString"));

		// levelchange
		pstmt.setInt(12, ((Integer) transDefMap.get("levelChange")).intValue());

		pstmt
				.setInt(13, ((Integer) transDefMap.get("deploymentversion")).intValue());
		pstmt.setString(14, (String) transDefMap.get("modelversion"));

		pstmt.executeUpdate();
	}

	/**
	 * Upserts the receipt. If a row exists for the procID and modelVersion entries (capital V,
	 * unlike the other maps), it is updated; otherwise a new row is inserted. The existence check
	 * rethrows query failures, so neither branch runs then.
	 */
	public void addGenerationReceipt(Map receiptMap) throws SQLException {

		String processName = (String) receiptMap.get("procID");
		String modelVersion = (String) receiptMap.get("modelVersion");

		if (generationRecordExists(processName, modelVersion)) {
			updateProcessGenerationReceiptTable(receiptMap);
		} else {
			insertToProcessGenerationReceiptTable(receiptMap);
		}
	}

	/**
	 * Insert the receipt for successful generation using the given modelVersion
	 * for a process to the generation receipt table.
	 */
	protected void insertToProcessGenerationReceiptTable(Map receiptMap)
			throws SQLException {
		// Cached in the PROCESS_GENERATION_RECEIPT_STMT slot; the generation time is bound with a
		// default-time-zone calendar.
		String procID = (String) receiptMap.get("procID");

		PreparedStatement pstmt = (PreparedStatement) stmtCache
				.getStatement(PROCESS_GENERATION_RECEIPT_STMT);

		if (pstmt == null) {
			pstmt = stmtCache.getConnection().prepareStatement(
					"insert into " + TABLE_GENERATION_RECEIPT_DEF + "("
							+ COL_PROCESSKEY + "," + COL_MODELVERSION + ","
							+ COL_RECEIPT + "," + COL_GENERATIONTIME
							+ ") values (?,?,?,?)");
			stmtCache.setStatement(pstmt, PROCESS_GENERATION_RECEIPT_STMT);
		} else {
			pstmt.clearParameters();
		}

		pstmt.setString(1, procID);

		pstmt.setString(2, (String) receiptMap.get("modelVersion"));

		byte[] receipt = (byte[]) receiptMap.get("receipt");

		if (receipt != null) {
			pstmt.setBinaryStream(3, new ByteArrayInputStream(receipt),
					receipt.length);
		} else {
			pstmt.setBinaryStream(3, null, 0);
		}

		pstmt.setTimestamp(4, (Timestamp) receiptMap.get("generationTime"),
				Calendar.getInstance());

		pstmt.executeUpdate();
	}

	/**
	 * Each call prepares, runs and closes its own statement. A failed update is printed and
	 * rethrown, and the finally block still closes the statement.
	 */
	private void updateProcessGenerationReceiptTable(Map receiptMap)
			throws SQLException {
		String procID = (String) receiptMap.get("procID");
		String modelVersion = (String) receiptMap.get("modelVersion");
		byte[] receipt = (byte[]) receiptMap.get("receipt");

		// Not cached: the cache slot is shared with the insert statement and
		// the key values differ between calls
		PreparedStatement pstmt = stmtCache.getConnection()
				.prepareStatement(
						" UPDATE " + TABLE_GENERATION_RECEIPT_DEF
								+ " SET " + " " + COL_RECEIPT + " = ?, "
								+ COL_GENERATIONTIME
								+ " = ?  WHERE PROCESSKEY= ? AND "
								+ COL_MODELVERSION + " = ?");

		try {
			if (receipt != null) {
				pstmt.setBinaryStream(1, new ByteArrayInputStream(receipt),
						receipt.length);
			} else {
				pstmt.setBinaryStream(1, null, 0);
			}

			pstmt.setTimestamp(2, (Timestamp) receiptMap.get("generationTime"),
					Calendar.getInstance());
			pstmt.setString(3, procID);
			pstmt.setString(4, modelVersion);

			try {
				pstmt.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Returns null for a blank name or version, no connection, no row, or a failed query.
	 * Whitespace-only values count as blank because of trim.
	 */
	public byte[] getGenerationReceipt(String processName, String modelVersion) {
		byte[] receipt = null;

		try {
			if (stmtCache.getConnection() == null) {
				return receipt;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (processName != null && processName.trim().length() != 0
				&& modelVersion != null && modelVersion.trim().length() != 0) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}

				String sql = new String(COL_PROCESSKEY + "='" + escapeSql(processName)
						+ "' and " + COL_MODELVERSION + "='" + escapeSql(modelVersion)
						+ "'");
				sql = new String("SELECT " + COL_RECEIPT + " FROM "
						+ TABLE_GENERATION_RECEIPT_DEF + " WHERE " + sql);

				ResultSet result = stmt.executeQuery(sql);

				// If several rows match, only the first returned row is read.
				if (result.next()) {
					receipt = result.getBytes(COL_RECEIPT);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return receipt;
	}

	/**
	 * Picks the receipt with the latest GENERATIONTIME for the process across all model versions.
	 * If two rows share that time, whichever the database returns first is used.
	 */
	public byte[] getGenerationReceipt(String processName) {
		byte[] receipt = null;

		try {
			if (stmtCache.getConnection() == null) {
				return receipt;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (processName == null || processName.trim().length() == 0) {
			return receipt;
		}
		try {
			Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

			if (stmt == null) {
				stmt = stmtCache.createStatement();
				stmtCache.setStatement(stmt, SIMPLE_QUERY);
			}
			String sql = new String(
					COL_PROCESSKEY + "='" + escapeSql(processName) + "' and "
							+ COL_GENERATIONTIME + "=(SELECT MAX("
							+ COL_GENERATIONTIME + ") FROM "
							+ TABLE_GENERATION_RECEIPT_DEF + " WHERE "
							+ COL_PROCESSKEY + "='" + escapeSql(processName) + "')");
			sql = new String("SELECT " + COL_RECEIPT + " FROM "
					+ TABLE_GENERATION_RECEIPT_DEF + " WHERE " + sql);

			ResultSet result = stmt.executeQuery(sql);

			if (result.next()) {
				receipt = result.getBytes(COL_RECEIPT);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return receipt;
	}

	/**
	 * Returns false for blank arguments or no connection. Unlike the one-argument form, a failing
	 * count query is rethrown to the caller.
	 */
	public boolean generationRecordExists(String processName, String modelVersion)
			throws SQLException {
		boolean recordExists = false;

		try {
			if (stmtCache.getConnection() == null) {
				return recordExists;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (processName != null && processName.trim().length() != 0
				&& modelVersion != null && modelVersion.trim().length() != 0) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}
				String sql = new String("SELECT COUNT (*)  FROM "
						+ TABLE_GENERATION_RECEIPT_DEF + " WHERE "
						+ COL_PROCESSKEY + "='" + escapeSql(processName) + "' AND "
						+ COL_MODELVERSION + "='" + escapeSql(modelVersion) + "'");

				ResultSet result = stmt.executeQuery(sql);

				if (result.next()) {

					recordExists = result.getInt(1) > 0 ? true : false;

				}
			} catch (SQLException e) {

				throw e;
			}

		}

		return recordExists;
	}

	/**
	 * Checks for any receipt of the process regardless of model version; query errors are printed
	 * and give false.
	 */
	public boolean generationRecordExists(String processName) {

		boolean recordExists = false;

		try {
			if (stmtCache.getConnection() == null) {
				return recordExists;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (processName != null && processName.trim().length() != 0) {
			try {
				Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

				if (stmt == null) {
					stmt = stmtCache.createStatement();
					stmtCache.setStatement(stmt, SIMPLE_QUERY);
				}
				String sql = new String("SELECT COUNT (*)  FROM "
						+ TABLE_GENERATION_RECEIPT_DEF + " WHERE "
						+ COL_PROCESSKEY + "='" + escapeSql(processName) + "'");

				ResultSet result = stmt.executeQuery(sql);

				if (result.next()) {

					recordExists = result.getInt(1) > 0 ? true : false;

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		return recordExists;
	}

	/**
	 * Counts WMPROCESSDEFINITION rows for the key and model version across all deployment
	 * versions; query errors are rethrown.
	 */
	public boolean processUploadExists(String processName,	String modelVersion) throws SQLException {
		boolean recordExists = false;

			try {
				if (stmtCache.getConnection() == null) {
					return recordExists;
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			if (processName != null && processName.trim().length() != 0 && modelVersion !=null && modelVersion.trim().length() != 0) {
				try {

					Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

					if (stmt == null) {
						stmt = stmtCache.createStatement();
						stmtCache.setStatement(stmt, SIMPLE_QUERY);
					}
					String sql = new String("SELECT COUNT (*)  FROM "
							+ TABLE_PROCESS_DEF+ " WHERE " + COL_PROCESS_KEY + "='"
							+ escapeSql(processName) + "' AND " + COL_MODEL_VERSION + "='"
							+ escapeSql(modelVersion) + "'");

					ResultSet result = stmt.executeQuery(sql);

					if (result.next()) {

						recordExists = result.getInt(1) > 0 ? true : false;

					}
				} catch (SQLException e) {
					throw e;
				}
			}
			return recordExists;
	}

	/**
	 * Same check for the key alone, over every model and deployment version; errors are printed
	 * and yield false.
	 */
	public boolean processUploadExists(String processName) {
		boolean recordExists = false;

			try {
				if (stmtCache.getConnection() == null) {
					return recordExists;
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			if (processName != null && processName.trim().length() != 0) {
				try {
					Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

					if (stmt == null) {
						stmt = stmtCache.createStatement();
						stmtCache.setStatement(stmt, SIMPLE_QUERY);
					}
					String sql = new String("SELECT COUNT (*)  FROM "
							+ TABLE_PROCESS_DEF + " WHERE " + COL_PROCESS_KEY
							+ "='" + escapeSql(processName) + "'");

					ResultSet result = stmt.executeQuery(sql);

					if (result.next()) {

						recordExists = result.getInt(1) > 0 ? true : false;

					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}

			return recordExists;
	}

	/**
	 * Opens and closes a standalone connection from the given properties, independent of the
	 * cache. It returns false only when the driver class cannot be loaded; connection errors reach
	 * the caller as SQLException.
	 */
	public boolean testDBConn(Properties prop) throws SQLException {
		Connection conn = null;
		boolean succeeded = false;
		try {
			Class.forName(prop.getProperty("driver"));
			String url = prop.getProperty("url");
			if(url!=null){
				// Leading and trailing spaces in the URL are trimmed here;
				// StatementCache.getConnection passes the url property unchanged.
				url=url.trim();
			}
			conn = DriverManager.getConnection(url, prop);
		
			succeeded = true;
		} catch (ClassNotFoundException e) {
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
		return succeeded;
	}

	/**
	 * Replaces the current cache with a new one and opens its connection. It returns true when a
	 * connection is obtained and false on any exception, and the opened connection stays held by
	 * the new cache.
	 */
	public boolean testDBConn(){
		
		Connection conn = null;
		try {

			if(dbProperties == null){
				if(!init()){
					return false;
				}
			}
			this.stmtCache = new StatementCache();
			conn = this.stmtCache.getConnection();
		} catch (Exception e) {
		}
		if(conn != null){
			return true;
		}
		return false;
	}
	
	
	
	private void testSelectPID(Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rs;
		try {
			pstmt = conn.prepareStatement("SELECT * from  "
					+ TABLE_PROCESS_DEF + " ");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				System.out.println("pid: " + rs.getString("ProcessKey"));
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Close the database connection.
	 * 
	 */
	private void close() throws SQLException {
		// Closes the connection, closes the statements through clearStatements, and sets stmtCache
		// to null, so any later call that touches stmtCache needs init() first. getConnection
		// opens a connection if none exists, so closing an unused cache connects first.
		if (stmtCache != null) {
			if (stmtCache.getConnection() != null) {
				stmtCache.getConnection().close();
			}
			stmtCache.clearStatements();
			stmtCache = null;
		}
	}

	/**
	 * Holds the statements used by this class. The statement cache maintains
	 * a single connection which is used by all of the statements.
	 * 
	 */
	private class StatementCache {
		/**
		 * Array that holds the allocated statements
		 */
		private Statement[] statements;

		/**
		 * The underlying connection used by all statements
		 */
		private Connection connection = null;

		/**
		 * Allocates the statement slots
		 */
		public StatementCache() {
			// Thirteen slots, one per index constant from 0 to 12 (STAGE_DEF_STMT). An index
			// outside that range throws ArrayIndexOutOfBoundsException in setStatement and
			// getStatement.
			statements = new Statement[13];
		}

		/**
		 * Add a particular Statement object to the internal cache.
		 * 
		 * @param stmt 
		 *            Statement to add.
		 * @param index
		 *            the Index of Statement to be stored in the internal cache.
		 */
		public void setStatement(Statement stmt, int index) {
			// Replaces the slot's entry without closing the previous one. The callers in this
			// class only store into slots they have just found empty.
			statements[index] = stmt;
		}

		/**
		 * Get a statement from the internal cache.
		 * 
		 * @param index 
		 *            the Index of Statement to be returned.
		 */

		public Statement getStatement(int index) {
			return statements[index];
		}

		public Statement getStatementOrCreate(int index) throws SQLException {
			if (statements[index] == null) {
				statements[index] = connection.createStatement();
			}
			return statements[index];
		}

		/**
		 * Get the underlying Connection object. If a connection does not exist
		 * Then it makes a connection
		 * 
		 */
		public Connection getConnection() throws SQLException {

			// Opens the connection on the first call only: it loads the driver class from the
			// driver property and connects with the url property and all properties. Auto-commit
			// is turned off, so all work waits for commit() or rollback(). A missing driver class
			// becomes an SQLException that carries only the message.
			if (connection == null) {
				try {
					// use JDBC for connection
					Class.forName(dbProperties.getProperty("driver"));
					connection = DriverManager.getConnection(dbProperties
							.getProperty("url"), dbProperties);
					if (connection != null) {
						// Turn off auto commit
						connection.setAutoCommit(false);
					}

					// A connection of the driver's embedded type is unlocked with a fixed string
					// before use.
					if (connection instanceof ExtEmbeddedConnection) {
						((ExtEmbeddedConnection) connection).unlock("webMethods");
					}
				} catch (ClassNotFoundException e) { 
					throw new SQLException(e.getLocalizedMessage());
				}
			}

			return connection;
		}

		/**
		 * Creates a statement for this connection. Use when the caller will
		 * manage the returned statement and calls setStatement.
		 */
		public Statement createStatement() throws SQLException {
			// Uses the connection field directly and does not open one, so getConnection must have
			// run first; each caller in this class calls it before reaching here.
			return connection.createStatement();
		}

		/**
		 * Creates a statement for this connection. Use when the caller will
		 * manage the returned statement and calls setStatement.
		 */
		public Statement createStatement(int resultSetType,
				int resultSetConcurrency) throws SQLException {
			return connection.createStatement(resultSetType, resultSetConcurrency);
		}

		/**
		 * Clear the contents of the cache
		 */
		public void clearStatements() {
			// Closes and empties every slot, then closes the connection. The connection field
			// keeps the closed connection, so the cache is dropped afterwards, as every caller
			// here does.
			for (int i = 0; i < statements.length; i++) {

				Statement stmt = statements[i];

				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException ex) {
						// Do nothing: Tried to close an already closed
						// statement
					} catch (Throwable t) {
						t.printStackTrace();
					}

					statements[i] = null;
				}

			}
			try {
				connection.close();
			} catch (Exception e) {
				// closed connections should be OK, don't discriminate
			}

		}
	}

	/**
	 * Method to display the contents of the injected DB Properties object
	 * 
	 */
	private void printDbProperties() {
		if (dbProperties == null) {
			return;
		}

		System.out.println("Size: " + dbProperties.size());
		Set<Object> keys = dbProperties.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// password values are not printed
			String value = key.toLowerCase().contains("password") ? "********"
					: dbProperties.getProperty(key);
			System.out.println("Key: " + key + " Value: "
					+ value);
		}
	}

	/**
	 * Returns the stage rows of the given model version at the newest deployment version of the
	 * process, or null when there is no connection or on error.
	 */
	public ResultSet getStageDefinitionsData(String processKey,
			String modelVersion) {
		ResultSet result = null;

		try {
			if (stmtCache.getConnection() == null) {
				return null;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		try {
			Statement stmt = stmtCache.getStatement(SIMPLE_QUERY);

			if (stmt == null) {
				stmt = stmtCache.createStatement();
				stmtCache.setStatement(stmt, SIMPLE_QUERY);
			}

			// The version lookup runs on the same shared statement, so it must happen before the
			// stage query; running it afterwards would close the ResultSet returned here. Because
			// the maximum spans all model versions, asking for model 1 deployed at 3 when model 2
			// sits at 4 uses 4 and returns no rows.
			int deploymentVersion = getLastDeploymentVersion(processKey);
			// The deployment version is compared as a quoted literal, for example
			// DEPLOYMENTVERSION='4'.
			String sql = new String(COL_PROCESS_KEY + "='" + escapeSql(processKey)
					+ "'" + " AND " + COL_MODEL_VERSION + "='"
					+ escapeSql(modelVersion) + "'" + " AND " + COL_DEPLOYMENTVERSION
					+ "='" + deploymentVersion + "'");
			sql = new String("SELECT " + COL_STAGE_ID + ","
					+ COL_STAGE_NAME + "," + COL_STAGE_DESCRIPTION + ","
					+ COL_STARTMILESTONEID + "," + COL_ENDMILESTONEID + ","
					+ COL_CONDITION + "," + COL_TYPE + ","
					+ COL_STAGE_STOPTRACKINGONBREACH + ","
					+ COL_STAGE_DURATION + " FROM " + TABLE_STAGE_DEFINITION
					+ " WHERE " + sql);
			result = stmt.executeQuery(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
