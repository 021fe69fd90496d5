/*
 * Tests MetadataDeployer against the audit database through AuditDb, in the order the command-line
 * tool uses: setPRTProcessType, then localJDBCDeploy. Before each test the process file is loaded
 * into a new diagram and its id is forced to KEY. The rows under KEY are deleted both before and
 * after each test, so every test starts with none. The tests cover an unreachable database and two
 * deployers taking the same version. A third checks the canvas place stored for a step nested in a
 * container.
 */
package com.talrero.process.metadatadeployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.process.model.IBusinessProcessDiagram;
import com.talrero.process.model.IContainerStep;
import com.talrero.process.model.IStep;
import com.talrero.process.model.impl.BpdFactory;
import com.talrero.process.model.impl.BusinessProcessDiagram;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deployer as the command-line tool drives it: PRT type, then localJDBCDeploy, on a process of
 * four steps and three transitions loaded from its file. The upload itself is tested in the
 * workbench (UploadMetadataTest) and by the tool (ProcessGenerationManagerTest).
 */
public class MetadataDeployerTest {

	/**
	 * Replaces the process id read from the file, so this test's rows stay apart from other tests'
	 * rows.
	 */
	private static final String KEY = "test/MetadataDeployerTest/OrderProcess";

	private String processFile;
	private IBusinessProcessDiagram bpd;

	@BeforeClass
	public static void schema() throws Exception {
		AuditDb.loadSchema();
	}

	@Before
	public void loadProcess() throws Exception {
		// Deleting first also removes rows that an interrupted earlier run left behind.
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
		// The deployer reads the database settings through ProcessAuditJDBCConnection; the last
		// argument is null.
		MetadataDeployer deployer = new MetadataDeployer(bpd, processFile, new ProcessAuditJDBCConnection(dbProperties), null);
		deployer.setPRTProcessType();
		deployer.localJDBCDeploy();
	}

	@Test
	public void unreachableDatabaseFailsTheDeployment() throws Exception {
		Properties unreachable = AuditDb.properties();
		// Port 1 makes the connection fail, so the deployment must throw a RuntimeException caused
		// by SQLException and store no definition row.
		unreachable.setProperty("url", "jdbc:postgresql://127.0.0.1:1/test");
		try {
			deploy(unreachable);
			fail("a deployment to an unreachable database must fail");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertEquals(0, AuditDb.rows("SELECT * FROM WMPROCESSDEFINITION WHERE PROCESSKEY = ?", KEY, "PROCESSKEY").size());
	}

	@Test
	public void aDeploymentVersionStoredMeanwhileIsNotDeployedAgain() throws Exception {
		// two uploads of the process prepared together take the same next deployment version
		MetadataDeployer second = new MetadataDeployer(bpd, processFile, new ProcessAuditJDBCConnection(AuditDb.properties()), null);
		second.setPRTProcessType();
		second.getDeploymentVersion();
		deploy(AuditDb.properties());
		try {
			// A refusal is allowed here; the step count must stay at 4 rather than 8.
			second.localJDBCDeploy();
		} catch (RuntimeException refused) {
		}
		assertEquals(4, AuditDb.rows("SELECT * FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?", KEY, "STEPID").size());
	}

	@Test
	public void aStepInAnExpandedContainerIsStoredAtItsPlaceOnTheCanvas() throws Exception {
		BpdFactory factory = new BpdFactory();
		IContainerStep container = factory.newContainerStep();
		container.setName("Batch");
		// The container is placed at (600,50) and the task at (20,40) inside it, so the stored
		// icon place is the sum, (620,90).
		container.setLocation(new Point(600, 50));
		bpd.getCanvasPool().addChild(container);
		IStep task = factory.newInvokeStep();
		task.setName("Pack");
		task.setLocation(new Point(20, 40));
		container.addChild(task);

		deploy(AuditDb.properties());

		List<String> rows = AuditDb.rows("SELECT * FROM WMSTEPDEFINITION WHERE PROCESSKEY = ?", KEY, "STEPID", "ICON_X", "ICON_Y");
		// AuditDb.rows joins the named columns with "|", for example "uid|620|90".
		assertTrue(rows.toString(), rows.contains(task.getUid() + "|620|90"));
	}
}
