/*
 * Defines shared component constants, each built from a fixed code when the interface is first
 * initialized. LoggerComponent.newInstance rejects codes that are null or not exactly three
 * characters long. A bad code here would therefore make initialization fail with an
 * ExceptionInInitializerError wrapping that IllegalArgumentException. Only the code is set on each
 * constant; its bundle name and keys stay null until setData is called, so getName and
 * getDescription return null until then.
 */
package com.talrero.logger;

public interface ILoggerComponents
{

    /**
     * Every user of a constant shares this single instance, so calling setData or a resource
     * setter on it changes what all callers see.
     */
    public final static LoggerComponent LOG_COMPONENT_ASSETPUBLISHER =
                  LoggerComponent.newInstance("ASP");
    public final static LoggerComponent LOG_COMPONENT_CMDLINE =
                  LoggerComponent.newInstance("CMD");
    public final static LoggerComponent LOG_COMPONENT_GLUE_TOOLS =
                  LoggerComponent.newInstance("GLT");
    public final static LoggerComponent LOG_COMPONENT_MAP =
                  LoggerComponent.newInstance("MAP");
    public final static LoggerComponent LOG_COMPONENT_MAP_EDITOR =
                  LoggerComponent.newInstance("MPE");
    public final static LoggerComponent LOG_COMPONENT_OPERATION =
                  LoggerComponent.newInstance("OPR");
    public final static LoggerComponent LOG_COMPONENT_DEPLOYER_CLIENT =
                  LoggerComponent.newInstance("PDC");
    public final static LoggerComponent LOG_COMPONENT_DEPLOYER_COMMON =
                  LoggerComponent.newInstance("PDN");
    public final static LoggerComponent LOG_COMPONENT_DEPLOYER_SERVER =
                  LoggerComponent.newInstance("PDS");
    public final static LoggerComponent LOG_COMPONENT_PROCESS_EDITOR =
                  LoggerComponent.newInstance("PEE");
    public final static LoggerComponent LOG_COMPONENT_PROCESS_ENGINE =
                  LoggerComponent.newInstance("POE");
    /**
     * LoggerComponent.equals compares codes only, so two constants with the same code would count
     * as equal. RCO, RCC and RCU differ only in their last character.
     */
    public final static LoggerComponent LOG_COMPONENT_REGISTRY_CORE =
                  LoggerComponent.newInstance("RCO");
    public final static LoggerComponent LOG_COMPONENT_REPOSITORY_CLIENT_CORE =
                  LoggerComponent.newInstance("RCC");
    public final static LoggerComponent LOG_COMPONENT_REPOSITORY_CLIENT_UI =
                  LoggerComponent.newInstance("RCU");
    public final static LoggerComponent LOG_COMPONENT_REGISTRY_EXPLORER =
                  LoggerComponent.newInstance("REX");
    public final static LoggerComponent LOG_COMPONENT_REGISTRY_SERVER =
                  LoggerComponent.newInstance("RSV");
    public final static LoggerComponent LOG_COMPONENT_REPOSITORY_SERVER =
                  LoggerComponent.newInstance("RPS");
    public final static LoggerComponent LOG_COMPONENT_SCHEMA =
                  LoggerComponent.newInstance("SCH");
    public final static LoggerComponent LOG_COMPONENT_WEBMETHODS_CORE =
                  LoggerComponent.newInstance("WMC");
    public final static LoggerComponent LOG_COMPONENT_WEBMETHODS_UI =
                  LoggerComponent.newInstance("WMU");
    public final static LoggerComponent LOG_COMPONENT_WSDL =
                  LoggerComponent.newInstance("WSD");
    public final static LoggerComponent LOG_COMPONENT_XML =
                  LoggerComponent.newInstance("XML");
    public final static LoggerComponent LOG_COMPONENT_XPATH =
                  LoggerComponent.newInstance("XPT");

}
