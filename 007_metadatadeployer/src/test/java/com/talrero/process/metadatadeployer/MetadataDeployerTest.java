package com.talrero.process.metadatadeployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.process.model.BpdUtil;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IStep;
import com.talrero.process.model.IPoolStep;
import com.talrero.process.model.ITransition;
import com.talrero.process.model.impl.BusinessProcessDiagram;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deployer as the command-line tool drives it: PRT type, then localJDBCDeploy, on a process of
 * four steps and three transitions loaded from its file.
 */
public class MetadataDeployerTest {

	private static final String KEY = "test/MetadataDeployerTest/OrderProcess";

	private String processFile;
	private IBusinessProcessDiagram bpd;

	@BeforeClass
	public static void schema() throws Exception {
		AuditDb.loadSchema();
	}

	@Before
	public void loadProcess() throws Exception {
		AuditDb.deleteProcess(KEY);
		processFile = new File(getClass().getResource("/OrderProcess.process").toURI()).getAbsolutePath();
		bpd = new BusinessProcessDiagram();
		bpd.loadFromFilePath(processFile, new XMLSerializerInfo());
		bpd.setProcessId(KEY);
	}

	@After
	public void cleanUp() throws Exception {
		AuditDb.deleteProcess(KEY);
	}

	private void deploy(Properties dbProperties) {
		MetadataDeployer deployer = new MetadataDeployer(bpd, processFile, new ProcessAuditJDBCConnection(dbProperties), null);
		deployer.setPRTProcessType();
		deployer.localJDBCDeploy();
	}

	private List<String> modelSteps() {
		List<String> steps = new ArrayList<String>();
		for (IStep step : BpdUtil.getAnInternalPool(bpd).getMasterStepsMap().values()) {
			if (!(step instanceof IPoolStep)) {
				steps.add(step.getUid().toString() + "|" + step.getUniqueName());
			}
		}
		Collections.sort(steps);
		return steps;
	}

	private List<String> modelTransitions() {
		List<String> transitions = new ArrayList<String>();
		for (ITransition t : BpdUtil.getAnInternalPool(bpd).getMasterTransitionsMap().values()) {
			transitions.add(t.getSource().getUid().toString() + "|" + t.getTarget().getUid().toString());
		}
		Collections.sort(transitions);
		return transitions;
	}

	private static List<String> sorted(List<String> rows) {
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void deployWritesDefinitionStepsAndTransitionsAndCountsVersions() throws Exception {
		assertEquals(4, modelSteps().size());
		assertEquals(3, modelTransitions().size());

		deploy(AuditDb.properties());

		assertEquals(Collections.singletonList("1|OrderProcess|1|1"), AuditDb.rows(
				"SELECT * FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?", KEY,
				"DEPLOYMENTVERSION", "PROCESSLABEL", "MODELVERSION", "TYPE"));
		assertEquals(modelSteps(), sorted(AuditDb.rows(
				"SELECT * FROM WMSTEPDEFINITION WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = 1", KEY, "STEPID", "STEPLABEL")));
		assertEquals(modelTransitions(), sorted(AuditDb.rows(
				"SELECT * FROM WMSTEPTRANSITIONDEFINITION WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = 1", KEY,
				"SOURCESTEPID", "TARGETSTEPID")));

		deploy(AuditDb.properties());

		assertEquals(2, new ProcessAuditJDBCConnection(AuditDb.properties()).getLastDeploymentVersion(KEY));
		assertEquals(modelSteps(), sorted(AuditDb.rows(
				"SELECT * FROM WMSTEPDEFINITION WHERE PROCESSKEY = ? AND DEPLOYMENTVERSION = 2", KEY, "STEPID", "STEPLABEL")));
	}

	@Test
	public void unreachableDatabaseFailsTheDeployment() throws Exception {
		Properties unreachable = AuditDb.properties();
		unreachable.setProperty("url", "jdbc:postgresql://127.0.0.1:1/test");
		try {
			deploy(unreachable);
			fail("a deployment to an unreachable database must fail");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertEquals(0, AuditDb.rows("SELECT * FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?", KEY, "PROCESSKEY").size());
	}
}
