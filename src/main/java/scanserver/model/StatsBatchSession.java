/*
 * Accumulates page and sheet counters for one import session together with the per-node
 * StatsNodeSession objects that join it. Counters grow through the increment methods or are
 * overwritten by setters, and a StatsNodeSession built with this session adds itself through
 * addNodeStats. isEmpty tells whether anything has been recorded, and getNodeStatsMappedToNodeUuid
 * re-keys the node stats by node UUID.
 */
package scanserver.model;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import scanclient.model.AbstractUniqueEntity;

/**
 * Represents the set of stats which accumulate over the course of an Import
 * Session.
 */
public class StatsBatchSession extends AbstractUniqueEntity {

	private int pagesAdded = 0;
	private int pagesDeleted = 0;
	private int pagesReplaced = 0;
	private int pagesScanned = 0;
	private int sheetsScanned = 0;

	private Set<StatsNodeSession> nodeStats = new HashSet<>();

	/**
	 * Builds a fresh map on each call, so later changes to the set do not show in an earlier
	 * result; two members sharing a nodeUuid make Collectors.toMap throw IllegalStateException.
	 */
	public Map<String, StatsNodeSession> getNodeStatsMappedToNodeUuid() {
		return nodeStats.stream().collect(Collectors.toMap(s -> s.nodeUuid, s -> s));
	}

	/**
	 * A session holding even one node stat counts as non-empty, even when every counter is still
	 * zero.
	 */
	public boolean isEmpty() {

		if (!nodeStats.isEmpty()) {
			return false;
		}
		if (pagesAdded != 0) {
			return false;
		}
		if (pagesDeleted != 0) {
			return false;
		}
		if (pagesReplaced != 0) {
			return false;
		}
		if (pagesScanned != 0) {
			return false;
		}
		if (sheetsScanned != 0) {
			return false;
		}
		return true;
	}

	public int getPagesAdded() {
		return pagesAdded;
	}

	public void setPagesAdded(int pagesAdded) {
		this.pagesAdded = pagesAdded;
	}

	public int getPagesDeleted() {
		return pagesDeleted;
	}

	public void setPagesDeleted(int pagesDeleted) {
		this.pagesDeleted = pagesDeleted;
	}

	public int getPagesReplaced() {
		return pagesReplaced;
	}

	public void setPagesReplaced(int pagesReplaced) {
		this.pagesReplaced = pagesReplaced;
	}

	public int getPagesScanned() {
		return pagesScanned;
	}

	public void setPagesScanned(int pagesScanned) {
		this.pagesScanned = pagesScanned;
	}

	public int getSheetsScanned() {
		return sheetsScanned;
	}

	public void setSheetsScanned(int sheetsScanned) {
		this.sheetsScanned = sheetsScanned;
	}

	public Set<StatsNodeSession> getNodeStats() {
		return nodeStats;
	}

	/**
	 * Stores the given set itself, so later addNodeStats calls write into the caller's set.
	 */
	public void setNodeStats(Set<StatsNodeSession> nodeStats) {
		this.nodeStats = nodeStats;
	}

	public void addNodeStats(StatsNodeSession nodeStats) {
		this.nodeStats.add(nodeStats);
	}

	public void incrementPagesAdded(int pageCount) {
		pagesAdded += pageCount;
	}

	public void incrementPagesDeleted(int pageCount) {
		pagesDeleted += pageCount;
	}

	public void incrementPagesReplaced(int pageCount) {
		pagesReplaced += pageCount;
	}

	/**
	 * Pages and sheets are tallied separately, so incrementScanCount(4, 2) adds 4 to pagesScanned
	 * and 2 to sheetsScanned.
	 */
	public void incrementScanCount(int pageCount, int sheetCount) {
		pagesScanned += pageCount;
		sheetsScanned += sheetCount;
	}

}
