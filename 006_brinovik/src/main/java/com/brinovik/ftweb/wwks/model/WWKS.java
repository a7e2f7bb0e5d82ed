/*
 * WWKS message envelope bound by JAXB: Version and TimeStamp attributes plus one field per
 * dialogue type, each mapped to an element of that name. The sending constructor stamps the
 * current UTC time and stores the dialogue in the field that matches its runtime class;
 * getDialogue returns the first non-null field in a fixed order, which is how a received message
 * exposes what it carries. Fields left null write no element, so a message built by the
 * constructor holds a single dialogue.
 */
package com.brinovik.ftweb.wwks.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The WWKS 2.0 envelope: one message element holding a single dialogue, whose element name is the
 * dialogue's class name.
 */
@XmlRootElement(name = "WWKS")
@XmlAccessorType(XmlAccessType.FIELD)
public class WWKS {

	/**
	 * Defaults to 2.0, so a built message and an unmarshalled one without the attribute both
	 * report that version.
	 */
	@XmlAttribute(name = "Version")
	public String version = "2.0";

	@XmlAttribute(name = "TimeStamp")
	public String timeStamp;

	@XmlElement(name = "HelloRequest") public HelloRequest helloRequest;
	@XmlElement(name = "HelloResponse") public HelloResponse helloResponse;
	@XmlElement(name = "KeepAliveRequest") public KeepAliveRequest keepAliveRequest;
	@XmlElement(name = "KeepAliveResponse") public KeepAliveResponse keepAliveResponse;
	@XmlElement(name = "StatusRequest") public StatusRequest statusRequest;
	@XmlElement(name = "StatusResponse") public StatusResponse statusResponse;
	@XmlElement(name = "InputRequest") public InputRequest inputRequest;
	@XmlElement(name = "InputResponse") public InputResponse inputResponse;
	@XmlElement(name = "InputMessage") public InputMessage inputMessage;
	@XmlElement(name = "OutputRequest") public OutputRequest outputRequest;
	@XmlElement(name = "OutputResponse") public OutputResponse outputResponse;
	@XmlElement(name = "OutputMessage") public OutputMessage outputMessage;
	@XmlElement(name = "StockInfoRequest") public StockInfoRequest stockInfoRequest;
	@XmlElement(name = "StockInfoResponse") public StockInfoResponse stockInfoResponse;

	/** For JAXB. */
	public WWKS() {
	}

	/** Wraps the dialogue, stamped with the current UTC time. */
	public WWKS(AbstractWWKSDialogueId dialogue) {
		// A new SimpleDateFormat for each message, as the class is not thread-safe; the Z is a
		// literal, so the UTC zone set next is what makes it true.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeStamp = format.format(new Date());
		// The instanceof checks run in a fixed order, so a dialogue whose class extends one of
		// these types lands in the first matching field; anything else, null included, falls to
		// the final else and throws IllegalArgumentException.
		if (dialogue instanceof HelloRequest) helloRequest = (HelloRequest) dialogue;
		else if (dialogue instanceof HelloResponse) helloResponse = (HelloResponse) dialogue;
		else if (dialogue instanceof KeepAliveRequest) keepAliveRequest = (KeepAliveRequest) dialogue;
		else if (dialogue instanceof KeepAliveResponse) keepAliveResponse = (KeepAliveResponse) dialogue;
		else if (dialogue instanceof StatusRequest) statusRequest = (StatusRequest) dialogue;
		else if (dialogue instanceof StatusResponse) statusResponse = (StatusResponse) dialogue;
		else if (dialogue instanceof InputRequest) inputRequest = (InputRequest) dialogue;
		else if (dialogue instanceof InputResponse) inputResponse = (InputResponse) dialogue;
		else if (dialogue instanceof InputMessage) inputMessage = (InputMessage) dialogue;
		else if (dialogue instanceof OutputRequest) outputRequest = (OutputRequest) dialogue;
		else if (dialogue instanceof OutputResponse) outputResponse = (OutputResponse) dialogue;
		else if (dialogue instanceof OutputMessage) outputMessage = (OutputMessage) dialogue;
		else if (dialogue instanceof StockInfoRequest) stockInfoRequest = (StockInfoRequest) dialogue;
		else if (dialogue instanceof StockInfoResponse) stockInfoResponse = (StockInfoResponse) dialogue;
		else throw new IllegalArgumentException("Dialogo WWKS no soportado: " + dialogue);
	}

	/** The dialogue this message carries, or null when it holds none that is known. */
	public AbstractWWKSDialogueId getDialogue() {
		// Same order as the constructor; if a received message holds several dialogue elements
		// only the first in this order is returned.
		AbstractWWKSDialogueId[] dialogues = { helloRequest, helloResponse, keepAliveRequest, keepAliveResponse,
				statusRequest, statusResponse, inputRequest, inputResponse, inputMessage, outputRequest,
				outputResponse, outputMessage, stockInfoRequest, stockInfoResponse };
		for (AbstractWWKSDialogueId dialogue : dialogues) {
			if (dialogue != null) {
				return dialogue;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Shows the carried dialogue through its own toString, or null when there is none.
		return "WWKS [Version=" + version + ", TimeStamp=" + timeStamp + ", " + getDialogue() + "]";
	}
}
