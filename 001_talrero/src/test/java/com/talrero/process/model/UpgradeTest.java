/*
 * Runs ModelUpgradeManager on diagrams marked with an older model version and checks what the
 * upgrade changes. The first test saves a diagram, rewrites the version attribute in the saved XML
 * to 7.1, and reloads it with an XMLSerializerInfo. It hands that same info to the manager, then
 * checks step positions and sizes. The second test sets version 8.1 in memory and checks that a
 * publish step becomes a send step that keeps its documentation and KPIs.
 */
package com.talrero.process.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XMLSerializerInfo;
import com.talrero.process.model.impl.BusinessProcessDiagram;
import com.talrero.process.model.upgrade.ModelUpgradeManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpgradeTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void upgradeMovesAndResizesStepsOfAPre80Model() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		// Steps get x = 120, 220, 320 and so on, at y = 50, in the map's iteration order, so each
		// step has a known, distinct place before the save.
		int x = 20;
		for (IStep step : bpd.getCanvasPool().getMasterStepsMap().values())
			step.setLocation(new Point(x += 100, 50));
		// Check's point is read after placement, so the shift the upgrade applies can be measured
		// against it.
		Point check = Models.step(bpd, "Check").getLocation();
		File file = new File(dir.getRoot(), "Old.process");
		((BusinessProcessDiagram) bpd).saveToFile(file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The regular expression keeps everything in the businessProcessDiagram start tag up to
		// the whitespace before version, then replaces only the version value. replaceFirst
		// changes only the first match.
		Files.write(file.toPath(), xml.replaceFirst("(<businessProcessDiagram[^>]*\\s)version=\"[^\"]*\"", "$1version=\"7.1\"").getBytes(StandardCharsets.UTF_8));

		BusinessProcessDiagram old = (BusinessProcessDiagram) Models.FACTORY.newBusinessProcessDiagram();
		IXMLSerializerInfo loadInfo = new XMLSerializerInfo();
		// The info filled in by this load goes to the manager below, so the upgrade works with the
		// same info the load produced.
		old.loadFromFilePath(file.getAbsolutePath(), loadInfo);
		ModelUpgradeManager manager = new ModelUpgradeManager(old, loadInfo, true, "Timer", "Error");
		manager.upgrade();

		IStep upgraded = Models.step(old, "Check");
		// After the upgrade of a pre-8.0 model, Check sits 12 left of and 12 above where it was
		// saved. For example, a point of (320, 50) becomes (308, 38).
		assertEquals(new Point(check.x - 12, check.y - 12), upgraded.getLocation());
		assertEquals(IModelerConstants.DEFAULT_82_STEP_DIMENSION.width, upgraded.getSize().width);
		// Activities such as Check take the 8.2 step width, and events such as Start take the 8.2
		// event height.
		assertEquals(IModelerConstants.DEFAULT_82_EVENT_DIMENSION.height, Models.step(old, "Start").getSize().height);
		assertTrue(manager.hasModelChanged());
	}

	@Test
	public void publishStepMadeASendStepKeepsItsDocumentationAndKPIs() throws Exception {
		IBusinessProcessDiagram bpd = Models.orderProcess();
		IStep publish = Models.add(bpd.getCanvasPool(), Models.FACTORY.newPublishStep(), "Notify");
		IDocumentationProperty owner = Models.FACTORY.newDocumentationProperty();
		owner.setName("Owner");
		publish.addDocumentationProperty(owner);
		IBusinessKPI orders = Models.FACTORY.newBusinessKPI();
		publish.addBusinessKPI(orders);
		// Marking the diagram in memory as 8.1 is enough for the upgrade to convert the publish
		// step, with no save or reload.
		bpd.setModelVersion("8.1");
		new ModelUpgradeManager(bpd, new XMLSerializerInfo(), true, "Timer", "Error").upgrade();

		IStep upgraded = Models.step(bpd, "Notify");
		assertTrue(upgraded instanceof IInvokeSendStep);
		// The converted step must hold a documentation property equal to the original one under
		// the same name, and the same one-item KPI list.
		assertEquals(owner, upgraded.getDocumentationPropertyByName("Owner"));
		assertEquals(Collections.singletonList(orders), upgraded.getBusinessKPIList());
	}
}
