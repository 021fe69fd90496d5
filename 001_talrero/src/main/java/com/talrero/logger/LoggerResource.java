package com.talrero.logger;

/**
 * The <code>LoggerResource</code> is a class that implements {@link ILoggerResource} interface.
 */
public class LoggerResource implements ILoggerResource {

    /**
     * All three patterns may be null; nothing in this class checks them.
     */
    String msgPattern;
    String detailPattern;
    String suggestionPattern;

    /**
     * Leaves all three patterns null until the setters are called.
     */
    public LoggerResource()
    {
    }

    /**
     * Stores the patterns as given, with no check or formatting.
     */
    public LoggerResource(String msgPattern, String detailPattern, String suggestionPattern)
    {
        this.msgPattern = msgPattern;
        this.detailPattern = detailPattern;
        this.suggestionPattern = suggestionPattern;
    }

    /**
     * Leaves the suggestion pattern null, the same as passing null to the three-argument
     * constructor.
     */
    public LoggerResource(String msgPattern, String detailPattern)
    {
        this(msgPattern, detailPattern, null);
    }

    /**
     * This method is used to retrieve detailed log information for a log message.
     * @return the detail information
     */
    public String getDetailPattern() {
		// May return null when built with the no-argument constructor.
		return this.detailPattern;
	}

    /**
     * This method is used to provide detailed log information for a log message.
     * @param detailPattern the detail information
     */
    public void setDetailPattern(String detailPattern) {
		this.detailPattern = detailPattern;
	}

    /**
     * This method is used to retrieve a log message.
     * @return the message
     */


    public String getMsgPattern() {
		return this.msgPattern;
	}
/**
     * This method is used to provide a log message.
     * @param msgPattern the message
     */
    public void setMsgPattern(String msgPattern) {
		this.msgPattern = msgPattern;
	}

   /**
     * This method is used to retrieve product suggestion for further check.
     * @return the product suggestion
     */
    public String getSuggestionPattern()
    {
        // Returns null for instances built with the two-argument constructor unless the setter is
        // called.
        return this.suggestionPattern;
    }

    /**
     * This method is used to provide product suggestion for further check.
     * @param suggestionPattern the product suggestion
     */
    public void setSuggestionPattern(String suggestionPattern)
    {
        this.suggestionPattern = suggestionPattern;
    }
}
