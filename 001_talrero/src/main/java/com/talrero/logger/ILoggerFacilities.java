/*
 * Defines shared facility constants from integer codes, which LoggerFacility left-pads with zeros
 * to four digits, so 500 becomes "0500" and 503 becomes "0503".
 */
package com.talrero.logger;

public interface ILoggerFacilities
{

  //---------------------------------------------------------------------------
  // Facilities
  //---------------------------------------------------------------------------

  public final static LoggerFacility LOG_FACILITY_INIT =
    LoggerFacility.newInstance(500);

  public final static LoggerFacility LOG_FACILITY_SHUTDOWN =
    LoggerFacility.newInstance(501);
  
  public final static LoggerFacility LOG_FACILITY_METADATA_EXTRACTION =
  	LoggerFacility.newInstance(502);
  
  public final static LoggerFacility LOG_FACILITY_SOAP_CLIENT =
  	LoggerFacility.newInstance(503);

}
