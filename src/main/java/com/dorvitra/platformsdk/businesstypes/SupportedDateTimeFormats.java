package com.dorvitra.platformsdk.businesstypes;

/***
 * This class <code>SupportedDateTimeFormats</code> provides all the Supported Date and Time formats
 * supported by the framework. 
 *
 * <p>
 * The available date and date time formats  are - 
 * <li>BASIC_DATE_TIME  :  YYYY-MM-DDTHH:mm:ss.SSS</li>
 * <li>BASIC_DATE_TIME_UTC : YYYY-MM-DDTHH:mm:ss.SSSZ</li>
 * <li>BASIC_DATE_TIME_TIMEZONED : YYYY-MM-DDTHH:mm:ss.SSS-hh:mm OR YYYY-MM-DDTHH:mm:ss.SSS+hh:mm</li>
 * <li>BASIC_DATE_TIME_NO_MILLIS : YYYY-MM-DDTHH:mm:ss</li>
 * <li>BASIC_DATE_TIME_NO_MILLIS_UTC : YYYY-MM-DDTHH:mm:ssZ</li>
 * <li>BASIC_DATE_TIME_NO_MILLIS_TIMEZONED : YYYY-MM-DDTHH:mm:ss-hh:mm OR YYYY-MM-DDTHH:mm:ss+hh:mm</li>
 * <li>BASIC_DATE : YYYY-MM-DD</li>
 * <li>BASIC_DATE_UTC : YYYY-MM-DDZ</li>
 * <li>BASIC_DATE_TIMEZONED : YYYY-MM-DD-hh:mm OR YYYY-MM-DD+hh:mm</li>
 * <li>BASIC_TIME : HH:mm:ss.SSS</li>
 * <li>BASIC_TIME_UTC : HH:mm:ss.SSSZ</li>
 * <li>BASIC_TIME_TIMEZONED : HH:mm:ss.SSS-hh:mm OR HH:mm:ss.SSS+hh:mm</li>
 * <li>BASIC_TIME_NO_MILLIS : HH:mm:ss</li>
 * <li>BASIC_TIME_NO_MILLIS_UTC : HH:mm:ssZ</li>
 * <li>BASIC_TIME_NO_MILLIS_TIMEZONED : HH:mm:ss-hh:mm OR HH:mm:ss+hh:mm</li>
 * 
 */


public class SupportedDateTimeFormats
{
	
	
	/**
	 * Definition for supported Date and Time formats with its format representation.
	 *
	 */
	public enum SupportedFormats
	{
		/**
		 * getEnum matches these names ignoring case, so renaming a constant changes which strings
		 * callers can pass.
		 */
		BASIC_DATE_TIME,  					//YYYY-MM-DDTHH:mm:ss.SSS
		BASIC_DATE_TIME_UTC,				//YYYY-MM-DDTHH:mm:ss.SSSZ
		BASIC_DATE_TIME_TIMEZONED,			//YYYY-MM-DDTHH:mm:ss.SSS-hh:mm OR YYYY-MM-DDTHH:mm:ss.SSS+hh:mm
		BASIC_DATE_TIME_NO_MILLIS, 			//YYYY-MM-DDTHH:mm:ss
		BASIC_DATE_TIME_NO_MILLIS_UTC, 		//YYYY-MM-DDTHH:mm:ssZ
		BASIC_DATE_TIME_NO_MILLIS_TIMEZONED,	//YYYY-MM-DDTHH:mm:ss-hh:mm OR YYYY-MM-DDTHH:mm:ss+hh:mm
		BASIC_DATE, 						//YYYY-MM-DD
		BASIC_DATE_UTC,  				//YYYY-MM-DDZ
		BASIC_DATE_TIMEZONED, 			//YYYY-MM-DD-hh:mm OR YYYY-MM-DD+hh:mm
		BASIC_TIME, 						//HH:mm:ss.SSS
		BASIC_TIME_UTC, 				//HH:mm:ss.SSSZ
		BASIC_TIME_TIMEZONED,			//HH:mm:ss.SSS-hh:mm OR HH:mm:ss.SSS+hh:mm
		BASIC_TIME_NO_MILLIS, 				//HH:mm:ss
		BASIC_TIME_NO_MILLIS_UTC,  		//HH:mm:ssZ
		BASIC_TIME_NO_MILLIS_TIMEZONED;  //HH:mm:ss-hh:mm OR HH:mm:ss+hh:mm
		
		/**
		 * Maps a string to the Enum member {@link SupportedFormats}
		 * @param enumName represents an enum member of {@link SupportedFormats}.<br>
		 * 			
		 * @return Actual enum member for the supplied string
		 * @throws IllegalArgumentException - if the passed string does not match any defined name for enum.
		 */
		public static SupportedFormats getEnum( String enumName )
		{
			// "basic_date_utc" and "BASIC_DATE_UTC" both give BASIC_DATE_UTC. A null name matches
			// no branch and reaches the exception. Each new constant needs a branch here and one
			// in getFormatStringForEnum.
			if(SupportedFormats.BASIC_DATE_TIME.name().equalsIgnoreCase(enumName) )
			{
				return SupportedFormats.BASIC_DATE_TIME;
			}
			else if(SupportedFormats.BASIC_DATE_TIME_UTC.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIME_UTC;
			}
			else if(SupportedFormats.BASIC_DATE_TIME_TIMEZONED.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIME_TIMEZONED;
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIME_NO_MILLIS;
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_UTC.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_UTC;
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_TIMEZONED.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_TIMEZONED;
			}
			else if(SupportedFormats.BASIC_DATE.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE;
			}
			else if(SupportedFormats.BASIC_DATE_UTC.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_UTC;
			}
			else if(SupportedFormats.BASIC_DATE_TIMEZONED.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_DATE_TIMEZONED;
			}
			else if(SupportedFormats.BASIC_TIME.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME;
			}
			else if(SupportedFormats.BASIC_TIME_UTC.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME_UTC;
			}
			else if(SupportedFormats.BASIC_TIME_TIMEZONED.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME_TIMEZONED;
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME_NO_MILLIS;
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS_UTC.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME_NO_MILLIS_UTC;
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS_TIMEZONED.name().equalsIgnoreCase(enumName))
			{
				return SupportedFormats.BASIC_TIME_NO_MILLIS_TIMEZONED;
			}
			else
			{
				// The message includes the rejected input as given, including "null".
				throw new IllegalArgumentException("No Enum defined for current String "+enumName);
			}
		}
		
