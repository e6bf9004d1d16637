/*
 * Queue kinds with int ids. fromId returns NULL for an id that no value has, for example
 * fromId(3).
 */
package net.r401.makimaru3.service.model;

public enum QueueType {
	UPDATE_CHECKER_MARK(1),
	UPDATE_CHECKER_ALL(2),
	DOWNLOAD_ARCHIVES(11),
	DOWNLOAD_SOURCE(12),
	NULL(0);

	private final int id;
	QueueType(int id) { this.id = id; }
	public int getId() { return id; }
	public boolean isMark() { return this == UPDATE_CHECKER_MARK; }

	public static QueueType fromId(int id) {
		for (QueueType q : QueueType.values()) {
			if (q.getId() == id) return q;
		}
		return QueueType.NULL;
	}
}
