/*
 * Builds IStage objects for a diagram from the stage-definition rows that the process audit
 * database connector returns for the diagram's process id and version. Each row's columns are
 * copied onto a stage created by the diagram's factory. The stored duration, in milliseconds, is
 * turned into the largest unit from week down to millisecond that divides it exactly. If getting
 * the connector or running the query throws, the stack trace is printed and an empty set is
 * returned; an SQLException while reading rows reaches the caller.
 */
package com.talrero.process.editor.utils;

import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStage;
import com.talrero.process.properties.util.IProcessAuditDBConnector;
import com.talrero.process.properties.util.ProcessAuditDBUtils;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * DBUtils helper class for data coming from the database.
 */
public class DBUtils {
	/**
	 * Column labels read from each row of the stage-definition result set.
	 */
	private static final String COL_STAGE_ID = "STAGEID";
	private static final String COL_STAGE_NAME = "STAGENAME";
	private static final String COL_STAGE_DESCRIPTION = "DESCRIPTION";
	private static final String COL_STARTMILESTONEID = "STARTMILESTONEID";
	private static final String COL_ENDMILESTONEID = "ENDMILESTONEID";
	private static final String COL_STAGE_STOPTRACKINGONBREACH = "STOPTRACKINGONBREACH";
	private static final String COL_STAGE_DURATION = "DURATION";
	private static final String COL_TYPE = "TYPE";
	/**
	 * This column holds the numeric operator code that IStage.Operator.valueOf converts.
	 */
	private static final String COL_CONDITION = "CONDITION_";

    public static Set<IStage> getStagesFromDatabase(IBusinessProcessDiagram bpd) throws SQLException {
    	Set<IStage> stages = new HashSet<IStage>();
        ResultSet result = null;
        try {
        	IProcessAuditDBConnector processAuditDBConnector = ProcessAuditDBUtils.getProcessAuditDBExtension();
    		result = processAuditDBConnector.getStageDefinitions(bpd.getProcessId(), bpd.getProcessVersion());
        } catch (Exception e) {
			e.printStackTrace();
		}
		// The result stays null when the lookup failed, so the loop is skipped and the empty set
		// is returned.
		while (result != null && result.next()) {
		    // get all data base row values
			String stageId = result.getString(COL_STAGE_ID);
			String stageName = result.getString(COL_STAGE_NAME);
			String stageDescr = result.getString(COL_STAGE_DESCRIPTION);
			String startMilestoneId = result.getString(COL_STARTMILESTONEID);
			String endMilestoneId = result.getString(COL_ENDMILESTONEID);
			// JDBC getShort gives 0 for SQL NULL, so a missing type is passed to StageType.valueOf
			// as 0.
			Short stageType = result.getShort(COL_TYPE);
			IStage.StageType type = IStage.StageType.valueOf(stageType);
			// JDBC getBoolean gives false for SQL NULL.
			boolean stopTrackingOnBreach = result.getBoolean(COL_STAGE_STOPTRACKINGONBREACH);
			String stageDurationStr = result.getString(COL_STAGE_DURATION);
			short operator = Short.valueOf(result.getShort(COL_CONDITION));
			IStage stage = bpd.getBpdFactory().newStage(stageName);
			stage.setBpd(bpd);
			stage.setId(stageId);
			stage.setStageType(type);
			stage.setDescription(stageDescr);
			stage.setStartMilestoneId(startMilestoneId);
			stage.setEndMilestoneId(endMilestoneId);
			stage.setStopTrackingOnBreach(stopTrackingOnBreach);
			stage.setOperator(IStage.Operator.valueOf(operator));

			IStage.UOM uom = null;
			// A null or non-numeric DURATION makes this constructor throw, which ends the whole
			// load.
			BigInteger stageDuration = new BigInteger(stageDurationStr);
			// 604800000 ms is one week (7 × 24 × 3600 × 1000). Units are tried from largest to
			// smallest, so 1209600000 becomes 2 WEEK. A duration of 0 divides evenly here and is
			// stored as 0 WEEK.
			if (stageDuration.mod(new BigInteger("604800000")).compareTo(new BigInteger("0")) == 0) {
			    uom = IStage.UOM.WEEK;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration.divide(new BigInteger("604800000")));
			} else if (stageDuration.mod(new BigInteger("86400000")).compareTo(new BigInteger("0")) == 0) {
			    uom = IStage.UOM.DAY;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration.divide(new BigInteger("86400000")));
			} else if (stageDuration.mod(new BigInteger("3600000")).compareTo(new BigInteger("0")) == 0) {
			    uom = IStage.UOM.HOUR;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration.divide(new BigInteger("3600000")));
			} else if (stageDuration.mod(new BigInteger("60000")).compareTo(new BigInteger("0")) == 0) {
			    uom = IStage.UOM.MINUTE;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration.divide(new BigInteger("60000")));
			} else if (stageDuration.mod(new BigInteger("1000")).compareTo(new BigInteger("0")) == 0) {
			    uom = IStage.UOM.SECOND;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration.divide(new BigInteger("1000")));
			} else {
			    uom = IStage.UOM.MILLISECOND;
			    stage.setUnitOfMeasure(uom);
				stage.setValue(stageDuration);
			}
			stages.add(stage);
		}
        return stages;
    }
}