		/**
		 * Get the String Representation of the Current Enum Member
		 * @return String representation for the enum
		 */
		public String getFormatStringForEnum()
		{
			// The returned text describes the format for display. The time-zoned entries list two
			// sign variants joined by " OR ", so they are not a single parse pattern.
			if(SupportedFormats.BASIC_DATE_TIME.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ss.SSS";
			}
			else if(SupportedFormats.BASIC_DATE_TIME_UTC.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ss.SSSZ";
			}
			else if(SupportedFormats.BASIC_DATE_TIME_TIMEZONED.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ss.SSS-hh:mm OR YYYY-MM-DDTHH:mm:ss.SSS+hh:mm";
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ss";
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_UTC.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ssZ";
			}
			else if(SupportedFormats.BASIC_DATE_TIME_NO_MILLIS_TIMEZONED.equals(this))
			{
				return "YYYY-MM-DDTHH:mm:ss-hh:mm OR YYYY-MM-DDTHH:mm:ss+hh:mm";
			}
			else if(SupportedFormats.BASIC_DATE.equals(this))
			{
				return "YYYY-MM-DD";
			}
			else if(SupportedFormats.BASIC_DATE_UTC.equals(this))
			{
				return "YYYY-MM-DDZ";
			}
			else if(SupportedFormats.BASIC_DATE_TIMEZONED.equals(this))
			{
				return "YYYY-MM-DD-hh:mm OR YYYY-MM-DD+hh:mm";
			}
			else if(SupportedFormats.BASIC_TIME.equals(this))
			{
				return "HH:mm:ss.SSS";
			}
			else if(SupportedFormats.BASIC_TIME_UTC.equals(this))
			{
				return "HH:mm:ss.SSSZ";
			}
			else if(SupportedFormats.BASIC_TIME_TIMEZONED.equals(this))
			{
				return "HH:mm:ss.SSS-hh:mm OR HH:mm:ss.SSS+hh:mm";
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS.equals(this))
			{
				return "HH:mm:ss";
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS_UTC.equals(this))
			{
				return "HH:mm:ssZ";
			}
			else if(SupportedFormats.BASIC_TIME_NO_MILLIS_TIMEZONED.equals(this))
			{
				return "HH:mm:ss-hh:mm OR HH:mm:ss+hh:mm";
			}
			else
			{
				// This is reached only when a constant has no branch above.
				throw new IllegalArgumentException("No Enum defined for current String "+this);
			}
		}
		
	}
	
	/**
	 * These repeat the texts returned by getFormatStringForEnum. Keep both in step when a format
	 * changes.
	 */
	private static final String BASIC_DATE_TIME ="YYYY-MM-DDTHH:mm:ss.SSS";
	private static final String BASIC_DATE_TIME_UTC ="YYYY-MM-DDTHH:mm:ss.SSSZ";
	private static final String BASIC_DATE_TIME_TIMEZONED ="YYYY-MM-DDTHH:mm:ss.SSS-hh:mm OR YYYY-MM-DDTHH:mm:ss.SSS+hh:mm";
	private static final String BASIC_DATE_TIME_NO_MILLIS ="YYYY-MM-DDTHH:mm:ss";
	private static final String BASIC_DATE_TIME_NO_MILLIS_UTC ="YYYY-MM-DDTHH:mm:ssZ";
	private static final String BASIC_DATE_TIME_NO_MILLIS_TIMEZONED ="YYYY-MM-DDTHH:mm:ss-hh:mm OR YYYY-MM-DDTHH:mm:ss+hh:mm";
	private static final String BASIC_DATE ="YYYY-MM-DD";
	private static final String BASIC_DATE_UTC ="YYYY-MM-DDZ";
	private static final String BASIC_DATE_TIMEZONED ="YYYY-MM-DD-hh:mm OR YYYY-MM-DD+hh:mm";
	private static final String BASIC_TIME ="HH:mm:ss.SSS";
	private static final String BASIC_TIME_UTC ="HH:mm:ss.SSSZ";
	private static final String BASIC_TIME_TIMEZONED ="HH:mm:ss.SSS-hh:mm OR HH:mm:ss.SSS+hh:mm";
	private static final String BASIC_TIME_NO_MILLIS ="HH:mm:ss";
	private static final String BASIC_TIME_NO_MILLIS_UTC ="HH:mm:ssZ";
	private static final String BASIC_TIME_NO_MILLIS_TIMEZONED ="HH:mm:ss-hh:mm OR HH:mm:ss+hh:mm";
	

}
