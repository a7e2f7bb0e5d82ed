package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

/**
 * This is the base class for modelling a dialogue message between PMS and CONSIS.
 */
public abstract class AbstractDialogue extends AbstractConsisMessage
{
	private final String recordType;

	/**
	 * Create a dialogue message.
	 *
	 * @param recordType the record type of this message
	 */
	public AbstractDialogue(String recordType)
	{
		this.recordType = recordType;
	}

	public String getRecordType()
	{
		return recordType;
	}

	/**
	 * Shows a list of all supported dialogues.
	 *
	 * @return string with satisfied format
	 */
	public static String supportedDialogues()
	{
		return "RAPIS";
	}

	/**
	 * Create a dialogue message from a given string.
	 *
	 * @param message the message to decode as dialogue message
	 * @return the decoded message, or null if the record type is not recognized
	 */
	public static AbstractDialogue deserialize(String message)
	{
		// A null or empty message yields null rather than an exception.
		if (message == null)
			return null;
		if (message.length() < 1)
			return null;
		// Only the first character selects the class, and the match is case-sensitive: several
		// request/response pairs differ only by case, as A/a, P/p, R/r, S/s and I/i.
		String type = message.substring(0, 1);
		if (type.equals("R"))
		{
			return new StartRecoveryRequest(message);
		}
		else if (type.equals("r"))
		{
			return new StartRecoveryResponse(message);
		}
		else if (type.equals(DispenseRequest.RECORD_TYPE))
		{
			return new DispenseRequest(message);
		}
		else if (type.equals(DispenseResponse.RECORD_TYPE))
		{
			return new DispenseResponse(message);
		}
		else if (type.equals(ProductInformationRequest.RECORD_TYPE))
		{
			return new ProductInformationRequest(message);
		}
		else if (type.equals("P"))
		{
			return new ProductInformationResponse(message);
		}
		else if (type.equals("i"))
		{
			return new StockingInformationConsis(message);
		}
		else if (type.equals("I"))
		{
			return new StockingInformationPMS(message);
		}
		else if (type.equals("S"))
		{
			return new SystemStateRequest(message);
		}
		else if (type.equals("s"))
		{
			return new SystemStateResponse(message);
		}
		// An unknown record type also yields null, so a regular Frame can end up holding null
		// data.
		return null;
	}
}
