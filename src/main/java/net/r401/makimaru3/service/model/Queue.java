/*
 * Plain record of one queued job, with defaults on every field. The argument constructor sets its
 * status to WAITING, and createdTime is taken from the clock when the object is made.
 */
package net.r401.makimaru3.service.model;

public class Queue {
	public int id = 0;
	public long createdTime = System.currentTimeMillis();
	public String name = "";
	public QueueType type = QueueType.NULL;
	public QueueStatus status = QueueStatus.WAITING;
	public int itemId = 0;
	public int listTypeCode = 0;
	public String path = "";

	public Queue() {}

	public Queue(final String name, final QueueType type, final int itemId, final int listTypeCode, final String path) {
		this.name = name;
		this.type = type;
		this.status = QueueStatus.WAITING;
		this.itemId = itemId;
		this.listTypeCode = listTypeCode;
		this.path = path;
	}

}
