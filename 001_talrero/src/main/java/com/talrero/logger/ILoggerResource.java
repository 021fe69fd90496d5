package com.talrero.logger;

/**
 * The <code>ILoggerResource</code> is an interface that allows a subclass instance to obtain
 * and set message, detail, and suggestion pattern resources.
 */
public interface ILoggerResource {

    /**
     * This method is used to retrieve detailed log information for a log message.
     * @return the detail information
     */
    public String getDetailPattern();

    /**
     * This method is used to provide detailed log information for a log message.
     * @param detailPattern the detail information
     */
    public void setDetailPattern(String detailPattern);

    /**
     * This method is used to retrieve a log message.
     * @return the message
     */


    public String getMsgPattern();
/**
     * This method is used to provide a log message.
     * @param msgPattern the message
     */
    public void setMsgPattern(String msgPattern);

   /**
     * This method is used to retrieve product suggestion for further check.
     * @return the product suggestion
     */
    public String getSuggestionPattern();

    /**
     * This method is used to provide product suggestion for further check.
     * @param suggestionPattern the product suggestion
     */
    public void setSuggestionPattern(String suggestionPattern);
}
