/*
 * Registers a fixed set of ornament images from the plugin's icons folder in the plugin image
 * registry, once, when the class is first used, and hands them out by file name. Each file name is
 * both the registry key and the ornament key, so getOrnamentImage, getOrnamentMap and
 * getAvailableOrnamentKeys all work from the ornamentFileNames array.
 */
package com.talrero.process.editor.figures;

import com.talrero.process.editor.ProcessEditorPlugin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class StepOrnaments {
	
	static final String ICONS_DIR = "icons/ornaments/";
	/**
	 * getAvailableOrnamentKeys returns the keys in this order; each entry names a file under
	 * ICONS_DIR.
	 */
	final static String[] ornamentFileNames = { 

		"32.timer.png",
		"32_abort.png",
		"32_airplane.png",
		"32_bar_chart.png",
		"32_biker.png",
		"32_business_process.png",
		"32_business_process_1.png",
		"32_computer.png",
		"32_computer_1.png",
		"32_conversation.png",
		"32_conversation2.png",
		"32_courthouse.png",
		"32_cube.png",
		"32_database.png",
		"32_database_1.png",
		"32_decision_diamond.png",
		"32_decision_diamond_orange.png",
		"32_decision_diamond_purple.png",
		"32_display.png",
		"32_document_stack.png",
		"32_document_stack_green.png",
		"32_document_stack_red.png",
		"32_dollar_sign.png",
		"32_enterprise_server.png",
		"32_enterprise_server_1.png",
		"32_enterprise_server_2.png",
		"32_envelope.png",
		"32_error_stop_sign.png",
		"32_error_stop_sign2.png",
		"32_error_stop_sign3.png",
		"32_factory.png",
		"32_flatscreen_pc.png",
		"32_gear.png",
		"32_gear2.png",
		"32_globe.png",
		"32_globe_1.png",
		"32_headset.png",
		"32_integration_server.png",
		"32_invoice.png",
		"32_mailbox_closed.png",
		"32_mailbox_empty.png",
		"32_mailbox_full.png",
		"32_mainframe_computer.png",
		"32_manager.png",
		"32_manager_with_clipboard.png",
		"32_manager_with_clipboard2.png",
		"32_metropolis.png",
		"32_money_stacks.png",
		"32_paper_stack.png",
		"32_person.png",
		"32_person_standing.png",
		"32_person_standing_2.png",
		"32_person_standing_round.png",
		"32_person_with_headset.png",
		"32_person_with_headset_green.png",
		"32_person_with_laptop.png",
		"32_phone_home.png",
		"32_pie_chart.png",
		"32_purchase_order.png",
		"32_railcar_cargo.png",
		"32_railcar_cargo2.png",
		"32_railcar_cargo3.png",
		"32_safe.png",
		"32_sales_order.png",
		"32_server.png",
		"32_server_1.png",
		"32_ship.png",
		"32_shipping_truck.png",
		"32_shipping_truck2.png",
		"32_skyscraper.png",
		"32_sphere.png",
		"32_spreadsheet.png",
		"32_stock_chart.png",
		"32_stoplight.png",
		"32_success.png",
		"32_success_whitecheckmark.png",
		"32_tape_drive.png",
		"32_task.png",
		"32_task_purple.png",
		"32_telephone.png",
		"32_teller.png",
		"32_truck.png",
		"32_warehouse.png",
		"32_warning_yellow.png",
		"32_web_server.png",
		"32_website.png",
		"32_window_flowchart.png",
		"32_workflow.png"
	};

	static {
		// Runs once per class load, so each key is put in the registry only once.
		ImageRegistry imageRegistry = ProcessEditorPlugin.getDefault()
				.getImageRegistry();

		for (int i = 0; i < ornamentFileNames.length; i++) {
			URL iconUrl;
			try {
				// The URL is the bundle's root entry followed by ICONS_DIR and the file name.
				iconUrl = new URL(
						ProcessEditorPlugin.getDefault().getBundle().getEntry("/") + ICONS_DIR  
								+ ornamentFileNames[i]);
				// Opening the content makes a missing or unreadable file throw IOException here,
				// so that name is skipped and never registered.
				iconUrl.getContent();
				ImageDescriptor imageDescriptor = ImageDescriptor
						.createFromURL(iconUrl);
				imageRegistry.put(ornamentFileNames[i], imageDescriptor);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException ie) {

			}

		}
	}

	public static Map<String, Image> getOrnamentMap() {
		// A new map is built on every call, with one entry per file name; names that were never
		// registered map to null.
		Map<String, Image> ornamentMap = new HashMap<String,Image>();
		for (int i = 0; i < ornamentFileNames.length; i++) {
			ornamentMap.put(ornamentFileNames[i],
					ProcessEditorPlugin.getDefault().getImageRegistry()
							.get(ornamentFileNames[i]));
		}
		return ornamentMap;
	}

	public static Image getOrnamentImage(String ornamentKey) {
		// Builds the whole map for each lookup; an unknown key gives null.
		return getOrnamentMap().get(ornamentKey);
	}
	
	public static String[] getAvailableOrnamentKeys() {
		// Returns the array itself, not a copy, so callers must not change it.
		return ornamentFileNames;
	}
}
