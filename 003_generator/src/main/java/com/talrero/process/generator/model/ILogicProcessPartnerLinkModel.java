/*
 * Describes one partner link: its name, its own role, the partner's role, a deployment binding
 * value and a message signature, all held as strings.
 */
package com.talrero.process.generator.model;

public interface ILogicProcessPartnerLinkModel {

    public String getName();

    public void setName(String name);

    public String getMyRole();

    public void setMyRole(String myRole);

    public String getPartnerRole();

    public void setPartnerRole(String partnerRole);

    public String getDeploymentBindingValue();

    public void setDeploymentBindingValue(String deploymentBindingValue);
    
    public String getFabricMessageSignature();
    
    public void setFabricMessageSignature(String fMsgSig);

}
