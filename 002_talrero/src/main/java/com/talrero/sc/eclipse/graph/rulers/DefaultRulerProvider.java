/*
 * Adapts a DefaultRuler to the GEF ruler API, giving GEF the ruler object and its unit, and
 * telling the ruler listeners when the unit changes.
 */
package com.talrero.sc.eclipse.graph.rulers;

import org.eclipse.gef.rulers.RulerChangeListener;
import org.eclipse.gef.rulers.RulerProvider;

/**
 * GEF ruler provider over a DefaultRuler.
 */
public class DefaultRulerProvider extends RulerProvider {

	private final DefaultRuler ruler;

	public DefaultRulerProvider(DefaultRuler ruler) {
		this.ruler = ruler;
	}

	public Object getRuler() {
		return ruler;
	}

	public int getUnit() {
		return ruler.getUnit();
	}

	public void setUnit(int newUnit) {
		// Setting the same unit again changes nothing and notifies no listener.
		if (ruler.getUnit() != newUnit) {
			ruler.setUnit(newUnit);
			for (Object listener : listeners) {
				((RulerChangeListener) listener).notifyUnitsChanged(newUnit);
			}
		}
	}
}
