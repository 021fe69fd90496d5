/*
 * Step model for a gateway step that adds only the gateway type, taken from
 * IGatewayStep.GatewayType.
 */
package com.talrero.process.generator.model;

import com.talrero.process.model.IGatewayStep;

public interface ILogicGatewayStepModel extends ILogicProcessStepModel {
	
    public void setGatewayType(IGatewayStep.GatewayType gatewayType);
    
    public IGatewayStep.GatewayType getGatewayType();
}
