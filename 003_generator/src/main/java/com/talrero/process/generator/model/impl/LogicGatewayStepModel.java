/*
 * Holds the gateway type of a gateway step on top of the shared step fields; the type stays null
 * until setGatewayType is called.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicGatewayStepModel;
import com.talrero.process.model.IGatewayStep;

/**
 * User-implementation model describing a GatewayStep.
 */
public class LogicGatewayStepModel extends LogicProcessStepModel implements ILogicGatewayStepModel{
	
	private IGatewayStep.GatewayType type;
    
    @Override
    public IGatewayStep.GatewayType getGatewayType() {
    	return type;
    }

    /**
     * Sets the gateway type.
     */
    @Override
    public void setGatewayType(IGatewayStep.GatewayType gatewayType) {
    	this.type = gatewayType;
    }
}
