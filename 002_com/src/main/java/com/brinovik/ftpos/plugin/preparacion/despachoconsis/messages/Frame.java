package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * This message is used as a decoration around all other messages.
 */
public class Frame extends AbstractConsisMessage
{
	public static final int MESSAGE_TYPE_REGULAR = 1;
	public static final int MESSAGE_TYPE_SPECIAL_FUNCTION = 2;
	private final int messageType;
	private final int messageNumber;
	private final int returnValue;
	private final int dataLength;
	private final AbstractConsisMessage data;

	/**
	 * Create a frame around the given message.
	 *
	 * @param messageType the type of the framed message
	 * @param messageNumber the sequence number of the message, up to 6 digits
	 * @param data the framed message, up to 9999 characters when serialized
	 */
	public Frame(int messageType, int messageNumber, AbstractConsisMessage data)
	{
		this.messageType = messageType;
		this.messageNumber = messageNumber;
		// Frames built locally always carry return value 0; only parsed frames carry a received
		// value.
		this.returnValue = 0;
		// The length is computed once, here. Adding articles to the data afterwards leaves a stale
		// length in the serialized header. A null data throws NullPointerException, and anything
		// over 9999 characters overflows the 4-digit field.
		this.dataLength = data.serialize().length();
		this.data = data;
	}

	/**
	 * Parse a given message as decorator.
	 *
	 * @param message the message to parse
	 */
	public Frame(String message)
	{
		int pos = 0;
		// The header is type 1 + number 6 + return value 2 + length 4 = 13 characters.
		this.messageType = Integer.parseInt(message.substring(pos, pos+=1));
		int messageNumberStart = pos;
		pos += 6;
		this.messageNumber = Integer.parseInt(message.substring(messageNumberStart, pos));
		int returnValueStart = pos;
		pos += 2;
		this.returnValue = Integer.parseInt(message.substring(returnValueStart, pos));
		int dataLengthStart = pos;
		pos += 4;
		this.dataLength = Integer.parseInt(message.substring(dataLengthStart, pos));
		// Everything after the header becomes data, whatever dataLength says. Only zero versus
		// non-zero length is checked against blank data below.
		String serializedData = message.substring(pos);
		if (dataLength > 0 && StringUtils.isBlank(serializedData))
		{
			throw new IllegalArgumentException("DataLength was " + dataLength + " but no data received! Message: " + message);
		}
		if (dataLength == 0 && StringUtils.isNotBlank(serializedData))
		{
			throw new IllegalArgumentException("DataLength was " + dataLength + " but data received! Message: " + message);
		}
		// A regular frame whose record type is unknown keeps null data.
		if (MESSAGE_TYPE_REGULAR == this.messageType)
			this.data = AbstractDialogue.deserialize(serializedData);
		else if (MESSAGE_TYPE_SPECIAL_FUNCTION == this.messageType)
			this.data = new SpecialFunction(serializedData);
		else
			throw new IllegalArgumentException("MessageType " + messageType + " not recognized! Message: " + message);
	}
	
	/**
	 * Check if given message is of type Frame (checks type and data and length only) or not (quick, less accurate check).
	 *
	 * @param message the message to check
	 * @return true if given message is of type Frame, otherwise false
	 */
	public static boolean isFrame(String message)
	{
		try
		{
			if (message == null)
			{
				return false;
			}
			if (message.length() < 13)
			{
				// Message type 1 character
				// + Message number 6 digits
				// + Return value 2 digits
				// + Data length 4 digits
				// = 13 characters total
				return false;
			}
			if (!Integer.valueOf(MESSAGE_TYPE_REGULAR).toString().equals(message.substring(0, 1)) && !Integer.valueOf(MESSAGE_TYPE_SPECIAL_FUNCTION).toString().equals(message.substring(0, 1)))
			{
				return false;
			}
			// The data length occupies characters 9 to 12, after type and message number. This
			// check does not parse the message number or return value.
			int pos = 9;
			int dataLengthStart = pos;
			pos += 4;
			int dataLength = Integer.parseInt(message.substring(dataLengthStart, pos));
			String messagePart = message.substring(pos);
			// Surplus trailing characters still count as a frame; only a shortfall is rejected.
			if (messagePart.length() >= dataLength)
				return true;
			return false;
		}
		catch (Throwable t)
		{
			// A non-numeric length lands here, gets printed, and reports false.
			t.printStackTrace();
			return false;
		}
	}

	public int getMessageType()
	{
		return messageType;
	}

	/**
	 * Make this Frame message type more readable.
	 * @return the human-readable message type
	 */
	public String getMessageTypeDescription()
	{
		switch (messageType)
		{
		case 1: return "Regular";
		case 2: return "Special function";
		default: return "Unknown";
		}
	}

	/**
	 * Check whether the message type equals {@link #MESSAGE_TYPE_REGULAR}.
	 *
	 * @return true if the message type equals {@link #MESSAGE_TYPE_REGULAR}, otherwise false
	 */
	public boolean isMessageTypeRegular()
	{
		if (messageType == MESSAGE_TYPE_REGULAR)
			return true;
		return false;
	}

	/**
	 * Check whether the message type equals {@link #MESSAGE_TYPE_SPECIAL_FUNCTION}.
	 *
	 * @return true if the message type equals {@link #MESSAGE_TYPE_SPECIAL_FUNCTION}, otherwise false
	 */
	public boolean isMessageTypeSpecialFunction()
	{
		if (messageType == MESSAGE_TYPE_SPECIAL_FUNCTION)
			return true;
		return false;
	}

	public int getMessageNumber()
	{
		return messageNumber;
	}

	public int getReturnValue()
	{
		return returnValue;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public AbstractConsisMessage getData()
	{
		return data;
	}
	
	@Override
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try
		{
			out.format("%1$1d%2$06d%3$02d%4$04d",
					messageType,
					messageNumber,
					returnValue,
					dataLength);
			// Data is appended only for a positive length, so serialized data left empty adds
			// nothing after the header.
			if (dataLength > 0)
				sb.append(data.serialize());
			return sb.toString();
		}
		finally
		{
			out.close();
		}
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try
		{
			out.format("Frame[messageType=%1$s, messageNumber=%2$d, returnValue=%3$d, dataLength=%4$d",
					getMessageTypeDescription(),
					messageNumber,
					returnValue,
					dataLength);
			if (dataLength > 0)
				sb.append(", data=\n").append(data);
			sb.append("]");
			return sb.toString();
		}
		finally
		{
			out.close();
		}
	}
}
