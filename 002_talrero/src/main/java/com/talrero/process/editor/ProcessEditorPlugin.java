/*
 * Eclipse UI plug-in activator for the process editor: it keeps a static handle to the running
 * instance, lazily builds shared images, colours, a cursor and a documentation registry, seeds
 * preference defaults at bundle start, and routes errors to the platform log. Images and colours
 * are built together by initialize(), which only runs once, on a thread that owns an SWT display.
 * Both getImageRegistry() and getColorRegistry() call into it, so the first UI-thread access to
 * either registry fills both. Preference defaults that need fonts or registry colours are set only
 * when start() runs on the UI thread. stop() releases the cursor and the colour registry reference
 * before the superclass shuts down.
 */
package com.talrero.process.editor;

import com.softwareag.is.core.servers.ServerConfigurationManager;
import com.talrero.process.editor.preferences.DocumentationRegistry;
import com.talrero.process.editor.utils.ColorUtils;
import com.talrero.process.editor.utils.ProcessEditorUtils;
import com.talrero.process.model.IConnectionLine;
import com.talrero.process.model.IInvokeStep;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProcessEditorPlugin extends AbstractUIPlugin {

	/**
	 * Built by initializeColors() and also extended on demand by getColorByRGBValue(); stays null
	 * until initialize() has run on the UI thread.
	 */
	private ColorRegistry colorRegistry;
	/**
	 * Set before images and colours are built so that the nested getImageRegistry() calls made
	 * while registering images return without re-entering initialize().
	 */
	protected boolean imagesAndColorsInitialized;

	// The plug-in ID
	public static final String PLUGIN_ID = "com.talrero.process.editor";
	/**
	 * Key for a content-assist field decoration, formed by appending a suffix to the plug-in id.
	 */
	public static final String DEC_CONTENTASSIST = PLUGIN_ID+".fieldassist.contentAssistDecoration";
	/**
	 * Created lazily by getSaveParticipant() and then reused.
	 */
	private ISaveParticipant saveParticipant;

	/**
	 * Assigned in the constructor; every static helper here, including getResourceString and all
	 * log methods, goes through it.
	 */
	private static ProcessEditorPlugin plugin;
	/**
	 * Null when the properties bundle cannot be found, in which case getResourceString returns
	 * keys unchanged.
	 */
	private ResourceBundle resourceBundle;
	/**
	 * Created and loaded on the first getDocumentationRegistry() call.
	 */
	private DocumentationRegistry documentationRegistry;
	
	/**
	 * Registers this instance as the shared default before anything else, then tries to load the
	 * plug-in's resource bundle; a missing bundle is tolerated by leaving the field null.
	 */
	public ProcessEditorPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.talrero.process.editor.ProcessEditorPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns the last constructed instance, or null if the activator has not been constructed
	 * yet.
	 */
	public static ProcessEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Lazy accessor: the first call creates the registry and calls load() once; later calls return
	 * the same object without reloading.
	 */
	public DocumentationRegistry getDocumentationRegistry() {
		if (documentationRegistry == null) {
			documentationRegistry = new DocumentationRegistry();
			documentationRegistry.load();
		}
		return documentationRegistry;
	}	
	/**
	 * Looks up a localized string, falling back to the key itself both when no bundle was loaded
	 * and when the key is absent, so callers always get a non-null display string for a non-null
	 * key. Needs the activator to be constructed, since it reads the bundle through getDefault().
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = ProcessEditorPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Registers one icon under its file name, resolved as icons/<id> relative to the bundle root.
	 * A malformed URL is logged and the descriptor is then created with the URL left null.
	 */
	private void createImageDescriptor(String id, URL baseURL) {
		URL url = null;
		try {
			// Relative URL resolution: with a base of the bundle root and id "16.pool.png" this
			// resolves to icons/16.pool.png inside the bundle.
			url = new URL(baseURL, ICONS_DIR + id);
		} catch (MalformedURLException e) {
			log(e);
		}
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		// The file name itself becomes the registry key that getImage and getImageDescriptor are
		// later called with.
		getImageRegistry().put(id, desc);
	}

	/**
	 * Look-up by icon file name; going through getImageRegistry() triggers the one-time image and
	 * colour setup if it has not happened yet.
	 */
	public ImageDescriptor getImageDescriptor(String id) {
		return getImageRegistry().getDescriptor(id);
	}

	/**
	 * Returns the shared Image for an icon file name; the registry creates it from the descriptor
	 * on first request and keeps ownership of it.
	 */
	public Image getImage(String id) {
		return getImageRegistry().get(id);
	}

	/**
	 * Fills a fresh ColorRegistry with every named colour the editor uses. All values pass through
	 * ColorUtils.getRelativeRGB rather than being stored raw. Must run on the UI thread, which
	 * initialize() guarantees before calling it.
	 */
	private void initializeColors() {
		
		colorRegistry = new ColorRegistry();
		
		RGB gradientToRgb = ColorUtils.getRelativeRGB(198, 226, 255); 
		RGB gradientFromRgb = ColorUtils.getRelativeRGB(126, 182, 255);

		colorRegistry.put("flowBorder", ColorUtils.getRelativeRGB(112, 152, 224));
		colorRegistry.put("gradientFrom", gradientFromRgb);
		colorRegistry.put("gradientTo", gradientToRgb);
		
		// Border and implicit-link colours switch to a near-black value under an inverted colour
		// scheme and to light greys otherwise; every other entry is the same in both schemes.
		if (ColorUtils.isInvertedColorScheme()) {
			colorRegistry.put("activityBorder", ColorUtils.getRelativeRGB(25, 25, 25));
			colorRegistry.put("compositeActivityBorder", ColorUtils.getRelativeRGB(25, 25, 25));
			colorRegistry.put("scopeActivityBorder", ColorUtils.getRelativeRGB(25, 25, 25));
			colorRegistry.put("implicitLink", ColorUtils.getRelativeRGB(25, 25, 25));
		} else {
			colorRegistry.put("activityBorder", ColorUtils.getRelativeRGB(176, 176, 176));
			colorRegistry.put("compositeActivityBorder", ColorUtils.getRelativeRGB(205, 205, 205));
			colorRegistry.put("scopeActivityBorder", ColorUtils.getRelativeRGB(205, 205, 205));
			colorRegistry.put("implicitLink", ColorUtils.getRelativeRGB(200, 200, 200));
		}
		
		colorRegistry.put("hilightNode", ColorUtils.getRelativeRGB(255, 255, 0));

		colorRegistry.put("variableBackground", ColorUtils.getRelativeRGB(255, 255, 255));

		colorRegistry.put("variableSeparator", ColorUtils.getRelativeRGB(230, 230, 230));
		colorRegistry.put("variableReference", ColorUtils.getRelativeRGB(99, 151, 245));
		colorRegistry.put("linkOne", ColorUtils.getRelativeRGB(238, 197, 253));
		colorRegistry.put("linkTwo", ColorUtils.getRelativeRGB(73, 0, 107));
		colorRegistry.put("linkThree", ColorUtils.getRelativeRGB(222, 144, 254));

		// Basic colors, used in preferences
		colorRegistry.put("COLOR_WHITE", ColorUtils.getRelativeRGB(255, 255, 255));
		colorRegistry.put("COLOR_BLACK", ColorUtils.getRelativeRGB(0, 0, 0));
		
		colorRegistry.put("COLOR_RED", ColorUtils.getRelativeRGB(255, 0, 0));
		colorRegistry.put("COLOR_DARK_RED", ColorUtils.getRelativeRGB(128, 0, 0));
		
		colorRegistry.put("COLOR_GREEN", ColorUtils.getRelativeRGB(0, 255, 0));
		colorRegistry.put("COLOR_DARK_GREEN", ColorUtils.getRelativeRGB(0, 128, 0));
		
		colorRegistry.put("COLOR_YELLOW", ColorUtils.getRelativeRGB(255, 255, 0));
		colorRegistry.put("COLOR_LIGHT_YELLOW", ColorUtils.getRelativeRGB(255, 255, 128));
		colorRegistry.put("COLOR_DARK_YELLOW", ColorUtils.getRelativeRGB(128, 128, 0));
		
		colorRegistry.put("COLOR_BLUE", ColorUtils.getRelativeRGB(0, 0, 255));
		colorRegistry.put("COLOR_DARK_BLUE", ColorUtils.getRelativeRGB(0, 0, 128));
		
		colorRegistry.put("COLOR_MAGENTA", ColorUtils.getRelativeRGB(255, 0, 255));
		colorRegistry.put("COLOR_DARK_MAGENTA", ColorUtils.getRelativeRGB(128, 0, 128));
		
		colorRegistry.put("COLOR_CYAN", ColorUtils.getRelativeRGB(0, 255, 255));
		colorRegistry.put("COLOR_DARK_CYAN", ColorUtils.getRelativeRGB(0, 128, 128));
		
		colorRegistry.put("COLOR_GRAY", ColorUtils.getRelativeRGB(192, 192, 192));
		colorRegistry.put("COLOR_DARK_GRAY", ColorUtils.getRelativeRGB(128, 128, 128));
		colorRegistry.put("COLOR_LIGHT_GRAY", ColorUtils.getRelativeRGB(192, 192, 192));

		// Specific to Process Editor UI
		colorRegistry.put("COLOR_POOL_INTERIOR", ColorUtils.getRelativeRGB(255, 255, 204));
		colorRegistry.put("COLOR_CONTAINER_INTERIOR", ColorUtils.getRelativeRGB(248,248,248));
		colorRegistry.put("COLOR_POOL_TITLE_BAR", ColorUtils.getRelativeRGB(221, 238, 255));
		colorRegistry.put("COLOR_POOL_TITLE_BAR_EXTERNAL", ColorUtils.getRelativeRGB(153, 204, 255));
		colorRegistry.put("COLOR_CONTAINER_TITLE_BAR", ColorUtils.getRelativeRGB(155, 196, 226));
		colorRegistry.put("COLOR_STEP_SELECTION_BORDER", ColorUtils.getRelativeRGB(88,156,239));

	}

	/**
	 * Returns a cached colour for an arbitrary RGB triple, adding it to the colour registry on
	 * first use. The key is the three decimal values concatenated without separators, e.g. (255,
	 * 0, 0) gives "25500".
	 */
	public Color getColorByRGBValue(int r, int g, int b) {

		String key = Integer.toString(r) + Integer.toString(g) + Integer.toString(b);

		// Both calls go through getColorRegistry(), so off the UI thread before initialisation the
		// registry is null and this line throws.
		if (!getColorRegistry().hasValueFor(key))
			getColorRegistry().put(key,ColorUtils.getRelativeRGB(r, g, b));

		return getColorRegistry().get(key);
	}

	/**
	 * Returns a solid swatch image for an RGB triple, drawn once and cached in the image registry
	 * under the same concatenated key as the colour. Width and height are not part of the key, so
	 * the size used on the first request for a colour is what later requests receive.
	 */
	public Image getColorImage(int r, int g, int b, int width, int height) {

		String key = Integer.toString(r) + Integer.toString(g) + Integer.toString(b);

		if (getImageRegistry().get(key) == null) {
			
			// The image is created on the workbench display, so this needs a running workbench.
			Image image = new Image(getWorkbench().getDisplay(), width, height);
			
			GC gc = new GC(image);
			
			gc.setBackground(getColorByRGBValue(r, g, b));
			gc.fillRectangle(0, 0, width, height);

			// The GC is disposed right after painting; the image itself is handed to the registry,
			// which holds it from then on.
			gc.dispose();
			getImageRegistry().put(key, image);
		}

		return getImageRegistry().get(key);
	}

	/**
	 * Lazily triggers initialize(); if that cannot run because the caller is not on the UI thread,
	 * this returns null.
	 */
	public ColorRegistry getColorRegistry() {
		
		if (colorRegistry == null)
			initialize();
		
		return colorRegistry;	
	}

	/**
	 * Fetches the superclass registry first and then calls initialize(), so the first UI-thread
	 * access also registers all icons and colours. Re-entrant calls during that setup return early
	 * because the guard flag is already set.
	 */
	@Override
	public ImageRegistry getImageRegistry() {
		ImageRegistry result = super.getImageRegistry();
		initialize();
		return result;
	}

	/**
	 * Folder inside the bundle that createImageDescriptor prefixes to each icon file name.
	 */
	private static final String ICONS_DIR = "icons/";

	/**
	 * Registers every icon the editor refers to by file name. Each entry is resolved relative to
	 * the bundle root plus the icons folder, so adding an icon means placing the file there and
	 * adding a line here with the exact name callers will use.
	 */
	private void initializeImages() {
		
		// Root entry of this plug-in's bundle, used as the base for all relative icon URLs.
		URL baseURL = getBundle().getEntry("/"); // $NON-NLS-1$

		createImageDescriptor("12.type.flow.png", baseURL);
		createImageDescriptor("12.type.process.png", baseURL);
		createImageDescriptor("12.type.task.png", baseURL);
		createImageDescriptor("12.type.rule.png", baseURL);
		createImageDescriptor("12.type.empty.png", baseURL);
		createImageDescriptor("12.type.ws.png", baseURL);
		createImageDescriptor("12.type.rule.png", baseURL);
		createImageDescriptor("10.kpi.png", baseURL);
		
		createImageDescriptor("palette_subprocess_transparent_26x16.png", baseURL);
		createImageDescriptor("palette_call_activity_transparent_26x16.png", baseURL);

		createImageDescriptor("palette_start_message_event_16x16.png", baseURL);	
		createImageDescriptor("16.publish.png", baseURL);	
		createImageDescriptor("16.reply.png", baseURL);
		createImageDescriptor("palette_end_terminate_event_16x16.png", baseURL);
		createImageDescriptor("palette_end_none_event_16x16.png", baseURL);
		createImageDescriptor("palette_end_message_event_16x16.png", baseURL);	

		createImageDescriptor("palette_error_end_16x16.png", baseURL);
		createImageDescriptor("23.boundary.interrupt.message.png", baseURL);
		createImageDescriptor("23.boundary.noninterrupt.message.png", baseURL);
		createImageDescriptor("23.boundary.interrupt.error.png", baseURL);
		createImageDescriptor("23.boundary.noninterrupt.error.png", baseURL);
		createImageDescriptor("23.boundary.interrupt.timer.png", baseURL);
		createImageDescriptor("23.boundary.noninterrupt.timer.png", baseURL);
		createImageDescriptor("23.boundary.interrupt.signal.png", baseURL);
		createImageDescriptor("23.boundary.noninterrupt.signal.png", baseURL);
		createImageDescriptor("Event_Error_End_RedBolt_38.svg", baseURL);

		createImageDescriptor("Task_overlay_Service_17x15.png", baseURL);
		createImageDescriptor("Task_overlay_BusinessRules_19x15.png", baseURL);
		createImageDescriptor("Task_overlay_User_15x15.png", baseURL);
		createImageDescriptor("Task_overlay_Manual_25x15.png", baseURL);
		createImageDescriptor("Task_overlay_Send_19x15.png", baseURL);
		createImageDescriptor("Task_overlay_Receive_19x15.png", baseURL);


		createImageDescriptor("16.pool.png", baseURL);
		createImageDescriptor("16.annotation.png", baseURL);
		createImageDescriptor("16.addswimlane.png", baseURL);
		createImageDescriptor("32.receive.png", baseURL);		
		createImageDescriptor("32.reply.png", baseURL);
		createImageDescriptor("32.publish.png", baseURL);
		createImageDescriptor("16.adapternotification.png", baseURL);
		createImageDescriptor("32.auto.layout.png", baseURL);			
		createImageDescriptor("16.show.inputs.outputs.png", baseURL);
		createImageDescriptor("show.notes.png", baseURL);		
		createImageDescriptor("16.show.step.type.png", baseURL);

		createImageDescriptor("Subprocess_200x125.svg", baseURL);   
		createImageDescriptor("Task_base_134x84.svg", baseURL);   
		createImageDescriptor("Event_Start_None_Green_38.svg", baseURL);   
		createImageDescriptor("Event_NonInt_Throw_Orange_DblLineSolid_38.svg", baseURL);   
		createImageDescriptor("Event_End_None_Red_38.svg", baseURL);   
		createImageDescriptor("Event_Signal_Start_Top_Level_GreenTri_38.svg", baseURL);   
		createImageDescriptor("Event_Signal_Int_Throw_OrangeDblLineTri_38.svg", baseURL);   
		createImageDescriptor("Event_IntBound_Interupt_OrangeDblLineTri_38.svg", baseURL);   
		createImageDescriptor("Event_Signal_End_RedTri_38.svg", baseURL);   
		createImageDescriptor("Event_Start_Msg_GreenEnv_38.svg", baseURL);   
		createImageDescriptor("Event_End_Msg_RedEnv_38.svg", baseURL);   
		createImageDescriptor("Event_IntThrow_Msg_OrangeDlbLineEnv_38.svg", baseURL);   
		createImageDescriptor("Event_Int_CatchMsg_OrangeDblLineEnv_38.svg", baseURL);   
		createImageDescriptor("White_arrow_10x14.png", baseURL);   

		createImageDescriptor("16.addflow.blue.png", baseURL);		
		createImageDescriptor("16.addrule.png", baseURL);
		createImageDescriptor("16.task.png", baseURL);
		createImageDescriptor("16.addwebservice.green.png", baseURL);
		createImageDescriptor("16.event.receive.png", baseURL);
		createImageDescriptor("16.event.reply.png", baseURL);
		createImageDescriptor("16.event.publish.png", baseURL);
		createImageDescriptor("16.pool.png", baseURL);
		createImageDescriptor("16.note.png", baseURL);
		createImageDescriptor("16.line.curved.png", baseURL);
		createImageDescriptor("classic-process-icon-mod-13x15.png", baseURL);

		createImageDescriptor("16.gateway.png", baseURL);		
		createImageDescriptor("35.gateway.png", baseURL);			
		createImageDescriptor("Complex_Gateway_35.svg", baseURL);
		createImageDescriptor("Inclusive_Gateway_35.svg", baseURL);
		createImageDescriptor("Parallel_Gateway_35.svg", baseURL);
		createImageDescriptor("Exclusive_Gateway_35.svg", baseURL);
		createImageDescriptor("palette_gateway_complex_16x16.png", baseURL);
		createImageDescriptor("palette_gateway_inclusive_16x16.png", baseURL);
		createImageDescriptor("palette_gateway_parallel_16x16.png", baseURL);
		createImageDescriptor("palette_gateway_exclusive_16x16.png", baseURL);
		
		createImageDescriptor("adorned_folder_process.png", baseURL);
		createImageDescriptor("process_project.png", baseURL);
		
		createImageDescriptor("32.flow.symbol.blue.png", baseURL);	
		createImageDescriptor("32.rule.png", baseURL);
		createImageDescriptor("32.task.png", baseURL);
		createImageDescriptor("32.refprocess.png", baseURL);
		createImageDescriptor("32.webservice.png", baseURL);
		createImageDescriptor("32.publish.png", baseURL);
		createImageDescriptor("32.unknown.png", baseURL);
		
		createImageDescriptor("start_envelope.png", baseURL);
		createImageDescriptor("palette_start_none_event_16x16.png", baseURL);
		
		createImageDescriptor("end_envelope.png", baseURL);
		
		createImageDescriptor("16.refresh.png", baseURL);

		createImageDescriptor("checked.gif", baseURL);
		createImageDescriptor("unchecked.gif", baseURL);
		
		createImageDescriptor("44.base.subprocess.png", baseURL);

		createImageDescriptor("16.connector.png", baseURL);
		createImageDescriptor("16.hash.thin.png", baseURL);
		createImageDescriptor("16.hash.thinner.png", baseURL);
		
		createImageDescriptor("Collapse_9x9.png", baseURL);
		createImageDescriptor("Expand_9x9.png", baseURL);
		
		createImageDescriptor("annotation.gif", baseURL);
		createImageDescriptor("Loop_10x11.png", baseURL);
		createImageDescriptor("Compensation_9x8.png", baseURL);
		
		createImageDescriptor("table_addrow.gif", baseURL);
		createImageDescriptor("table_insertrow.gif", baseURL);
		createImageDescriptor("table_deleterow.gif", baseURL);
		createImageDescriptor("btn_add.gif", baseURL);

		createImageDescriptor("16.document.refresh.png", baseURL);
		
		createImageDescriptor("16.new.png", baseURL);
		createImageDescriptor("16.folder.png", baseURL);
		createImageDescriptor("16.folder.open.png", baseURL);
						
		createImageDescriptor("field_string.gif", baseURL);
		createImageDescriptor("obj_unknown.gif", baseURL);
		
		createImageDescriptor("16.field.boolean.gif", baseURL);
		createImageDescriptor("16.field.byte.gif", baseURL);
		createImageDescriptor("16.field.char.gif", baseURL);
		createImageDescriptor("16.field.dateTime.gif", baseURL);
		createImageDescriptor("16.field.double.gif", baseURL);
		createImageDescriptor("16.field.float.gif", baseURL);
		createImageDescriptor("16.field.integer.gif", baseURL);
		createImageDescriptor("16.field.long.gif", baseURL);
		createImageDescriptor("16.field.short.gif", baseURL);
		createImageDescriptor("16.field.object.gif", baseURL);
		createImageDescriptor("16.field.recordRef.gif", baseURL);
		createImageDescriptor("16.field.record.gif", baseURL);
				
		createImageDescriptor("16.field.string.list.gif", baseURL);
		createImageDescriptor("16.field.unknown.list.gif", baseURL);
		createImageDescriptor("16.field.boolean.list.gif", baseURL);
		createImageDescriptor("16.field.byte.list.gif", baseURL);
		createImageDescriptor("16.field.char.list.gif", baseURL);
		createImageDescriptor("16.field.dateTime.list.gif", baseURL);
		createImageDescriptor("16.field.double.list.gif", baseURL);
		createImageDescriptor("16.field.float.list.gif", baseURL);
		createImageDescriptor("16.field.integer.list.gif", baseURL);
		createImageDescriptor("16.field.long.list.gif", baseURL);
		createImageDescriptor("16.field.short.list.gif", baseURL);
		createImageDescriptor("16.field.object.list.gif", baseURL);
		createImageDescriptor("16.field.recordRef.list.gif", baseURL);
		createImageDescriptor("16.field.record.list.gif", baseURL);
		
		createImageDescriptor("Loop_10x11.png", baseURL);
		
		createImageDescriptor("10.maximize.png", baseURL);
		createImageDescriptor("10.minimize.png", baseURL);
		
		createImageDescriptor("16.logo.developer.png", baseURL);
		
		createImageDescriptor("blazetreeicon.gif", baseURL);
		
		createImageDescriptor("document.gif", baseURL);
		createImageDescriptor("global_document.gif", baseURL);
		
		createImageDescriptor("show_horizontal.png", baseURL);
		createImageDescriptor("show_vertical.png", baseURL);

		createImageDescriptor("bendpoint_curson_icon.ico", baseURL);
		
		createImageDescriptor("16.kpi.png", baseURL);
		
		createImageDescriptor("bold.gif", baseURL);
		createImageDescriptor("italic.gif", baseURL);
		
		createImageDescriptor("fit_best.png", baseURL);
		createImageDescriptor("fit_horizontal.png", baseURL);
		createImageDescriptor("fit_vertical.png", baseURL);

		createImageDescriptor("previous_page.gif", baseURL);
		createImageDescriptor("next_page.gif", baseURL);		
		createImageDescriptor("zoom_in.gif", baseURL);
		createImageDescriptor("zoom_out.gif", baseURL);
		createImageDescriptor("zoom_scale.gif", baseURL);
		createImageDescriptor("all_pages.gif", baseURL);

		createImageDescriptor("arrowhead_right.png", baseURL);
		createImageDescriptor("arrowhead_left.png", baseURL);
		createImageDescriptor("arrowhead_up.png", baseURL);
		createImageDescriptor("arrowhead_down.png", baseURL);

		createImageDescriptor("arrowhead_right_OFF.png", baseURL);
		createImageDescriptor("arrowhead_left_OFF.png", baseURL);
		createImageDescriptor("arrowhead_up_OFF.png", baseURL);
		createImageDescriptor("arrowhead_down_OFF.png", baseURL);
		createImageDescriptor("16.compensation.png", baseURL);

		createImageDescriptor("16.errorTransition.png", baseURL);
		
		createImageDescriptor("16.timeoutTransition.png", baseURL);		
		
		createImageDescriptor("Task_BizRule_83x53.png", baseURL);
		createImageDescriptor("Task_User_83x53.png", baseURL);
		createImageDescriptor("Task_Manual_83x53.png", baseURL);
		createImageDescriptor("Task_Service_83x53.png", baseURL);			

		createImageDescriptor("35.message.intermediate.throw.png", baseURL);
		createImageDescriptor("35.message.end.png", baseURL);
		createImageDescriptor("Event_Terminate_Red_Circle_38.svg", baseURL);
		createImageDescriptor("Event_Terminate_Cancelled_38.svg", baseURL);
		createImageDescriptor("Event_Terminate_Failed_38.svg", baseURL);
		
		createImageDescriptor("palette_task_basic_26x16.png", baseURL);
        createImageDescriptor("palette_task_service_26x16.png", baseURL);
        createImageDescriptor("palette_task_rule_26x16.png", baseURL);
        createImageDescriptor("palette_task_send_26x16.png", baseURL);
        createImageDescriptor("palette_task_receive_26x16.png", baseURL);
        createImageDescriptor("palette_task_user_26x16.png", baseURL);
        createImageDescriptor("palette_task_manual_26x16.png", baseURL);
        
        createImageDescriptor("palette_error_boundary_interrupting_16x16.png", baseURL);
        createImageDescriptor("palette_timer_boundary_interrupting_16x16.png", baseURL);

        createImageDescriptor("ProcWide_Decoration_TimeOut_9x9.png", baseURL);
		createImageDescriptor("ProcWide_Decoration_Error_7x10.png", baseURL);
		createImageDescriptor("ProcWide_Decoration_Timeout_6x10.png", baseURL);

		createImageDescriptor("16.intermediate.event.png", baseURL);	
        createImageDescriptor("palette_intermediate_throw_message_event_16x16.png", baseURL);
        createImageDescriptor("palette_non_intermediate_event_throw_16x16.png", baseURL);
        createImageDescriptor("palette_signal_end_16x16.png", baseURL);
        createImageDescriptor("palette_signal_intermediate_throwing_16x16.png", baseURL);
        createImageDescriptor("palette_signal_start_topLevel_16x16.png", baseURL);
        createImageDescriptor("palette_signal_intermediate_bound_interrupt_16x16.png", baseURL);
        createImageDescriptor("palette_signal_intermediate_bound_Non-inter_16x16.png", baseURL);
        createImageDescriptor("Boundary_Non-Inter_Msg_Event_16x16.png", baseURL);

        createImageDescriptor("CallActivity_base_134x84.svg", baseURL);   

        createImageDescriptor("32.timer.png", baseURL);
        createImageDescriptor("Task_Send_83x53.png", baseURL);
        createImageDescriptor("Task_Receive_83x53.png", baseURL);

        createImageDescriptor("16.timer.boundary.interrupting.png", baseURL);
        createImageDescriptor("16.timer.boundary.non-interrupting.png", baseURL);
        createImageDescriptor("16.timer.event.png", baseURL);
		
		createImageDescriptor("brkp_enabled.gif",baseURL);
		createImageDescriptor("brkp_disabled.gif",baseURL);
		
		createImageDescriptor("brkp_enabled_skip.gif",baseURL);
		createImageDescriptor("brkp_disabled_skip.gif",baseURL);

		createImageDescriptor("16.milestone_start_DkBlue.png", baseURL);
		createImageDescriptor("16.milestone_end_red.png", baseURL);
		
		createImageDescriptor("milestone_pair_35x16.png", baseURL);

	}

	/**
	 * Builds the bendpoint drag cursor from the registered .ico descriptor on first use, with its
	 * hotspot at the top-left corner, and caches it until stop() disposes it.
	 */
	public Cursor getBendpointCursor() {

		if (bendpointCursor == null) {
			ImageDescriptor src = getImageDescriptor("bendpoint_curson_icon.ico");
			// A null device makes SWT use the current default display, so this needs a UI context
			// as well as a registered descriptor.
			bendpointCursor = new Cursor(null, src.getImageData(), 0, 0);
		}

		return bendpointCursor;
	}

	/**
	 * Lazily created by getBendpointCursor(); disposed in stop() when non-null.
	 */
	private Cursor bendpointCursor;

	/**
	 * Lets the superclass finish bundle start-up, which makes the preference store usable, before
	 * any defaults are written to it.
	 */
	public void start(BundleContext context) throws Exception {

		super.start(context);

		initializePreferences();

	}

	/**
	 * Writes default values only, so any value a user has already stored keeps taking precedence.
	 * Defaults that depend on registry colours or JFace fonts are skipped when start() is not
	 * running on the UI thread.
	 */
	protected void initializePreferences() {

		IPreferenceStore store = getPreferenceStore();

		store.setDefault("org.eclipse.gef.pstate", 1);
		store.setDefault("pref_show_freeform_flow", true);
		store.setDefault("pref_warn_links", true);

		store.setDefault("pref_auto_flow_layout", false);
		store.setDefault("pref_use_animation", true);
		store.setDefault("pref_create_spec_compliant", false);
		store.setDefault("pref_visual_style", "1");

		store.setDefault("pref_pool_orientation", "0");
		store.setDefault("pref_show_inputs_outputs", false);
		
		store.setDefault("pref_no_label_style", true);

		// Enum-derived defaults: step type uses the enum's toString() while line shape uses
		// name(), so readers of these keys must parse them the same way.
		store.setDefault("defaultStepType", IInvokeStep.InvokeType.EMPTY.toString());
		store.setDefault("pref_line_shape", IConnectionLine.LineShape.STRAIGHT.name());
		store.setDefault("pref_show_trans_cond_or_desc", true);
		store.setDefault("pref_show_line_text", "expression");  
		store.setDefault("pref_autolayout_orientation", "0");
		
		// Guarded because getColorRegistry() returns null off the UI thread and getRGB would then
		// fail.
		if (isInUIThread()) {
			PreferenceConverter.setDefault(store, "pref_pool_color", getDefault().getColorRegistry().getRGB("COLOR_POOL_INTERIOR")); //$NON-NLS-1$		
			PreferenceConverter.setDefault(store, "pref_container_color", getDefault().getColorRegistry().getRGB("COLOR_CONTAINER_INTERIOR")); //$NON-NLS-1$	
			PreferenceConverter.setDefault(store, "pref_annotation_color", getDefault().getColorRegistry().getRGB("COLOR_LIGHT_YELLOW")); //$NON-NLS-1$					
			PreferenceConverter.setDefault(store, "pref_pool_label_color", getDefault().getColorRegistry().getRGB("COLOR_POOL_TITLE_BAR_EXTERNAL")); //$NON-NLS-1$				
			PreferenceConverter.setDefault(store, "pref_swimlane_label_color", getDefault().getColorRegistry().getRGB("COLOR_POOL_TITLE_BAR")); //$NON-NLS-1$	
		}

		store.setDefault("pref_auto_add_logical_items", true);
		store.setDefault("pref_auto_replace_existing_logical_items", false);
		
		store.setDefault("pref_save_on_generation", "prompt");
		store.setDefault("prefIncludeModelsAndImages", 
				"always");
		store.setDefault("promptUploadProcessExecutionThreads", "prompt");
		store.setDefault("pref_kpi_upload_on_generation", "prompt");
		
		store.setDefault("pref_kpi_upload_confirm", "always");
		
		store.setDefault("promptGenerateReferencedProcess", "prompt");
		
		store.setDefault("pref_show_tool_tip", true);
		
		// The logical-server lookup runs only when the utility asks for a prompted connection; its
		// result is discarded, and any Throwable, including errors, is printed so plug-in start-up
		// carries on.
		if (ProcessEditorUtils.shouldConnectWithPrompt()) {
			try {
				ServerConfigurationManager.getDefaultLogicalServer();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		store.setDefault("pref_switch_perspective", "prompt");
		
		store.setDefault("pref_rename_step_on_drag_drop", true);
				
		store.setDefault("pref_orientation_portrait", true);
		
		store.setDefault("pref_is_percentage_scale", true);
		store.setDefault("pref_scale_value", 1.0);
		
		store.setDefault("pref_fit_pages_wide", 1);
		store.setDefault("pref_fit_pages_tall", 1);
		
		store.setDefault("pref_page_margin_left", 0);
		store.setDefault("pref_page_margin_right", 0);
		store.setDefault("pref_page_margin_top", 0);
		store.setDefault("pref_page_margin_bottom", 0);
		
		// Font defaults read JFaceResources, which needs the UI thread.
		if (isInUIThread()) {
			setDefaultLabelFont();			
			setDefaultTransLabelFont();			
			setDefaultAnnotationLabelFont();
		}
	}
	
	/**
	 * Sets node label font defaults. The family and size read from the JFace default font are
	 * immediately replaced by Arial and 8, so only the bold and italic flags actually follow the
	 * platform font.
	 */
	private void setDefaultLabelFont() {
		
		FontData fontData[] = JFaceResources.getDefaultFont().getFontData();

		String fontFamily = fontData[0].getName();
		fontFamily = "Arial";

		getPreferenceStore().setDefault("pref_label_font_family", fontFamily);

		int fontSize = fontData[0].getHeight();
		fontSize = 8;
		getPreferenceStore().setDefault("pref_label_font_size", fontSize);

		int fontStyle = fontData[0].getStyle();
		// Style is a bit mask; for a default font with SWT.BOLD | SWT.ITALIC both flags become
		// true, for SWT.NORMAL (0) both become false.
		getPreferenceStore().setDefault("pref_label_bold_font", (fontStyle & SWT.BOLD) != 0);
		getPreferenceStore().setDefault("pref_label_italic_font", (fontStyle & SWT.ITALIC) != 0);

		// Colour is stored as a comma-separated "r,g,b" string rather than through
		// PreferenceConverter.
		String fontColor = "0,0,0";
		getPreferenceStore().setDefault("pref_label_font_color", fontColor);
	}

	/**
	 * Same pattern as setDefaultLabelFont under the transition-label keys: Arial, size 8, bold and
	 * italic taken from the platform default font, black text.
	 */
	private void setDefaultTransLabelFont() {

		FontData fontData[] = JFaceResources.getDefaultFont().getFontData();

		String fontFamily = fontData[0].getName();
		fontFamily = "Arial";

		getPreferenceStore().setDefault("pref_trans_label_font_family", fontFamily);

		int fontSize = fontData[0].getHeight();
		fontSize = 8;
		getPreferenceStore().setDefault("pref_trans_label_font_size", fontSize);

		int fontStyle = fontData[0].getStyle();
		getPreferenceStore().setDefault("pref_trans_label_bold_font", (fontStyle & SWT.BOLD) != 0);
		getPreferenceStore().setDefault("pref_trans_label_italic_font", (fontStyle & SWT.ITALIC) != 0);

		String fontColor = "0,0,0";
		getPreferenceStore().setDefault("pref_trans_label_font_color", fontColor);
	}
	
	/**
	 * Same pattern again for annotation labels under their own key prefix.
	 */
	private void setDefaultAnnotationLabelFont() {
		
		FontData fontData[] = JFaceResources.getDefaultFont().getFontData();

		String fontFamily = fontData[0].getName();
		fontFamily = "Arial";

		getPreferenceStore().setDefault("pref_annotation_label_font_family", fontFamily);

		int fontSize = fontData[0].getHeight();
		fontSize = 8;
		getPreferenceStore().setDefault("pref_annotation_label_font_size", fontSize);

		int fontStyle = fontData[0].getStyle();
		getPreferenceStore().setDefault("pref_annotation_label_bold_font", (fontStyle & SWT.BOLD) != 0);
		getPreferenceStore().setDefault("pref_annotation_label_italic_font", (fontStyle & SWT.ITALIC) != 0);

		String fontColor = "0,0,0";
		getPreferenceStore().setDefault("pref_annotation_label_font_color", fontColor);
	}

	/**
	 * Always reports that zoom support is off.
	 */
	public boolean activateZoomSupport() {
		return false;
	}
	
	/**
	 * One-shot setup of images then colours, guarded by the flag and by a UI-thread check. A call
	 * from a non-UI thread does nothing and leaves the flag clear, so a later UI-thread call still
	 * performs the setup.
	 */
	protected void initialize() {
		if (!imagesAndColorsInitialized && isInUIThread()) {
			imagesAndColorsInitialized = true;	
			initializeImages();
			initializeColors();
		}
	}

	/**
	 * Releases plug-in resources before the superclass stops, while the shared instance is still
	 * usable.
	 */
	public void stop(BundleContext context) throws Exception {
		disposeColors();
		if (bendpointCursor != null)
			bendpointCursor.dispose();
		super.stop(context);
	}

	/**
	 * Releases the colour registry by clearing the field.
	 */
	private void disposeColors() {

		if (colorRegistry != null)
			colorRegistry = null;
	}

	/**
	 * Creates the workspace save participant on first call and returns the same instance
	 * afterwards. Only saving() does work: it asks the workspace to keep a resource delta for the
	 * next session; the other callbacks are empty.
	 */
	private ISaveParticipant getSaveParticipant() {
		if (saveParticipant == null)
			saveParticipant = new ISaveParticipant() {
				public void saving(ISaveContext context) throws CoreException {
					context.needDelta();
				}

				public void rollback(ISaveContext context) {
				}

				public void prepareToSave(ISaveContext context) throws CoreException {
				}

				public void doneSaving(ISaveContext context) {
				}
			};

		return saveParticipant;
	}

	/**
	 * Logs an exception with the given severity both to standard output and to the plug-in log. A
	 * CoreException brings its own status, so the severity argument is ignored in that case; other
	 * exceptions get a new status whose message is "<no message>" when getMessage() is null.
	 */
	public static void log(Exception e, int severity) {
		
		IStatus status = null;
		
		if (e instanceof CoreException)
			status = ((CoreException) e).getStatus();
		else {
			String m = e.getMessage();
			status = new Status(severity, "com.talrero.process.editor", 0, m == null ? "<no message>" : m, e);
		}
		
		System.out.println(e.getClass().getName() + ": " + status);

		getDefault().getLog().log(status);

	}

	/**
	 * Error-severity shortcut; an argument statically typed as Exception binds here rather than to
	 * log(Throwable).
	 */
	public static void log(Exception e) {
		log(e, IStatus.ERROR);
	}

	/**
	 * Error-level logging for any Throwable; unlike log(Exception, int) it writes only to the
	 * plug-in log, not to standard output, and it never unwraps a CoreException status.
	 */
	public static void log(Throwable t) {

		String m = t.getMessage();
		IStatus status = new Status(IStatus.ERROR, "com.talrero.process.editor", 0, m == null ? "<no message>" : m, t);

		getDefault().getLog().log(status);

	}

	/**
	 * Message-only error entry with no attached exception.
	 */
	public static void logError(String msg) {
		IStatus status = new Status(IStatus.ERROR, "com.talrero.process.editor", msg);
		getDefault().getLog().log(status);
	}

	/**
	 * Lets the caller choose severity and message; the throwable is attached as given.
	 */
	public static void log(int severity, String message, Throwable t) {
		IStatus status = new Status(severity, "com.talrero.process.editor", 0, message, t);
		getDefault().getLog().log(status);
	}

	/**
	 * Error-severity form of log(int, String, Throwable).
	 */
	public static void logError(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	/**
	 * Message-only warning entry, with no exception attached.
	 */
	public static void logWarning(String msg) {
		IStatus status = new Status(IStatus.WARNING, "com.talrero.process.editor", msg);
		getDefault().getLog().log(status);
	}

	/**
	 * Display.getCurrent() is non-null only on a thread that owns an SWT display, which is how the
	 * image, colour and font setup decides whether it may run.
	 */
	private boolean isInUIThread() { 		
		return Display.getCurrent() != null ? true : false;
	}
	
	/**
	 * Builds a new descriptor for icons/<name> straight from this plug-in's bundle on every call,
	 * without going through the shared image registry or its lazy initialisation.
	 */
	public static ImageDescriptor getIDescriptor(String name) {
		return imageDescriptorFromPlugin("com.talrero.process.editor", "icons/" + name);
	}
	
}
