/*
 * Status codes for queue runs, each tied to an int id. fromId searches the values in order and
 * returns NULL, whose id is 0, when no id matches: fromId(7) gives NULL.
 */
package net.r401.makimaru3.service.model;

public enum QueueStatus {
	SUCCESS(1),
	FAILED(2),
	CANCELED(3),
	DOWNLOADING(4),
	CHECKING(5),
	WAITING(9),
	ERROR_NO_LOGIN(-11),
	ERROR_NO_ITEM(-12),
	ERROR_NO_LINE(-13),
	ERROR_PROGRAM(-100),
	PROC_END_WITH_ERROR(-103),
	PROC_START(100),
	PROC_REMAIN(101),
	PROC_END(102),
	NULL(0);

	private final int id;

	QueueStatus(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static QueueStatus fromId(int id) {
		for (QueueStatus q : QueueStatus.values()) {
			if (q.getId() == id) return q;
		}
		return QueueStatus.NULL;
	}

	public static boolean isWaiting(QueueStatus status) {
		return QueueStatus.WAITING == status;
	}
}
