/*
 * Data holder for one authorization from the points service. It nests the Client and Seller
 * classes and holds a list of ProductRes lines. Every value, even points and dates, is kept as a
 * String, so any arithmetic or date handling happens in the code that reads it.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.model.manes;

import java.util.List;

/**
 * An authorization granted by the points service, with the client and seller it was granted for
 * and the discount of each product. Dates travel as text.
 */
public class Authorization {
	private String id;
	/**
	 * The message is an array of texts rather than one String, so a reply may hold several
	 * messages or none.
	 */
	private String[] message;
	/**
	 * Both timestamps are kept as the text received and are never parsed here.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * The ticket is text here, while PurchaseRequest keeps its ticket as an int.
	 */
	private String ticket;
	private Client client;
	private Seller seller;
	/**
	 * Each ProductRes holds the discount for one barcode, and the list is null until it is set.
	 */
	private List<ProductRes> products;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String[] getMessage() {
		return message;
	}

	public void setMessage(String[] message) {
		this.message = message;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Seller getSeller() {
		return seller;
	}

	public void setSeller(Seller seller) {
		this.seller = seller;
	}

	public List<ProductRes> getProducts() {
		return products;
	}

	public void setProducts(List<ProductRes> products) {
		this.products = products;
	}

	/**
	 * The client's identity and points are all text, and points and accumulated_points are
	 * separate values.
	 */
	public static class Client {
		private String card_number;
		private String name;
		private String phone;
		/**
		 * Points are text, so they must be parsed before they can be compared or added.
		 */
		private String points;
		private String accumulated_points;

		public String getCard_number() {
			return card_number;
		}

		public void setCard_number(String card_number) {
			this.card_number = card_number;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getAccumulated_points() {
			return accumulated_points;
		}

		public void setAccumulated_points(String accumulated_points) {
			this.accumulated_points = accumulated_points;
		}
	}

	/**
	 * The seller is known only by card number and points, with no name or phone as the client has.
	 */
	public static class Seller {
		private String card_number;
		private String points;

		public String getCard_number() {
			return card_number;
		}

		public void setCard_number(String card_number) {
			this.card_number = card_number;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}
	}
}
