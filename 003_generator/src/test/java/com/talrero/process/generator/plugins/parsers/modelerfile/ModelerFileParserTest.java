package com.talrero.process.generator.plugins.parsers.modelerfile;

import static com.talrero.process.generator.TestProcesses.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrero.process.generator.TestProcesses;
import com.talrero.process.generator.model.ILogicProcessModel;
import com.talrero.process.generator.model.ILogicProcessStepModel;
import com.talrero.process.model.IBusinessProcessDiagram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelerFileParserTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void parsedProcessHasItsStepsAndTransitions() throws Exception {
		IBusinessProcessDiagram bpd = TestProcesses.orderProcess(dir.getRoot());
		ILogicProcessModel lpm = new ModelerFileParser(new TestProcesses.Log(), null).parseProcessModel(bpd);

		assertEquals("Order", lpm.getProcessLabel());
		for (String name : new String[] { "Start", "Check", "Ship", "End" })
			assertNotNull(name, lpm.getLogicProcessSteps().get(uid(bpd, name)));
		ILogicProcessStepModel check = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(uid(bpd, "Check"));
		assertEquals("Check", check.getStepLabel());
		assertTrue(check.getLogicProcessStepInputTransitionModel().containsKey(uid(bpd, "Start")));
		assertTrue(check.getLogicProcessStepOutputTransitionModel().containsKey(uid(bpd, "Ship")));
		ILogicProcessStepModel ship = (ILogicProcessStepModel) lpm.getLogicProcessSteps().get(uid(bpd, "Ship"));
		assertTrue(ship.getLogicProcessStepOutputTransitionModel().containsKey(uid(bpd, "End")));
	}
}
