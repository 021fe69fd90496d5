/*
 * Holds one partner link as five strings: its name, its own role, the partner's role, a deployment
 * binding value and a message signature. Each string has a plain accessor pair with no validation,
 * so null or empty values are kept as given.
 */
package com.talrero.process.generator.model.impl;

import com.talrero.process.generator.model.ILogicProcessPartnerLinkModel;

/**
 * Does not override equals or hashCode, so a HashSet such as the one in
 * LogicProcessPartnerLinksModel tells instances apart by identity. Two links with equal fields are
 * both kept.
 */
public class LogicProcessPartnerLinkModel implements
        ILogicProcessPartnerLinkModel
{
    private String _name;
    private String _myRole;
    private String _partnerRole;
    private String _bindingValue;
    private String _fabricMessageSignature;

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public void setName(String name)
    {
        this._name = name;
    }

    @Override
    public String getMyRole()
    {
        return _myRole;
    }

    @Override
    public void setMyRole(String myRole)
    {
        this._myRole = myRole;
    }

    @Override
    public String getPartnerRole()
    {
        return _partnerRole;
    }

    @Override
    public void setPartnerRole(String partnerRole)
    {
        this._partnerRole = partnerRole;
    }

    /**
     * The DeploymentBindingValue accessors read and write _bindingValue.
     */
    @Override
    public String getDeploymentBindingValue()
    {
        return _bindingValue;
    }

    @Override
    public void setDeploymentBindingValue(String bindingValue)
    {
        this._bindingValue = bindingValue;
    }

    @Override
    public String getFabricMessageSignature()
    {
        return _fabricMessageSignature;
    }

    @Override
    public void setFabricMessageSignature(String fabricMessageSig)
    {
        this._fabricMessageSignature = fabricMessageSig;
    }

}
