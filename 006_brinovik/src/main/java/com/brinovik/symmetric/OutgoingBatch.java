package com.brinovik.symmetric;

import java.util.Calendar;

/**
 * One outgoing replication batch (a row of sym_outgoing_batch): its id, the node it goes to, its
 * status and when it was created.
 */
public class OutgoingBatch {

	private String id;
	private String node;
	private String status;
	private Calendar createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Calendar getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Calendar createTime) {
		this.createTime = createTime;
	}
}
