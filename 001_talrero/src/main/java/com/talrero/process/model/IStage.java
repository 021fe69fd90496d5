package com.talrero.process.model;

import com.softwareag.process.common.model.IPropertyChanger;
import com.talrero.core.xml.IXMLSerializable;

import java.beans.PropertyChangeListener;
import java.math.BigInteger;

/**
 * The public interface for stage information.
 * Instances of IStage contain data about a stage.
 * Clients of IStage should use the public interface of this class
 */

public interface IStage extends IXMLSerializable, IPropertyChanger, PropertyChangeListener 
{	
	/**
	 * toShort and valueOf(short) are inverses: DURATION is 0 and ITERATION is 1. Any other short
	 * decodes to DURATION.
	 */
	public static enum StageType
	{
		DURATION,
		ITERATION;

		public String toString() 
		{
			String stageTypeValue = Messages.getString("IStage.stageType.duration");
			switch(this)
			{
				case ITERATION:
					stageTypeValue = Messages.getString("IStage.stageType.iteration");
					break;
				case DURATION:
					stageTypeValue = Messages.getString("IStage.stageType.duration");
					break;
			}
			return stageTypeValue;
		}
 
		/**
		 * The short codes are kept apart from ordinal(), so reordering the constants does not
		 * change stored values.
		 */
		public short toShort()
			{
				short retVal = 0;
				
				switch(this)
				{
					case DURATION:
						retVal = 0;
						break;
					
					case ITERATION:
						retVal = 1;
						break;					
				}
				return retVal;
			}

			/**
			 * This overload takes a short, so it sits beside the generated valueOf(String).
			 * Unknown codes give DURATION.
			 */
			public static StageType valueOf(short value)
			{
				StageType enumVal = DURATION;							

				switch (value)
				{			       			
					case 1: enumVal = ITERATION;
					        break;					
				}
				return enumVal;
			}
	}
	
	/**
	 * toString gives the raw comparison symbol, which is not localized. The short codes are
	 * LESS_THAN 0 and GREATER_THAN 1.
	 */
	public static enum Operator
	{
		LESS_THAN,
		GREATER_THAN;

		public String toString() 
		{
			String operatorValue = "<";
			switch(this)
			{
				case GREATER_THAN:
					operatorValue = ">";
					break;	
				case LESS_THAN:
					operatorValue = "<";
					break;
			}
			return operatorValue;
		}
		/**
		 * Every constant except GREATER_THAN encodes as 0. A new constant would therefore collide
		 * with LESS_THAN unless a case is added for it.
		 */
		public short toShort()
		{
			short retVal = 0;
			
			switch(this)
			{
				case GREATER_THAN:
					retVal = 1;
					break;					
			}
			return retVal;
		}        
		/**
		 * Unknown codes decode to LESS_THAN.
		 */
		public static Operator valueOf(short value)
		{
			Operator enumVal = LESS_THAN;
			switch(value)
			{
				case 1: enumVal = GREATER_THAN;
				        break;
			}
			
			return enumVal;
		}		
	}
	
	/**
	 * Units in ascending size. The short codes run from MILLISECOND 0 to WEEK 5, so HOUR is 3.
	 */
	public static enum UOM
	{
		MILLISECOND,
		SECOND,
		MINUTE,
		HOUR,
		DAY,
		WEEK;

		public String toString()
		{
			String uomValue = Messages.getString("UOM.millisecond");
			switch(this)
			{                               
				case SECOND:
					uomValue = Messages.getString("UOM.second");
					break;
				case MINUTE:
					uomValue = Messages.getString("UOM.minute");
					break;
				case HOUR:
					uomValue = Messages.getString("UOM.hour");
					break;
				case DAY:
					uomValue = Messages.getString("UOM.day");
					break;
				case WEEK:
					uomValue = Messages.getString("UOM.week");
					break; 
				case MILLISECOND:
					uomValue = Messages.getString("UOM.millisecond");
					break;
			}
			return uomValue;
		}

		/**
		 * This enum has no valueOf(short). Decoding a stored code has to rely on these fixed
		 * numbers.
		 */
		public short toShort()
			{
				short retVal = 0;
				
				switch(this)
				{
					case MILLISECOND:
						retVal = 0;
						break;					
					case SECOND:
						retVal = 1;
						break;
					case MINUTE:
						retVal = 2;
						break;
					case HOUR:
						retVal = 3;
						break;
					case DAY:
						retVal = 4;
						break;
					case WEEK:
						retVal = 5;
						break; 
				}
			return retVal;
		}
	}
 	
	/** 
	* Set/get the Id of the Stage.
	* Use this for identification of a Stage.
	*/
	String getId();
	
	void setId(String id);
	
	/**
	* Get/set the stage Name.
	*/
	String getName();

	void setName(String value);

	/**
	* Get/set the stage Description.
	*/
	String getDescription();
	void setDescription(String value);
	
	/**
	* Get/set the start milestone Id.
	*/	
	String getStartMilestoneId();
	void setStartMilestoneId(String startMilestoneId);

	/**
	* Get/set the end milestone Id.
	*/
	String getEndMilestoneId();
	void setEndMilestoneId(String endMilestoneId);
	
	/**
	* Get/set the stage type.
	*/	
	StageType getStageType();
	void setStageType(StageType stageType);

	/**
	* Get/set the operator.
	* The operator is chosen from IStage.Operator
	*/
	Operator getOperator();
	void setOperator(Operator operator);


	/**
	* Get/set the value.
	*/
	BigInteger getValue();
	/**
	 * The stage threshold, read in the unit given by getUnitOfMeasure and compared using
	 * getOperator.
	 */
	void setValue(BigInteger value);
	
	/**
	* Get/set the UOM.
	* The Unit of Measurement is chosen from <code>IStage.UOM</code>
	*/
	UOM getUnitOfMeasure();
	void setUnitOfMeasure(UOM uom);
	
	/**
	* Get/set indicator of whether tracking stops on breach (a boolean value).
	*/	
	boolean isStopTrackingOnBreach();
	void setStopTrackingOnBreach(boolean value);

	/**
	 * Sets the reference to parent business process diagram.
	 * @param bpd
	 */
	void setBpd(IBusinessProcessDiagram bpd);
	
	/**
	 * Gets the reference to parent business process diagram.
	 * @return
	 */
	IBusinessProcessDiagram getBpd();
	
	 /**
     * Validates the Stage
     * @param msg Returned validation messages.
     * @return true/false
     */
    public boolean validate(StringBuffer msg);
	
}
