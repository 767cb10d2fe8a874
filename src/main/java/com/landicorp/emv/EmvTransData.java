package com.landicorp.emv;

/**
 * Data of one EMV transaction: its flow and channel, amount (digits, in cents), trace number, date (yyyyMMdd), time (HHmmss) and card slot.
 */
public class EmvTransData {
	/** Complete flow, simple flow (card data only) or quick (QPBOC) flow. */
	public enum Flow {
		COMPLETE, SIMPLE, QPBOC
	}

	/** Contact (ICC) or contactless (PICC) card. */
	public enum Channel {
		ICC, PICC
	}

	private Flow flow;
	private Channel channel;
	private String amount;
	private String transNo;
	private String transDate;
	private String transTime;
	private int slotNo;

	public Flow getFlow() {
		return flow;
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public int getSlotNo() {
		return slotNo;
	}

	public void setSlotNo(int slotNo) {
		this.slotNo = slotNo;
	}
}
