package net.r401.makimaru3.service.model;

public class Queue {
	public int sequence = 0;
	/**
	 * Set once, in milliseconds, when the object is built.
	 */
	public long createdTime = System.currentTimeMillis();
	public String target = "";
	public QueueType type = QueueType.NULL;
	public QueueStatus status = QueueStatus.WAITING;
	public int mode = 0;
	public int step = 0;
	public String itemId = "";

	public Queue() {}

	public Queue(final String target, final QueueType type, final int mode, final int step, final String itemId) {
		this.target = target;
		this.type = type;
		// Every queue built here starts WAITING; callers that need another status overwrite it
		// afterwards.
		this.status = QueueStatus.WAITING;
		this.mode = mode;
		this.step = step;
		this.itemId = itemId;
	}

}
