package com.talrero.process.eda;

/**
 * The generation tool's EDA support handle. GeneratorToolUtils.getWmEDA() creates it by name;
 * when it is present the tool generates the EDA assets (scalar data records) and the EDA custom
 * logging of the PRT fragments. The generators only test the handle for presence.
 */
public class WmEDA {

	/**
	 * There is no state; only whether the object can be created matters.
	 */
	public WmEDA() {
	}
}
